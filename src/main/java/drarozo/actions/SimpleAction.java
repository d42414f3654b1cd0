/*
 * Runs one of many small commands, chosen by comparing the Type value against the constants below
 * in one if/else chain. Some commands open dialogs, frames, browser pages or help panels. Others
 * change settings: the rename and shift branches save the layout, edit the "Panel" settings map,
 * write it back and fire a "Panel" property change. The copy branches put the selected file names
 * or paths on the system clipboard. perform returns false only when a dialog is cancelled, nothing
 * is selected, a shift is out of range or no text field is found. An unmatched Type does nothing
 * and returns true.
 */
package drarozo.actions;

import drarozo.ant.InputField;
import drarozo.misc.BrowserControl;
import drarozo.misc.ParserUtil;
import drarozo.misc.VectorMap;
import drarozo.model.BaseModel;
import drarozo.plugins.ContextMenuListener;
import drarozo.plugins.PanelManager;
import drarozo.ui.InputTaskDialog;
import drarozo.ui.MainFrame;
import drarozo.ui.MainPanel;
import drarozo.ui.OptionsDialog;
import drarozo.ui.WindowUtils;
import drarozo.ui.component.AboutDialog;
import drarozo.ui.component.DialogPanel;
import drarozo.ui.component.MemoryMonitor;
import drarozo.ui.component.RegisterDialog;
import drarozo.ui.component.TipOfTheDayPanel;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystem;
import org.apache.commons.vfs.FileSystemManager;

/**
 * Performs one of several simple actions selected by its Type value
 */
public class SimpleAction extends BaseAction
{
   /**
    * perform calls equals on this value, so every SimpleAction needs a Type argument.
    */
   public static final String ACTION_TYPE = "Type";
   public static final String ABOUT_ACTION = "About";
   public static final String HELP_ACTION = "Index";
   public static final String HELP_ONLINE_ACTION = "HelpOnline";
   public static final String GEN_OPTIONS_ACTION = "GenOptions";
   public static final String MEMORY_ACTION = "Memory";
   public static final String SHOW_CONSOLE_ACTION = "ShowConsole";
   public static final String CLONE_ACTION = "Clone";
   public static final String COPY_FILENAMES_ACTION = "CopyFileNames";
   public static final String COPY_FILEPATHS_ACTION = "CopyFilePaths";
   public static final String POPUP_MENU_ACTION = "PopupMenu";

   public static final String CLEAR_HISTORIES  = "ClearHistories";
   public static final String BROWSE           = "Browse";
   public static final String REGISTER         = "Register";
   public static final String ADD_PARAM        = "AddParam";
   public static final String REMOVE_PARAM     = "RemoveParam";
   public static final String PARAM_NAME       = "ParamName";
   public static final String PARAM_VALUE      = "ParamValue";
   public static final String SHOW_TIP_OF_THE_DAY = "ShowTipOfTheDay";
   public static final String RENAME_TAB_PANEL = "RenameTabPanel";
   public static final String SHIFT_TAB_PANEL  = "ShiftTabPanel";
   public static final String POPUP_MAP        = "PopupMap";
   public static final String POPUP_FROM_PLUGIN= "PopupFromPlugIn";
   public static final String SET_TEXT_ACTION  = "SetText";
   public static final String ALWAYS_ON_TOP_ACTION  = "AlwaysOnTop";
   public static final String CLOSE_CONNECTION = "CloseConnection";
   public static final String SAVE_SETTINGS    = "SaveSettings";
   /**
    * Read both as an action value and as a global parameter of the same name.
    */
   public static final String COPY_SEPARATOR   = "CopySeparator";



   public SimpleAction(BaseModel model, String arguments)
   {
      super(model);
      init(arguments);
   }

