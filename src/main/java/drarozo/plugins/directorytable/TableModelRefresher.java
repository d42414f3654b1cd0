/*
 * Reacts only to row inserts and deletes by rereading the current location, rebuilding the
 * wrappers and reapplying the visible columns; other event types are ignored.
 */
package drarozo.plugins.directorytable;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

class TableModelRefresher implements TableModelListener {
    final DirectoryTableUpdater updater;

    TableModelRefresher(DirectoryTableUpdater tableUpdater) {
        updater = tableUpdater;
    }

    public void tableChanged(TableModelEvent e) {
        if (e.getType() == TableModelEvent.INSERT || e.getType() == TableModelEvent.DELETE) {
            updater.rebuildDirectoryModel();
            updater.rebuildSortableModel();
            updater.refreshColumns();
        }
    }
}
