package drarozo.ui.component;

import drarozo.actions.VectorMapAction;
import drarozo.misc.VectorMap;
import drarozo.model.BaseModel;

import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Menu built from a settings map: "" is a separator, a String an action name, an Action is added
 * as it is, a VectorMap is a sub-menu and a VectorMapAction a sub-menu of its current map.
 */
public class MapMenuFactory extends JMenu implements MenuListener
{
    private static final String MAP_ACTION = "MapAction";
    private BaseModel model;

    public MapMenuFactory(BaseModel model)
    {
        this.model = model;
    }

    public MapMenuFactory(BaseModel model, VectorMap map)
    {
        this(model);
        addEntries(this, map);
    }

    private void addEntries(JMenu menu, VectorMap map)
    {
        menu.setText(model.getRsc().getLabel(map.getName()));
        char key = model.getRsc().getMnemonic(map.getName());
        if (key != ' ')
            menu.setMnemonic(key);
        for (int i = 0; i < map.size(); i++)
        {
            Object entry = map.elementAt(i);
            if ("".equals(entry))
                menu.addSeparator();
            else if (entry instanceof VectorMap)
            {
                JMenu subMenu = new JMenu();
                addEntries(subMenu, (VectorMap) entry);
                menu.add(subMenu);
            } else
            {
                if (entry instanceof String)
                    entry = model.getActions().getAction((String) entry);
                if (entry instanceof VectorMapAction)
                {
                    // Filled each time it opens, as the map (history, bookmarks, ...) changes.
                    Action action = (Action) entry;
                    JMenu subMenu = new JMenu((String) action.getValue(Action.NAME));
                    subMenu.setIcon((Icon) action.getValue(Action.SMALL_ICON));
                    subMenu.putClientProperty(MAP_ACTION, action);
                    subMenu.addMenuListener(this);
                    menu.add(subMenu);
                } else if (entry instanceof Action)
                    menu.add((Action) entry);
            }
        }
    }

    /**
     * Creates a menu whose items have the map entries as text and action command.
     */
    public JMenu createMenu(VectorMap map, ActionListener listener)
    {
        JMenu menu = new JMenu(map.getName());
        fillMenu(menu, map, listener);
        return menu;
    }

    private void fillMenu(JMenu menu, VectorMap map, ActionListener listener)
    {
        for (int i = 0; i < map.size(); i++)
        {
            Object entry = map.elementAt(i);
            if ("".equals(entry))
                menu.addSeparator();
            else if (entry instanceof VectorMap)
                menu.add(createMenu((VectorMap) entry, listener));
            else
            {
                JMenuItem item = new JMenuItem(entry.toString());
                item.addActionListener(listener);
                menu.add(item);
            }
        }
    }

    public void menuSelected(MenuEvent e)
    {
        JMenu menu = (JMenu) e.getSource();
        VectorMapAction action = (VectorMapAction) menu.getClientProperty(MAP_ACTION);
        menu.removeAll();
        fillMenu(menu, action.getMap(), action);
    }

    public void menuDeselected(MenuEvent e)
    {
    }

    public void menuCanceled(MenuEvent e)
    {
    }
}
