/*
 * Plugin for the thumbnail view; its getSelectedFiles reads the file selection from the
 * ThumbnailsPanel table.
 */
package drarozo.plugins.viewers;

import drarozo.model.AppModel;
import drarozo.plugins.PlugIn;
import drarozo.plugins.PluginException;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

import org.apache.commons.vfs.FileObject;

public class ThumbnailsPlugIn extends PlugIn {

    public ThumbnailsPlugIn(AppModel aModel, String plugInName, String propsName) throws PluginException {
        super(aModel, plugInName, propsName);
    }

    public FileObject[] getSelectedFiles(boolean selectWholeDir) {
        JTable imageTable = ((ThumbnailsPanel) getPanel()).getImageTable();
        int startRow = imageTable.getSelectedRow();
        // getSelectedRow is the lowest selected index and getMaxSelectionIndex the highest. The
        // loops therefore scan the bounding box of the selection, and isCellSelected skips the
        // cells inside it that are not selected.
        int endRow = imageTable.getSelectionModel().getMaxSelectionIndex();
        int startColumn = imageTable.getSelectedColumn();
        int endColumn = imageTable.getColumnModel().getSelectionModel().getMaxSelectionIndex();

        List files = new ArrayList();

        // With no selection all four indices are -1; the single cell (-1, -1) is not selected, so
        // the result is an empty array.
        for (int i = startRow; i <= endRow; i++) {
            for (int j = startColumn; j <= endColumn; j++) {
                if (imageTable.isCellSelected(i, j)) {
                    Object o = imageTable.getValueAt(i, j);

                    // Cells without a value are left out.
                    if (o != null) {
                        files.add(o);
                    }
                }
            }
        }

        return (FileObject[]) files.toArray(new FileObject[files.size()]);
    }
}
