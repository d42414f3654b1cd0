package drarozo.plugins.shells;

import drarozo.actions.BaseAction;
import drarozo.plugins.PlugIn;

import java.awt.event.ActionEvent;

import javax.swing.ListModel;

/**
 * HistoryNavigationAction
 * 
 */
class HistoryNavigationAction extends BaseAction {
    private ListModel history;
    /**
     * 1 steps to older entries (Up); -1 steps to newer ones.
     */
    private int direction = 1;
    final ShellPanel panel;
    
    public HistoryNavigationAction(ShellPanel panel, PlugIn plugIn, String paramBuff, ListModel model) {
        super(plugIn);
        this.panel = panel;
        init(paramBuff);
        this.history = model;
        String dir = (String) getValue("Direction");
        if ( dir != null) {
            // A non-numeric Direction throws NumberFormatException here.
            direction = Integer.parseInt(dir);
        }
    }

    protected boolean perform(ActionEvent event) {
        // From -1, the first Up gives index 0, the newest command. Out-of-range indexes are
        // clamped and nothing is shown; with an empty history the index ends at -1.
        panel.historyIndex +=  direction;
        if (panel.historyIndex < 0) {
            panel.historyIndex = 0;
            return false;
        }
        if (panel.historyIndex >= history.getSize()) {
            panel.historyIndex = history.getSize() - 1;
            return false;
        }
        panel.appendText((String) history.getElementAt(panel.historyIndex), true);
        return true;
    }
}
