package drarozo.plugins.directorytable.actions;

import drarozo.actions.PropertyAction;
import drarozo.misc.StringUtils;
import drarozo.model.BaseModel;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

/**
 * Tracks which columns are shown, and in what order, as a property of column indexes joined by
 * "_", for example "0_1_3".
 */
public class ColumnAction extends PropertyAction implements TableColumnModelListener
{

	public final static String SHOW_COLUMNS = "ShowColumns";

	/** Constructor */
	public ColumnAction(BaseModel model)
	{
		super(SHOW_COLUMNS, "Underlined", model);

		// Only the first four of the model's six columns are offered.
		String[] listColumns = new String[] { "Name", "Ext", "Size", "Date" };

		String[] allColumns = new String[listColumns.length];
		int c;
		for (c = 0; c < listColumns.length; c++)
		{
			allColumns[c] = listColumns[c];
		}
		Vector separator = new Vector();
		// The separator goes after the last listed column, which here is position 4.
		separator.addElement(new Integer(c));

		putValue("Separator", separator);

		Vector columnVector = StringUtils.toVector(allColumns);
		putValue("Range", columnVector);
	}


	public ColumnAction(BaseModel model, String arguments)
	{
		super(model, arguments);
	}

	protected boolean perform(ActionEvent event)
	{
		// The action command holds the column index as text. Text that is not a number throws
		// NumberFormatException.
		int index = Integer.parseInt(event.getActionCommand());

		// A column not shown yet is added, a shown one removed, whatever button sent the event.
		if (("_" + getPropValue() + "_").indexOf("_" + index + "_") == -1)
		{
			addColumn(index);
		}
		else
		{
			removeColumn(index);
		}

		return true;
	}

	public void columnAdded(TableColumnModelEvent e)
	{
	}

	public void columnMoved(TableColumnModelEvent e)
	{
		// Dragging a column swaps the two entries in the stored list, so the property follows the
		// displayed order.
		setPropValue(move(e.getFromIndex(), e.getToIndex()));
	}

	public void columnRemoved(TableColumnModelEvent e)
	{
	}


	public void columnMarginChanged(ChangeEvent e)
	{
	}


	public void columnSelectionChanged(ListSelectionEvent e)
	{
	}

	/** Add a column of the specified index to the list of columns to show. */
	public String addColumn(int col)
	{
		String val = getPropValue();
		// Appended at the end, so a newly shown column appears last.
		val += "_" + col;
		setPropValue(val);
		return val;
	}

	/** Remove a column of the specified index from the list of columns to show. */
	public String removeColumn(int col)
	{
		String val = getPropValue();
		StringBuffer buffer = new StringBuffer(val);

		// Each case removes two characters, one separator and one digit, so this relies on column
		// indexes below 10. For example, removing 1 from "0_1_3" gives "0_3".
		int index = val.indexOf("_" + col + "_");
		if (index != -1)
		{
			buffer = StringUtils.removeRange(buffer, index, 2);
		}
		else if (val.startsWith(col + "_"))
		{
			buffer = StringUtils.removeRange(buffer, 0, 2);
		}
		else if (val.endsWith("_" + col))
		{
			buffer = StringUtils.removeRange(buffer, val.length() - 2, 2);
		}

		String result = buffer.toString();
		setPropValue(result);
		return result;
	}

	/** Move the columns around so that they are in the order displayed in the table. */
	public String move(int from, int to)
	{
		int[] indexes = StringUtils.parseIntArray(getPropValue());

		StringUtils.swap(indexes, from, to);

		return StringUtils.join(indexes);
	}
}
