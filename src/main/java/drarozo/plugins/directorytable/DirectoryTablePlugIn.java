package drarozo.plugins.directorytable;

import drarozo.model.AppModel;
import drarozo.plugins.PlugIn;
import drarozo.plugins.PluginException;
import drarozo.plugins.directorytable.model.FileTableModel;

import javax.swing.JTextField;

import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileObject;

/**
 * Plug-in implementation for the TableView.
 *
 */
public class DirectoryTablePlugIn extends PlugIn {
	public static final String TABLE_FILTER = "TableFilter";

	/**
	 * Constructor.
	 *
	 * @param model  The application model for this plugin.
	 */
	public DirectoryTablePlugIn(AppModel model, String plugInName, String arguments) throws PluginException {
		super(model, plugInName, arguments);
	}

	/**
	 * Returns the selected files. If there are no selected rows, defers to the
	 * default implementation when focusOnEmpty is set, or returns an empty array.
	 */
	public FileObject[] getSelectedFiles(boolean focusOnEmpty) {
		// Assumes the panel is a DirectoryTablePanel whose table model is a FileTableModel.
		DirectoryTablePanel panel = (DirectoryTablePanel) getPanel();
		int[] selectedRows = panel.getSelectedRows();

		// An empty table counts as no selection even when row indices are still reported.
		if (selectedRows == null || selectedRows.length == 0 || ((FileTableModel) panel.getTable().getModel()).getRowCount() == 0) {
			if (focusOnEmpty) {
				return super.getSelectedFiles(focusOnEmpty);
			} else {
				return new FileObject[0];
			}
		} else {
			FileObject[] selection = new FileObject[selectedRows.length];
			for (int i = 0; i < selectedRows.length; i++) {
				// Row indices are passed to the model as they are, without a view-to-model
				// conversion.
				int row = selectedRows[i];
				selection[i] = ((FileTableModel) panel.getTable().getModel()).getFileObject(row);
			}
			return selection;
		}
	}

	public void setNewLocation(FileObject newPath, boolean reloadNow) throws FileSystemException {
		String tableFilter = getParam(TABLE_FILTER);
		boolean hasChanged = !newPath.equals(getCurrentLocation());

		// The search field is cleared only on a real location change, when a table filter is
		// configured and the panel is initialized, and before the base class loads the new
		// location.
		if (hasChanged && !"".equals(tableFilter) && getPanel() != null && getPanel().isInitialized()) {
			// reset search text field
			((JTextField) getPanel().getClientProperty("SearchTextField")).setText("");
		}
		super.setNewLocation(newPath, reloadNow);
	}

}
