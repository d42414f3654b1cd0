/*
 * Gives the panel of a window-mode frame focus only the first time its window gains focus; the
 * firstFocus flag makes later gains do nothing.
 */
package drarozo.plugins;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class PanelFocusListener implements WindowFocusListener {
    boolean firstFocus;
    final PanelInitTask owner;

    PanelFocusListener(PanelInitTask panelInitTask) {
        owner = panelInitTask;
        firstFocus = false;
    }

    @Override
    public void windowGainedFocus(WindowEvent we) {
        if (!firstFocus) {
            owner.panel.requestFocus();
        }
        firstFocus = true;
    }

    @Override
    public void windowLostFocus(WindowEvent we) {
    }
}