   protected boolean perform(ActionEvent event)
   {
      String action = (String)getValue(ACTION_TYPE);

      if ( action.equals(ABOUT_ACTION))
         WindowUtils.createDialog(new AboutDialog(getModel()), getGlobalModel().getMainFrame());
      else if ( action.equals(GEN_OPTIONS_ACTION))
      {
         OptionsDialog options = new OptionsDialog(getModel());

         WindowUtils.createDialog(options, getGlobalModel().getMainFrame());
         // Reports failure when the options dialog is cancelled.
         return !options.hasCanceled();
      }
      else if ( action.equals(SHOW_CONSOLE_ACTION) )
      {
         try
         {
            // The console is obtained through its static getInstance(BaseModel) by reflection; the
            // null target is allowed because the method is static. Any failure is only printed.
            Class consoleCls = Class.forName("drarozo.ui.AntConsole");
            Class[] paramCls = {BaseModel.class};
            Object[]paramObj = {getModel()};
            Method  method   = consoleCls.getDeclaredMethod("getInstance",paramCls);
            DialogPanel console = (DialogPanel)method.invoke(null, paramObj);

            // An already showing console is not framed a second time.
            if (!console.isShowing()) // Show console window
               WindowUtils.createFrame(console);
         }
         catch (Exception ex)
         {
            ex.printStackTrace();
         }
      }
      else if ( action.equals(HELP_ACTION) )
      {
         // Help opens an HTMLViewer panel in window mode, pointing to a page under the
         // <drarozo.jar> location token.
         new AddPanelAction(getModel(), "PanelArguments=\"Location="+ "<drarozo.jar>drarozo/help/index.html"
            + "\",WindowMode=true,PanelClass=HTMLViewer").actionPerformed(event);
      }
      else if ( action.equals(HELP_ONLINE_ACTION))
      {
         // The UseInterneBrowser parameter chooses between an internal HTMLViewer window and the
         // system browser.
         if (getModel().getGlobalModel().getBoolParam("UseInterneBrowser"))
            new AddPanelAction(getModel(), "PanelArguments=\"Location=http://www.app-home.example/\",WindowMode=true,PanelClass=HTMLViewer").actionPerformed(event);
         else
            BrowserControl.openUrl("http://www.app-home.example/");
      }
      else if ( action.equals(MEMORY_ACTION))
      {
         WindowUtils.createFrame(new MemoryMonitor());
      }
      else if ( action.equals(CLONE_ACTION))
      {
         // Clone opens a second main frame with its own MainPanel.
         MainFrame mainFrame = new MainFrame();
         mainFrame.initialize(new MainPanel(mainFrame, null));
         mainFrame.showWindow();
      }
      else if ( action.equals(COPY_FILENAMES_ACTION) || action.equals(COPY_FILEPATHS_ACTION))
      {
         FileObject[]   files   = getPlugIn().getSelectedFiles(false);
         // With no selection the clipboard is left unchanged and the action reports failure.
         if (files.length == 0)
            return false;         
         
         // The action's CopySeparator wins, then the option of that name, else a newline. The
         // escapes \n, \t and \r from settings become real characters, so "\t" yields
         // "a.txt<TAB>b.txt".
         String option = getGlobalModel().getParam(COPY_SEPARATOR);
         String separator = getValue(COPY_SEPARATOR) != null ? (String)getValue(COPY_SEPARATOR) : option.equals("") ? "\n" : option;
         // Unescape separator
         separator = separator.replace("\\n", "\n").replace("\\t", "\t").replace("\\r", "\r");
               
         StringBuffer   text    = new StringBuffer();
         // The separator goes only between entries, e.g. a.txt and b.txt with no separator set
         // give "a.txt\nb.txt"; names use the base name, paths use the visible URL.
         for (int i=0; i<files.length; i++)
         {
            if (i>0)
               text.append(separator);

            // Copy filename or filepath
            if (action.equals(COPY_FILENAMES_ACTION))
               text.append(files[i].getName().getBaseName());
            else
               text.append(ParserUtil.toVisibleURL(files[i]));
         }

         StringSelection stringSelection = new StringSelection(text.toString());
         Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
         // No clipboard owner is registered, so nothing is notified when the contents are
         // replaced.
         clipboard.setContents(stringSelection, null);
      }
      else if ( action.equals(CLEAR_HISTORIES))
      {
         // The text field histories are cleared by replacing the TextFieldHistory map with an
         // empty one.
         getModel().getGlobalModel().getRsc().getProperties().setParamMap(new VectorMap("TextFieldHistory"), true);
      }
      else if ( action.equals(BROWSE))
      {
         String    url  = (String)getValue("Url");

         // Without braces the else binds to the inner if, so "<current.page>" becomes the applet's
         // document base when running as an applet and the home URL otherwise; any other Url is
         // opened as given.
         if ("<current.page>".equals(url))
            if (getModel().getRsc().isApplet())
               url = BrowserControl.getApplet().getDocumentBase().toString();
            else
               url = "http://www.app-home.example/";

         BrowserControl.openUrl(url);
      }
      else if ( action.equals(REGISTER))
      {
         // Registration opens the web page and also shows the register dialog, centred on the main
         // frame.
         BrowserControl.openUrl("http://www.app-home.example/register.html");

         JFrame frame   = getGlobalModel().getMainFrame();
         RegisterDialog dialog = new RegisterDialog(frame);

         dialog.pack();
         WindowUtils.centerWindow(dialog, frame);
         dialog.setVisible(true);
      }
      else if ( action.equals(ADD_PARAM) )
      {
         String paramName  = (String)getValue(PARAM_NAME);
         String paramValue = (String)getValue(PARAM_VALUE);

         // AddParam sets the named global parameter, while RemoveParam removes the name directly
         // from the resource properties.
         getModel().getGlobalModel().setParam(paramName,paramValue);
      }
      else if ( action.equals(REMOVE_PARAM) )
      {
         String paramName  = (String)getValue(PARAM_NAME);
         getModel().getGlobalModel().getRsc().getProperties().remove(paramName);
      }
      else if ( action.equals(SHOW_TIP_OF_THE_DAY))
         WindowUtils.createDialog(new TipOfTheDayPanel(getModel()), getGlobalModel().getMainFrame());
      else if ( action.equals(RENAME_TAB_PANEL) )
      {
         PanelManager panelManager = getGlobalModel().getUi().getPluginManager();
         // The field is prefilled with the current tab title, and its value is read back under the
         // "tab.name" key.
         InputField input = new InputField("New name","tab.name","text", panelManager.getSelectedTitle());
         InputTaskDialog dialog = InputTaskDialog.create(getModel(),"Rename Tab", input);
         
         if (dialog.hasCanceled())
            return false;

         String tabName = dialog.getString("tab.name");

         // Change tab name
         panelManager.saveLayout();
         VectorMap paramMap = getGlobalModel().getSettings().getParamMap("Panel", true);
         VectorMap tabPanel = (VectorMap)paramMap.get(panelManager.getSelectedTabIndex());
         tabPanel.setName(tabName);
         
         getGlobalModel().getSettings().setParamMap(paramMap, true);
         getGlobalModel().getPropSupport().firePropertyChange("Panel", null, paramMap);
      }
      else if ( action.equals(SHIFT_TAB_PANEL) )
      {
         PanelManager panelManager = getGlobalModel().getUi().getPluginManager();
         
         // Change tab position
         panelManager.saveLayout();
         VectorMap paramMap   = getGlobalModel().getSettings().getParamMap("Panel", true);
         int tabIndex=panelManager.getSelectedTabIndex();
         // Shift is a signed offset parsed as an integer, e.g. tab 2 with "-1" moves to 1; tab 0
         // with "-1" gives -1 and is refused.
         int shift=tabIndex+Integer.parseInt((String)getValue("Shift"));
         if (shift<0 || shift>=paramMap.size())
            return false;

         // move tab to new position
         paramMap.add(shift,(VectorMap)paramMap.remove(tabIndex));
         // The moved tab stays the selected one.
         getGlobalModel().getSettings().setParam("SelectedTab", "" + shift);
                  
         getGlobalModel().getSettings().setParamMap(paramMap, true);
         getGlobalModel().getPropSupport().firePropertyChange("Panel", null, paramMap);
      }
      else if ( action.equals(POPUP_MENU_ACTION) )
      {
         String           popupMapName = (String)getValue(POPUP_MAP);
         JComponent       sourceComp   = (JComponent)event.getSource();
         BaseModel        model;
         // PopupFromPlugIn builds the menu against the plug-in's model instead of this action's
         // model.
         if (isTrue(POPUP_FROM_PLUGIN))
            model = getModel().getPlugIn();
         else
            model = getModel();
         ContextMenuListener contextMenu = new ContextMenuListener(model, sourceComp, popupMapName);
         JPopupMenu       menu           = contextMenu.buildPopupMenu();
         Point            p              = sourceComp.getLocation();

         // The menu opens 12 pixels right of the source's left edge, at the source's y position
         // within its parent plus 12.
         menu.show(sourceComp, 12, p.y+12); // display popup menu under button
      }
      else if ( action.equals(SET_TEXT_ACTION) )
      {
         JComponent   sourceComp    = (JComponent)event.getSource();
         // The action command text is written into the text component found for the event source;
         // without one the action fails.
         JTextComponent textField     = WindowUtils.getTextComponent(sourceComp);

         if (textField == null)
            return false;

         textField.setText(event.getActionCommand());
      }
      else if ( action.equals(ALWAYS_ON_TOP_ACTION) )
      {
         JFrame    frame    = WindowUtils.getFrame((JComponent)event.getSource());

         // Toggles always-on-top on the frame that holds the source component, if there is one.
         if (frame != null)
            frame.setAlwaysOnTop(!frame.isAlwaysOnTop());
      }
      else if ( action.equals(CLOSE_CONNECTION) )
      {
         FileSystem fileSystem   = getPlugIn().getCurrentLocation().getFileSystem();
         FileSystemManager manager  = fileSystem.getFileSystemManager();

         // The file system of the current location is closed through its own manager.
         manager.closeFileSystem(fileSystem);
      }
      else if ( action.equals(SAVE_SETTINGS) )
      {
         getGlobalModel().saveSettings();
      }

      return true;
   }
}
