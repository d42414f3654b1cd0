package drarozo.ant;

import drarozo.misc.ParserUtil;
import drarozo.misc.StringUtils;
import drarozo.model.BaseModel;
import drarozo.model.VfsFileHelper;
import drarozo.plugins.PlugIn;
import drarozo.ui.AntConsole;
import drarozo.ui.InputTaskDialog;
import drarozo.ui.WindowUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JProgressBar;

import org.apache.commons.vfs.FileName;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSelectInfo;
import org.apache.commons.vfs.FileSelector;
import org.apache.commons.vfs.FileType;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/**
 * Runs the target of an AntAction. Each run builds a new Project from the
 * build file, sets the locations of the panels and the selected files as
 * properties, and refreshes the panels afterwards.
 *
 */
public class AntActionDelegate {

  /** The project of the last run. */
  Project project;

  private AntAction action;
  private Vector listeners = new Vector();

  /**
   * Creates the delegate of an AntAction.
   * @param action The action whose values control the run.
   */
  public AntActionDelegate(AntAction action) {
    this.action = action;
  }


  public Object getValue(String key) {
    return action.getValue(key);
  }


  public BaseModel getModel() {
    return action.getModel();
  }


  /**
   * Adds a listener to the projects of all following runs.
   * @param listener The BuildListener.
   */
  public void addBuildListener(BuildListener listener) {
    listeners.addElement(listener);
  }


  /**
   * Finds the build file in the application folder: AntFile (as given, else
   * in tasks/), else tasks/&lt;Target&gt;.xml, else tasks/actions.xml.
   * @return The build file.
   */
  public File getBuildFile() {
    String antFile = (String) getValue("AntFile");
    if (antFile != null) {
      File f = new File(antFile);
      if (f.isAbsolute()) {
        return f;
      }
      f = VfsFileHelper.resolveAppFile(antFile);
      return f.exists() ? f : VfsFileHelper.resolveAppFile("tasks" + File.separator + antFile);
    }
    File f = VfsFileHelper.resolveAppFile("tasks" + File.separator + getValue("Target") + ".xml");
    if (getValue("Target") != null && f.exists()) {
      return f;
    }
    return VfsFileHelper.resolveAppFile("tasks" + File.separator + "actions.xml");
  }


  /**
   * Runs the target, in a TargetThread when Parallel is set.
   * @param event The ActionEvent or null.
   * @return false when the user canceled before the run.
   * @throws IOException When a location can't be read.
   */
  public boolean perform(ActionEvent event) throws IOException {
    PlugIn plugIn = action.getPlugIn(event);
    project = new Project();
    project.init();
    project.setInputHandler(new DialogInputHandler(getModel()));
    project.addBuildListener(new ModelBuildListener(getModel()));
    project.addBuildListener(AntConsole.getInstance(getModel()));
    for (int i = 0; i < listeners.size(); i++) {
      project.addBuildListener((BuildListener) listeners.elementAt(i));
    }
    project.addTaskDefinition("invokemethod", InvokeMethodTask.class);
    project.addTaskDefinition("getsize", GetSizeTask.class);
    project.addTaskDefinition("recyclebin", RecycleBinTask.class);
    project.addTaskDefinition("inputtask", DialogInputTask.class);
    project.addTaskDefinition("antcommandergui", DraroZoActionTask.class);

    if (!setLocationProperties(plugIn)) {
      return false;
    }
    // The String values of the action (arguments such as command or source.dir) come last, so
    // they override the values taken from the panels.
    Object[] keys = action.getKeys();
    for (int i = 0; i < keys.length; i++) {
      if (getValue((String) keys[i]) instanceof String) {
        project.setUserProperty((String) keys[i], (String) getValue((String) keys[i]));
      }
    }
    ProjectHelper.configureProject(project, getBuildFile());
    if (getValue("Target") == null) {
      action.putValue("Target", project.getDefaultTarget());
      action.putValue("target", project.getDefaultTarget());
    }
    String target = (String) getValue("Target");

    if (isOn("ParseXML", "ParseXML") && !askProperties(target)) {
      return false;
    }
    if (isOn("ShowConsole", "ShowAntConsole") && !AntConsole.getInstance(getModel()).isShowing()) {
      WindowUtils.createFrame(AntConsole.getInstance(getModel()));
    }

    if (isOn("Parallel", "Parallel")) {
      JDialog dialog = new JDialog(getModel().getMainFrame(), target, false);
      TargetThread thread = new TargetThread(this, dialog, plugIn);
      JButton cancel = new JButton("Cancel");
      cancel.addActionListener(new CancelListener(this, thread, dialog));
      JProgressBar bar = new JProgressBar();
      bar.setIndeterminate(true);
      dialog.getContentPane().add(bar, BorderLayout.CENTER);
      dialog.getContentPane().add(cancel, BorderLayout.SOUTH);
      dialog.pack();
      WindowUtils.centerWindow(dialog, getModel().getMainFrame());
      dialog.setVisible(true);
      thread.start();
    } else {
      try {
        project.executeTarget(target);
      } finally {
        refreshListprovider(plugIn, true);
      }
    }
    return true;
  }


