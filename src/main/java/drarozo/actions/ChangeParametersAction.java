package drarozo.actions;

import drarozo.misc.VectorProperties;
import drarozo.model.BaseModel;
import drarozo.model.VfsFileHelper;
import drarozo.ui.ParametersPanel;
import drarozo.ui.WindowUtils;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Edits the parameters of a plug-in file (lib/&lt;PlugInFile&gt;.ini) in a ParametersPanel and
 * stores them back.
 */
public class ChangeParametersAction extends BaseAction
{
   public static final String PLUGIN_FILE       = "PlugInFile";
   public static final String PLUGIN_PROPERTIES = "PlugInProperties";

   public ChangeParametersAction(BaseModel model)
   {
      super(model);
      init("");
   }

   /**
    * PlugInProperties shows the plug-in's Name above the table. Cancel leaves the file untouched.
    */
   protected boolean perform(ActionEvent event) throws IOException
   {
      // Without PlugInFile the focused panel's plug-in file is edited.
      String plugInFile = getValue(PLUGIN_FILE) == null ? getPlugIn().getSettingFile() : (String)getValue(PLUGIN_FILE);
      File file = VfsFileHelper.resolveAppFile("lib" + File.separator + plugInFile + ".ini").getAbsoluteFile();
      VectorProperties params = new VectorProperties();
      FileInputStream in = new FileInputStream(file);
      params.load(in);
      in.close();

      ParametersPanel panel = new ParametersPanel(getModel(), params, isTrue(PLUGIN_PROPERTIES));
      WindowUtils.createDialog(panel, getGlobalModel().getMainFrame());
      if (panel.hasCanceled())
         return false;

      FileOutputStream out = new FileOutputStream(file);
      panel.getParams().store(out, "");
      out.close();
      // The panels are rebuilt from the saved layout, so they read the new parameters.
      getGlobalModel().getUi().getPluginManager().saveLayout();
      getGlobalModel().getPropSupport().firePropertyChange("Panel", null, getGlobalModel().getSettings().getParamMap("Panel", true));
      return true;
   }
}
