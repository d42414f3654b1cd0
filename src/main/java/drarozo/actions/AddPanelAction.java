package drarozo.actions;

import drarozo.misc.Property;
import drarozo.misc.VectorMap;
import drarozo.model.BaseModel;
import drarozo.plugins.PanelManager;
import drarozo.plugins.PluginException;
import drarozo.plugins.ViewPanel;
import drarozo.ui.OpenModePanel;
import drarozo.ui.WindowUtils;

import java.awt.event.ActionEvent;

/**
 * Opens a plug-in panel (a lib/&lt;PanelClass&gt;.ini name) in a new split, a new tab or its own
 * window. Without PanelClass the panel and the mode are asked with OpenModePanel, unless
 * UseDefaultPanel takes the first installed panel.
 */
public class AddPanelAction extends BaseAction
{
   public static final String PANEL_CLASS       = "PanelClass";
   public static final String PANEL_ARGUMENTS   = "PanelArguments";
   public static final String PANEL_TAB_NAME    = "PanelTabName";
   public static final String TAB_MODE          = "TabMode";
   public static final String WINDOW_MODE       = "WindowMode";
   public static final String ALWAYS_ON_TOP     = "AlwaysOnTop";
   public static final String USE_DEFAULT_PANEL = "UseDefaultPanel";

   public AddPanelAction(BaseModel model)
   {
      this(model, "");
   }

   public AddPanelAction(BaseModel model, String arguments)
   {
      super(model);
      init(arguments);
   }

   /**
    * The values are only read here, so a cached instance starts each run from its arguments.
    */
   protected boolean perform(ActionEvent event)
   {
      String  panelClass  = (String)getValue(PANEL_CLASS);
      String  arguments   = (String)getValue(PANEL_ARGUMENTS);
      String  tabName     = (String)getValue(PANEL_TAB_NAME);
      boolean alwaysOnTop = isTrue(ALWAYS_ON_TOP);
      // A tab name alone asks for a new tab.
      String  mode        = "SplitMode";
      if (isTrue(WINDOW_MODE))
         mode = "WindowMode";
      else if (isTrue(TAB_MODE) || tabName != null)
         mode = "TabMode";

      if (panelClass == null && isTrue(USE_DEFAULT_PANEL))
      {
         // The first leaf of the installed panels map, its entries being Name=IniName
         Object entry = getGlobalModel().getInstalledPanels();
         while (entry instanceof VectorMap)
            entry = ((VectorMap)entry).elementAt(0);
         panelClass = new Property((String)entry).getValue();
      }
      else if (panelClass == null)
      {
         OpenModePanel dialog = new OpenModePanel(getModel());
         dialog.setArguments(arguments);
         dialog.setMode(mode);
         WindowUtils.createDialog(dialog, getGlobalModel().getMainFrame());
         if (dialog.hasCanceled() || dialog.getSelectedName() == null)
            return false;
         // A category has no value and opens nothing.
         panelClass = getGlobalModel().getInstalledPanels().getValueForFullName(dialog.getSelectedName());
         if (panelClass == null)
            return false;
         arguments   = dialog.getArguments();
         mode        = dialog.getMode();
         alwaysOnTop = dialog.isAlwaysOnTop();
         if (tabName == null)
            tabName = dialog.getTargetName();
      }

      // A layout entry: "<ini name> <arguments>"
      String entry = panelClass;
      if (arguments != null && !arguments.equals(""))
         entry += " " + arguments;

      PanelManager panelManager = getGlobalModel().getUi().getPluginManager();

      if (mode.equals("WindowMode"))
      {
         try
         {
            // PanelInitTask reads these client properties when the panel is ready and puts it
            // into its own frame.
            ViewPanel panel = panelManager.createPlugInPanel(entry);
            panel.putClientProperty(WINDOW_MODE, "true");
            if (alwaysOnTop)
               panel.putClientProperty(ALWAYS_ON_TOP, "true");
         }
         catch (PluginException ex)
         {
            // createPlugInPanel has already shown the error.
            return false;
         }
         return true;
      }

      // The current locations are saved first, so the rebuilt panels keep them.
      panelManager.saveLayout();
      VectorMap parameters = getGlobalModel().getSettings().getParamMap("Panel", true);

      if (mode.equals("TabMode"))
      {
         String base = tabName == null ? panelClass : tabName;
         String name = base;
         // A tab is stored under its name (Panel>name>0=...), so two tabs need two names.
         for (int i = 2; parameters.getVectorMapFor(name) != null; i++)
            name = base + " (" + i + ")";
         VectorMap tabPanel = new VectorMap(name, parameters.getFullName());
         tabPanel.addElement(entry);
         parameters.addElement(tabPanel);
         // The new tab is the one shown after the rebuild.
         getGlobalModel().getSettings().setParam("SelectedTab", "" + (parameters.size() - 1));
      }
      else
      {
         // The new split goes beside the focused panel of the shown tab.
         VectorMap tabPanel = (VectorMap)parameters.elementAt(panelManager.getSelectedTabIndex());
         tabPanel.add(Math.min(panelManager.getFocusedIndex() + 1, tabPanel.size()), entry);
      }

      getGlobalModel().getSettings().setParamMap(parameters, true);
      // Listeners of the Panel property rebuild the panels from the stored map.
      getGlobalModel().getPropSupport().firePropertyChange("Panel", null, parameters);

      return true;
   }
}
