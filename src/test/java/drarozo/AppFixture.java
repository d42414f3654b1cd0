package drarozo;

import drarozo.model.VfsFileHelper;
import drarozo.ui.MainFrame;
import drarozo.ui.MainPanel;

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
        return panel[0];
    }

    /** Runs the code on the Swing thread and waits for it. */
    public static void onEdt(Runnable code) throws Exception
    {
        SwingUtilities.invokeAndWait(code);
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
