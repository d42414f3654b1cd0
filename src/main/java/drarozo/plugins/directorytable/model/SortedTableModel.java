package drarozo.plugins.directorytable.model;

import drarozo.model.VfsFileHelper;

import java.text.Collator;
import java.util.Date;
import java.util.Vector;

import javax.swing.event.TableModelEvent;

/**
 * Keeps rows sorted by reusing filteredRows as a permutation of source rows, so any earlier filter
 * is replaced. sortByColumn also keeps directories at the top.
 */
public class SortedTableModel extends FilteredTableModel
{
	private int sortColumn;

	private boolean ascending = true;

	private int comparisonCount;

	private boolean sorted = false;

	/**
	 * Shared by all instances. Each constructor sets its strength again.
	 */
	private static Collator collator = Collator.getInstance();


	public SortedTableModel(FileTableModel source)
	{
		super(source);

		// SECONDARY strength ignores case but keeps accent differences, so "readme" and "README"
		// compare equal.
		collator.setStrength(Collator.SECONDARY);

		setSortEnabled(true);
	}

	public void setSortEnabled(boolean state)
	{
		if (state)
		{
			// Counted before filteredRows is replaced, so this is the row count before sorting is
			// enabled.
			int count = getRowCount();
			filteredRows = new int[count];
			//overwrite filteredRows so that all rows in range are displayed
			//(may have been originally filtered)
			for (int c = 0; c < count; c++)
			{
				filteredRows[c] = c + getOffset();
			}

			moveDirectoriesFirst();
		}
		else
		{
			filteredRows = null;
		}
		fireTableDataChanged();
	}


	public void setValueAt(java.lang.Object value, int row, int column)
	{
		source.setValueAt(value, toSourceRow(row), column);
	}

	public int toSourceRow(int row)
	{
		if (filteredRows == null)
		{
			return row;
		}

		if (filteredRows.length < row - getOffset())
		{
			return row;
		}

		// Entries already include the offset, so only the table row is shifted.
		return filteredRows[row - getOffset()];
	}

	/** Compare the values of two source rows in the specified column. */
	public int compareValues(int row1, int row2, int column)
	{
		Object val1 = source.getValueAt(row1, column);
		Object val2 = source.getValueAt(row2, column);

		if (val1 == null && val2 == null)
		{
			return 0;
		}
		// A null value sorts before any other value.
		if (val1 == null)
		{
			return -1;
		}
		if (val2 == null)
		{
			return 1;
		}

		// Each source column returns a single type, so val2 is cast to the type of val1.
		if (val1 instanceof String)
		{
			return compareStrings((String) val1, (String) val2);
		}
		if (val1 instanceof Long)
		{
			return ((Long) val1).compareTo((Long) val2);
		}
		if (val1 instanceof Date)
		{
			return ((Date) val1).compareTo((Date) val2);
		}

		// Values of other types compare equal, so the stable sort keeps their order.
		return 0;
	}

	public static int compareStrings(String val1, String val2)
	{

		try
		{
			// Collation keys order names by locale rules instead of by char codes. On any failure,
			// plain String order is used.
			return collator.getCollationKey(val1).compareTo(collator.getCollationKey(val2));
		}
		catch (Exception e)
		{
			return val1.compareTo(val2);
		}
	}

	public int compareIndices(int row1, int row2)
	{
		comparisonCount++;

		int compResult = compareValues(row1, row2, sortColumn);
		// Negating keeps equal rows equal, so the sort stays stable in both directions.
		return ascending ? compResult : -compResult;
	}

	public void sortRows()
	{
		comparisonCount = 0;

		int rowCount = getRowCount();
		// Starts from source order, so equal rows keep the order they had in the source.
		filteredRows = new int[rowCount];
		for (int c = 0; c < rowCount; c++)
		{
			filteredRows[c] = c + getOffset();
		}

		int[] sortedRows = filteredRows.clone();
		// low and high are absolute rows, and array positions are those rows minus the offset. For
		// example, offset 10 with 5 rows sorts rows 10 to 15 into positions 0 to 4.
		mergeSort(filteredRows.clone(), sortedRows, getOffset(), getOffset() + filteredRows.length);
		filteredRows = sortedRows;
	}

