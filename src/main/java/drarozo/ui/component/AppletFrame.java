/*
 * Wraps an applet as a frame: setVisible does nothing, and the root pane and menu bar calls go to
 * the applet's root pane instead of the frame's own.
 */
package drarozo.ui.component;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JRootPane;

public class AppletFrame extends JFrame
{
    private JApplet applet;

    public AppletFrame(JApplet applet)
    {
        super();
        this.applet = applet;
    }

    public void setVisible(boolean b)
    {
    }

    public void setJMenuBar(JMenuBar menu)
    {
        applet.getRootPane().setJMenuBar(menu);
    }

    public JRootPane getRootPane()
    {
        return applet.getRootPane();
    }
}
