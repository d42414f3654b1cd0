/*
 * Closes the view panel that issued the action, or its whole tab. A panel hosted in its own window
 * is closed and its window disposed, and nothing else changes. Otherwise the layout is saved and
 * the matching entry is removed from the "Panel" settings map, which is a list of tabs, each a
 * list of views. The map is then written back and announced through a "Panel" property change.
 * Removing the only panel of the only tab is refused with an exception.
 */
package drarozo.actions;

import drarozo.misc.VectorMap;
import drarozo.model.BaseModel;
import drarozo.plugins.PanelManager;
import drarozo.plugins.ViewPanel;
import drarozo.ui.WindowUtils;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;

/**
 * Remove plug-in window component from main panel
 */
public class RemovePanelAction extends BaseAction
{
   public static final String REMOVE  = "Remove";
   public static final String CLONE   = "Clone";
   public static final String SHIFT_LEFT = "ShiftLeft";
   public static final String SHIFT_RIGHT= "ShiftRight";
   public static final String TAB_PANEL= "TabPanel";

   public RemovePanelAction(BaseModel model)
   {
      this(model, "");
   }

   public RemovePanelAction(BaseModel model, String arguments)
   {
      super(model);
      init(arguments);
   }

   protected boolean perform(ActionEvent event)
   {
      // Close WindowPanel
      if (getPlugIn().getPanel().getClientProperty("window") != null)
      {
         // The panel is closed before its window is disposed, and the early return leaves the tab
         // layout settings untouched.
         getPlugIn().getPanel().close();
         ((Window)getPlugIn().getPanel().getClientProperty("window")).dispose();
         return true;
      }

      PanelManager panelManager = getGlobalModel().getUi().getPluginManager();
      panelManager.saveLayout();
      VectorMap parameters    = getGlobalModel().getSettings().getParamMap("Panel", true);
      boolean removeTabPanel  = isTrue(TAB_PANEL);
      int     panelIndex      = panelManager.getSelectedTabIndex();
      ViewPanel currPanel     = null;

      // The view panel that contains the clicked component takes precedence, so a button inside
      // one view removes that view; without an event the plug-in's own panel is used.
      if (event != null)
         currPanel = WindowUtils.getViewPanel((JComponent)event.getSource());
      if (currPanel == null)
         currPanel = getPlugIn().getPanel();

      int tabPanelCount       = panelManager.getPanelCount();

      // Example: one tab (index 0, so parameters.size() is 1) with a single view (tabPanelCount 1)
      // is refused, as is removing that only tab with TabPanel=true.
      if (panelIndex == 0 && parameters.size()==1 && (tabPanelCount==1 || removeTabPanel))
         throw sneakyThrow(new Exception("You are not allowed to remove the last panel"));

      // Remove panel
      if (removeTabPanel)
      {
         for (int i=0; i<tabPanelCount; i++)
            panelManager.getPanelAt(i).close();
      }
      else
         currPanel.close();

      // Dropping the tab entry covers both removing the whole tab and removing the last view of a
      // tab; otherwise only the view's entry inside the selected tab is removed.
      if (removeTabPanel || tabPanelCount==1)
         parameters.removeElementAt(panelIndex);
      else
      {
         VectorMap tabPanel = (VectorMap)parameters.elementAt(panelIndex);
         int   viewPanelIdx = -1;

         if (currPanel == null)
            viewPanelIdx = panelManager.getFocusedIndex();
         else
            viewPanelIdx = panelManager.indexOf(currPanel);

         tabPanel.removeElementAt(viewPanelIdx);
      }

      getGlobalModel().getSettings().setParamMap(parameters, true);
      getGlobalModel().getPropSupport().firePropertyChange("Panel", null, parameters);

      return true;
   }

   // Throws a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
   {
      // Generics are erased, so the cast is never checked and the checked exception propagates
      // undeclared; the RuntimeException return type only lets callers write "throw
      // sneakyThrow(...)".
      throw (T)thrown;
   }
}
