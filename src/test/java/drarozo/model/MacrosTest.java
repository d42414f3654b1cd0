/*
 * Checks macro recording and the macro list in a running application started through AppFixture.
 * The first test records an Ant command and a parameter change, then checks the saved macro file
 * with Ant's own parser. It then checks that the macro is registered under Macros, and that
 * replaying it redoes both effects. The second test opens the macro dialog with the macros folder
 * renamed away, and adds an action to the registry. Both tests run Swing work on the event thread
 * and clean up the files and the frame in finally blocks.
 */
package drarozo.model;

import static org.junit.Assert.*;

import drarozo.AppFixture;
import drarozo.actions.AddActionAction;
import drarozo.actions.RecordMacroAction;
import drarozo.actions.SimpleAction;
import drarozo.ant.AntAction;
import drarozo.ui.MainPanel;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.apache.commons.vfs.VFS;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Test;

public class MacrosTest
{
    @Test
    public void recordedActionsAreSavedAsAntRegisteredAndPlayedAgain() throws Exception
    {
        final MainPanel main = AppFixture.start("-ShowTipsAtStartUp=false");
        final AppModel model = (AppModel) main.getModel();
        final File dir = Files.createTempDirectory("macro").toFile();
        File macro = new File(AppFixture.appDir(), "macros/Twice.xml");
        try
        {
            // Panel 1 is focused and pointed at the temp folder, so the recorded Ant command runs
            // there; the check for made.txt inside dir depends on this.
            AppFixture.focus(main.getPluginManager().getPanelAt(1));
            AppFixture.onEdt(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        main.getPluginManager().getPanelAt(1).getPlugIn().setNewLocation(VFS.getManager().toFileObject(dir));
                        RecordMacroAction record = (RecordMacroAction) model.getActions().getAction("Tools>RecordMacro");
                        model.setMacroRecorder(new MacroRecorder("Twice"));
                        // With IS_RECORDING already set to "true", the call to the record action
                        // at the end of this block ends the recording under the recorder named
                        // "Twice".
                        record.putValue(RecordMacroAction.IS_RECORDING, "true");
                        // Both actions are run directly, with a null event, while the recorder is
                        // set, so they are the steps the macro captures.
                        new AntAction(model, "Target=cmdline,command=\"touch made.txt\"").actionPerformed(null);
                        new SimpleAction(model, "Type=AddParam,ParamName=MacroMark,ParamValue=set").actionPerformed(null);
                        record.actionPerformed(null);
                    }
                    catch (Exception e)
                    {
                        throw new RuntimeException(e);
                    }
                }
            });
            assertTrue(new File(dir, "made.txt").isFile());
            // The macro is stored as macros/Twice.xml in the application folder, which is why the
            // finally block deletes that file.
            assertTrue(macro.isFile());
            // A fresh Ant project has to be initialised before configureProject can parse the
            // macro file into targets; the macro's name becomes a target name.
            Project project = new Project();
            project.init();
            ProjectHelper.configureProject(project, macro);
            assertNotNull(project.getTargets().get("Twice"));
            assertNotNull(model.getActions().getAllActions().getValueForFullName("Macros>Twice"));

            // Undoing both recorded effects first means the assertions after the replay can only
            // pass if the macro itself recreates the file and sets the parameter again.
            new File(dir, "made.txt").delete();
            model.setParam("MacroMark", "");
            AppFixture.onEdt(new Runnable()
            {
                public void run()
                {
                    model.getActions().getAction("Macros>Twice").actionPerformed(null);
                }
            });
            assertTrue(new File(dir, "made.txt").isFile());
            assertEquals("set", model.getParam("MacroMark"));
        }
        finally
        {
            // Cleanup removes the macro file, the ini file in the application folder and the temp
            // tree, and disposes the frame, even when an assertion failed.
            macro.delete();
            new File(AppFixture.appDir(), "DraroZo.ini").delete();
            AppFixture.deleteTree(dir);
            main.getModel().getMainFrame().dispose();
        }
    }

    @Test
    public void theMacroListOpensWithoutAMacrosFolderAndAnActionAddedWithoutArgumentsKeepsItsClass() throws Exception
    {
        final MainPanel main = AppFixture.start("-ShowTipsAtStartUp=false");
        final AppModel model = (AppModel) main.getModel();
        File macros = new File(AppFixture.appDir(), "macros");
        File away = new File(AppFixture.appDir(), "macros.away");
        try
        {
            // The test depends on the macros folder existing beforehand; the finally block renames
            // it back.
            assertTrue(macros.renameTo(away));
            // The action is only queued rather than run with onEdt, so this thread stays free to
            // poll for the dialog while it is shown.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    model.getActions().getAction("Tools>Macros").actionPerformed(null);
                }
            });
            // The dialog class is loaded by name and matched with isInstance against the first
            // component of each dialog's content pane.
            Class dialog = Class.forName("drarozo.actions.MacroDialog");
            Window shown = null;
            // Polls up to 100 times with a 50 ms sleep after each round, about five seconds, until
            // a showing dialog holds a MacroDialog.
            for (int i = 0; i < 100 && shown == null; i++, Thread.sleep(50))
                for (Window w : Window.getWindows())
                    if (w.isShowing() && w instanceof JDialog && dialog.isInstance(((JDialog) w).getContentPane().getComponents()[0]))
                        shown = w;
            assertNotNull(shown);
            shown.dispose();

            AppFixture.onEdt(new Runnable()
            {
                public void run()
                {
                    // No action arguments are passed here, so the registry entry checked next is
                    // expected to be the class name alone.
                    new AddActionAction(model, "ActionCategory=Macros,ActionName=Plain,Action=drarozo.actions.ChangeParametersAction").actionPerformed(null);
                }
            });
            assertEquals("drarozo.actions.ChangeParametersAction", model.getActions().getAllActions().getValueForFullName("Macros>Plain"));
        }
        finally
        {
            away.renameTo(macros);
            new File(AppFixture.appDir(), "DraroZo.ini").delete();
            main.getModel().getMainFrame().dispose();
        }
    }
}
