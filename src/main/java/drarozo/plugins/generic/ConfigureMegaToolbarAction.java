/*
 * Lets the user edit a toolbar's Content map and saves the result. The settings file of the view
 * panel that fired the action is read, and its map is edited in a dialog. The edited map is then
 * written back to that file, copied into the plugin's in-memory resources, and the plugin's panel
 * is rebuilt. A canceled edit returns before the file or the panel is touched.
 */
package drarozo.plugins.generic;

import drarozo.actions.BaseAction;
import drarozo.misc.VectorMap;
import drarozo.misc.VectorProperties;
import drarozo.model.BaseModel;
import drarozo.model.VfsFileHelper;
import drarozo.plugins.PluginException;
import drarozo.plugins.ViewPanel;
import drarozo.ui.VectorMapEditor;
import drarozo.ui.WindowUtils;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JComponent;

public class ConfigureMegaToolbarAction extends BaseAction {

  public ConfigureMegaToolbarAction(BaseModel model) {
    this(model, "");
  }


  public ConfigureMegaToolbarAction(BaseModel model, String actionArgs) {
    super(model);
    init(actionArgs);
  }


  protected boolean perform(ActionEvent e)
      throws PluginException, IOException {

    JComponent component = (JComponent) e.getSource();
    ViewPanel panel = WindowUtils.getViewPanel(component);

    // An event that comes from outside any view panel does nothing.
    if (panel == null) {
      return false;
    }

    // The file is lib/<setting file>.ini, resolved through VfsFileHelper.
    File file = VfsFileHelper.resolveAppFile("lib" + File.separator + panel.getPlugIn().getSettingFile() + ".ini");
    file = file.getAbsoluteFile();

    VectorProperties props = new VectorProperties();
    FileInputStream fin = new FileInputStream(file);
    props.load(fin);
    fin.close();

    VectorMap map = props.getParamMap(MegaToolbarPanel.CONTENT, false);
    VectorMapEditor mapEditor = new VectorMapEditor(getPlugIn(), map, true);

    WindowUtils.createDialog(mapEditor, getPlugIn().getMainFrame());

    if (mapEditor.hasCanceled()) {
      return false;
    }

    map = mapEditor.getMap();
    props.setParamMap(map, false);

    FileOutputStream fout = new FileOutputStream(file);
    props.store(fout, "");
    fout.close();

    // The in-memory map must be updated because the rebuilt panel reads Content from the
    // resources, not from the file.
    getPlugIn().getRsc().getProperties().setParamMap(map, false);

    // Clearing first keeps the old rows from staying next to the rebuilt ones.
    getPlugIn().getPanel().removeAll();
    getPlugIn().getPanel().initUI();
    getPlugIn().getPanel().initToolbar();
    getPlugIn().getPanel().updateUI();

    return true;

  }

}
