/*
 * Drives the directory panel at index 1 of a started application through its navigation actions
 * and location dialogs, then checks where its plug-in ends up. setUp builds a temporary folder
 * with three sub-folders and one file, starts the application, waits for the panel to initialize
 * and presses it so that actions target it. tearDown closes any open menu, disposes the main frame
 * and deletes the folder. Tests act through run, runLater, choose and go, then poll for the result
 * with waitAt or waitUntil. Every Swing access goes through edt, which runs the code with
 * invokeAndWait and returns its result or exception to the test thread.
 */
package drarozo;

import static org.junit.Assert.*;

import drarozo.ant.AntActionsTest;
import drarozo.ant.InputField;
import drarozo.model.AppModel;
import drarozo.model.VfsFileHelper;
import drarozo.plugins.PlugIn;
import drarozo.plugins.ViewPanel;
import drarozo.plugins.directorytable.DirectoryTablePanel;
import drarozo.ui.ChooseLocationDialog;
import drarozo.ui.InputTaskDialog;
import drarozo.ui.MainPanel;
import drarozo.ui.RootsPanel;
import drarozo.ui.WindowUtils;
import drarozo.ui.component.DialogPanel;
import drarozo.ui.component.HistoryTextField;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Navigation in the first directory table: history, locations, folders beside, bookmarks, and the
 * location fields with their history, bookmarks and completion.
 */
public class NavigationTest
{
    private MainPanel main;
    private AppModel model;
    /**
     * The panel whose table is the source of every action event sent by run and runLater, so
     * actions act on this panel's plug-in.
     */
    private ViewPanel panel;
    private PlugIn plugIn;
    /** Holds the folders a, b, c and the file f.txt. */
    private File dir;

