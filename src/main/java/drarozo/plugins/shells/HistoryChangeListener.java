package drarozo.plugins.shells;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * History vector change listener 
 * 
 */
class HistoryChangeListener implements ListDataListener {
    

    final ShellPanel panel;

    HistoryChangeListener(ShellPanel panel) {
        this.panel = panel;
    }

    public void contentsChanged(ListDataEvent event) {
        // do nothing
    }

    public void intervalAdded(ListDataEvent event) {
        // A command was added, so navigation restarts and the next Up shows the newest entry.
        panel.historyIndex = -1;
    }

    public void intervalRemoved(ListDataEvent event) {
        // do not touch
    }
}
