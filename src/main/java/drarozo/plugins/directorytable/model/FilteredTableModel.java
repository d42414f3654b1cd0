/*
 * Shows a filtered view of another FileTableModel, keeping only the rows whose file base names
 * match a wildcard pattern. filteredRows maps each visible row to a source row. When it is null
 * there is no filter, and rows pass straight through, shifted by the offset copied from the
 * source. The model listens to its source and passes each change on to its own listeners, but the
 * row map is rebuilt only by setFilter or reapplyFilter.
 */
package drarozo.plugins.directorytable.model;

import drarozo.misc.WildcardMatcher;

import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.apache.commons.vfs.FileObject;

public class FilteredTableModel extends FileTableModel implements TableModelListener
{

	/** The model that is filtered by this model. */
	protected FileTableModel source;

	/** An array of indexes that represent the rows that can be seen through this filter. */
	protected int[] filteredRows;

	/** The text used to identify the files to show.
	 * e.g. *.doc;access.*.log */
	private String filter;

	public FilteredTableModel(FileTableModel source)
	{
		this(source, "");
	}

	public FilteredTableModel(FileTableModel source, String filter)
	{
		setSource(source);
		setFilter(filter);
	}

	public void setSource(FileTableModel source)
	{
		// The listener is taken off the previous source, so changes are forwarded from one source
		// only; the source's offset is copied here once.
		if (this.source != null)
		{
			this.source.removeTableModelListener(this);
		}
		this.source = source;
		setOffset(source.getOffset());

		source.addTableModelListener(this);
	}

	public void setFilter(String filter)
	{
		this.filter = filter;

		// A null or empty filter shows every source row, and listeners are still told that the
		// table changed.
		if (filter == null || filter.equals(""))
		{
			filteredRows = null;
			tableChanged(new TableModelEvent(this));
			return;
		}

		WildcardMatcher matcher = new WildcardMatcher(filter);
		Vector validRows = new Vector();

		// Entries hold source indexes with the offset already added, so toSourceRow returns them
		// as they are. For example, with offset 10 and a match at loop row 2, the stored entry is
		// 12.
		for (int c = 0; c < source.getRowCount(); c++)
		{
			if (matcher.matches(source.getFileObject(c + getOffset()).getName().getBaseName()))
			{
				validRows.addElement(new Integer(c + getOffset()));
			}
		}

		filteredRows = new int[validRows.size()];
		for (int c = 0; c < validRows.size(); c++)
		{
			filteredRows[c] = ((Integer) validRows.elementAt(c)).intValue();
		}

		tableChanged(new TableModelEvent(this));
	}

	public String getFilter()
	{
		return filter;
	}

	public int getRowCount()
	{
		if (filteredRows == null)
		{
			return source.getRowCount();
		}
		else
		{
			return filteredRows.length;
		}
	}

	public int getColumnCount()
	{
		return source.getColumnCount();
	}

	public String getColumnName(int column)
	{
		return source.getColumnName(column);
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		return source.getValueAt(toSourceRow(rowIndex), columnIndex);
	}

	public FileObject getFileObject(int rowIndex)
	{
		return source.getFileObject(toSourceRow(rowIndex));
	}

	public void setValueAt(java.lang.Object value, int row, int column)
	{
		source.setValueAt(value, toSourceRow(row), column);
	}

	public FileTableModel getSource()
	{
		return source;
	}

	public int toSourceRow(int row)
	{
		return filteredRows == null ? getOffset() + row : filteredRows[row];
	}

	/**
	 * Needed after the source's rows change, because tableChanged only passes the event on and
	 * does not rebuild filteredRows.
	 */
	public void reapplyFilter()
	{
		setFilter(filter);
	}

	public void tableChanged(TableModelEvent e)
	{
		fireTableChanged(e);
	}

}
