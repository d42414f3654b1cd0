/*
 * Builds the menu bar from the "Menu" parameter map of the model's resources, one MapMenuFactory
 * per entry. It rebuilds the bar whenever the model fires a property change whose name starts with
 * "Menu".
 */
package drarozo.ui.component;

import drarozo.misc.VectorMap;
import drarozo.model.BaseModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JMenuBar;

public class MainMenuBar extends JMenuBar implements PropertyChangeListener
{
    private BaseModel model;

    public MainMenuBar(BaseModel model)
    {
        this.model = model;
        try
        {
            // System properties for the macOS screen menu bar; setting them can throw a
            // SecurityException, which is ignored.
            System.setProperty("com.apple.macos.useScreenMenuBar", "true");
            System.setProperty("apple.laf.useScreenMenuBar", "true");
            System.setProperty("com.apple.mrj.application.apple.menu.about.name",
                    "Ant Commander");
        }
        catch (Exception e)
        {
        }

        model.getPropSupport().addPropertyChangeListener(this);
        addMenus();
    }

    public void addMenus()
    {
        VectorMap menuList = model.getRsc().getProperties().getParamMap("Menu", false);
        for (int i = 0; i < menuList.size(); i++)
        {
            add(new MapMenuFactory(model, (VectorMap) menuList.elementAt(i)));
        }
    }

    public void propertyChange(PropertyChangeEvent event)
    {
        if (!event.getPropertyName().startsWith("Menu"))
        {
            return;
        }
        else
        {
            // Rebuilds from scratch, then revalidate and updateUI make the new menus show.
            removeAll();
            addMenus();
            revalidate();
            updateUI();
        }
    }
}
