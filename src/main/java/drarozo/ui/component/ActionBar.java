package drarozo.ui.component;

import drarozo.actions.BaseAction;
import drarozo.misc.VectorMap;
import drarozo.model.BaseModel;
import drarozo.plugins.PlugIn;
import drarozo.plugins.directorytable.actions.SearchTextFieldAction;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Tool bar of buttons for the actions of a non-indexed settings map or of a list of action names.
 * An empty name is a separator and a nested map a group; a search field action adds its field.
 */
public class ActionBar extends JToolBar
{
    public ActionBar(BaseModel model, String key)
    {
        this(model, key, false);
    }

    public ActionBar(BaseModel model, String key, boolean showText)
    {
        this(model, model.getRsc().getProperties().getParamMap(key, false), showText);
    }

    public ActionBar(PlugIn plugIn, String[] actionNames)
    {
        this(plugIn, toMap(actionNames), false);
    }

    private ActionBar(BaseModel model, VectorMap map, boolean showText)
    {
        setFloatable(false);
        // Text shows when asked for, when the setting is on, or when the action has no icon.
        showText = showText || model.getBoolParam("ShowTextInToolbar");
        for (int i = 0; i < map.size(); i++)
        {
            Object entry = map.elementAt(i);
            if ("".equals(entry))
            {
                addSeparator();
                continue;
            }
            if (entry instanceof VectorMap)
            {
                add(new ActionBar(model, (VectorMap) entry, showText));
                continue;
            }
            BaseAction action = model.getActions().getAction((String) entry);
            if (action instanceof SearchTextFieldAction)
                add(((SearchTextFieldAction) action).createSearchField(model));
            else if (action != null)
                add(createButton(model, action, showText));
        }
    }

    private static JButton createButton(BaseModel model, BaseAction action, boolean showText)
    {
        JButton button = new JButton(action);
        button.setHideActionText(!showText && action.getValue(Action.SMALL_ICON) != null);
        Object iconName = action.getValue(BaseAction.ICON_NAME);
        if (model.getBoolParam("ShowLargeIcon") && iconName != null)
        {
            Icon large = model.getImageIcon(iconName + "24.gif");
            if (large != null)
                button.setIcon(large);
        }
        return button;
    }

    private static VectorMap toMap(String[] names)
    {
        VectorMap map = new VectorMap("PanelToolbar");
        for (int i = 0; i < names.length; i++)
            map.addElement(names[i]);
        return map;
    }
}
