/*
 * Ties a window-mode panel's frame to the panel: activating the window refocuses the panel, and
 * closing it either runs the given close action or closes the panel directly.
 */
package drarozo.plugins;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import drarozo.actions.BaseAction;

class PanelWindowListener extends WindowAdapter {
    final BaseAction closeAction;
    final PanelInitTask owner;
    PanelWindowListener(PanelInitTask panelInitTask, BaseAction exitAction) {
        super();
        owner = panelInitTask;
        closeAction = exitAction;
    }

    @Override
    public void windowActivated(WindowEvent e) {
        // Focus is requested only while the window is valid, that is, laid out.
        if (e.getWindow().isValid()) {
            owner.panel.requestFocus();
        }
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // close the panel
        if (owner.panel.isFocused()) {
            closeAction.actionPerformed(null);
        } else {
            owner.panel.close();
        }
    }
}
