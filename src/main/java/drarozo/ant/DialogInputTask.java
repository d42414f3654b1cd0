package drarozo.ant;

import drarozo.model.BaseModel;
import drarozo.ui.InputTaskDialog;
import drarozo.ui.WindowUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Shows a dialog with the nested input fields and sets the answers as
 * properties.
 * <code>
 * &lt;inputtask name="Title"&gt;
 *   &lt;inputfield prompt="Pattern" property="pattern" defaultvalue="*.txt"/&gt;
 * &lt;/inputtask&gt;
 * </code>
 * @see InputField
 */
public class DialogInputTask extends Task {

  private BaseModel model;
  private String name;
  private Vector inputs = new Vector();

  /**
   * Sets the model of the application (done by the ModelBuildListener).
   * @param model The model of the application.
   */
  public void setModel(BaseModel model) {
    this.model = model;
  }


  /**
   * Sets the title of the dialog.
   * @param name The title.
   */
  public void setName(String name) {
    this.name = name;
  }


  /**
   * Gets the title of the dialog; without a name attribute the name of the target.
   * @return The title.
   */
  public String getName() {
    return name != null ? name : getOwningTarget().getName();
  }


  /**
   * Adds a field to the dialog.
   * @param field The InputField.
   */
  public void addInputfield(InputField field) {
    inputs.addElement(field);
  }


  /**
   * Gets the fields of the dialog.
   * @return A Vector of InputFields.
   */
  public Vector getInputs() {
    return inputs;
  }


  /**
   * Shows the dialog and sets the answers as properties.
   * @throws BuildException When the dialog is canceled.
   */
  public void execute() {
    InputTaskDialog dialog = new InputTaskDialog(model, this);
    WindowUtils.createDialog(dialog, model.getMainFrame());
    if (dialog.hasCanceled()) {
      throw new BuildException("Canceled by user.");
    }
    // The answers replace values set before, e.g. defaults declared in the build file.
    Hashtable values = dialog.getValues();
    for (Enumeration e = values.keys(); e.hasMoreElements();) {
      String key = (String) e.nextElement();
      getProject().setProperty(key, String.valueOf(values.get(key)));
    }
  }

}
