/*
 * Turns a named list of locations into a popup menu and opens the entry that is chosen. The Map
 * value picks the list: file system roots, the plug-in's history, the chain of parent folders, or
 * a map from the settings properties such as bookmarks. A button click builds the menu from getMap
 * and passes this action to the menu factory. Other sources give a location taken from a text
 * field, a combo box, the Location value or the action command. The location is loaded into the
 * current plug-in or, when PlugInClass names a different plug-in, opened in a new tab.
 */
package drarozo.actions;

import drarozo.misc.FileObjectLoader;
import drarozo.misc.ParserUtil;
import drarozo.misc.VectorMap;
import drarozo.model.BaseModel;
import drarozo.plugins.PlugIn;
import drarozo.ui.WindowUtils;
import drarozo.ui.component.MapMenuFactory;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.text.JTextComponent;

import org.apache.commons.vfs.FileObject;

/**
 * Shows a map of locations (roots, history, parents or bookmarks) as a menu
 * and opens the chosen location
 */
public class VectorMapAction extends BaseAction
{
   public final static String LOCATION = "Location";
   public final static String MAP      = "Map";
   public final static String BOOKMARK = "Bookmark";
   public final static String PLUGIN_BOOKMARK = "PlugInBookmark";
   public final static String PLUGIN_CLASS = "PlugInClass";
   public final static String HISTORY  = "History";
   public final static String ROOTS    = "Roots";
   public final static String PARENTS  = "Parents";
   public final static String TEXTFIELD= "TextField";
   

   public VectorMapAction(BaseModel model, String arguments)
   {
      super(model);
      // Arguments are parsed before Map is read, because Map decides the icon; names starting with
      // "TextFieldHistory" get the history icon.
      parseArguments(arguments);

      String mapName = (String)getValue(MAP);
      // Map must be set, or this fails.
      if (mapName.equals(ROOTS))
         putValue("IconName", "Play");
      else if (mapName.equals(PARENTS) )
         putValue("IconName", "Up");
      else if (mapName.equals(HISTORY) || mapName.startsWith("TextFieldHistory"))
         putValue("IconName", "Back");
      else
         putValue("IconName", "Bookmarks");

      init(arguments);
   }

   protected boolean perform(ActionEvent event)
   {
      // If user clicked on button then display popup menu
      // else set new location for selected panel
      JComponent srcComp       = (JComponent)event.getSource();
      JTextComponent textField = WindowUtils.getTextComponent((JComponent)event.getSource());

      // When the source belongs to a text component, the chosen text is only placed in it and no
      // location is loaded.
      if (textField != null)
      {
         textField.setText(event.getActionCommand());
         return true;
      }

      String location = (String)getValue(LOCATION);

      // A combo box selection overrides any Location argument.
      if (srcComp instanceof JComboBox)
         location = (String)((JComboBox)event.getSource()).getSelectedItem();

      if (srcComp instanceof JButton)
      {
         // Run popup menu
         MapMenuFactory     mapFactory  = new MapMenuFactory(getModel());
         VectorMap          map         = getMap();
         // The menu is built from getMap, and this action is passed to the factory with the map.
         JMenu              menu        = (JMenu)mapFactory.createMenu(map, this);
         Point              p           = srcComp.getLocation();

         menu.getPopupMenu().show(srcComp, 12, p.y+12);
         return true;
      }

      if (location == null)
      {
         location = event.getActionCommand(); // if argument is null then try to get it from event
      }

      // Example: "Location=/tmp" becomes "/tmp".
      if (location.startsWith("Location="))
         location = location.substring("Location=".length());

      PlugIn plugIn = getPlugIn(event);

      if (getValue(PLUGIN_CLASS) != null && !plugIn.getSettingFile().equals(getValue(PLUGIN_CLASS)))
      {
         String tabName = location.substring(location.lastIndexOf('/')+1);
         return new AddPanelAction(getModel(), 
                                 "PanelArguments=\""+LOCATION+"="+location+"\",PanelClass="+getValue(PLUGIN_CLASS)+","
                                  +"PanelTabName="+tabName)
                     .perform(event); // create new tab
      }

      FileObjectLoader loader = new FileObjectLoader(plugIn, location);
      loader.start();
      return true;
   }

   public VectorMap getMap()
   {
      String    mapName   = (String)getValue(MAP);

      // Get list of root paths
      if (mapName.equals(ROOTS))
      {
         File[] roots = File.listRoots();
         VectorMap vmap = new VectorMap(mapName);
         // Each root's path becomes one menu entry.
         for (int i=0; i<roots.length; i++)
            vmap.addElement(roots[i].getPath());

         return vmap;
      }
      else if (isTrue(HISTORY) || mapName.equals(HISTORY))
         return getPlugIn().getHistory();
      else if (isTrue(PARENTS)  || mapName.equals(PARENTS))
      {
         VectorMap vmap = new VectorMap(mapName);
         try
         {
            FileObject parent = getPlugIn().getCurrentLocation().getParent();

            // Walks from the immediate parent up to the root, whose parent is null; on an error,
            // the error is shown and the entries gathered so far are returned.
            while (parent != null)
            {
               vmap.addElement(ParserUtil.toVisibleURL(parent));
               parent = parent.getParent();
            }
         }
         catch (Exception ex)
         {
            WindowUtils.showError(ex, getModel());
         }
         return vmap;
      }
      else if (isTrue(PLUGIN_BOOKMARK) || mapName.equals(PLUGIN_BOOKMARK))
      {
         // Plug-in bookmarks live in a map named "PlugInBookmark>" plus PlugInClass, or else the
         // plug-in's Name parameter, plus " Bookmarks"; every other name is looked up unchanged.
         if (getValue(PLUGIN_CLASS) != null)
            mapName = PLUGIN_BOOKMARK+">"+getValue(PLUGIN_CLASS)+" Bookmarks";
         else
            mapName = PLUGIN_BOOKMARK+">"+getPlugIn().getParam("Name")+" Bookmarks";
      }

      return getGlobalModel().getRsc().getProperties().getParamMap(mapName, true);
   }
}