	/**
	 * A merge sort for stable sorting.
	 */
	public void mergeSort(int[] src, int[] dest, int low, int high)
	{
		// Sorts dest between low and high using src as scratch space. Both arrays must start with
		// identical contents, and they swap roles at each level.
		int length = high - low;

		// Nothing to sort in ranges smaller than two rows
		if (length < 2)
		{
			return;
		}

		// Recursively sort halves of dest into src
		int mid = (low + high) / 2;
		mergeSort(dest, src, low, mid);
		mergeSort(dest, src, mid, high);

		// Merge those halves into dest; if they are already in order just copy them
		if ((high - low) >= 4 && compareIndices(src[(mid - getOffset()) - 1], src[mid - getOffset()]) <= 0)
		{
			// The shortcut applies to four or more rows. A tie between the last lower row and the
			// first upper row counts as in order, which keeps the sort stable.
			for (int i = low; i < high; i++)
			{
				dest[i - getOffset()] = src[i - getOffset()];
			}
		}
		else
		{
			for (int i = low, p = low, q = mid; i < high; i++)
			{
				// On ties the lower half is taken first, so equal rows keep their earlier order.
				if (q >= high || (p < mid && compareIndices(src[p - getOffset()], src[q - getOffset()]) <= 0))
				{
					dest[i - getOffset()] = src[p++ - getOffset()];
				}
				else
				{
					dest[i - getOffset()] = src[q++ - getOffset()];
				}
			}
		}

	}

	public void sortByColumn(int column, boolean ascending)
	{
		this.ascending = ascending;
		this.sortColumn = column;

		sortRows();
		// Runs after the sort, so directories and files each keep their sorted order.
		moveDirectoriesFirst();

		// Let the listeners know that we have sorted:
		sorted = true;
		super.tableChanged(new TableModelEvent(this));
	}

	/**
	 * Scans from the end. Each directory found is pulled out, and the entries before it shift
	 * right by one. c++ rechecks the entry that shifted into place. For example, [f1, d1, f2, d2]
	 * becomes [d1, d2, f1, f2].
	 */
	public void moveDirectoriesFirst()
	{
		Vector dirVector = new Vector(); //contains indexes of the directories

		int insertIndex = 0;
		for (int c = filteredRows.length - 1; c - insertIndex >= 0; c--)
		{

			// Check if the file at this location is a directory. If it is then place it in the
			// correct location.
			if (VfsFileHelper.isFolder(getSource().getFileObject(filteredRows[c])))
			{
				// Inserting at the front while scanning backwards keeps directories in their
				// sorted order.
				dirVector.insertElementAt(new Integer(filteredRows[c]), 0);
				System.arraycopy(filteredRows, insertIndex, filteredRows, insertIndex + 1, c - insertIndex);
				insertIndex++;
				c++;
			}
		}

		// Place all the directories at the start of the array:
		for (int c = 0; c < dirVector.size(); c++)
		{
			filteredRows[c] = ((Integer) dirVector.elementAt(c)).intValue();
		}
	}

	/**
	 * Sort the model by the specified column without moving the directories first.
	 */
	public void applySort(int column, boolean ascending)
	{
		this.ascending = ascending;
		this.sortColumn = column;

		// Unlike sortByColumn, directories stay where the sort put them and the sorted flag is
		// left unchanged. The stable sort starts from the current order, so the earlier sort
		// stays the second key.
		if (filteredRows == null)
		{
			sortRows();
		}
		else
		{
			int[] sortedRows = filteredRows.clone();
			mergeSort(filteredRows.clone(), sortedRows, getOffset(), getOffset() + filteredRows.length);
			filteredRows = sortedRows;
		}

		// Let the listeners know that we have sorted:
		super.tableChanged(new TableModelEvent(this));
	}

}
