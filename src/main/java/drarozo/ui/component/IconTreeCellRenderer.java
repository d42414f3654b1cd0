/*
 * Renders tree nodes with the default look, then gives leaves an icon named by an IconName
 * argument. A Property leaf takes it from its own value, and a String leaf takes it from the value
 * registered for that action name. Arguments are the text after the first space, parsed by
 * ParserUtil.parseArguments. The icon comes from the model as the name plus "16.gif", or else is
 * the system icon of an existing file with that path.
 */
package drarozo.ui.component;

import drarozo.misc.ParserUtil;
import drarozo.misc.Property;
import drarozo.model.BaseModel;

import java.awt.Component;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class IconTreeCellRenderer extends DefaultTreeCellRenderer
{
    BaseModel model;

    public IconTreeCellRenderer(BaseModel model)
    {
        this.model = model;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                  boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        super.getTreeCellRendererComponent(tree, value, sel,
                expanded, leaf, row, hasFocus);

        Icon componentIcon = null;
        DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) value;
        // Nodes that allow children keep the icon chosen by the superclass.
        if (!currentNode.getAllowsChildren() && (currentNode.getUserObject() instanceof Property))
        {
            // the arguments follow the first space of the value
            String param = ((Property) currentNode.getUserObject()).getValue().trim();
            // A value without a space is parsed whole, unlike the String case below, where such a
            // value yields no icon.
            if (param.indexOf(' ') != -1)
            {
                param = param.substring(param.indexOf(' ') + 1);
            }
            componentIcon = loadIcon(ParserUtil.parseArguments(param).getProperty("IconName"));
            if (componentIcon != null)
            {
                setIcon(componentIcon);
            }
        }
        else if (!currentNode.getAllowsChildren() && (currentNode.getUserObject() instanceof String))
        {
            String name = (String) currentNode.getUserObject();
            // A blank name gets the generic File16 icon.
            if (name == null || name.equals(""))
            {
                setIcon(model.getImageIcon("File16.gif"));
                return this;
            }

            String param = model.getActions().getAllActions().getValueForFullName(name);
            if (param == null)
            {
                // Names with no registered action keep the default leaf icon.
                return this;
            }
            param = param.trim();
            // For example, "cmd IconName=Play" yields "IconName=Play" and loads Play16.gif; a
            // value with no space carries no arguments.
            if (param.indexOf(' ') != -1)
            {
                param = param.substring(param.indexOf(' ') + 1);
            }
            else
            {
                param = null;
            }
            String iconName = null;
            if (param != null)
            {
                iconName = ParserUtil.parseArguments(param).getProperty("IconName");
            }
            componentIcon = loadIcon(iconName);
            if (componentIcon != null)
            {
                setIcon(componentIcon);
            }
        }
        return this;
    }

    private Icon loadIcon(String iconName)
    {
        if (iconName == null || iconName.equals(""))
        {
            return null;
        }
        Icon returnedIcon = model.getImageIcon(iconName + "16.gif");
        if (returnedIcon == null)
        {
            // fall back to the system icon of a file with that path
            try
            {
                // Slashes become the platform separator so the name can be checked as a local file
                // path; any exception leaves the result null.
                iconName = iconName.replace('/', File.separatorChar);
                FileSystemView fsv = FileSystemView.getFileSystemView();
                if ((new File(iconName)).exists())
                {
                    returnedIcon = fsv.getSystemIcon(new File(iconName));
                }
            }
            catch (Exception e)
            {
            }
        }
        return returnedIcon;
    }
}
