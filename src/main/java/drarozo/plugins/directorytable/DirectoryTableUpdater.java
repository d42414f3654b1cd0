/*
 * Keeps a JTable's model, columns and widths in step with the plug-in's current location and
 * params. The listing model is wrapped in a SortedTableModel and then a FilteredTableModel, which
 * is what the table shows. A rebuild keeps the filter and, when configured, the sorted column.
 * applyModel installs the wrapper, caches every column by index and shows only those named in
 * ShowColumns. saveColumnWidths stores the widths and starts a RefreshTask, which rebuilds both
 * models and then calls applyModel. Resizes, property changes and table-model events all come back
 * into this class.
 */
package drarozo.plugins.directorytable;

import drarozo.misc.StringUtils;
import drarozo.model.BaseModel;
import drarozo.plugins.directorytable.model.DirectoryTableModel;
import drarozo.plugins.directorytable.model.FileTableModel;
import drarozo.plugins.directorytable.model.FilteredTableModel;
import drarozo.plugins.directorytable.model.SortedTableModel;
import drarozo.plugins.directorytable.view.FileTableCellRenderer;
import drarozo.plugins.directorytable.view.HeaderClickListener;
import drarozo.plugins.directorytable.view.SortHeaderRenderer;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Helper class to update the display model of a table whose
 * supporting model was changed.
 *
 */
public class DirectoryTableUpdater implements ComponentListener, PropertyChangeListener, TableModelListener {
	private BaseModel model;
	private JTable table;

	/**
	 * The innermost listing model; tableChanged forwards events to it, and it is null until the
	 * first rebuild.
	 */
	private FileTableModel directoryModel;
	/**
	 * Always a FilteredTableModel around a SortedTableModel, which the casts in
	 * rebuildSortableModel rely on.
	 */
	private FileTableModel sortableModel;
	private SortHeaderRenderer headerRenderer;
	private TableCellRenderer cellRenderer;
	private MouseListener headerMouseListener;
	/**
	 * Kept so that the refresher can be detached from the old wrapper when a new one replaces it.
	 */
	private TableModelListener tableModelListener;

	private boolean proportionalWidths = true;

	/**
	 * Maps a column's position in the full column model to its TableColumn, so hidden columns can
	 * be shown again later.
	 */
	protected Hashtable columnsCache;

	public DirectoryTableUpdater(BaseModel model, JTable table) {
		this.model = model;
		this.table = table;

		// On resize the stored widths are reapplied at the new size.
		table.addComponentListener(this);

		headerRenderer = new SortHeaderRenderer(model);
		cellRenderer = new FileTableCellRenderer(model);
		// needed to enable header sorting
		JTableHeader header = table.getTableHeader();
		headerMouseListener = new HeaderClickListener(header, headerRenderer);
		header.addMouseListener(headerMouseListener);

		// Besides storing widths, this starts the first RefreshTask, which loads the listing.
		saveColumnWidths();
	}

	/**
	 * Example with proportional widths: a table 800 wide with columns 200, 120 and 480 gives 250,
	 * 150 and 600 thousandths. If "250_149_600" is stored, 149 is kept because it differs by 1,
	 * and "250_149_600" is written again.
	 */
	public void saveColumnWidths() {
		// save currently selected columns width
		TableColumnModel columnModel = table.getColumnModel();
		int columns = columnModel.getColumnCount();
		if (model.getBoolParam("KeepColumnsWidth")) {
			String storedWidths = model.getParam("ColumnsWidth");
			int[] currentWidths = storedWidths.length() > 0 ? StringUtils.parseIntArray(storedWidths) : new int[0];
			StringBuffer savedWidths = new StringBuffer();
			int referenceWidth = table.getWidth();
			for (int i = 0; i < columns; i++) {
				TableColumn tc = columnModel.getColumn(i);
				int colWidth = tc.getWidth();

				if (proportionalWidths) {
					// An unsized table uses 1000 as its reference, so each width is stored
					// unchanged: 1000 * w / 1000 = w.
					if (referenceWidth <= 0) {
						referenceWidth = 1000;
					}
					colWidth = (1000 * colWidth) / referenceWidth;
				}
				// Differences under 2 keep the stored value, so rounding does not shift it on
				// every save. A column with no stored entry, such as one added since, saves its width.
				if (i < currentWidths.length && Math.abs(colWidth - currentWidths[i]) < 2) {
					savedWidths.append(currentWidths[i]);
				} else {
					savedWidths.append(colWidth);
				}
				savedWidths.append("_");
			}
			// With no columns nothing is appended and the param is left as it was; otherwise the
			// trailing "_" is removed.
			if (savedWidths.length() > 0) {
				model.setParam("ColumnsWidth", StringUtils.removeRange(savedWidths, savedWidths.length() - 1, 1).toString());
			}
		}

		// reload table
		new RefreshTask(this).start();
	}

	/**
	 * Installs a listing supplied by the caller directly, without rereading the location.
	 */
	public void setDirectoryListing(final DirectoryTableModel listing) {
		directoryModel = listing;
		rebuildSortableModel();
		applyModel();
	}

	/**
	 * Rereads the plug-in's current location; RefreshTask and TableModelRefresher call this before
	 * rebuildSortableModel.
	 */
	protected void rebuildDirectoryModel() {
		// read the new directory
		directoryModel = new DirectoryTableModel(model.getPlugIn().getCurrentLocation());
	}

