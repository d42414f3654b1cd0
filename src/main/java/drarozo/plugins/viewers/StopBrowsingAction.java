/*
 * Escape action. It flags the panel's current loader to stop; the loader finishes the item in hand
 * and exits at its next loop check.
 */
package drarozo.plugins.viewers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class StopBrowsingAction extends AbstractAction {
    final ThumbnailsPanel thumbnailsPanel;
    
    StopBrowsingAction(ThumbnailsPanel thumbnailsPanel, String txt) {
        super(txt);
        this.thumbnailsPanel = thumbnailsPanel;
    }
    public void actionPerformed(ActionEvent e) {
        thumbnailsPanel.loader.stopLoading();
    }
}
