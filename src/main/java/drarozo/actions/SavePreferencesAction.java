package drarozo.actions;

import drarozo.misc.ExtensionFileFilter;
import drarozo.model.BaseModel;
import drarozo.model.VfsFileHelper;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * Save all user settings to file
 */
public class SavePreferencesAction extends BaseAction
{
   public static final String ANT_COMMANDER_VERSION = "DraroZoVersion";
   public static final String FILE_NAME = "FileName";

   public SavePreferencesAction(BaseModel model)
   {
      this(model, "Default=Save Configuration...");
   }

   public SavePreferencesAction(BaseModel model, String arguments)
   {
      super(model);
      init(arguments);
   }

   /**
    * Saves options to file if fileName is not null. Otherwise this user is prompted to choose file
    */
   protected boolean perform(ActionEvent event)
   {
      // A FileName argument skips the file chooser.
      String settingFile = (String)getValue(FILE_NAME);

      if (settingFile == null)
      {
         settingFile = getFileName();
         if (settingFile == null)
            return false;
      }

      // Configurations live in the application folder, where saveSettings writes and Load
      // Configuration lists them: "C:\cfg\My.ini" is stored as "My".
      settingFile = new File(settingFile).getName();
      settingFile = settingFile.substring(0,settingFile.length() - 4);
      getGlobalModel().getSettings().setProperty("SettingFile", settingFile);
      getGlobalModel().saveSettings();
      return true;
   }

   public String getFileName()
   {
      String extension = ".ini";
      JFileChooser chooser = new JFileChooser(VfsFileHelper.resolveAppFile(""));

      // The last saved settings file is preselected; if it does not exist, the application's
      // DraroZo.ini is used.
      File selectedFile = VfsFileHelper.resolveAppFile(getModel().getGlobalModel().getParam("SettingFile")+extension);
      if (!selectedFile.exists())
         selectedFile = VfsFileHelper.resolveAppFile("DraroZo.ini");
      chooser.setSelectedFile(selectedFile);
      chooser.setDialogTitle((String)getValue("ShortDescription"));
      chooser.setFileFilter(new ExtensionFileFilter("ini"));
      // Cancel returns null, which perform treats as nothing saved.
      if (chooser.showSaveDialog(getGlobalModel().getMainFrame()) == JFileChooser.CANCEL_OPTION)
         return null;

      String fileName = chooser.getSelectedFile().getAbsolutePath();

      // ".ini" is appended unless the file name ends with it (a dotted folder does not count).
      if (!chooser.getSelectedFile().getName().toLowerCase().endsWith(extension))
         fileName += extension;

      return fileName;
   }
}