	protected void rebuildSortableModel() {

		String currentFilter = null;
		if (sortableModel != null) {
			// Detaches the refresher so the discarded wrapper stops calling back into this
			// updater.
			sortableModel.removeTableModelListener(tableModelListener);
			currentFilter = ((FilteredTableModel) sortableModel).getFilter();
		}
		// create new sortable model
		sortableModel = new FilteredTableModel(new SortedTableModel(directoryModel));
		// re-apply the previous filter
		((FilteredTableModel) sortableModel).setFilter(currentFilter);
		// listen for model changes
		tableModelListener = new TableModelRefresher(this);
		sortableModel.addTableModelListener(tableModelListener);

		// restore sorted column
		String sortedCol = model.getParam("SortedColumn");

		// SortedColumn is a sign followed by a column index, so "-2" sorts column 2 descending;
		// "0" means no sort.
		if (model.getBoolParam("KeepColumnsSorted") && !sortedCol.equals("0")) {
			boolean ascending = (sortedCol.charAt(0) == '+');
			int column = Integer.parseInt(sortedCol.substring(1));
			((SortedTableModel) ((FilteredTableModel) sortableModel).getSource()).sortByColumn(column, ascending);
		}
	}

	/**
	 * Sets the display table model.
	 */
	public void applyModel() {
		// With JTable's default automatic column creation, setModel rebuilds every column from the
		// model, so the cache taken next holds all of them before showColumns reduces the set.
		table.setModel(sortableModel);
		cacheColumns(table.getColumnModel());
		refreshColumns();

		// -2 applies the stored widths only when the table is a DirectoryJTable.
		if (model.getBoolParam("KeepColumnsWidth")) {
			// -2 applies the saved column widths
			table.sizeColumnsToFit(-2);
		} else {
			table.sizeColumnsToFit(-1);
		}
		// clear selection
		table.getSelectionModel().addSelectionInterval(0, 0);
		// Row 0 was just selected, so this clear is always a change and selection listeners are
		// notified even when the selection was already empty.
		table.getSelectionModel().clearSelection();
		// clear search text
		if (!"".equals(model.getParam("TableFilter"))) {
			((JTextField) model.getPlugIn().getPanel().getClientProperty("SearchTextField")).setText("");
		}
	}

	// //////////////////////////////////////
	// Implementation of PropertyChangeLister
	// //////////////////////////////////////
	public void propertyChange(PropertyChangeEvent event) {
		// Any change of the shown columns or of their order rebuilds the model, so going from
		// "0_1" to "1_0" does too.
		if (event.getPropertyName().equals("ShowColumns")
				&& !((String) event.getOldValue()).equals(event.getNewValue())) {
			rebuildSortableModel();
			refreshColumns();
		}

		// The grid settings are read back from the model rather than taken from the event values.
		if (event.getPropertyName().equals("ShowHorizontalGrid")) {
			table.setShowHorizontalLines(model.getBoolParam("ShowHorizontalGrid"));
		}

		if (event.getPropertyName().equals("ShowVerticalGrid")) {
			table.setShowVerticalLines(model.getBoolParam("ShowVerticalGrid"));
		}
	}

	// //////////////////////////////////////
	// Implementation of TableModelListener
	// //////////////////////////////////////
	public void tableChanged(TableModelEvent event) {
		// Events that arrive before the first listing is built are dropped.
		if (directoryModel != null) {
			directoryModel.fireTableChanged(event);
		}
	}

	/**
	 * Re-applies the visible columns to the table.
	 */
	public void refreshColumns() {
		showColumns(table.getColumnModel());
	}

	// //////////////////////////////////////
	// Methods for dealing with table state
	// //////////////////////////////////////
	public void cacheColumns(TableColumnModel columnModel) {
		// Keys are positions in column-model order starting at 0.
		if (columnModel == null) {
			return;
		}
		if (columnsCache == null) {
			columnsCache = new Hashtable();
		}
		Enumeration cols = columnModel.getColumns();
		int i = 0;
		while (cols.hasMoreElements()) {
			TableColumn col = (TableColumn) cols.nextElement();
			columnsCache.put(new Integer(i), col);
			i++;
		}
	}

	/**
	 * Columns are shown in ShowColumns order, so "2_0" shows column 2 first and then column 0.
	 * Every shown column shares one header renderer, one cell renderer and one editor.
	 */
	public void showColumns(TableColumnModel columnModel) {
		if (columnsCache == null) {
			cacheColumns(columnModel);
		}

		// first remove any columns previously shown
		Enumeration columns = columnsCache.elements();
		while (columns.hasMoreElements()) {
			columnModel.removeColumn((TableColumn) columns.nextElement());
		}
		// now remove any columns still registered
		columns = columnModel.getColumns();
		while (columns.hasMoreElements()) {
			columnModel.removeColumn((TableColumn) columns.nextElement());
		}

		int[] selected = StringUtils.parseIntArray(this.model.getParam("ShowColumns"));

		DefaultCellEditor editor = new DefaultCellEditor(new JTextField());
		for (int i = 0; i < selected.length; i++) {
			Object objCol = columnsCache.get(new Integer(selected[i]));
			// ignore invalid columns
			if (objCol == null) {
				continue;
			}
			TableColumn cacheCol = (TableColumn) objCol;
			cacheCol.setHeaderRenderer(headerRenderer);
			cacheCol.setCellRenderer(cellRenderer);
			cacheCol.setCellEditor(editor);
			columnModel.addColumn(cacheCol);
		}
	}

	// ////////////////////////////////////////////
	// Implementation of ComponentListener methods
	// ////////////////////////////////////////////
	public void componentHidden(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentResized(ComponentEvent e) {
		// When the table is a DirectoryJTable, -2 scales the stored widths to the new size.
		table.sizeColumnsToFit(-2);
	}

	public void componentShown(ComponentEvent e) {
	}
}
