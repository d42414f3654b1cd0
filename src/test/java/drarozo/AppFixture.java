package drarozo;

import drarozo.model.VfsFileHelper;
import drarozo.ui.MainFrame;
import drarozo.ui.MainPanel;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Method;

import javax.swing.SwingUtilities;

/**
 * Starts the program in the tests as ACLauncher and DraroZo do: the first-start files are copied
 * once into the app folder (the folder above the compiled classes), then a main window is built.
 */
public final class AppFixture
{
    private static boolean copied = false;

    /** The app folder, holding a fresh copy of the first-start files and no saved settings. */
    public static synchronized File appDir() throws Exception
    {
        File app = VfsFileHelper.resolveAppFile("").getAbsoluteFile();
        if (!copied)
        {
            for (String name : new String[] {"lib", "tasks", "macros", "DraroZo.ini"})
                deleteTree(new File(app, name));
            Method init = ACLauncher.class.getDeclaredMethod("initDefaultFiles");
            init.setAccessible(true);
            init.invoke(null);
            copied = true;
        }
        return app;
    }

    /** A shown main window built from the shipped settings and the given command-line settings. */
    public static MainPanel start(final String... args) throws Exception
    {
        appDir();
        final MainPanel[] panel = new MainPanel[1];
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                MainFrame frame = new MainFrame();
                panel[0] = new MainPanel(frame, args);
                frame.initialize(panel[0]);
                frame.showWindow();
            }
        });
        waitForPanels(panel[0]);
        return panel[0];
    }

    /** Waits until the panels of the shown tab have loaded their first location. */
    public static void waitForPanels(MainPanel main) throws Exception
    {
        for (int i = 0; i < main.getPluginManager().getPanelCount(); i++)
            for (int wait = 0; wait < 200 && !main.getPluginManager().getPanelAt(i).isInitialized(); wait++)
                Thread.sleep(50);
        onEdt(new Runnable()
        {
            public void run()
            {
            }
        });
    }

    /** Runs the code on the Swing thread and waits for it. */
    public static void onEdt(Runnable code) throws Exception
    {
        SwingUtilities.invokeAndWait(code);
    }

    /** Makes the panel the focused one, as a mouse press on it does. */
    public static void focus(final Component panel) throws Exception
    {
        onEdt(new Runnable()
        {
            public void run()
            {
                panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
            }
        });
    }

    public static void deleteTree(File f)
    {
        File[] children = f.listFiles();
        if (children != null)
            for (File child : children)
                deleteTree(child);
        f.delete();
    }
}
