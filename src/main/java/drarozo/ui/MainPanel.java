/*
 * Root panel of the application. Its constructor creates an AppModel bound to the frame, this
 * panel and the arguments, then buildUI assembles the interface from settings. That covers the
 * look and feel, menu bar, toolbars, status bar and the central area run by a PanelManager. When
 * the setting file, locale, whole model or toolbar properties change, rebuild clears everything
 * and runs buildUI again. In applet mode the menu bar sits inside this panel; otherwise it is set
 * on the main frame.
 */
package drarozo.ui;

import drarozo.actions.LookAndFeelAction;
import drarozo.misc.StringUtils;
import drarozo.misc.VectorMap;
import drarozo.model.AppModel;
import drarozo.model.BaseModel;
import drarozo.plugins.PanelManager;
import drarozo.ui.component.ActionBar;
import drarozo.ui.component.MainMenuBar;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.RepaintManager;

/**
 * Central panel.
 */
public class MainPanel extends JPanel implements PropertyChangeListener
{
   private BaseModel model;
   private MainMenuBar menuBar;   
   private JPanel toolbarPanel;
   private ActionBar statusBar;
   /**
    * Replaced on every buildUI call, so any saved layout must be taken from the old one before
    * rebuilding.
    */
   private PanelManager pluginManager;

   public MainPanel(JFrame mainFrame, String args[])
   {
      // The model has to exist before buildUI, which reads all of its parameters from it.
      model = new AppModel(mainFrame, this, args);
      buildUI();
      setName(getAppName());
   }
   
   /**
    * Returns the application name.
    * 
    * @return application name
    */
   public String getAppName()
   {
      return "Ant Commander";
   }
   
   /**
    * Panel initialization
    */
   protected void buildUI()
   {
      // This changes the current RepaintManager, so it affects more than this panel.
      if (model.getBoolParam("NoDoubleBuffer"))
         RepaintManager.currentManager(this).setDoubleBufferingEnabled(false);

      // This property is set before the components are created.
      if (model.getBoolParam("AntiAliasing"))
         System.setProperty("swing.aatext", "true");
      
      this.setLayout(new BorderLayout());
      ((LookAndFeelAction)model.getActions().getAction("Generic>Look&Feel"))
         .changeLookAndFeel(model.getParam("LookAndFeel"));
      
      // Menu bar
      menuBar = new MainMenuBar(model);

      // In application mode centerPanel is this panel itself; in applet mode it is a nested panel
      // below the menu bar.
      JPanel centerPanel = this;
      
      if (model.getRsc().isApplet())
      {
         // applet
         centerPanel = new JPanel(new BorderLayout());
         add(menuBar, BorderLayout.NORTH);
         add(centerPanel, BorderLayout.CENTER);
      } else
      {
         // application         
         model.getGlobalModel().getMainFrame().setJMenuBar(menuBar);
      }

      // toolbar
      String tbs[] = StringUtils.splitToArray(
               model.getParam("Toolbar"), ",");
      toolbarPanel = new JPanel();
      // There is one grid row per entry from splitToArray, and each row holds an ActionBar keyed
      // "Toolbar>" plus that entry.
      toolbarPanel.setLayout(new GridLayout(tbs.length, 1));  
      for (int index = 0; index < tbs.length;
               index++)
      {
         toolbarPanel.add(new ActionBar(model, "Toolbar>" + tbs[index]));
      }
      
      centerPanel.add(toolbarPanel, BorderLayout.NORTH);

      // status bar
      statusBar = new ActionBar(model, "Statusbar", true);
      centerPanel.add(statusBar, BorderLayout.SOUTH);

      // central area
      VectorMap panelMap = model.getRsc().getProperties().getParamMap(
               "Panel", true);
      
      // The central area is built from the "Panel" parameter map in the resource properties.
      pluginManager = new PanelManager(model, panelMap);
            
      centerPanel.add(pluginManager.getPanel(), BorderLayout.CENTER);
      
      // This is registered on every build; clearComponents unregisters it first, so a rebuild
      // leaves one registration.
      model.getPropSupport().addPropertyChangeListener(this);
      
      Toolkit.getDefaultToolkit().setDynamicLayout(true);
   }
   
   /**
    * Rebuilds the whole panel.
    * 
    * @param saveLayout whether to save the panel layout first
    */
   public void rebuild(boolean saveLayout)
   {
      // The layout is saved before the old PanelManager is dropped, because buildUI creates a new
      // one.
      if (saveLayout)
         getPluginManager().saveLayout();

      // The sequence is: detach the listener and empty the bars, remove the children, reload the
      // actions, then build again.
      clearComponents();
      this.removeAll();
      model.getActions().reload();            
      buildUI();
      this.revalidate();
      this.updateUI();
   }
   
   /* (non-Javadoc)
    * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
    */
   public void propertyChange(PropertyChangeEvent evt)
   {
      if (evt.getPropertyName().equals("SettingFile"))
      {
         String newVal = (String)evt.getNewValue();
         // The new value is taken as a base name, so "Work" loads "Work.ini". The rebuild then
         // runs without saving the current layout.
         model.getRsc().loadSettings(newVal + ".ini", (String[])null);
         this.rebuild(false);
      } else if (evt.getPropertyName().equals("Locale"))
      {
         this.rebuild(true);
      } else if (evt.getPropertyName().equals("AllModel"))
      {
         this.rebuild(true);
      }
      // This is a separate check from the chain above; a "Toolbar" change also rebuilds and saves
      // the layout.
      if (evt.getPropertyName().equals("Toolbar"))
      {
         this.rebuild(true);
      }
   }
   
   /**
    * clear interface components
    */
   public void clearComponents()
   {
      model.getPropSupport().removePropertyChangeListener(this);
      menuBar.removeAll();
      toolbarPanel.removeAll();
      statusBar.removeAll();
   }
   
   /**
    * Return PanelManager instance
    * @return PanelManager
    */
   public PanelManager getPluginManager()
   {
      return pluginManager;
   }
   
   public BaseModel getModel()
   {
      return model;
   }
}
