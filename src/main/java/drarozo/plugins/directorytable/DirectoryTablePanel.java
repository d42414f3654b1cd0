package drarozo.plugins.directorytable;

import drarozo.ant.AntAction;
import drarozo.plugins.DragDropHandler;
import drarozo.plugins.PlugIn;
import drarozo.plugins.ViewPanel;
import drarozo.plugins.directorytable.view.StatusBar;

import java.awt.BorderLayout;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileType;

/**
 * The table view is a panel that shows a view of a directory.
 *
 */
public class DirectoryTablePanel extends ViewPanel {
	private JTable table;
	private StatusBar statusBar;
	private ListSelectionModel selectionModel;
	private DirectoryTableUpdater updater;

	public DirectoryTablePanel(PlugIn inPlugin) {
		super(inPlugin);
	}

	/**
	 * Called during initialization.
	 */
	public void initUI() {
		// The StatusBar both shows table info and listens to row selection, so it is created
		// before the listener is added.
		table = new DirectoryJTable(getPlugIn());
		statusBar = new StatusBar(getPlugIn(), table);

		// init Drag&Drop handler
		new DragDropHandler(this, false);

		// add table selection listener
		selectionModel = table.getSelectionModel();
		selectionModel.addListSelectionListener(statusBar);

		// center table scroll pane and table info panel
		add(createScrollPane(table), BorderLayout.CENTER);
		add(statusBar, BorderLayout.SOUTH);

		// init table updater
		updater = new DirectoryTableUpdater(getPlugIn(), table);
		// The updater follows plug-in property changes such as ShowColumns, and the global grid
		// settings that the View menu toggles.
		getPlugIn().getPropSupport().addPropertyChangeListener(
				updater);
		getPlugIn().getGlobalModel().getPropSupport().addPropertyChangeListener(updater);

		applyBorder();
	}

	/**
	 * Call to setNewLocation() also saves the currently select column widths
	 * in the application configuration.
	 *
	 * @param newLocation  the new location to display in this panel
	 */
	public void setNewLocation(FileObject newLocation) {
		// Widths are saved for the old location before it changes; saveColumnWidths also starts a
		// RefreshTask that reloads the table.
		updater.saveColumnWidths();
		super.setNewLocation(newLocation);
	}

	public JTable getTable() {
		return table;
	}

	public DirectoryTableUpdater getUpdater() {
		return updater;
	}

	// //////////////////////////////////////////////////////////////
	// Methods for retrieving info about selected table elements
	// //////////////////////////////////////////////////////////////

	/**
	 * Returns the indices of the selected rows, or null if no row is selected.
	 *
	 * @return int[]
	 */
	public int[] getSelectedRows() {
		if (selectionModel.isSelectionEmpty()) {
			return null;
		} else {
			Vector temp = new Vector();
			// Scans from the lowest to the highest selected index, so rows come back ascending: a
			// selection of 7, 2 and 3 gives [2, 3, 7].
			for (int i = selectionModel.getMinSelectionIndex(); i <= selectionModel.getMaxSelectionIndex(); i++) {
				if (selectionModel.isSelectedIndex(i)) {
					temp.addElement(new Integer(i));
				}
			}
			int[] rows = new int[temp.size()];

			for (int i = 0; i < temp.size(); i++) {
				rows[i] = ((Integer) temp.elementAt(i)).intValue();
			}
			return rows;
		}
	}


    /**
     * @param list contains the dropped files
     * @param copy  perform a copy operation
     */
	public void drop(List list, boolean copy) throws FileSystemException {
		StringBuffer selectedFiles = new StringBuffer();
		FileObject source = null;
		for (int i = 0; i < list.size(); i++) {
			FileObject entry = (FileObject) list.get(i);
			String pattern = entry.getName().getBaseName();
			if (entry.getType() == FileType.FOLDER) {
				pattern += "/**";
			}
			if (pattern.indexOf(" ") != -1) {
				pattern = "\"" + pattern + "\"";
			}
			selectedFiles.append(pattern);
			if (i < list.size() - 1) {
				selectedFiles.append(",");
			}
			// The source directory is taken from the first entry only; all entries are expected to
			// share that parent.
			if (source == null) {
				source = entry.getParent();
			}
		}
		// drop message must always be of the form [copy|move] files...
		String files = selectedFiles.toString().trim();
		String op = copy ? "copy" : "move";
		String paramStr = "Target=" + op + ",AutoRefresh=true,Parallel=true,RequireOtherDestination=true";
		AntAction act = new AntAction(getPlugIn().getGlobalModel(), paramStr);
		act.putValue("source", source);
		// The drop destination is this panel's current location.
		act.putValue("destination", getPlugIn().getCurrentLocation());
		act.putValue("selected.files", files);
		act.actionPerformed(null);
	}
}
