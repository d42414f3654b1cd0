/*
 * Runs a named action on its own thread. When the thread runs, it looks the name up in the global
 * model's action registry and passes the stored event to that action. If no action has that name,
 * it does nothing.
 */
package drarozo.actions;

import java.awt.event.ActionEvent;

class ActionThread extends Thread {
    final MultiActionAction multiAction;

    public ActionThread(MultiActionAction action, String actionName,
            ActionEvent event) {
        super();
        this.multiAction = action;
        this.actionName = actionName;
        this.event = event;
    }

    public void run() {
        // The lookup happens when the thread runs, not when the thread is constructed.
        BaseAction action = multiAction.getGlobalModel().getActions().getAction(actionName);
        if (action != null) {
            action.actionPerformed(event);
        }
    }

    private String actionName;
    private ActionEvent event;
}