    @Before
    public void setUp() throws Exception
    {
        // A fresh folder for each test keeps counts exact: the reload test expects four rows,
        // namely a, b, c and f.txt.
        dir = Files.createTempDirectory("nav").toFile();
        for (String name : new String[] {"a", "b", "c"})
            new File(dir, name).mkdir();
        new File(dir, "f.txt").createNewFile();
        main = AppFixture.start("-ShowTipsAtStartUp=false");
        model = main.getModel().getGlobalModel();
        panel = main.getPluginManager().getPanelAt(1);
        plugIn = panel.getPlugIn();
        // Actions need a loaded plug-in; waitUntil polls for about ten seconds before failing.
        waitUntil(() -> panel.isInitialized());
        // A press in the panel makes it the focused one, as a click does.
        edt(() -> { panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false)); return null; });
    }

    @After
    public void tearDown() throws Exception
    {
        // Clearing the selected menu path first closes any popup a test left open, because popup()
        // reads the shared MenuSelectionManager and a leftover path would leak into the next test.
        edt(() -> { MenuSelectionManager.defaultManager().clearSelectedPath(); model.getMainFrame().dispose(); return null; });
        AppFixture.deleteTree(dir);
    }

    @Test
    public void backForwardAndTheHistoryMenu() throws Exception
    {
        File a = new File(dir, "a");
        go(a);
        // Waits past the 1.5 s merge window so the step to b becomes a separate history entry;
        // without the pause b would replace a, and Back would have nothing to return to.
        Thread.sleep(1600);
        go(new File(dir, "b"));
        // waitAt polls instead of asserting at once, so a location set after the action returns
        // still counts.
        run("Navigation>Back");
        waitAt(a);
        run("Navigation>Forward");
        waitAt(new File(dir, "b"));
        choose("History", a.getPath());
        waitAt(a);
    }

    @Test
    public void historyIsNewestFirstLimitedAndMergesStepsWithinOneAndAHalfSeconds() throws Exception
    {
        // Trace with a length of 2: x is replaced by w within 1.5 s, giving [w]; y and z arrive
        // spaced, giving [z, y, w] cut to [z, y].
        model.setParam("HistoryLength", "2");
        plugIn.getHistory().clear();
        plugIn.addHistory("x");
        // Steps closer than 1.5 s replace each other.
        plugIn.addHistory("w");
        assertEquals(Arrays.asList("w"), plugIn.getHistory());
        Thread.sleep(1600);
        plugIn.addHistory("y");
        Thread.sleep(1600);
        // Newest first; the oldest goes past HistoryLength.
        plugIn.addHistory("z");
        assertEquals(Arrays.asList("z", "y"), plugIn.getHistory());
        // Each call moves one step back from the current position: from z to y, then null because
        // y is the oldest kept entry.
        assertEquals("y", plugIn.getHistoryAt(-1));
        assertNull(plugIn.getHistoryAt(-1));
        Thread.sleep(1600);
        // After a step back, a new location drops the entries newer than the step.
        plugIn.addHistory("v");
        // z was newer than the position y, so it is gone, and v now sits in front of y.
        assertEquals(Arrays.asList("v", "y"), plugIn.getHistory());
    }

    @Test
    public void parentsRootsRootUpOtherPanelAndReload() throws Exception
    {
        go(new File(dir, "a"));
        // Parents lists the ancestors of a; choosing dir takes the panel one level up.
        choose("Parents", dir.getPath());
        waitAt(dir);
        run("Navigation>Up");
        assertEquals(dir.getParent(), at());
        go(dir);
        run("Navigation>Root");
        // The expected root is "/", so this test expects a file system whose root has that name.
        assertEquals("/", at());
        go(dir);
        choose("Roots", "/");
        waitAt(new File("/"));
        run("Navigation>OtherPanel");
        // assertSame compares identity: after OtherPanel both panels hold the very same location
        // object, not merely equal paths.
        assertSame(main.getPluginManager().getNeighbor(panel).getPlugIn().getCurrentLocation(), plugIn.getCurrentLocation());
        go(dir);
        // Drives opens a modal dialog, so it is started with invokeLater; invokeAndWait would
        // block the test thread until the dialog closed.
        runLater("Navigation>Drives");
        // OK is pressed without changing anything in the roots panel, and the panel ends at "/".
        pressOk(RootsPanel.class, p -> { });
        waitAt(new File("/"));

        go(dir);
        JTable table = ((DirectoryTablePanel) panel).getTable();
        // Four rows: the folders a, b, c and the file f.txt.
        waitUntil(() -> table.getRowCount() == 4);
        new File(dir, "g.txt").createNewFile();
        run("Navigation>Reload");
        // Once Reload reads the folder again, the new g.txt makes five rows.
        waitUntil(() -> table.getRowCount() == 5);
    }

    @Test
    public void goToATypedLocation() throws Exception
    {
        File b = new File(dir, "b");
        runLater("Navigation>GoTo");
        // The path is typed into the field named GotoLocation before OK is pressed.
        pressOk(ChooseLocationDialog.class, p -> field(p, "GotoLocation").setText(b.getPath()));
        waitAt(b);
    }

    @Test
    public void connectToARemoteFolder() throws Exception
    {
        // An embedded SSH server on the local host with an SFTP subsystem; it accepts any user
        // whose password is pw, and its port is read back with getPort.
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((user, password, session) -> "pw".equals(password));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sshd.start();
        try
        {
            File b = new File(dir, "b");
            // b holds one file, so the remote listing must show exactly one row.
            new File(b, "r.txt").createNewFile();
            connect(sshd.getPort(), "pw", b.getPath());
            waitAt(b);
            // The sftp scheme of the location's name shows the folder was reached through the
            // server and not from the local disk, although its path equals the local one.
            assertEquals("sftp", plugIn.getCurrentLocation().getName().getScheme());
            JTable table = ((DirectoryTablePanel) panel).getTable();
            waitUntil(() -> table.getRowCount() == 1);
            // a refused password stays masked in the console
            connect(sshd.getPort(), "notpw", "");
            // consoleText is read on the event thread, and waitUntil polls because the failed
            // login is reported some time after the dialog closes.
            waitUntil(() -> edt(AntActionsTest::consoleText).contains("me:***@127.0.0.1"));
            assertFalse(edt(AntActionsTest::consoleText).contains("notpw"));
            // The refused login leaves an option pane showing; it is disposed here so that it
            // cannot stay open into later tests.
            for (Window w : Window.getWindows())
                if (w.isShowing() && find(w, JOptionPane.class::isInstance) != null)
                    edt(() -> { w.dispose(); return null; });
        }
        finally
        {
            sshd.stop();
        }
    }

    /** Connect to sftp://me@127.0.0.1:port/path with the password. */
    private void connect(final int port, final String password, final String path) throws Exception
    {
        // Connect opens a modal dialog, so it starts later, and pressOk waits until the dialog
        // shows.
        runLater("Navigation>Connect");
        pressOk(ChooseLocationDialog.class, p -> {
            ((JComboBox) find(p, JComboBox.class::isInstance)).setSelectedItem("sftp");
            field(p, "GoToServerName").setText("127.0.0.1");
            ((JSpinner) find(p, JSpinner.class::isInstance)).setValue(port);
            field(p, "GoToUserName").setText("me");
            ((JPasswordField) find(p, JPasswordField.class::isInstance)).setText(password);
            field(p, "GotoPath").setText(path);
            // as when the last field loses the focus
            ((ChooseLocationDialog) p).updateUrl();
        });
    }

    @Test
    public void theSchemeBoxAddsNoPortUnaskedAndTheFileSchemeClearsTheLocation() throws Exception
    {
        runLater("Navigation>Connect");
        waitUntil(() -> dialogPanel(ChooseLocationDialog.class) != null);
        edt(() -> {
            DialogPanel p = dialogPanel(ChooseLocationDialog.class);
            // the preselected remote scheme keeps its own default port
            assertEquals(0, ((JSpinner) find(p, JSpinner.class::isInstance)).getValue());
            // Cancel closes the dialog without navigating, so the next runLater opens a fresh one.
            p.actionPerformed(new ActionEvent(p, 0, "Cancel"));
            return null;
        });
        runLater("Navigation>GoTo");
        waitUntil(() -> dialogPanel(ChooseLocationDialog.class) != null);
        edt(() -> {
            DialogPanel p = dialogPanel(ChooseLocationDialog.class);
            JComboBox schemes = (JComboBox) find(p, JComboBox.class::isInstance);
            schemes.setSelectedItem("sftp");
            field(p, "GoToServerName").setText("127.0.0.1");
            // Switching back to file after a server name was typed must empty the location field.
            schemes.setSelectedItem("file");
            assertEquals("", field(p, "GotoLocation").getText());
            p.actionPerformed(new ActionEvent(p, 0, "Cancel"));
            return null;
        });
    }

    @Test
    public void nextAndPreviousFolderGoByNameAndWrapAround() throws Exception
    {
        go(new File(dir, "a"));
        // Next goes by name among the folders in dir: a goes to b.
        run("Navigation>NextFile");
        assertEquals(new File(dir, "b").getPath(), at());
        run("Navigation>NextFile");
        // From b to c, then c wraps around to a.
        run("Navigation>NextFile");
        // f.txt and the folder itself are no folders beside a
        assertEquals(new File(dir, "a").getPath(), at());
        // Previous from a wraps backwards to c.
        run("Navigation>PreviousFile");
        assertEquals(new File(dir, "c").getPath(), at());
    }

    @Test
    public void bookmarksAndPanelBookmarksOpenFromTheirMenus() throws Exception
    {
        File b = new File(dir, "b");
        go(b);
        run("Navigation>AddBookmark");
        run("Navigation>AddPlugInBookmark");
        // Both kinds of bookmark hold the plain path of b, stored under different keys, each at
        // index 0.
        assertEquals(b.getPath(), model.getParam("Bookmark>0"));
        assertEquals(b.getPath(), model.getParam("PlugInBookmark>Directory Table Bookmarks>0"));
        go(dir);
        choose("Bookmarks", b.getPath());
        waitAt(b);
        go(dir);
        choose("Panel Bookmarks", b.getPath());
        waitAt(b);
    }

    @Test
    public void locationFieldRemembersItsEntriesOffersItsMenuAndIsCleared() throws Exception
    {
        runLater("Navigation>GoTo");
        waitUntil(() -> dialogPanel(ChooseLocationDialog.class) != null);
        edt(() -> {
            DialogPanel p = dialogPanel(ChooseLocationDialog.class);
            HistoryTextField f = field(p, "GotoLocation");
            f.setText("/tmp/one");
            // getText is called for its side effect, which the next assertion checks: the field
            // records its text as entry 0 of its history.
            f.getText();
            assertEquals("/tmp/one", model.getParam("TextFieldHistory>GotoLocation>0"));
            // A right-button press with popupTrigger set opens the field's context menu, which
            // popup() then reads from the menu selection manager.
            f.dispatchEvent(new MouseEvent(f, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
            JPopupMenu menu = popup();
            entry(menu, "Add Field Bookmark").doClick();
            assertEquals("/tmp/one", model.getParam("TextFieldBookmark>GotoLocation>0"));
            f.setText("x");
            ((JMenuItem) menu.getSubElements()[0]).doClick();
            assertEquals("/tmp/one", f.getText());
            entry(entry(menu, "Bookmarks"), "<user.dir>").doClick();
            assertEquals("<user.dir>", f.getText());
            entry(entry(menu, "Field Bookmarks"), "/tmp/one").doClick();
            assertEquals("/tmp/one", f.getText());
            entry(entry(menu, "Field History"), "<user.dir>").doClick();
            assertEquals("<user.dir>", f.getText());
            // The Escape binding is looked up through the field's own input and action maps and
            // fired directly; it empties the field.
            f.getActionMap().get(f.getInputMap().get(KeyStroke.getKeyStroke("ESCAPE"))).actionPerformed(new ActionEvent(f, 0, ""));
            assertEquals("", f.getText());
            model.getActions().getAction("Navigation>ClearHistories").actionPerformed(new ActionEvent(f, 0, ""));
            // ClearHistories must leave no TextFieldHistory entry at all in the settings.
            assertTrue(model.getSettings().getParamMap("TextFieldHistory", true).isEmpty());
            p.actionPerformed(new ActionEvent(p, 0, "Cancel"));
            return null;
        });
    }

    @Test
    public void completionCompletesOneMatchAndOffersSeveral() throws Exception
    {
        go(dir);
        runLater("Navigation>GoTo");
        waitUntil(() -> dialogPanel(ChooseLocationDialog.class) != null);
        edt(() -> {
            // The location field of a folder panel completes folders only.
            DialogPanel p = dialogPanel(ChooseLocationDialog.class);
            HistoryTextField f = field(p, "GotoLocation");
            // Completing dir/ in a folder panel's field must list a, b and c, leaving out f.txt.
            f.setText(dir + "/");
            complete(f);
            List names = new ArrayList();
            for (MenuElement e : popup().getSubElements())
                names.add(((JMenuItem) e).getText());
            assertEquals(Arrays.asList("a", "b", "c"), names);
            entry(popup(), "b").doClick();
            // Picking b from the offered names appends b/ to the typed text.
            assertEquals(dir + "/b/", f.getText());
            // A relative name starts at the panel's location.
            f.setText("c");
            complete(f);
            // c is a folder in the panel's location dir, so the single match completes to c/.
            assertEquals("c/", f.getText());
            p.actionPerformed(new ActionEvent(p, 0, "Cancel"));

            // A standalone input dialog with one field of kind file; its completion includes
            // files, so dir/f has f.txt as its only match.
            InputTaskDialog files = new InputTaskDialog(model, "Files", new InputField("File", "NavTestFile", "file"));
            WindowUtils.createDialog(files, model.getMainFrame(), false);
            f = field(files, "NavTestFile");
            f.setText(dir + "/f");
            complete(f);
            assertEquals(dir + "/f.txt", f.getText());
            // The dialog's window is found through the field panel and disposed, so that it does
            // not outlive the test.
            SwingUtilities.getWindowAncestor(files).dispose();
            return null;
        });
    }

    /** Runs the action as a click in the panel does. */
    private void run(String action) throws Exception
    {
        // invokeAndWait means the action has returned before run does; the table as event source
        // ties the action to this panel.
        edt(() -> { model.getActions().getAction(action).actionPerformed(new ActionEvent(((DirectoryTablePanel) panel).getTable(), ActionEvent.ACTION_PERFORMED, "")); return null; });
    }

    /** Starts an action that shows a modal dialog. */
    private void runLater(String action)
    {
        // invokeLater returns at once and leaves the event thread free to show the modal dialog,
        // while the test thread waits for it in pressOk.
        SwingUtilities.invokeLater(() -> model.getActions().getAction(action).actionPerformed(new ActionEvent(((DirectoryTablePanel) panel).getTable(), ActionEvent.ACTION_PERFORMED, "")));
    }

    /** Opens a sub-menu of the Navigation menu and clicks its entry. */
    private void choose(String subMenu, String text) throws Exception
    {
        // Follows menu bar, Navigation, the sub-menu and the item; each entry call opens its menu
        // first so that generated sub-menus are filled.
        edt(() -> { entry(entry(entry(model.getMainFrame().getJMenuBar(), "Navigation"), subMenu), text).doClick(); return null; });
    }

    private void go(File folder) throws Exception
    {
        // setNewLocation runs on the event thread, but go does not wait for the panel to show the
        // folder; callers poll with waitAt where needed.
        edt(() -> { plugIn.setNewLocation(VfsFileHelper.resolveLocation(folder.getPath(), model)); return null; });
    }

    private String at()
    {
        // Only the path part of the location name is used, so an sftp location compares equal to
        // the path of the local File it serves.
        return plugIn.getCurrentLocation().getName().getPath();
    }

    private void waitAt(File folder) throws Exception
    {
        waitUntil(() -> at().equals(folder.getPath()));
        assertEquals(folder.getPath(), at());
    }

    private static void complete(HistoryTextField f)
    {
        // Ctrl+Space is the completion binding; its action is found through the field's maps and
        // fired with no key event.
        f.getActionMap().get(f.getInputMap().get(KeyStroke.getKeyStroke("ctrl SPACE"))).actionPerformed(new ActionEvent(f, 0, ""));
    }

    /** The popup menu shown last. */
    private static JPopupMenu popup()
    {
        // Element 0 of the selected path is the topmost open popup; with no menu open the path is
        // empty and the index fails.
        return (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
    }

    /** The entry with the text; a menu is opened first, which fills the sub-menus of maps. */
    private static JMenuItem entry(MenuElement menu, String text)
    {
        if (menu instanceof JMenu)
        {
            ((JMenu) menu).setSelected(true);
            menu = ((JMenu) menu).getPopupMenu();
        }
        // Matching is by exact text, and each sub-element is cast to JMenuItem, so the searched
        // menu is expected to hold only items.
        for (MenuElement e : menu.getSubElements())
            if (text.equals(((JMenuItem) e).getText()))
                return (JMenuItem) e;
        throw new AssertionError("No menu entry " + text);
    }

    private static HistoryTextField field(Container c, String name)
    {
        // Returns the first component, in depth-first order, whose name matches; the cast fails if
        // that component is not a history field.
        return (HistoryTextField) find(c, x -> name.equals(x.getName()));
    }

    /** The panel of the type in a shown dialog, or null. */
    private static DialogPanel dialogPanel(Class type)
    {
        // The first showing dialog that contains such a panel wins; find runs once to test and
        // once to return the panel.
        for (Window w : Window.getWindows())
            if (w.isShowing() && w instanceof JDialog && find((JDialog) w, type::isInstance) != null)
                return (DialogPanel) find((JDialog) w, type::isInstance);
        return null;
    }

    /** Waits for the dialog showing a panel of the type, lets the code fill it and presses OK. */
    private static void pressOk(Class type, java.util.function.Consumer<DialogPanel> fill) throws Exception
    {
        waitUntil(() -> dialogPanel(type) != null);
        // The fill and the OK run in one event-thread task, so no other event can change the
        // dialog between them; OK goes through the panel's actionPerformed as its button does.
        edt(() -> { DialogPanel p = dialogPanel(type); fill.accept(p); p.actionPerformed(new ActionEvent(p, 0, "OK")); return null; });
    }

    private static Component find(Container c, Predicate<Component> match)
    {
        // Depth first: each child is tested before its own children, so the first match in
        // component order is returned, and null when nothing matches.
        for (Component child : c.getComponents())
        {
            if (match.test(child))
                return child;
            Component found = child instanceof Container ? find((Container) child, match) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    private static <T> T edt(Callable<T> code) throws Exception
    {
        // The FutureTask holds the result or the exception; get rethrows a failure wrapped in
        // ExecutionException, so an assertion failing inside edt still fails the test.
        FutureTask<T> task = new FutureTask<T>(code);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    private static void waitUntil(Callable<Boolean> done) throws Exception
    {
        // Up to 100 checks 100 ms apart, about ten seconds; the final assertTrue checks once more,
        // so a condition met during the last sleep still passes.
        for (int i = 0; i < 100 && !done.call(); i++)
            Thread.sleep(100);
        assertTrue(done.call());
    }
}
