/*
 * Lets the user pick a color for a text field that holds a hex color: the field's text seeds a
 * color chooser, and the chosen color is written back as "#rrggbb" and also painted as the field's
 * background.
 */
package drarozo.ui;

import drarozo.actions.BaseAction;
import drarozo.model.BaseModel;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.JColorChooser;
import javax.swing.text.JTextComponent;

class ColorChooseAction extends BaseAction {

    JTextComponent textField;
    final InputTaskDialog owner;

    public ColorChooseAction(InputTaskDialog owner, JTextComponent textField, BaseModel model) {
        super(model);
        this.owner = owner;
        this.textField = textField;
        init("Default=Choose color...");
    }

    @Override
    protected boolean perform(ActionEvent e) {
        String value = textField.getText();

        Color color = Color.BLACK;

        // Text that Color.decode cannot parse, such as an empty field, leaves the chooser starting
        // at black.
        try {
            color = Color.decode(value);
        } catch (Exception ex) {
        }
        Color selected = JColorChooser.showDialog(textField, "Choose the color for the extension", color);

        // A closed or canceled chooser leaves the field untouched and reports the action as not
        // performed.
        if (selected == null) return false;

        textField.setText("#" + toHex(selected.getRed()) + toHex(selected.getGreen()) + toHex(selected.getBlue()));
        textField.setBackground(selected);

        return true;
    }

    /**
     * Pads to two digits so each channel fills its slot; for example 10 gives "a" and then "0a",
     * while 255 gives "ff".
     */
    public String toHex(int value) {
        String ret = Integer.toHexString(value);
        if (ret.length() == 1) ret = "0" + ret;
        return ret;
    }
}
