package drarozo.ant;

import drarozo.actions.BaseAction;
import drarozo.misc.ParserUtil;
import drarozo.misc.VectorProperties;
import drarozo.model.BaseModel;

import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Parameter;

/**
 * Runs an action of the program with the nested parameters as its arguments.
 * <code>
 * &lt;antcommandergui actionclass="drarozo.actions.SetFileLocationAction"&gt;
 *   &lt;parameter name="Location" value="&lt;user.home&gt;"/&gt;
 * &lt;/antcommandergui&gt;
 * </code>
 */
public class DraroZoActionTask extends Task implements Runnable {

  private BaseModel model;
  private String actionClass;
  private Vector parameters = new Vector();
  private BaseAction action;

  /**
   * Sets the model of the application (done by the ModelBuildListener).
   * @param model The model of the application.
   */
  public void setModel(BaseModel model) {
    this.model = model;
  }


  /**
   * Sets the class of the action.
   * @param s The fully qualified class name.
   */
  public void setActionclass(String s) {
    actionClass = s;
  }


  /**
   * Adds an argument of the action.
   * @param p The parameter with name and value.
   */
  public void addParameter(Parameter p) {
    parameters.addElement(p);
  }


  /**
   * Creates the action and performs it on the event dispatch thread.
   * @throws BuildException When the action can't be created.
   */
  public void execute() {
    if (actionClass == null) {
      throw new BuildException("An action class must be specified.");
    }
    VectorProperties args = new VectorProperties();
    for (int i = 0; i < parameters.size(); i++) {
      Parameter p = (Parameter) parameters.elementAt(i);
      args.setProperty(p.getName(), p.getValue());
    }
    try {
      // Without parameters the (BaseModel) constructor is used, else (BaseModel, String).
      action = model.getActions().createAction(parameters.isEmpty() ? actionClass
          : actionClass + " " + ParserUtil.unparseArguments(args, false));
      if (SwingUtilities.isEventDispatchThread()) {
        run();
      } else {
        SwingUtilities.invokeAndWait(this);
      }
    } catch (Exception e) {
      throw new BuildException("Unable to run the action " + actionClass + ".", e);
    }
  }


  /**
   * Performs the action.
   */
  public void run() {
    action.actionPerformed(null);
  }

}
