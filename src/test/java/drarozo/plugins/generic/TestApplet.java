package drarozo.plugins.generic;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Label;

/**
 * A small applet for the applet panel: shows its "text" parameter and its document base, and counts
 * its starts and stops.
 */
public class TestApplet extends Applet
{
    public int starts, stops;

    public void init()
    {
        setLayout(new BorderLayout());
        add(new Label(getParameter("text") + " from " + getDocumentBase()), BorderLayout.CENTER);
    }

    public void start()
    {
        starts++;
    }

    public void stop()
    {
        stops++;
    }
}
