package drarozo.ant;

import drarozo.model.BaseModel;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.UnknownElement;

/**
 * Registers task startups that will set the model property of Ant tasks.
 *
 */
public class ModelBuildListener implements BuildListener {

  private BaseModel model;


  /**
   * Creates a ModelBuildListener object.
   * @param model The model of the application.
   */
  public ModelBuildListener(BaseModel model) {
    this.model = model;
  }


  /**
   * All build events except taskStarted are ignored.
   */
  public void buildStarted(BuildEvent event) {
  }


  public void buildFinished(BuildEvent event) {
  }


  public void messageLogged(BuildEvent event) {
  }


  public void targetStarted(BuildEvent event) {
  }


  public void targetFinished(BuildEvent event) {
  }

  @Override
  public void taskStarted(BuildEvent event) {
    // The model is injected on taskStarted, so it is set before the task executes. A task of both
    // types gets it twice.
    Task task = event.getTask();
    // In Ant 1.10 the task is still an UnknownElement here: configure it to reach the real task.
    if (task instanceof UnknownElement) {
      ((UnknownElement) task).maybeConfigure();
      if (((UnknownElement) task).getRealThing() instanceof Task) {
        task = (Task) ((UnknownElement) task).getRealThing();
      }
    }
    if (task instanceof DialogInputTask) {
      ((DialogInputTask) task).setModel(model);
    }
    if (task instanceof DraroZoActionTask) {
      ((DraroZoActionTask) task).setModel(model);
    }

  }


  public void taskFinished(BuildEvent event) {
  }

}
