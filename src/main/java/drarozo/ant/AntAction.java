package drarozo.ant;

import drarozo.actions.BaseAction;
import drarozo.model.BaseModel;
import drarozo.plugins.PlugIn;

import java.awt.event.ActionEvent;
import java.io.IOException;

/**
 * Runs a target of an Ant build file on the selected files.
 * Arguments: AntFile, Target, ParseXML, ShowConsole, Parallel, AutoRefresh,
 * RequireOtherDestination; any other value is passed on as an Ant property.
 * @see AntActionDelegate
 */
public class AntAction extends BaseAction {

  private AntActionDelegate delegate;

  /**
   * Creates an action that runs the default target of tasks/actions.xml.
   * @param model The model.
   */
  public AntAction(BaseModel model) {
    this(model, null);
  }


  /**
   * Creates an AntAction.
   * @param model The model.
   * @param argsText The arguments, e.g. "Target=copy,Parallel=true".
   */
  public AntAction(BaseModel model, String argsText) {
    super(model);
    parseArguments(argsText);
    // Without a Name or Default the action is named after its target.
    if (getValue(NAME) == null && getValue("Default") == null) {
      putValue(NAME, getValue("Target"));
    }
    init(argsText);
    delegate = new AntActionDelegate(this);
    // Read by the MacroRecorder.
    putValue("ant.file", delegate.getBuildFile().getAbsolutePath());
    putValue("target", getValue("Target"));
  }


  /**
   * Gets the delegate that runs the target.
   * @return The AntActionDelegate.
   */
  public AntActionDelegate getDelegate() {
    return delegate;
  }


  /**
   * Gets the PlugIn the event came from (public for the delegate).
   * @param evt The ActionEvent or null.
   * @return The PlugIn.
   */
  public PlugIn getPlugIn(ActionEvent evt) {
    return super.getPlugIn(evt);
  }


  @Override
  protected boolean perform(ActionEvent evt) throws IOException {
    return delegate.perform(evt);
  }

}
