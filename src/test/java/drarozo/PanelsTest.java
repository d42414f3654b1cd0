/*
 * Starts one application from a settings file it writes itself: the shipped defaults with the
 * panel layout, selected tab, tab placement and a bookmark replaced. The tests then check how
 * panels are laid out, added, removed, focused, configured and painted. setUp creates a temporary
 * folder tree, an image, an applet page and copies of two panel setting files in the application's
 * lib folder, and tearDown deletes all of them. Because every test shares main, reset restores the
 * layout before each test by storing the Panel map and firing a Panel change. Swing work runs
 * through AppFixture.onEdt, and waitFor polls for results that arrive later.
 */
package drarozo;

import static drarozo.DialogsTest.click;
import static drarozo.DialogsTest.find;
import static drarozo.DialogsTest.later;
import static drarozo.DialogsTest.shown;
import static org.junit.Assert.*;

import drarozo.actions.AddPanelAction;
import drarozo.actions.ExitAction;
import drarozo.misc.BackgroundTask;
import drarozo.misc.FileObjectTransferable;
import drarozo.misc.VectorMap;
import drarozo.misc.VectorProperties;
import drarozo.model.AppModel;
import drarozo.plugins.ContextMenuListener;
import drarozo.plugins.FileColorMap;
import drarozo.plugins.PanelManager;
import drarozo.plugins.ViewPanel;
import drarozo.plugins.generic.AppletPanel;
import drarozo.plugins.generic.JPanelPanel;
import drarozo.plugins.generic.TestApplet;
import drarozo.ui.AddPluginPanel;
import drarozo.ui.FileColorPanel;
import drarozo.ui.InputTaskDialog;
import drarozo.ui.MainPanel;
import drarozo.ui.OpenModePanel;
import drarozo.ui.OptionsDialog;
import drarozo.ui.ParametersPanel;
import drarozo.ui.VectorMapEditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.VFS;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The panel area of a main window built from a settings file of the test's (PanelsTest.ini). */
public class PanelsTest
{
    static MainPanel main;
    /**
     * table and toolbar are copies of shipped files, saved under the names PanelsTestTable and
     * PanelsTestToolbar that the layout uses. Tests that change them copy the shipped file back
     * afterwards.
     */
    static File dir, app, table, toolbar, settings;
    /**
     * Entries are key=value: Panel>n names tab n, and Panel>Tab>n gives a panel class and its
     * arguments, or the name of a nested group.
     */
    static String[] layout;

