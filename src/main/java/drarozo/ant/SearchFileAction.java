package drarozo.ant;

import drarozo.actions.BaseAction;
import drarozo.model.BaseModel;
import drarozo.plugins.directorytable.DirectoryTablePanel;
import drarozo.plugins.directorytable.model.DirectoryTableModel;
import drarozo.ui.InputTaskDialog;
import drarozo.ui.WindowUtils;

import java.awt.event.ActionEvent;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.Selectors;
import org.apache.tools.ant.DirectoryScanner;

/**
 * Search files based on a search pattern.
 * 
 */
public class SearchFileAction extends BaseAction {

  public static final String DIRECTORY = "Directory";
  public static final String PATTERN = "Pattern";

  private String[] foundFiles;

  /**
   * Constructs an action to search for files.
   */
  public SearchFileAction(BaseModel model, String name) {
    super(model);
    init(name);
  }


  /**
   * Asks for a search pattern and shows the files below the current location
   * that match it.
   * @param e The ActionEvent.
   */
  @Override
  protected boolean perform(ActionEvent  e) throws FileSystemException {
    String directory = (String) getValue(DIRECTORY);
    String pattern = (String) getValue(PATTERN);
    // Define the input field for the input dialog
    InputField patternField = new InputField("Search Files",
        "pattern", "text", "**/*");
    InputTaskDialog dialog = new InputTaskDialog(getModel(),
        "Search Files", patternField);
    WindowUtils.createDialog(dialog, getModel().getMainFrame());
    // On cancel nothing is scanned, and foundFiles and the table keep their previous contents.
    if (dialog.hasCanceled()) {
      return false;
    }
    pattern = dialog.getString("pattern");

    FileObject baseDir = getPlugIn().getCurrentLocation();
    // The Ant scanner works on local paths, so the VFS location is replicated to a local file and
    // its path is scanned.
    String baseDirS
        = baseDir.getFileSystem().replicateFile(baseDir, Selectors.SELECT_ALL)
              .getAbsolutePath();

    DirectoryScanner ds = new DirectoryScanner();
    ds.setBasedir(baseDirS);
    // Matching ignores case, so "*.TXT" also finds "a.txt".
    ds.setCaseSensitive(false);
    ds.setIncludes(new String[] { pattern });
    ds.scan();
    foundFiles = ds.getIncludedFiles();

    FileObject[] fileObjects = new FileObject[foundFiles.length];
    for (int i = 0; i < foundFiles.length; i++) {
      // Found paths are relative, so they are resolved against the VFS location rather than the
      // local replica.
      fileObjects[i] = baseDir.resolveFile(foundFiles[i]);
    }
    DirectoryTableModel model = new DirectoryTableModel(baseDir, fileObjects);
    ((DirectoryTablePanel) getPlugIn().getPanel()).getUpdater().setDirectoryListing(model);
    return true;
  }


  /**
   * Gets the relative paths of the found files.
   * @return The relative paths
   */
  public String[] getFoundFiles() {
    return foundFiles;
  }

}
