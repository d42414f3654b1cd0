package drarozo.ant;

import java.io.File;
import java.util.Vector;

import drarozo.model.VfsFileHelper;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.MatchingTask;
import org.apache.tools.ant.types.FileSet;

/**
 * Moves files or directories to the recycle bin.
 *
 */
public class RecycleBinTask  extends MatchingTask {

  protected Vector filesets = new Vector();

  /**
   * Add a set of files to be deleted.
   *
   * @param set The set.
   */
  public void addFileset(FileSet set) {
    filesets.addElement(set);
  }


  /**
   * Execute the deletion operation.
   */
  public void execute() {
    // Without a project the fileset scanning below could not run, so a fresh, initialized one is
    // created.
    if (getProject() == null) {
      project = new Project();
      project.init();
    }

    VfsFileHelper vfsFileHelper = new VfsFileHelper();
    vfsFileHelper.getDriveMap();

    // Within each fileset all files are moved first, then its directories, so a directory is
    // handled after its contents.
    for (int i = 0; i < filesets.size(); i++) {
      FileSet fs = (FileSet) filesets.elementAt(i);
      DirectoryScanner ds = fs.getDirectoryScanner(getProject());
      String[] f = ds.getIncludedFiles();
      for (int j = 0; j < f.length; j++) {
        String pathname = f[j];
        File file = new File(ds.getBasedir(), pathname);
        vfsFileHelper.moveToRecycleBin(file);
      }

      String[] d = ds.getIncludedDirectories();
      for (int j = d.length - 1; j >= 0; j--) { // remove directories from
        // inner to outer level
        File file = new File(ds.getBasedir(), d[j]);
        if (file.exists()) { // directory was maybe already removed
          vfsFileHelper.moveToRecycleBin(file);
        }
      }
    }
  }

}
