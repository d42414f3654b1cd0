/*
 * Resolves the Location value into a commons-vfs FileObject and makes it the plug-in's new
 * location. A missing location or <connect> first asks the user for one, and each special token in
 * angle brackets resolves its own way. <lazy.reload> reloads only when the file has changed since
 * the later of class loading and the panel's last update. Any other string is handed to a
 * FileObjectLoader, and perform returns true as soon as the loader is started. Resolution errors
 * are written to the console and shown in an error dialog.
 */
package drarozo.actions;

import drarozo.misc.FileObjectLoader;
import drarozo.model.BaseModel;
import drarozo.model.VfsFileHelper;
import drarozo.plugins.PlugIn;
import drarozo.ui.AntConsole;
import drarozo.ui.ChooseLocationDialog;
import drarozo.ui.RootsPanel;
import drarozo.ui.WindowUtils;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import org.apache.commons.vfs.Capability;
import org.apache.commons.vfs.FileObject;

/**
 * Set current location to file or to file typed in dialog
 */
public class SetFileLocationAction extends BaseAction
{
   public final static String LOCATION                = "Location";
   public final static String ASK_NAME                = "Go To...";
   public final static String ROOT_LOCATION           = "<root>";
   public final static String ROOTS_LOCATION          = "<roots>";
   public final static String UP_LOCATION             = "<..>";
   public final static String RELOAD_LOCATION         = "<reload>";
   public final static String LAZY_RELOAD_LOCATION    = "<lazy.reload>";
   public final static String USER_HOME_LOCATION      = "<user.home>";
   public final static String CURRENT_DIR_LOCATION    = "<user.dir>";
   public final static String JAVA_HOME_LOCATION      = "<java.home>";
   public final static String OTHER_PANEL_LOCATION    = "<other.panel>";
   public final static String CONNECT_LOCATION        = "<connect>";
   public final static String DRAROZO_JAR_LOCATION = "<drarozo.jar>";
   public final static String LAST_UPDATE_TIME        = "LastUpdateTime";

   /**
    * Set when the class is loaded; lazy reload ignores files that have not been modified since
    * then.
    */
   private static final long startTime = System.currentTimeMillis();

   public SetFileLocationAction(BaseModel model)
   {
      // Without arguments no Location is set, so each perform asks the user for a location.
      this(model, "Default="+ASK_NAME);
   }

   public SetFileLocationAction(BaseModel model, String arguments)
   {
      super(model);
      // Arguments are parsed first so getLocation can see Location; a given Location also becomes
      // the Default value, and the "To" icon is used only when no IconName was passed.
      parseArguments(arguments);

      if (getLocation() != null)
         putValue("Default", getLocation());
      if (getValue("IconName") == null)
         putValue("IconName", "To");
      init(arguments);
   }

//----------------------------------------------------------------------------
   protected boolean perform(ActionEvent event)
   {                                   
      // Gets current tab.
      PlugIn plugIn = getPlugIn(event);
      String location = getLocation();

      if (location == null || CONNECT_LOCATION.equals(location))
      {
         // The boolean tells the dialog whether it was opened for <connect> rather than for a
         // plain go-to.
         ChooseLocationDialog dialog = new ChooseLocationDialog(plugIn, CONNECT_LOCATION.equals(location));
         WindowUtils.createDialog(dialog, plugIn.getMainFrame());

         if (dialog.hasCanceled())
            return false;
                 
         location = dialog.getString("GotoLocation").trim();
         String password = dialog.getPassword();

         if (location.contains(":***@") && password.length() > 0)
            location = location.replace(":***@", ":" + password + "@");
      }

      FileObject file = null;

      try
      {
         // Resolve file according to location
         if (location == null || location.equals(ROOT_LOCATION)) // mounts current filesystem root
            file = plugIn.getCurrentLocation().getFileSystem().getRoot();    
         else if (location.equals(OTHER_PANEL_LOCATION))
            file = getGlobalModel().getUi().getPluginManager().getNeighbor(getPlugIn().getPanel()).getPlugIn().getCurrentLocation();
         else if (location.equals(ROOTS_LOCATION))
         {
            RootsPanel roots = new RootsPanel(plugIn);

            // Cancelling the roots dialog or choosing nothing returns false; the chosen local file
            // is resolved through its file: URI.
            WindowUtils.createDialog(roots, getGlobalModel().getMainFrame(), true);
            if (roots.hasCanceled())
               return false;
                 
            File selectedFile = roots.getSelectedFile();              
            if (selectedFile == null)
               return false;
         
            file = VfsFileHelper.resolveLocation(selectedFile.toURI().toString(), plugIn);
         }
         else if (location.equals(UP_LOCATION))
            file = plugIn.getCurrentLocation().getParent();
         else if (location.equals(LAZY_RELOAD_LOCATION))
         {
            file = plugIn.getCurrentLocation();

            // The lazy reload does nothing on file systems without the WRITE_CONTENT capability or
            // for a location that no longer exists.
            if (!file.getFileSystem().hasCapability(Capability.WRITE_CONTENT))
               return false;

            try
            {
               if (!file.exists())
                  return false;

               long lastModified = file.getContent().getLastModifiedTime();
               Long lastUpdate   = (Long)plugIn.getPanel().getClientProperty(LAST_UPDATE_TIME);

               // Example: startTime 1000, panel LastUpdateTime 5000; a modification time of 4000
               // returns false, while 6000 passes and the location is set again below.
               if (lastModified <= startTime || (lastUpdate != null && lastModified <= lastUpdate))
                  return false;
            }
            catch (IOException exe)
            {
               return false;
            }
         }
         else if (location.equals(RELOAD_LOCATION))
         {
            file = plugIn.getCurrentLocation();                 // Get current file object
            // refresh drops cached file information so the exists() check and the new location
            // reflect the current state.
            file.refresh();                                     // Refresh file object data
         }//end reload
         else
         {
            // resolve complex location
            FileObjectLoader loader = new FileObjectLoader(plugIn, location);
            loader.start();
            return true;
         }

         // Only an existing file is applied; a null or missing file returns false.
         if (file != null && file.exists())
         {
            plugIn.setNewLocation(file);
            return true;
         }

         return false;
      }
      catch (IOException ex)
      {
         // A failed resolution is logged with its reason and then reported to the user; the action
         // reports failure.
         AntConsole console = AntConsole.getInstance(getModel());
         console.log("Can't create file " + location);
         console.log("Reason " + ex.getMessage());

         WindowUtils.showError(ex, getModel());
         return false;
      }
   }    

   /**
    * perform reads the location back through getLocation each time it runs, so a value set here
    * applies to the next run.
    */
   public void setLocation(String location)  
   {
      putValue(LOCATION, location);
   }
   
   public String getLocation()
   {
      return (String)getValue(LOCATION);
   }

}