  /**
   * Reloads the location of a panel and of the other panel when AutoRefresh is on.
   * @param plugIn The panel the target ran on.
   * @param other Whether to reload the other panel too.
   * @throws IOException When a location can't be reloaded.
   */
  public void refreshListprovider(PlugIn plugIn, boolean other) throws IOException {
    if (plugIn == null || !isOn("AutoRefresh", "AutoRefresh")) {
      return;
    }
    reload(plugIn);
    if (other && plugIn.getPanel() != null) {
      reload(otherPlugIn(plugIn));
    }
  }


  private void reload(PlugIn plugIn) throws IOException {
    FileObject location = plugIn.getCurrentLocation();
    if (location != null) {
      location.refresh();
      plugIn.setNewLocation(location, false);
    }
  }


  private PlugIn otherPlugIn(PlugIn plugIn) {
    return getModel().getGlobalModel().getUi().getPluginManager().getNeighbor(plugIn.getPanel()).getPlugIn();
  }


  /**
   * An action value "true"/"false" decides, else the global option.
   */
  private boolean isOn(String key, String option) {
    String value = (String) getValue(key);
    return value != null ? StringUtils.parseBoolean(value) : getModel().getGlobalModel().getBoolParam(option);
  }


  /**
   * Sets source.* from the focused panel (or the "source" value), destination.* from the other
   * panel (or the "destination" value), parent.*, selected.files and extracted.source.dir.
   * @return false when the user canceled the choice of a destination.
   */
  private boolean setLocationProperties(PlugIn plugIn) throws IOException {
    FileObject source = (FileObject) getValue("source");
    FileObject[] files;
    if (source != null) {
      // Given with selected.files, e.g. by a drop: "a.txt,dir/**,\"b c.txt\"".
      String[] names = StringUtils.splitToArray((String) getValue("selected.files"), ",");
      files = new FileObject[names.length];
      for (int i = 0; i < names.length; i++) {
        String name = names[i].replace("\"", "");
        files[i] = source.resolveFile(name.endsWith("/**") ? name.substring(0, name.length() - 3) : name);
      }
    } else {
      if (plugIn == null || plugIn.getCurrentLocation() == null) {
        return true;
      }
      source = plugIn.getCurrentLocation();
      files = plugIn.getSelectedFiles(false);
    }
    // Panels that show a file work on the file in its folder.
    if (source.getType() == FileType.FILE) {
      source = source.getParent();
    }

    FileObject destination = (FileObject) getValue("destination");
    FileObject[] destinationFiles = new FileObject[0];
    if (destination == null && plugIn != null && plugIn.getPanel() != null) {
      PlugIn other = otherPlugIn(plugIn);
      destination = other.getCurrentLocation();
      destinationFiles = other.getSelectedFiles(false);
    }
    if (destination != null && destination.getType() == FileType.FILE) {
      destination = destination.getParent();
    }
    if (StringUtils.parseBoolean((String) getValue("RequireOtherDestination"))
        && (destination == null || destination.getName().equals(source.getName()))) {
      InputField field = new InputField("Destination", "destination", "path",
          destination == null ? null : ParserUtil.toVisibleURL(destination));
      InputTaskDialog dialog = InputTaskDialog.create(getModel(), "Destination", field);
      if (dialog.hasCanceled()) {
        return false;
      }
      destination = VfsFileHelper.resolveLocation(dialog.getString("destination"), getModel());
    }
    // The tree selects its location: it works on that folder as one item of its parent.
    if (files.length == 1 && files[0].getName().equals(source.getName())) {
      source = source.getParent();
    }

    setProperties("source", source, files);
    if (destination != null) {
      setProperties("destination", destination, destinationFiles);
    }

    // Relative to source.dir; folders select their whole content.
    StringBuffer selected = new StringBuffer();
    for (int i = 0; i < files.length; i++) {
      String name = source.getName().getRelativeName(files[i].getName());
      if (files[i].getType() == FileType.FOLDER) {
        name += "/**";
      }
      if (name.indexOf(' ') != -1) {
        name = "\"" + name + "\"";
      }
      selected.append(i > 0 ? "," : "").append(name);
    }
    if (files.length > 0) {
      project.setUserProperty("selected.files", selected.toString());
    }

    // A local folder for tasks that need local files: remote or archived selections are copied
    // to a temporary folder, keeping their relative paths.
    project.setUserProperty("ExternalTextEditor", getModel().getGlobalModel().getParam("ExternalTextEditor"));
    if (source.getName().getScheme().equals("file")) {
      project.setUserProperty("extracted.source.dir", ParserUtil.toVisibleURL(source));
    } else if (files.length > 0) {
      File copy = source.getFileSystem().replicateFile(source, new SelectionSelector(files));
      project.setUserProperty("extracted.source.dir", copy.getAbsolutePath());
      // The local copy of a remote file edited in the external text editor is copied back while it is edited.
      if ("edit".equals(getValue("Target")) && !project.getProperty("ExternalTextEditor").equals("")) {
        new FileSynchronizer(files[0], new File(copy, source.getName().getRelativeName(files[0].getName())), 1000).start();
      }
    }
    return true;
  }


