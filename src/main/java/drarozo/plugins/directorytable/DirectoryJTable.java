/*
 * Sets up a JTable for a directory listing: rows are selected whole, drag and drop goes through a
 * TableTransferHandler, and grid lines follow the model's grid params. A default-action mouse
 * listener and a context menu keyed "File" are attached. Enter and Shift+Delete are bound to the
 * "DirectoryTable>Execute" and "Files>ForceDelete" actions. sizeColumnsToFit also accepts -2,
 * which applies the widths stored in "ColumnsWidth", and removeAll detaches both listeners.
 */
package drarozo.plugins.directorytable;

import drarozo.actions.BaseAction;
import drarozo.misc.StringUtils;
import drarozo.misc.TableTransferHandler;
import drarozo.model.BaseModel;
import drarozo.plugins.ContextMenuListener;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.vfs.FileSystemException;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.event.TableColumnModelEvent;

/**
 * DirectoryTable specific configuration of the JTable function.
 *
 */
public class DirectoryJTable extends JTable {
    /**
     * Compared with the number of entries in the ShowColumns param by columnAdded and
     * columnRemoved; columns are resized only when the two differ.
     */
    private int visibleColumnCount;
    private TableDefaultActionListener rowMouseListener;
    private ContextMenuListener contextMenu;
    /**
     * When true, the stored widths are thousandths of the table width, the scale
     * DirectoryTableUpdater.saveColumnWidths writes when its own flag of this name is set.
     */
    private boolean proportionalWidths = true;
    private BaseModel appModel;

    public DirectoryJTable(BaseModel model) {
        super();
        // Must be set before setupTable, which reads grid params and actions from it.
        appModel = model;
        setupTable();
    }

    public void setupTable() {
        setRowSelectionAllowed(true);
        setColumnSelectionAllowed(false);
        // use my transfer handler
        setTransferHandler(new TableTransferHandler());
        setDragEnabled(true);
        // show grid lines as configured
        setShowHorizontalLines(appModel.getBoolParam("ShowHorizontalGrid"));
        setShowVerticalLines(appModel.getBoolParam("ShowVerticalGrid"));

        // add row action listener
        rowMouseListener = new TableDefaultActionListener(this, appModel);
        // Fires the configured default action on a double-click or an Alt+click over a row.
        addMouseListener(rowMouseListener);

        // start context menu handler
        contextMenu = new ContextMenuListener(appModel, this, "File", true);

        // fix default action for table
        BaseAction action = appModel.getActions().getAction("DirectoryTable>Execute");
        // The action's "Default" value is the key that links the input map to the action map, so
        // the entry put on the next line must use the same value for Enter to reach the action.
        getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), action.getValue("Default"));
        getActionMap().put(action.getValue("Default"), action);

        // remove the table's F2 (edit) binding
        unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
        // replace the Shift+Delete binding with the force delete action
        unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_MASK));
        // The no-argument getInputMap is the WHEN_FOCUSED map, so clearing it here leaves
        // Shift+Delete with only the binding added below.
        getInputMap().remove(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_MASK));
        // this is a BaseAction
        BaseAction deleteAction = appModel.getActions().getAction("Files>ForceDelete");
        // Registered under its "Default" value, which the Shift+Delete entry below uses as its
        // key.
        getActionMap().put(deleteAction.getValue("Default"), deleteAction);

        getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_MASK),
                deleteAction.getValue("Default"));
    }

    /**
     * Forwards to the plug-in's panel; for a DirectoryTablePanel that runs an Ant "copy" or "move"
     * from the files' parent folder into the current location.
     */
    public void dropFiles(final List list, final boolean copy) throws FileSystemException {
        appModel.getPlugIn().getPanel().drop(list, copy);
    }

    public List selectedFileList() {
        // Passing false means that, with a DirectoryTablePlugIn, no selected rows gives an empty
        // list.
        return Arrays.asList(appModel.getPlugIn().getSelectedFiles(false));
    }

    @Override
    public void columnAdded(TableColumnModelEvent event) {
        // ShowColumns holds column indices joined by "_", such as "0_1_3", which parses to three
        // entries.
        int[] current = StringUtils.parseIntArray(appModel.getParam("ShowColumns"));
        if (current.length != visibleColumnCount) {
            sizeColumnsToFit(-1);
            repaint();
        }
    }

    @Override
    public void columnRemoved(TableColumnModelEvent event) {
        int[] current = StringUtils.parseIntArray(appModel.getParam("ShowColumns"));
        if (current.length != visibleColumnCount) {
            sizeColumnsToFit(-1);
            repaint();
        }
    }

    /**
     * With -2 and stored widths, each shown column but the last gets its stored width, scaled when
     * proportional. Example: table width 800 and "250_150_600" give 200 and 120, and the last
     * column gets the viewport width minus 320 minus 4, so 466 in a viewport 790 wide.
     */
    public void sizeColumnsToFit(final int resizingColumn) {
        // we override this method because we want to use our
        // implementation that is width-proportional-aware;
        // -2 requests the saved column widths
        if (resizingColumn == -2 && appModel.getParam("ColumnsWidth").length() > 0) {
            int tableWidth = this.getWidth();
            int remaining = 0;
            int[] widths = StringUtils.parseIntArray(appModel.getParam("ColumnsWidth"));
            int columns = StringUtils.parseIntArray(appModel.getParam("ShowColumns")).length;
            // Any exception here, such as fewer stored widths than shown columns or a parent that
            // is not a JViewport, keeps the widths set so far.
            try {
                for (int i = 0; i < columns - 1; i++) {
                    // determine real column width
                    int width = widths[i];
                    if (proportionalWidths) {
                        // Integer division truncates, so 800 * 333 / 1000 gives 266.
                        width = (tableWidth * width) / 1000;
                    }
                    this.getColumnModel().getColumn(i).setWidth(width);
                    remaining += width;
                }

                // the last column should use the remaining space
                JViewport viewport = (JViewport) this.getParent();
                this.getColumnModel().getColumn(columns - 1).setWidth(viewport.getExtentSize().width - remaining - 4);
            } catch (Exception ignore) {
            }
        } else {
            // -2 is only understood above; the default implementation gets -1 instead
            int adjusted = resizingColumn;
            // When "ColumnsWidth" is empty, -2 is passed on as -1 to the JTable implementation.
            if (adjusted == -2) {
                adjusted = -1;
            }
            super.sizeColumnsToFit(adjusted);
        }
        super.sizeColumnsToFit(AUTO_RESIZE_LAST_COLUMN);
    }

    public void removeAll() {
        // super.removeAll only removes child components, so the listeners are detached here;
        // dispose hides any open popup and unregisters the context menu from this table.
        removeMouseListener(rowMouseListener);
        contextMenu.dispose();
        super.removeAll();
    }
}
