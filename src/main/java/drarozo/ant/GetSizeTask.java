package drarozo.ant;

import java.io.File;
import java.util.Vector;

import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.MatchingTask;
import org.apache.tools.ant.types.FileSet;

/**
 * Sums up the size of the files of the filesets.
 *
 */
public class GetSizeTask extends MatchingTask {

  protected Vector filesets = new Vector();

  private String propertyName;
  private String[] foundFiles;

  /**
   * Add a set of files to be measured.
   * @param set The FileSet.
   */
  public void addFileset(FileSet set) {
    filesets.addElement(set);
  }


  /**
   * Set the name of the Ant property that receives the total size in bytes.
   * @param s The name of an Ant property.
   */
  public void setProperty(String s) {
    propertyName = s;
  }


  /**
   * Gets the files found by the last execution, relative to their fileset's directory.
   * @return The relative paths.
   */
  public String[] getFoundFiles() {
    return foundFiles;
  }


  /**
   * Collects the files and sets the total size.
   */
  public void execute() {
    // A task created outside a build has no project, so a fresh, initialized one is created.
    if (getProject() == null) {
      project = new Project();
      project.init();
    }

    long size = 0;
    Vector found = new Vector();
    for (int i = 0; i < filesets.size(); i++) {
      FileSet fs = (FileSet) filesets.elementAt(i);
      DirectoryScanner ds = fs.getDirectoryScanner(getProject());
      String[] f = ds.getIncludedFiles();
      for (int j = 0; j < f.length; j++) {
        size += new File(ds.getBasedir(), f[j]).length();
        found.addElement(f[j]);
      }
    }
    foundFiles = (String[]) found.toArray(new String[found.size()]);

    if (propertyName != null) {
      getProject().setNewProperty(propertyName, String.valueOf(size));
    }
  }

}
