/*
 * Fills a view panel with a component created by reflection from the Type parameter, which is a
 * class name. The Args parameter, when given, is passed to a constructor taking one String. The
 * component is wrapped in a scroll pane when InScrollPane is set. Creation errors are printed to
 * the Ant console and rethrown as a PluginException that names the type and arguments.
 */
package drarozo.plugins.generic;

import drarozo.plugins.PlugIn;
import drarozo.plugins.PluginException;
import drarozo.plugins.ViewPanel;
import drarozo.ui.AntConsole;

import java.awt.BorderLayout;
import java.awt.Component;
import java.lang.reflect.Constructor;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class JPanelPanel extends ViewPanel {

  public static final String TYPE = "Type";
  public static final String ARGS = "Args";
  public static final String IN_SCROLL_PANE = "InScrollPane";

  private Component component;


  public JPanelPanel(PlugIn plugIn) {
    super(plugIn);
  }


  public void initUI() throws PluginException {

    String compName = getPlugIn().getParam(TYPE);
    String compArgs = getPlugIn().getParam(ARGS);
    boolean inScrollPane = getPlugIn().getBoolParam(IN_SCROLL_PANE);

    component = createComponent(compName, compArgs);

    if (inScrollPane) {

      // Swing components go through the panel's own scroll pane factory, while other AWT
      // components get a plain JScrollPane.
      if (component instanceof JComponent) {
        add(createScrollPane((JComponent) component), BorderLayout.CENTER);
      } else {
        add(new JScrollPane(component), BorderLayout.CENTER);
      }

    } else {
      add(component, BorderLayout.CENTER);
    }

  }


  public Component createComponent(String compName, String compArg)
      throws PluginException {

    try {

      Class compClass = Class.forName(compName);

      // Empty or missing Args calls the no-argument constructor. Otherwise the class needs a
      // public String constructor, so Args=hello calls that constructor with "hello".
      if (compArg == null || compArg.equals("")) return (Component) compClass.newInstance();

      else {
        Class[] paramClass = new Class[]{String.class};
        Object[] params = new Object[]{compArg};
        Constructor constructor = compClass.getConstructor(paramClass);
        return (Component) constructor.newInstance(params);
      }

    } catch (Exception e) {

      AntConsole.getInstance().print(e);
      String message = "Error with type \"" + compName
          + "\" and arguments \"" + compArg + "\".";

      throw new PluginException(message, e);

    }

  }


  /**
   * Null until initUI has created the component.
   */
  public Component getMainComponent() {
    return component;
  }


}
