/*
 * Subclasses build their rows through the create methods, which read each field's start value from
 * the global settings and add the field to a shared list; ok() walks that list in creation order.
 */
package drarozo.ui;

import drarozo.model.AppModel;
import drarozo.model.BaseModel;
import drarozo.ui.component.DialogPanel;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Tab of OptionsDialog whose fields show global settings. Each field is named after its setting
 * key, and ok() writes every value back with setParam.
 */
public abstract class ParamPanel extends DialogPanel {
	/**
	 * Holds only the JTextFields and JCheckBoxes added here; ok() treats anything that is not a
	 * checkbox as a JTextField.
	 */
	private Vector fields = new Vector();
	
	public ParamPanel(BaseModel model, String title, String name) {
		super(model, title);
		setName(name);
	}
	
	/**
	 * The key also serves as the row's label.
	 */
	protected JPanel createTextFieldPanel(String key) {
		JTextField field = new JTextField(getModel().getGlobalModel().getParam(key), 20);
		field.setName(key);
		fields.add(field);
		return createHorizontalTFPanel(key, field);
	}
	
	protected JCheckBox createCheckBox(String key) {
		return createBoolCheckBox(key, key);
	}
	
	/**
	 * The label can differ from the key, but only the key, kept as the component name, decides
	 * which setting ok() writes.
	 */
	protected JCheckBox createBoolCheckBox(String label, String key) {
		JCheckBox box = getCheckBox(label, getModel().getGlobalModel().getBoolParam(key));
		box.setName(key);
		fields.add(box);
		return box;
	}
	
	@Override
	protected void ok() {
		AppModel model = getModel().getGlobalModel();
		for (Iterator i = fields.iterator(); i.hasNext(); ) {
			JComponent field = (JComponent) i.next();
			if (field instanceof JCheckBox) {
				// A checkbox is stored as the string "true" or "false".
				model.setParam(field.getName(), String.valueOf(((JCheckBox) field).isSelected()));
			}
			else {
				model.setParam(field.getName(), ((JTextField) field).getText());
			}
		}
	}
}
