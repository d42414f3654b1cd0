/*
 * Clears a HistoryTextField. The getText calls before and after the clear go through that field's
 * getText, which records the current text in its history when the field has a name.
 */
package drarozo.ui.component;

import drarozo.actions.BaseAction;
import drarozo.model.BaseModel;

import java.awt.event.ActionEvent;

class EmptyFieldAction extends BaseAction
{
    EmptyFieldAction(HistoryTextField field, BaseModel model, String actionName)
    {
        super(model, actionName);
        this.field = field;
    }

    protected boolean perform(ActionEvent e)
    {
        field.getText();
        field.setText("");
        field.getText();
        return true;
    }

    final HistoryTextField field;

}
