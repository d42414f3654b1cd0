package drarozo.plugins.directorytable.view;

import drarozo.plugins.directorytable.model.FilteredTableModel;
import drarozo.plugins.directorytable.model.SortedTableModel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

/**
 * This class implements a MouseListener which listens to MouseClicked events
 * and forwards them to the table model for sorting the column.
 */
public class HeaderClickListener extends MouseAdapter {
    private JTableHeader header;
    private SortHeaderRenderer sortRenderer;

    public HeaderClickListener(
        JTableHeader tableHeader, SortHeaderRenderer sortRenderer) {
        this.header = tableHeader;
        this.sortRenderer = sortRenderer;
    }

    public void mouseClicked(MouseEvent event) {

        /* Find the model column that was clicked. */
        int vColIndex = header.columnAtPoint(event.getPoint());
        int mColIndex = header
            .getTable()
            .convertColumnIndexToModel(
            vColIndex);

        // The sort state is toggled before it is read below, so the flags reflect the new state of
        // the clicked column.
        sortRenderer.setPressedColumn(mColIndex);
        sortRenderer.toggleSort(mColIndex);
        header.repaint();

        // A running edit is committed before rows are reordered.
        if (header.getTable().isEditing()) {
            header.getTable().getCellEditor().stopCellEditing();
        }
        // These flags follow the new state. State 0 leaves both sort calls skipped, state 1 sets
        // stateSorted only, and state 2 sets both.
        boolean stateAscending = true;
        boolean stateSorted = false;

        if (1 == sortRenderer
            .getSortState(
            mColIndex)) {
            stateAscending = false;
            stateSorted = true;
        } else if (2 == sortRenderer.getSortState(mColIndex)) {
            stateAscending = true;
            stateSorted = true;
        }
        SortedTableModel model
            = (SortedTableModel) ((FilteredTableModel )header.getTable().getModel()).getSource();
        // mColIndex is -1 for a click outside every column, and nothing is sorted in that case.
        if (stateSorted && event.getClickCount() == 1 &&
            mColIndex != -1) {
            
            int shiftModifier = event.getModifiers() & MouseEvent.SHIFT_MASK;
            boolean isMultiSort = ( (event.getModifiers() & MouseEvent.CTRL_MASK) != 0);
            // An ascending sort is requested only for state 2 when Shift is not held.
            boolean ascending = stateAscending && shiftModifier == 0;

            if (isMultiSort) {
              model.applySort( mColIndex, ascending);
            } else {
              model.sortByColumn( mColIndex, ascending);
            }

            // With Shift held, the header state is advanced one more step after the sort call.
            if (shiftModifier != 0) {
                sortRenderer.toggleSort(mColIndex);
                header.repaint();
            }
        }

        if (!stateSorted) {
            model.setSortEnabled(true);
        }
        ((FilteredTableModel )header.getTable().getModel()).reapplyFilter();
        sortRenderer.setPressedColumn(-1);
        sortRenderer.repaint();
    }
} // class HeaderClickListener
