/*
 * When the DynamicClick parameter is "1", a plain single left click on a selected thumbnail opens
 * that file in an image panel. The target is the global model's view panel. The plugin manager's
 * neighbor of the thumbnails panel is used instead when there is no view panel or the view panel
 * is this panel. A target that is not an ImagePanel is ignored.
 */
package drarozo.plugins.viewers;

import drarozo.plugins.ViewPanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import org.apache.commons.vfs.FileObject;

class ThumbnailClickListener extends MouseAdapter {
    final ThumbnailsPanel thumbnailsPanel;
    
    ThumbnailClickListener(ThumbnailsPanel thumbnailsPanel) {
        this.thumbnailsPanel = thumbnailsPanel;
    }
    
    public void mouseClicked(MouseEvent e) {
        // The modifiers must equal BUTTON1_MASK exactly, so a click with Shift, Ctrl or another
        // button opens nothing.
        if (!e.isPopupTrigger() && e.getClickCount() == 1 && e.getModifiers() == MouseEvent.BUTTON1_MASK) {
            int row = thumbnailsPanel.imageTable.rowAtPoint(e.getPoint());
            int column = thumbnailsPanel.imageTable.columnAtPoint(e.getPoint());
            
            // Only a cell that is selected after the click is opened.
            if (!thumbnailsPanel.imageTable.isCellSelected(row, column)) {
                return;
            }
            
            FileObject file = (FileObject) thumbnailsPanel.imageTable.getValueAt(row, column);
            
            // Open Image in default zoom mode
            ViewPanel viewPanel = thumbnailsPanel.getPlugIn().getGlobalModel().getViewPanel();
            if (viewPanel == null || viewPanel == thumbnailsPanel) {
                viewPanel = thumbnailsPanel.getPlugIn().getGlobalModel().getUi().getPluginManager().getNeighbor(thumbnailsPanel);
            }
            if (viewPanel instanceof ImagePanel) {
                try {
                    viewPanel.getPlugIn().setNewLocation(file);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            
        }
    }
}
