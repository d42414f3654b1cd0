/*
 * Renders header cells with three shared buttons, itself for unsorted columns and two arrow
 * buttons for sorted ones, and keeps the sort state per model column. At most one column holds a
 * state at a time, because setSort clears the table before storing. Each change is also written to
 * the SortedColumn setting as "+n", "-n" or "0", the same text the constructor parses back. A
 * click handler drives it through setPressedColumn, toggleSort and getSortState, then repaints the
 * header to show the change.
 */
package drarozo.plugins.directorytable.view;

import drarozo.model.BaseModel;

import java.awt.Component;
import java.awt.Insets;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.table.TableCellRenderer;

/**
 * The SortHeaderRenderer is the component used to render a table header cell.
 * It decorates a column with an arrow icon in the up or down state to indicate
 * the sorting direction of the column and draws the column header name.
 * Sort states: 0 = unsorted, 1 = descending, 2 = ascending.
 */
public class SortHeaderRenderer
    extends JButton
    implements TableCellRenderer {

    /**
     * Maps Integer model column to Integer state 0, 1 or 2; a missing entry counts as 0.
     */
    private Hashtable sortStates;
    /**
     * Column to draw pressed, or -1 for none.
     */
    private int pressedColumn;
    private JButton ascButton;
    private JButton descButton;
    private BaseModel settings;

    public SortHeaderRenderer(BaseModel settings) {
        this.settings = settings;
        pressedColumn = -1;
        sortStates =   new Hashtable();

        /* read the sort option from the properties. */
        String sortedColumn  = settings.getParam("SortedColumn");
        if ( sortedColumn != null && !sortedColumn.equals("") &&
             !sortedColumn.equals("0") ) {
            // The first character is read as the direction marker, '+' for state 2 and any other
            // for state 1; e.g. "-3" stores state 1 for column 3, and a non-numeric rest makes
            // parseInt throw NumberFormatException.
            boolean ascStatus = (sortedColumn.charAt(0) == '+');
            int column = Integer.parseInt(sortedColumn.substring(1));
            sortStates.put(new Integer(column),
                new Integer(ascStatus? 2: 1));
        }

        setMargin(new Insets(0 ,0, 0, 0));
        setHorizontalTextPosition(SwingConstants.LEFT);
        setBorder(new BevelBorder(BevelBorder.RAISED));

        ascButton = new JButton();
        ascButton.setMargin(new Insets(0 ,0, 0, 0));
        ascButton.setHorizontalTextPosition(SwingConstants.LEFT);
        ascButton.setIcon(new SortArrowIcon(this, 0, false, false));
        ascButton.setPressedIcon( new SortArrowIcon(this, 0, false, true));
        ascButton.setBorder(new BevelBorder(BevelBorder.RAISED));

        descButton = new JButton();
        descButton.setMargin(new Insets(0, 0, 0, 0));
        descButton.setHorizontalTextPosition(SwingConstants.LEFT);
        descButton.setIcon(new SortArrowIcon(this, 1, false, false));
        descButton.setPressedIcon(new SortArrowIcon(this, 1, false, true));
        descButton.setBorder(new BevelBorder(BevelBorder.RAISED));
    }

    public Component getTableCellRendererComponent(
        JTable table,
        Object   content,
        boolean is_selected,
        boolean is_keyboard_focused,
        int row, int view_col_index) {

        // The same button objects serve every header cell, so text and pressed state are set again
        // on each call.
        JButton button = this;

        // Convert to the underlying model column and
        // look for the corresponding sort state icon.
        int model_col_index =
            table.convertColumnIndexToModel(view_col_index);
        Object o = sortStates.get(new Integer(model_col_index));
        if (o != null) {
            // State 1 picks the button whose icons use direction 0 (paintUp) and state 2 the one
            // using direction 1 (paintDown); state 0 keeps this plain button.
            if (((Integer)o).intValue() == 1) {
                button = ascButton;
            } else if (((Integer)o).intValue() == 2) {
                button = descButton;
            }
        }

        String text = (content == null) ? "" : content.toString();
        // The header value is the key looked up in the resource returned by getRsc(); null content
        // becomes the empty key.
        button.setText(settings.getRsc().getString(text));
        // Setting pressed and armed together makes the button paint pressed, including its pressed
        // arrow icon; the match is against the view column index.
        boolean is_pressed = (view_col_index == pressedColumn);
        button.getModel().setPressed(is_pressed);
        button.getModel().setArmed(is_pressed);

        return button;
    }

    public void setPressedColumn(int col) {
        pressedColumn = col;
    }

    public void toggleSort(int col) {
        // Negative indexes, such as -1 from a click outside any column, are ignored.
        if (col < 0) return;
        Integer state = null;
        Object o = sortStates.get(new Integer(col));
        // Cycles absent or 0 to 2, 2 to 1, and 1 back to 0.
        if (o == null || ((Integer)o).intValue() == 0) {
            state = new Integer(2);
        } else if (((Integer)o).intValue() == 1) {
            state = new Integer(0);
        } else {
            state = new Integer(1);
        }

        setSort(col, state.intValue());
    }

    public void setSort(int col, int state) {
        // Clearing first drops any other column's state, so sorting a new column resets the old
        // one to unsorted.
        sortStates.clear();
        sortStates.put(new Integer(col),  new Integer(state));
        if (state == 2) {
            settings.setParam("SortedColumn", "+" + col);

        } else if (state == 1) {
            settings.setParam("SortedColumn", "-" + col);
        }
        else {
            settings.setParam("SortedColumn", "0");
        }
    }

    public int getSortState(int col) {
        int state =
            0;
        Object o = sortStates.get(new Integer(col));
        // Normalizes the stored value: absent or 0 gives 0, 1 gives 1, and any other value gives
        // 2.
        if (o == null || ((Integer)o).intValue() == 0) {
            state =
                    0;
        } else if (((Integer)o).intValue() == 1) {
            state =
                    1;
        } else {
            state =
                    2;
        }

        return state;
    }
} // class SortHeaderRenderer
