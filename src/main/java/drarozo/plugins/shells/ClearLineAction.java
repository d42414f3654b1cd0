package drarozo.plugins.shells;

import drarozo.actions.BaseAction;
import drarozo.plugins.PlugIn;

import java.awt.event.ActionEvent;

/**
 * Action to clear entire last line with a keystroke.
 * 
 */
class ClearLineAction extends BaseAction {
    final ShellPanel panel;

    public ClearLineAction(ShellPanel panel, PlugIn plugIn, String paramBuff) {
        super(plugIn);
        this.panel = panel;
        init(paramBuff);
    }

    protected boolean perform(ActionEvent event) {
        // Appending an empty string with clearLine empties the last line and moves the caret to
        // the end.
        panel.appendText("", true);
        return true;
    }
}