  /**
   * Sets &lt;prefix&gt;.dir/url/path/filename and parent.&lt;prefix&gt;.dir/url/filename.
   */
  private void setProperties(String prefix, FileObject dir, FileObject[] files) throws IOException {
    project.setUserProperty(prefix + ".dir", ParserUtil.toVisibleURL(dir));
    project.setUserProperty(prefix + ".url", dir.getName().getURI());
    project.setUserProperty(prefix + ".path", dir.getName().getPath());
    if (files.length > 0) {
      project.setUserProperty(prefix + ".filename", dir.getName().getRelativeName(files[0].getName()));
    }
    FileObject parent = dir.getParent();
    if (parent != null) {
      project.setUserProperty("parent." + prefix + ".dir", ParserUtil.toVisibleURL(parent));
      project.setUserProperty("parent." + prefix + ".url", parent.getName().getURI());
      project.setUserProperty("parent." + prefix + ".filename", dir.getName().getBaseName());
    }
  }


  /**
   * Asks for the properties the target references but nobody sets.
   * @return false when the user canceled.
   */
  private boolean askProperties(String target) {
    Vector names = new BuildFileAnalyzer(project, target).getReferencedProperties();
    Vector fields = new Vector();
    for (int i = 0; i < names.size(); i++) {
      String name = (String) names.elementAt(i);
      if (project.getProperty(name) == null) {
        fields.addElement(new InputField(name, name));
      }
    }
    if (fields.isEmpty()) {
      return true;
    }
    InputTaskDialog dialog = InputTaskDialog.create(getModel(), target,
        (InputField[]) fields.toArray(new InputField[fields.size()]));
    if (dialog.hasCanceled()) {
      return false;
    }
    for (int i = 0; i < fields.size(); i++) {
      String name = ((InputField) fields.elementAt(i)).getProperty();
      if (dialog.getString(name) != null) {
        project.setUserProperty(name, dialog.getString(name));
      }
    }
    return true;
  }


  /**
   * Selects the given files, their content and the folders leading to them.
   */
  private static class SelectionSelector implements FileSelector {
    private FileObject[] files;

    SelectionSelector(FileObject[] files) {
      this.files = files;
    }

    public boolean includeFile(FileSelectInfo info) {
      return traverseDescendents(info);
    }

    public boolean traverseDescendents(FileSelectInfo info) {
      FileName name = info.getFile().getName();
      for (int i = 0; info.getDepth() > 0 && i < files.length; i++) {
        FileName selected = files[i].getName();
        if (selected.equals(name) || selected.isDescendent(name) || name.isDescendent(selected)) {
          return true;
        }
      }
      return info.getDepth() == 0;
    }
  }

}
