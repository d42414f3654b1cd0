package drarozo.ant;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.MatchingTask;
import org.apache.tools.ant.types.FileSet;

/**
 * Invokes a static method with the files of the filesets, with the string
 * argument or without an argument.
 * <code>
 * public static void method([File filelist[]])
 *   throws Exception
 * {
 *    // ...
 * }
 * </code>
 *
 */
public class InvokeMethodTask extends MatchingTask {

  /**
   * The File[] signature is tried first, then String, then no arguments. The first one declared in
   * the class is invoked.
   */
  private static final Class[] fileArgTypes = {File[].class};
  private static final Class[] stringArgTypes = {String.class};

  private String propertyName;
  private String ifProperty;
  private String unlessProperty;

  private String className;
  private String methodName;
  private String argument;

  protected Vector filesets = new Vector();



  /**
  * Set the name of a Ant property for the result of the method.
  * @param s The name of a Ant property.
  */
  public void setProperty(String s) {
    propertyName = s;
  }


  /**
  * Only invoke the method, if a property with the name of this method's
  * parameter is set.
  * @param s The name of a Ant property.
  */
  public void setIf(String s) {
    ifProperty = s;
  }


  /**
  * Only invoke the method, if a property with the name of this method's
  * parameter is not set.
  * @param s The name of a Ant property.
  */
  public void setUnless(String s) {
    unlessProperty = s;
  }


  /**
  * Set the name of the class whose method should be invoked.
  * @param s The name of the class.
  */
  public void setClass(String s) {
    className = s;
  }


  /**
  * Set the name of the method to be invoked.
  * The method must be static.
  * @param s The name of the method.
  */
  public void setMethod(String s) {
    methodName = s;
  }


  /**
  * Set the first argument of the method invocation.
  * @param s The argument.
  */
  public void setArgument(String s) {
    argument = s;
  }


  /**
   * Add a set of files to be passed to the method.
   * @param set The FileSet.
   */
  public void addFileset(FileSet set) {
    filesets.addElement(set);
  }


  /**
   * Invokes the method.
   * @throws BuildException if the invocation fails.
   */
  public void execute() {

    if (className == null) {
      throw new BuildException("A class name must be specified.");
    }

    if (methodName == null) {
      throw new BuildException("A method name must be specified.");
    }

    // A task created outside a build has no project. A fresh, initialized one lets the property
    // lookups and the fileset scanning below work.
    if (getProject() == null) {
      project = new Project();
      project.init();
    }

    // only invoke, if the ifProperty is set and the unlessProperty is not set
    if (   (ifProperty == null || ifProperty.equals("") || getProject().getProperty(ifProperty) != null)
        && (unlessProperty == null || unlessProperty.equals("") || getProject().getProperty(unlessProperty) == null)) {

      // An empty if or unless name counts as not given.
      try {
        Class cls = Class.forName(className);
        Object retVal;
        // The target is null, so only static methods can be invoked. getDeclaredMethod finds only
        // methods declared in the class itself, not inherited ones.
        Object o = null;
        try {
          Method m = cls.getDeclaredMethod(methodName, fileArgTypes);
          // The array is wrapped in Object[] so invoke passes it as the single argument instead of
          // spreading its elements as separate arguments.
          retVal = m.invoke(o, new Object[] {collectFiles()});
        } catch (NoSuchMethodException nsme) {
          try {
            Method m = cls.getDeclaredMethod(methodName, stringArgTypes);
            // If no argument was set, null is passed.
            retVal = m.invoke(o, argument);
          } catch (NoSuchMethodException nsme2) {
            // If none of the three signatures exist, this NoSuchMethodException reaches the outer
            // catch and becomes a BuildException.
            Method m = cls.getDeclaredMethod(methodName, (Class []) null);
            retVal = m.invoke(o, (Object []) null);
          }
        }
        // setNewProperty does not overwrite a property that is already set. Return values other
        // than String and Boolean are ignored.
        if (propertyName!= null && retVal != null && retVal instanceof String) {
          getProject().setNewProperty(propertyName, (String) retVal);
        }
        if (propertyName!= null && retVal != null && retVal instanceof Boolean) {
          // A false result leaves the property unset, so if/unless tests on it see true as set and
          // false as unset.
          if (((Boolean) retVal).booleanValue()) {
            // the result of such method invocations is true or false
            getProject().setNewProperty(propertyName, "true");
          }
        }
      } catch (Exception e) {
        // Unwraps the reflection wrapper so that the message of the invoked method's own exception
        // is reported.
        if (e instanceof InvocationTargetException && e.getCause() != null) {
          throw new BuildException(e.getCause().getMessage(), e);
        }
        throw new BuildException("Unable to invoke the method " + className
            + "#" + methodName + ".", e);
      }
    }
  }


  /**
   * Collects the files of the filesets.
   * @throws BuildException When the files can't be collected.
   * @return The files from the filesets.
   */
  private File[] collectFiles() {

    Vector files = new Vector();

    // deal with the filesets
    for (int i = 0; i < filesets.size(); i++) {

      FileSet fs = (FileSet) filesets.elementAt(i);
      DirectoryScanner ds = fs.getDirectoryScanner(getProject());

      String[] f = ds.getIncludedFiles();
      for (int j = 0; j < f.length; j++) {
        String pathname = f[j];
        // Included paths are relative to the scanner's base directory.
        File file = new File(ds.getBasedir(), pathname);
        files.addElement(file);
      }
    }

    File[] filesToReturn = new File[files.size()];
    files.toArray(filesToReturn);
    return filesToReturn;
  }

}
