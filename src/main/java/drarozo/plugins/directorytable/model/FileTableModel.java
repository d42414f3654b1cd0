package drarozo.plugins.directorytable.model;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.vfs.FileObject;

/**
 * Base model for the file tables. The column headers live here, and the offset maps a row in the
 * table to a row in the model.
 */
public abstract class FileTableModel extends AbstractTableModel implements Cloneable
{

	/** The column headers */
	protected transient String[] columnNames;

	/** The number of columns */
	protected transient int columnCount;

	/** The offset from the rowIndex of the row in the table
	 * and it's rowIndex in the model */
	private int offset = 0;

	public FileTableModel()
	{
		// Columns 0 to 5 follow this order, and the directory model returns values by these
		// indexes.
		columnNames = new String[] { "Name", "Ext", "Size", "Date", "Description", "Permissions" };

		columnCount = columnNames.length;
	}

	public boolean isCellEditable(int row, int column)
	{
		return false;
	}

	public int getColumnCount()
	{
		return columnCount;
	}

	public String getColumnName(int column)
	{
		return columnNames[column];
	}

	/**
	 *  Return the FileObject at the specified row.
	 */
	public FileObject getFileObject(int row)
	{
		// Subclasses override this to return their files.
		return null;
	}



	public int getOffset()
	{
		return offset;
	}

	public void setOffset(int offset)
	{
		this.offset = offset;
	}

	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

}
