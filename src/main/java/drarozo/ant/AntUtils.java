package drarozo.ant;

import java.util.Vector;

import org.apache.tools.ant.taskdefs.Execute;

/**
 * Helpers built on Ant.
 *
 */
public class AntUtils {

  /**
   * Gets the environment of the running process.
   * @return A Vector of "NAME=value" Strings.
   */
  public static Vector getProcEnvironment() {
    return Execute.getProcEnvironment();
  }

}