    @BeforeClass
    public static void setUp() throws Exception
    {
        // nanoTime keeps the folders of separate runs apart.
        dir = new File(System.getProperty("java.io.tmpdir"), "panels" + System.nanoTime());
        // Folder a holds sub, y.txt and x.zip, which makes three rows in its table; b starts out
        // empty.
        new File(dir, "a/sub").mkdirs();
        new File(dir, "b").mkdirs();
        new FileWriter(new File(dir, "a/y.txt")).close();
        new FileWriter(new File(dir, "a/x.zip")).close();
        BufferedImage red = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 16; i++)
            red.setRGB(i % 4, i / 4, 0xFF0000);
        ImageIO.write(red, "png", new File(dir, "red.png"));
        // A page with an applet tag whose parameter text is Hello, opened by the applet panel
        // test.
        Files.write(new File(dir, "page.html").toPath(), ("<html><body><applet code=\"drarozo.plugins.generic.TestApplet.class\""
                + " width=\"200\" height=\"50\"><param name=\"text\" value=\"Hello\"></applet></body></html>").getBytes());
        app = AppFixture.appDir();
        table = new File(app, "lib/PanelsTestTable.ini");
        toolbar = new File(app, "lib/PanelsTestToolbar.ini");
        Files.copy(new File(app, "lib/DirectoryTable.ini").toPath(), table.toPath());
        Files.copy(new File(app, "lib/MegaToolbar.ini").toPath(), toolbar.toPath());
        layout = new String[] {"Panel>0=One", "Panel>1=Two", "Panel>2=Three",
            "Panel>One>0=PanelsTestTable Location=" + dir + "/a,SplitVertical=true", "Panel>One>1=PanelsTestTable " + dir + "/b",
            "Panel>Two>0=Bookmarks", "Panel>Two>1=PanelsTestTable " + dir + "/a",
            "Panel>Three>0=JPanel Type=javax.swing.JColorChooser", "Panel>Three>1=JPanel Type=javax.swing.JLabel,Args=hello",
            "Panel>Three>2=JPanel Type=javax.swing.JTextArea,InScrollPane=true,BackgroundImage=" + dir + "/red.png,BackgroundBrightness=0.5",
            "Panel>Three>3=Applet AppletClass=drarozo.plugins.generic.TestApplet,StartOnFocus=true,text=Hi", "Panel>Three>4=PanelsTestToolbar"};
        // the shipped settings with the test's layout and bookmark
        StringBuffer ini = new StringBuffer();
        // Reads the shipped DraroZo.ini from the class path. Lines that set Panel, Bookmark,
        // SelectedTab, TabPlacement or SettingFile are dropped, so the values appended below are
        // the only ones.
        byte[] shipped = Files.readAllBytes(java.nio.file.Paths.get(PanelsTest.class.getResource("/drarozo/DraroZo.ini").toURI()));
        for (String line : new String(shipped).split("\n"))
            if (!line.matches("(Panel|Bookmark|SelectedTab|TabPlacement|SettingFile)[>=].*"))
                ini.append(line).append("\n");
        // SelectedTab=1 selects the second tab, and TabPlacement=3 is checked as
        // JTabbedPane.BOTTOM in the layout test.
        ini.append("SettingFile=PanelsTest\nSelectedTab=1\nTabPlacement=3\nBookmark>0=" + dir + "/b\n");
        ini.append(String.join("\n", layout)).append("\n");
        settings = new File(app, "PanelsTest.ini");
        Files.write(settings.toPath(), ini.toString().getBytes());
        main = AppFixture.start("-SettingFile=PanelsTest", "-ShowTipsAtStartUp=false");
    }

    @AfterClass
    public static void tearDown() throws Exception
    {
        main.getModel().getMainFrame().dispose();
        for (File f : new File[] {table, toolbar, settings, dir})
            AppFixture.deleteTree(f);
    }

    /** The panels rebuilt from the test's layout, the second tab selected, the first panel of it focused. */
    @Before
    public void reset() throws Exception
    {
        // The layout lines become a VectorMap under the Panel prefix; storing it and firing a
        // Panel change rebuilds the panels, so every test starts with tabs One, Two and Three and
        // Two selected.
        AppFixture.onEdt(() -> {
            VectorProperties p = new VectorProperties();
            for (String line : layout)
                p.setProperty(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
            VectorMap map = p.getParamMap("Panel", true);
            model().getSettings().setParam("SelectedTab", "1");
            model().getSettings().setParamMap(map, true);
            model().getPropSupport().firePropertyChange("Panel", null, map);
        });
        // Indexes are relative to the selected tab: in Two, panel 0 is the bookmarks panel and
        // panel 1 is the dir/a table.
        waitFor(() -> panel(1).isInitialized());
    }

    static AppModel model()
    {
        return main.getModel().getGlobalModel();
    }

    static PanelManager pm()
    {
        return main.getPluginManager();
    }

    static JComponent content()
    {
        // The manager's first child is a tab pane, a split pane or a single panel, depending on
        // the layout; tabs() casts it and fails when it is not a tab pane.
        return (JComponent) pm().getPanel().getComponent(0);
    }

    static JTabbedPane tabs()
    {
        return (JTabbedPane) content();
    }

    static ViewPanel panel(int index)
    {
        return pm().getPanelAt(index);
    }

    static void waitFor(BooleanSupplier condition) throws Exception
    {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        // Up to 100 checks 50 ms apart; the empty onEdt lets queued event work finish before the
        // final check.
        AppFixture.onEdt(() -> { });
        assertTrue(condition.getAsBoolean());
    }

    /** A mouse press (a right-click when popup) on the component, as the user clicks it. */
    static void press(Component c, boolean popup) throws Exception
    {
        // With popup, the event carries BUTTON3_DOWN_MASK, popupTrigger and BUTTON3 together; a
        // plain press uses BUTTON1, and is how these tests make a panel the focused one.
        AppFixture.onEdt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                popup ? InputEvent.BUTTON3_DOWN_MASK : 0, 5, 5, 1, popup, popup ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1)));
    }

    static void run(String action, Object source) throws Exception
    {
        // Runs synchronously, so an action that shows a modal dialog would block here; tests that
        // expect one use DialogsTest.later instead.
        AppFixture.onEdt(() -> model().getActions().getAction(action).actionPerformed(new ActionEvent(source, 0, "")));
    }

    static void select(int tab) throws Exception
    {
        AppFixture.onEdt(() -> tabs().setSelectedIndex(tab));
        // Waiting for panel 0 to show confirms that the panels of the newly selected tab are on
        // screen.
        waitFor(() -> panel(0).isShowing());
    }

    static String titles()
    {
        // Titles joined by spaces and followed by the selected index: "One Two Three 1" means
        // three tabs with Two selected.
        String s = "";
        for (int i = 0; i < tabs().getTabCount(); i++)
            s += tabs().getTitleAt(i) + " ";
        return s + tabs().getSelectedIndex();
    }

    /** The new window that AddPanelAction opens with the arguments, once it shows a component of the type. */
    static JFrame window(String args, Class type) throws Exception
    {
        // The windows that existed before are remembered, so only a new window that shows a
        // component of the type counts; it is looked for up to 100 times, 50 ms apart.
        java.util.List<Window> before = Arrays.asList(Window.getWindows());
        // WindowMode=true is appended so that the panel opens in a frame of its own.
        AppFixture.onEdt(() -> new AddPanelAction(model(), args + ",WindowMode=true").actionPerformed(null));
        for (int i = 0; i < 100; i++)
        {
            for (Window w : Window.getWindows())
                if (!before.contains(w) && w.isShowing() && find(w, type, null) != null)
                {
                    AppFixture.onEdt(() -> { });
                    return (JFrame) w;
                }
            Thread.sleep(50);
        }
        throw new AssertionError("no window with " + type.getName());
    }

    @Test
    public void layoutComesFromTheSettingsAndIsSavedOnExitAndRestored() throws Exception
    {
        assertEquals("One Two Three 1", titles());
        assertEquals(JTabbedPane.BOTTOM, tabs().getTabPlacement());
        // Tab One gives SplitVertical=true in its first panel's arguments and is split vertically;
        // tab Two uses the horizontal split.
        assertEquals(JSplitPane.VERTICAL_SPLIT, ((JSplitPane) tabs().getComponentAt(0)).getOrientation());
        assertEquals(JSplitPane.HORIZONTAL_SPLIT, ((JSplitPane) tabs().getComponentAt(1)).getOrientation());
        // countPanels(2) counts the five panels of tab Three.
        assertEquals(5, pm().countPanels(2));

        // A second application on the same settings file adds a tab named Saved, and closing it
        // through ExitAction saves the layout, which a third instance reads back.
        MainPanel second = AppFixture.start("-SettingFile=PanelsTest", "-ShowTipsAtStartUp=false");
        AppFixture.onEdt(() -> new AddPanelAction(second.getModel(), "PanelClass=PanelsTestTable,PanelArguments=" + dir
                + "/b,TabMode=true,PanelTabName=Saved").actionPerformed(null));
        AppFixture.onEdt(() -> ((ExitAction) second.getModel().getActions().getAction("Generic>Exit")).close());
        second.getModel().getMainFrame().dispose();
        MainPanel third = AppFixture.start("-SettingFile=PanelsTest", "-ShowTipsAtStartUp=false");
        JTabbedPane restored = (JTabbedPane) third.getPluginManager().getPanel().getComponent(0);
        // The three tabs from the file plus Saved; the tab added last stays selected, at index 3.
        assertEquals(4, restored.getTabCount());
        assertEquals("Saved", restored.getTitleAt(3));
        assertEquals(3, restored.getSelectedIndex());
        // The saved entry holds the location as a file URL, not the plain path that was passed as
        // argument.
        assertEquals("PanelsTestTable Location=file://" + dir + "/b", third.getModel().getGlobalModel().getSettings().getParam("Panel>Saved>0"));
        third.getModel().getMainFrame().dispose();
    }

    @Test
    public void addPanelSplitsTabsOrOpensAWindowAndAsksWithoutArguments() throws Exception
    {
        select(0);
        // Without TabMode the new panel is split into tab One: its two panels become three, and
        // the new one sits at index 1 showing dir.
        AppFixture.onEdt(() -> new AddPanelAction(model(), "PanelClass=PanelsTestTable,PanelArguments=" + dir).actionPerformed(null));
        assertEquals(3, pm().getPanelCount());
        assertEquals(dir.toString(), panel(1).getPlugIn().getCurrentLocation().getName().getPath());
        select(1);
        String args = "PanelClass=PanelsTestTable,PanelArguments=\"Location=" + dir + "/b\"";
        // PanelTabName opens and selects a new tab with that name, at index 3.
        AppFixture.onEdt(() -> new AddPanelAction(model(), args + ",PanelTabName=Extra").actionPerformed(null));
        assertEquals("One Two Three Extra 3", titles());
        // TabMode=true without a name titles the new tab with the panel class.
        AppFixture.onEdt(() -> new AddPanelAction(model(), args + ",TabMode=true").actionPerformed(null));
        assertEquals("One Two Three Extra PanelsTestTable 4", titles());

        JFrame window = window(args + ",AlwaysOnTop=true", JTable.class);
        assertTrue(window.isAlwaysOnTop());
        // A panel in a window adds no tab, so the count stays at five.
        assertEquals(5, tabs().getTabCount());
        window.dispose();

        // Without arguments the action asks through an OpenModePanel; row 3 of its tree is
        // Bookmarks, which opens in a new tab at index 5.
        later(new AddPanelAction(model()), main, "");
        OpenModePanel dialog = (OpenModePanel) shown(OpenModePanel.class);
        JTree tree = (JTree) find(dialog, JTree.class, null);
        AppFixture.onEdt(() -> {
            tree.setSelectionRow(3);
            ((JRadioButton) find(dialog, JRadioButton.class, "In new tab")).setSelected(true);
        });
        assertEquals("Bookmarks", dialog.getSelectedName());
        click(find(dialog, JButton.class, "OK"));
        assertEquals("One Two Three Extra PanelsTestTable Bookmarks 5", titles());
    }

    @Test
    public void aWindowPanelClosesOnEscapeAndShiftF12TogglesAlwaysOnTop() throws Exception
    {
        JFrame window = window("PanelClass=PanelsTestTable", JTable.class);
        ViewPanel panel = (ViewPanel) find(window, ViewPanel.class, null);
        // The press makes the window's panel the focused one before its key bindings are fired.
        press(panel, false);
        AppFixture.onEdt(() -> panel.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_F12, InputEvent.SHIFT_DOWN_MASK))
                .actionPerformed(new ActionEvent(panel, 0, "")));
        assertTrue(window.isAlwaysOnTop());
        // Escape with the command Cancel disposes the window and leaves the main tabs unchanged.
        AppFixture.onEdt(() -> panel.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0))
                .actionPerformed(new ActionEvent(panel, 0, "Cancel")));
        assertFalse(window.isDisplayable());
        assertEquals("One Two Three 1", titles());
        // The panel focused before the window takes the focus back, so the actions have one.
        AppFixture.onEdt(() -> { });
        assertTrue(pm().getLastFocused().isShowing());
    }

    @Test
    public void removePanelRemoveTabAndTheLastPanelStays() throws Exception
    {
        ViewPanel second = panel(1);
        press(second, false);
        run("Panels>RemovePanel", second);
        assertEquals(1, pm().getPanelCount());
        // Trace: tab Two now has one panel; RemoveTab drops Two, leaving One and Three with Three
        // selected, and the next RemoveTab drops Three.
        run("Panels>RemoveTab", panel(0));
        assertEquals("One Three 1", titles());
        run("Panels>RemoveTab", panel(0));
        // With one tab left, the tab pane gives way to tab One's split pane.
        assertTrue(content() instanceof JSplitPane);
        // RemoveTab on the only tab shows a message and removes nothing.
        later(model().getActions().getAction("Panels>RemoveTab"), panel(0), "");
        DialogsTest.close(shown(JOptionPane.class));
        assertTrue(content() instanceof JSplitPane);
        assertNotNull(panel(1).getPlugIn().getCurrentLocation());
        run("Panels>RemovePanel", panel(0));
        // Removing one of One's two panels leaves a bare panel as the content.
        assertTrue(content() instanceof ViewPanel);
        ViewPanel last = panel(0);
        // Removing the last panel is refused with an error message; the same panel stays, with its
        // location.
        later(model().getActions().getAction("Panels>RemovePanel"), last, "");
        JOptionPane error = (JOptionPane) shown(JOptionPane.class);
        assertTrue(((JLabel) find(error, JLabel.class, null)).getText().contains("You are not allowed to remove the last panel"));
        DialogsTest.close(error);
        assertSame(last, panel(0));
        assertNotNull(last.getPlugIn().getCurrentLocation());
    }

    @Test
    public void tabsAreRenamedAndMovedButNotPastTheEnds() throws Exception
    {
        later(model().getActions().getAction("Panels>RenameTab"), main, "");
        InputTaskDialog dialog = (InputTaskDialog) shown(InputTaskDialog.class);
        AppFixture.onEdt(() -> ((JTextField) find(dialog, JTextField.class, null)).setText("Renamed"));
        click(find(dialog, JButton.class, "OK"));
        assertEquals("One Renamed Three 1", titles());
        run("Panels>MoveTabLeft", main);
        assertEquals("Renamed One Three 0", titles());
        run("Panels>MoveTabLeft", main);
        // Moving the leftmost tab left changes nothing.
        assertEquals("Renamed One Three 0", titles());
        select(2);
        run("Panels>MoveTabRight", main);
        // Moving the rightmost tab right changes nothing either; the left move after it swaps
        // Three with One.
        assertEquals("Renamed One Three 2", titles());
        run("Panels>MoveTabLeft", main);
        assertEquals("Renamed Three One 1", titles());
    }

    @Test
    public void theClickedPanelIsFocusedAndAClosedOneForgotten() throws Exception
    {
        ViewPanel bookmarks = panel(0), first = panel(1);
        assertSame(first, pm().getLastFocused());
        press(bookmarks, false);
        // A press on the bookmarks panel leaves the last focused panel as it was, so the bookmarks
        // panel does not take that role.
        assertSame(first, pm().getLastFocused());
        select(0);
        ViewPanel a = panel(0), b = panel(1);
        press(b, false);
        assertSame(b, pm().getLastFocused());
        assertTrue(b.isFocused());
        assertFalse(a.isFocused());
        // The focused panel's plug-in becomes the model's current plug-in.
        assertSame(b.getPlugIn(), model().getPlugIn());
        run("Panels>RemovePanel", main);
        // RemovePanel removes the focused b, and the focus must pass to a panel that is still
        // showing.
        waitFor(() -> pm().getLastFocused() != b);
        assertTrue(pm().getLastFocused().isShowing());
    }

    /** The first item of the menu shown by a right-click on the component, y pixels below its top. */
    static String popupFirstItem(Component c, int y) throws Exception
    {
        // A right press at (5, y) opens the component's popup, which is read from the menu
        // selection manager and then hidden, so the next call starts with no menu open.
        AppFixture.onEdt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                InputEvent.BUTTON3_DOWN_MASK, 5, y, 1, true, MouseEvent.BUTTON3)));
        JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        String text = ((JMenuItem) menu.getComponent(0)).getText();
        AppFixture.onEdt(() -> menu.setVisible(false));
        return text;
    }

    @Test
    public void contextMenusComeFromTheSettingsAndFollowTheSelectedFile() throws Exception
    {
        // The menu of the tab pane is built from the Popup.Tab setting.
        assertEquals("New Tab...", ((JMenuItem) new ContextMenuListener(model(), tabs(), "Popup.Tab").buildPopupMenu().getComponent(0)).getText());
        assertEquals("Back", popupFirstItem(panel(1), 5));
        JTable files = (JTable) find(panel(1), JTable.class, null);
        // dir/a lists sub, y.txt and x.zip.
        waitFor(() -> files.getRowCount() == 3);
        // Rows 0, 1 and 0: the first item is Open for a folder and Execute for a file, and
        // returning to row 0 checks that the menu follows the selection again; the y offset 5 +
        // row * rowHeight lands inside the row.
        for (int row : new int[] {0, 1, 0})
        {
            AppFixture.onEdt(() -> files.setRowSelectionInterval(row, row));
            boolean folder = new ContextMenuListener(model(), files, "").getSelectedFile(files).getType().hasChildren();
            assertEquals(folder ? "Open" : "Execute", popupFirstItem(files, 5 + row * files.getRowHeight()));
        }
    }

    @Test
    public void aRightClickSelectsTheRowUnderTheMouseUnlessItIsSelected() throws Exception
    {
        JTable files = (JTable) find(panel(1), JTable.class, null);
        waitFor(() -> files.getRowCount() == 3);
        AppFixture.onEdt(() -> files.clearSelection());
        // With nothing selected, the right-click selects row 0, the row under the mouse.
        assertEquals("Open", popupFirstItem(files, 5));
        assertArrayEquals(new int[] {0}, files.getSelectedRows());
        AppFixture.onEdt(() -> files.setRowSelectionInterval(0, 1));
        // With rows 0 and 1 already selected, a right-click on row 0 keeps both rows selected.
        assertEquals("Open", popupFirstItem(files, 5));
        assertArrayEquals(new int[] {0, 1}, files.getSelectedRows());
    }

    @Test
    public void aRightClickWithNothingSelectedGivesNoFile() throws Exception
    {
        JTree tree = new JTree();
        JTable cells = new JTable(2, 2);
        // A bare tree and a two by two table, neither with a selection, give no file.
        assertNull(new ContextMenuListener(model(), tree, "").getSelectedFile(tree));
        assertNull(new ContextMenuListener(model(), cells, "").getSelectedFile(cells));
    }

    /** Rebuilds the panels from the lines of a layout later, as a failing panel shows a modal message. */
    static void relayout(String... lines)
    {
        // Unlike reset, the rebuild is queued with invokeLater and relayout returns at once, so a
        // modal error raised while building does not block the test thread, which closes it with
        // DialogsTest.close.
        VectorProperties p = new VectorProperties();
        for (String line : lines)
            p.setProperty(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
        VectorMap map = p.getParamMap("Panel", true);
        SwingUtilities.invokeLater(() -> {
            model().getSettings().setParamMap(map, true);
            model().getPropSupport().firePropertyChange("Panel", null, map);
        });
    }

    @Test
    public void aTabOrPanelThatFailsIsLeftOutAndTheRestIsBuilt() throws Exception
    {
        // "Lone" names no tab of panels
        relayout("Panel>0=One", "Panel>1=Lone", "Panel>2=Two",
            "Panel>One>0=PanelsTestTable " + dir + "/a", "Panel>Two>0=PanelsTestTable " + dir + "/b");
        AppFixture.onEdt(() -> { });
        // Lone is left out, and One and Two are built, with Two selected.
        assertEquals("One Two 1", titles());

        // An unknown panel class brings one message, and the other panel of the tab is still built
        // and becomes panel 0.
        relayout("Panel>0=One", "Panel>One>0=NoSuchPanel", "Panel>One>1=PanelsTestTable " + dir + "/b");
        DialogsTest.close(shown(JOptionPane.class));
        AppFixture.onEdt(() -> { });
        assertEquals(dir + "/b", panel(0).getPlugIn().getCurrentLocation().getName().getPath());

        // A tab whose only panel fails brings two messages and leaves the manager's panel with one
        // component but no panels.
        relayout("Panel>0=One", "Panel>One>0=NoSuchPanel");
        DialogsTest.close(shown(JOptionPane.class));
        DialogsTest.close(shown(JOptionPane.class));
        AppFixture.onEdt(() -> { });
        assertEquals(1, pm().getPanel().getComponentCount());
        assertEquals(0, pm().getPanelCount());

        // the layout saved after that holds no panel
        relayout();
        AppFixture.onEdt(() -> { });
        // An empty layout also gives no panels.
        assertEquals(0, pm().getPanelCount());
    }

    @Test
    public void panelsOfATabOrSplitHoldingANestedGroupAreCounted() throws Exception
    {
        // Inner is a nested group with tabs A and B, used as a panel name inside tab One.
        String[] inner = {"Panel>One>Inner>0=A", "Panel>One>Inner>1=B",
            "Panel>One>Inner>A>0=PanelsTestTable " + dir + "/a", "Panel>One>Inner>B>0=PanelsTestTable " + dir + "/b"};
        relayout(inner[0], inner[1], inner[2], inner[3], "Panel>0=One", "Panel>One>0=PanelsTestTable " + dir, "Panel>One>1=Inner");
        AppFixture.onEdt(() -> { });
        // Counting the panels of tab One gives one, the table beside Inner, whether Inner comes
        // second or first.
        assertEquals(1, pm().getPanelCount());
        relayout(inner[0], inner[1], inner[2], inner[3], "Panel>0=One", "Panel>One>0=Inner", "Panel>One>1=PanelsTestTable " + dir);
        AppFixture.onEdt(() -> { });
        assertEquals(1, pm().getPanelCount());
        relayout(inner[0], inner[1], inner[2], inner[3], "Panel>0=One", "Panel>1=Two", "Panel>One>0=Inner", "Panel>Two>0=PanelsTestTable " + dir);
        AppFixture.onEdt(() -> { });
        // A tab holding only the nested group counts zero.
        assertEquals(0, pm().countPanels(0));
    }

    @Test
    public void aBackgroundFolderWithoutJpgFilesTakesTheImageFromAZipInIt() throws Exception
    {
        // images holds no jpg file of its own, only red.zip with red.jpg inside, so the background
        // can only come from the zip.
        File images = new File(dir, "images");
        images.mkdirs();
        BufferedImage red = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 16; i++)
            red.setRGB(i % 4, i / 4, 0xFF0000);
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(images, "red.zip")));
        zip.putNextEntry(new ZipEntry("red.jpg"));
        ImageIO.write(red, "jpg", zip);
        zip.close();
        JFrame window = window("PanelClass=JPanel,PanelArguments=\"Type=javax.swing.JTextArea,InScrollPane=true,BackgroundImage=" + images + "\"",
                JTextArea.class);
        Component area = find(window, JTextArea.class, null);
        // the viewport behind the text area, painted as the screen shows it
        BufferedImage shot = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        // A 4x4 snapshot of the viewport is painted off screen; its centre pixel must be strongly
        // red, and the bounds allow for jpg loss.
        AppFixture.onEdt(() -> area.getParent().paint(shot.getGraphics()));
        Color c = new Color(shot.getRGB(2, 2));
        assertTrue(c.getRed() > 200 && c.getGreen() < 60 && c.getBlue() < 60);
        window.dispose();
    }

    @Test
    public void filesDroppedFromAnotherPanelOrTheDesktopAreCopied() throws Exception
    {
        select(0);
        // In tab One, panel 1 shows dir/b, the target of both drops.
        JTable target = (JTable) find(panel(1), JTable.class, null);
        FileObject y = VFS.getManager().resolveFile(dir + "/a/y.txt");
        // importData is called as a drop calls it: the FileObjectTransferable carries a VFS file,
        // as a drag from another panel does, and the anonymous Transferable carries a plain file
        // list, as the desktop sends.
        AppFixture.onEdt(() -> target.getTransferHandler().importData(target, new FileObjectTransferable(Collections.singletonList(y))));
        Transferable desktop = new Transferable()
        {
            public DataFlavor[] getTransferDataFlavors()
            {
                return new DataFlavor[] {DataFlavor.javaFileListFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor)
            {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor)
            {
                return Arrays.asList(new File(dir, "a/x.zip"));
            }
        };
        AppFixture.onEdt(() -> target.getTransferHandler().importData(target, desktop));
        waitFor(() -> new File(dir, "b/y.txt").isFile() && new File(dir, "b/x.zip").isFile());
        // Both copies are deleted so that b is empty again for the other tests.
        new File(dir, "b/y.txt").delete();
        new File(dir, "b/x.zip").delete();
    }

    @Test
    public void changedParametersAreStoredAndUsedByThePanel() throws Exception
    {
        later(model().getActions().getAction("Generic>Options"), main, "");
        OptionsDialog options = (OptionsDialog) shown(OptionsDialog.class);
        AddPluginPanel installed = (AddPluginPanel) find(options, AddPluginPanel.class, null);
        // Row 1 of the installed-panels tree is taken to be the directory table, whose settings
        // open through Edit; the label check confirms it, and both dialogs are then cancelled.
        AppFixture.onEdt(() -> ((JTree) find(installed, JTree.class, null)).setSelectionRow(1));
        click(find(installed, JButton.class, "Edit"));
        click(find((Container) shown(InputTaskDialog.class), JButton.class, "OK"));
        ParametersPanel ini = (ParametersPanel) shown(ParametersPanel.class);
        assertTrue(((JLabel) find(ini, JLabel.class, null)).getText().contains("Directory Table"));
        click(find(ini, JButton.class, "Cancel"));
        click(find(options, JButton.class, "Cancel"));

        press(panel(1), false);
        later(model().getActions().getAction("Panels>Parameters"), main, "");
        ParametersPanel dialog = (ParametersPanel) shown(ParametersPanel.class);
        JTable params = (JTable) find(dialog, JTable.class, null);
        click(find(dialog, JButton.class, "Add"));
        AppFixture.onEdt(() -> {
            // The new row is the last one: BackgroundColor with #ff0000 for the focused panel.
            params.getModel().setValueAt("BackgroundColor", params.getRowCount() - 1, 0);
            params.getModel().setValueAt("#ff0000", params.getRowCount() - 1, 1);
        });
        click(find(dialog, JButton.class, "OK"));
        // OK writes the parameter into PanelsTestTable.ini and rebuilds the panel, whose table
        // turns red.
        assertTrue(new String(Files.readAllBytes(table.toPath())).contains("BackgroundColor=#ff0000"));
        waitFor(() -> panel(1).isInitialized());
        assertEquals(Color.RED, find(panel(1), JTable.class, null).getBackground());
        // The shipped file is copied back so that the later tests read the original settings.
        Files.copy(new File(app, "lib/DirectoryTable.ini").toPath(), table.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    @Test
    public void aTableRebuiltWithoutTheFilterFieldStillNavigates() throws Exception
    {
        press(panel(1), false);
        later(model().getActions().getAction("Panels>Parameters"), main, "");
        ParametersPanel dialog = (ParametersPanel) shown(ParametersPanel.class);
        JTable params = (JTable) find(dialog, JTable.class, null);
        assertEquals("PanelToolbar", params.getModel().getValueAt(2, 0));
        // Row 2 is PanelToolbar; setting it to just Up and Reload rebuilds the table with a
        // toolbar that lacks the rest.
        AppFixture.onEdt(() -> params.getModel().setValueAt("Navigation>Up,Navigation>Reload", 2, 1));
        click(find(dialog, JButton.class, "OK"));
        waitFor(() -> panel(1).isInitialized());
        Files.copy(new File(app, "lib/DirectoryTable.ini").toPath(), table.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        later(model().getActions().getAction("Navigation>Up"), find(panel(1), JTable.class, null), "");
        // Up from dir/a must still reach dir after the rebuild.
        waitFor(() -> panel(1).getPlugIn().getCurrentLocation().getName().getPath().equals(dir.getPath()));
    }

    @Test
    public void fileColoursComeFromTheRulesAndTheOptionsPageEditsThem() throws Exception
    {
        FileObject zip = VFS.getManager().resolveFile(dir + "/a/x.zip");
        FileColorMap colors = new FileColorMap(model(), Color.BLACK);
        VectorMap rules = model().getSettings().getParamMap("FileColor", true);
        // x.zip gets its colour from the FileColor rules in the settings.
        assertEquals(new Color(0x0000C0), colors.getColor(zip));

        later(model().getActions().getAction("Generic>Options"), main, "");
        OptionsDialog options = (OptionsDialog) shown(OptionsDialog.class);
        FileColorPanel page = (FileColorPanel) find(options, FileColorPanel.class, null);
        // The page embedded in Options has no OK button of its own.
        assertNull(find(page, JButton.class, "OK"));
        AppFixture.onEdt(() -> ((JList) find(page, JList.class, null)).setSelectedIndex(0));
        click(find(page, JButton.class, "Remove"));
        click(find(options, JButton.class, "OK"));
        // Removing the first rule and pressing OK leaves one rule; x.zip then falls back to the
        // black given to the FileColorMap.
        assertEquals(1, model().getSettings().getParamMap("FileColor", true).size());
        assertEquals(Color.BLACK, colors.getColor(zip));

        // The saved rules are stored and announced again so that later tests see them.
        AppFixture.onEdt(() -> {
            model().getSettings().setParamMap(rules, true);
            model().getPropSupport().firePropertyChange("FileColor", null, rules);
        });
    }

    @Test
    public void theBookmarksPanelOpensABookmarkInTheFocusedPanel() throws Exception
    {
        JTree tree = (JTree) find(panel(0), JTree.class, null);
        // Row 1 of the bookmarks tree is the bookmark written into the settings file.
        assertEquals(dir + "/b", tree.getPathForRow(1).getLastPathComponent().toString());
        AppFixture.onEdt(() -> tree.setSelectionRow(1));
        waitFor(() -> panel(1).getPlugIn().getCurrentLocation().getName().getPath().equals(dir + "/b"));
        // Selecting the bookmark opens it in panel 1, which stays the focused panel.
        assertSame(panel(1), pm().getLastFocused());
    }

    @Test
    public void genericPanelsHostComponentsBackgroundsAppletsAndToolbars() throws Exception
    {
        select(2);
        // Type names the Swing class to create, and Args gives the JLabel its text.
        assertTrue(((JPanelPanel) panel(0)).getMainComponent() instanceof JColorChooser);
        assertEquals("hello", ((JLabel) ((JPanelPanel) panel(1)).getMainComponent()).getText());

        Component area = ((JPanelPanel) panel(2)).getMainComponent();
        // A Robot reads the screen pixel behind the text area: full red with partial green is
        // expected from the red image at BackgroundBrightness=0.5.
        java.awt.Robot robot = new java.awt.Robot();
        waitFor(() -> {
            java.awt.Point at = area.getParent().getLocationOnScreen();
            Color c = robot.getPixelColor(at.x + 2, at.y + 2);
            return c.getRed() == 255 && c.getGreen() > 60 && c.getGreen() < 200;
        });

        ViewPanel applet = panel(3);
        // StartOnFocus=true: there is no applet before the panel is pressed and one start after;
        // pressing another panel stops it, and pressing it again starts it a second time.
        assertNull(find(applet, TestApplet.class, null));
        press(applet, false);
        waitFor(() -> find(applet, TestApplet.class, null) != null && ((TestApplet) find(applet, TestApplet.class, null)).starts == 1);
        TestApplet running = (TestApplet) find(applet, TestApplet.class, null);
        assertEquals("Hi", running.getParameter("text"));
        press(panel(2), false);
        assertEquals(1, running.stops);
        press(applet, false);
        assertEquals(2, running.starts);

        // An applet loaded from page.html takes its parameter from the page and has the page as
        // its document base.
        JFrame window = window("PanelClass=Applet,PanelArguments=\"Location=" + dir + "/page.html\"", TestApplet.class);
        TestApplet fromPage = (TestApplet) find(window, TestApplet.class, null);
        assertEquals("Hello", fromPage.getParameter("text"));
        assertTrue(fromPage.getDocumentBase().toString().endsWith("/page.html"));
        window.dispose();
    }

    @Test
    public void appletsWithPercentSizesOrSecureCodeBasesStartAndAMissingOneDoesNot() throws Exception
    {
        String tag = "<html><body><applet code=\"drarozo.plugins.generic.TestApplet\" ";
        Files.write(new File(dir, "wide.html").toPath(), (tag + "width=\"100%\"><param name=\"text\" value=\"Wide\"></applet>").getBytes());
        // A width of 100% with no height still starts the applet with its parameter.
        JFrame window = window("PanelClass=Applet,PanelArguments=\"Location=" + dir + "/wide.html\"", TestApplet.class);
        assertEquals("Wide", ((TestApplet) find(window, TestApplet.class, null)).getParameter("text"));
        window.dispose();
        // TestApplet comes from the class path before the site is asked
        Files.write(new File(dir, "secure.html").toPath(), (tag + "codebase=\"https://127.0.0.1/applets/\" width=\"200\" height=\"50\"></applet>").getBytes());
        window = window("PanelClass=Applet,PanelArguments=\"Location=" + dir + "/secure.html\"", TestApplet.class);
        assertEquals("https://127.0.0.1/applets/", ((TestApplet) find(window, TestApplet.class, null)).getCodeBase().toString());
        window.dispose();
        // An unknown AppletClass leaves the panel without any Applet.
        window = window("PanelClass=Applet,PanelArguments=\"AppletClass=no.SuchApplet\"", AppletPanel.class);
        assertNull(find(window, java.applet.Applet.class, null));
        window.dispose();
    }

    static int buttons(Container c)
    {
        // Counts the JButtons that have an action, searching inside containers but not inside the
        // buttons themselves.
        int n = 0;
        for (Component child : c.getComponents())
            n += child instanceof JButton ? (((JButton) child).getAction() != null ? 1 : 0) : child instanceof Container ? buttons((Container) child) : 0;
        return n;
    }

    @Test
    public void theMegaToolbarInAWindowTakesTheSizeOfItsRows() throws Exception
    {
        JFrame window = window("PanelClass=MegaToolbar", JScrollPane.class);
        JScrollPane rows = (JScrollPane) find(window, JScrollPane.class, null);
        // The window's viewport must grow to at least the preferred height of the toolbar rows.
        waitFor(() -> rows.getViewport().getHeight() >= rows.getViewport().getView().getPreferredSize().height);
        window.dispose();
    }

    @Test
    public void theMegaToolbarShowsItsContentAndIsConfigured() throws Exception
    {
        select(2);
        ViewPanel mega = panel(4);
        waitFor(() -> find(mega, JScrollPane.class, null) != null);
        // The toolbar in tab Three starts with 19 action buttons.
        assertEquals(19, buttons((Container) find(mega, JScrollPane.class, null)));
        press(mega, false);
        later(model().getActions().getAction("Panels>ConfigureMegaToolbar"), find(mega, JButton.class, null), "");
        VectorMapEditor editor = (VectorMapEditor) shown(VectorMapEditor.class);
        JTree tree = (JTree) find(editor, JTree.class, null);
        // The last row of the editor is removed, and Generic>Memory is added under row 1 through
        // the actions chooser.
        AppFixture.onEdt(() -> tree.setSelectionPath(tree.getPathForRow(tree.getRowCount() - 1)));
        click(find(editor, JButton.class, "Remove"));
        AppFixture.onEdt(() -> tree.setSelectionRow(1));
        click(find(editor, JButton.class, "Add"));
        VectorMapEditor actions = (VectorMapEditor) shown(drarozo.ui.ActionsPanel.class);
        JTree all = (JTree) find(actions, JTree.class, null);
        AppFixture.onEdt(() -> {
            for (int i = 0; i < all.getRowCount(); i++)
                all.expandRow(i);
            all.setSelectionPath(all.getNextMatch("Memory", 0, javax.swing.text.Position.Bias.Forward));
        });
        click(find(actions, JButton.class, "OK"));
        click(find(editor, JButton.class, "OK"));
        // The saved file gets the line ending Files>Unzip,Generic>Memory, and the rebuilt panel
        // shows 17 buttons.
        assertTrue(new String(Files.readAllBytes(toolbar.toPath())).contains("Files>Unzip,Generic>Memory\n"));
        waitFor(() -> buttons(mega) == 17 && find(mega, JScrollPane.class, null).getHeight() > 0);
    }

    @Test
    public void aBackgroundTaskThatFailsStillFinishes() throws Exception
    {
        // A one-element array lets the anonymous task set the flag; done() still runs after
        // doInBackground throws, which ends the wait.
        boolean[] done = new boolean[1];
        new BackgroundTask()
        {
            public Object doInBackground()
            {
                throw new IllegalStateException("failed on purpose");
            }

            public void done()
            {
                done[0] = true;
            }
        }.start();
        waitFor(() -> done[0]);
    }
}
