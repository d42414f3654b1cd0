package drarozo;

import static org.junit.Assert.*;

import drarozo.actions.BaseAction;
import drarozo.actions.PropertyAction;
import drarozo.actions.SavePreferencesAction;
import drarozo.ant.InputField;
import drarozo.model.AppModel;
import drarozo.plugins.directorytable.DirectoryTablePanel;
import drarozo.ui.InputTaskDialog;
import drarozo.ui.MainPanel;
import drarozo.ui.OptionsDialog;
import drarozo.ui.WindowUtils;
import drarozo.ui.component.AboutDialog;
import drarozo.ui.component.CalendarPanel;
import drarozo.ui.component.MemoryMonitor;
import drarozo.ui.component.RegisterDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.apache.commons.vfs.VFS;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The dialogs and the remaining actions of the main window: about, memory, register, options, look and feel, configurations, clock, settings actions. */
public class DialogsTest
{
    static MainPanel main;

    @BeforeClass
    public static void setUp() throws Exception
    {
        main = AppFixture.start("-ShowTipsAtStartUp=false");
    }

    @AfterClass
    public static void tearDown() throws Exception
    {
        main.getModel().getMainFrame().dispose();
    }

    static AppModel model()
    {
        return main.getModel().getGlobalModel();
    }

    /** Performs the action on the Swing thread without waiting: it may open a modal dialog. */
    static void later(Action a, Object source, String command)
    {
        SwingUtilities.invokeLater(() -> a.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, command)));
    }

    static void run(Action a, Object source, String command) throws Exception
    {
        AppFixture.onEdt(() -> a.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, command)));
    }

    static BaseAction action(String name)
    {
        return model().getActions().getAction(name);
    }

    /** Clicks later (the click may open a modal dialog), then lets the Swing thread catch up. */
    static void click(Component button) throws Exception
    {
        SwingUtilities.invokeLater(() -> ((AbstractButton) button).doClick());
        Thread.sleep(200);
        AppFixture.onEdt(() -> { });
    }

    /** The first shown window of the type or component of the type in one, waiting for it up to 5 s. */
    static Component shown(Class type) throws Exception
    {
        for (int i = 0; i < 100; i++)
        {
            for (Window w : Window.getWindows())
                if (w.isShowing() && (type.isInstance(w) || find(w, type, null) != null))
                    return type.isInstance(w) ? w : find(w, type, null);
            Thread.sleep(50);
        }
        throw new AssertionError("not shown: " + type.getName());
    }

    /** Depth first, the first component of the type whose name or text is the given one (any when null). */
    static Component find(Container c, Class type, String text)
    {
        for (Component child : c.getComponents())
        {
            if (type.isInstance(child) && (text == null || text.equals(child.getName())
                    || child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())
                    || child instanceof JLabel && text.equals(((JLabel) child).getText())))
                return child;
            if (child instanceof Container && find((Container) child, type, text) != null)
                return find((Container) child, type, text);
        }
        return null;
    }

    /** The texts of all labels, one a line. */
    static String texts(Container c)
    {
        StringBuffer s = new StringBuffer();
        for (Component child : c.getComponents())
            s.append(child instanceof JLabel ? ((JLabel) child).getText() + "\n" : child instanceof Container ? texts((Container) child) : "");
        return s.toString();
    }

    static void close(Component c) throws Exception
    {
        AppFixture.onEdt(() -> SwingUtilities.getWindowAncestor(c).dispose());
    }

    @Test
    public void aboutShowsNameVersionCopyrightHomePageAndRegistration() throws Exception
    {
        later(action("Help>About"), main, "");
        AboutDialog about = (AboutDialog) shown(AboutDialog.class);
        assertEquals("Ant Commander Applet version 3.2\n(c) Copyright 2004-2015 Vendor\ne-mail : support@product.example\n"
                + "URL : http://www.product.example/\nUnregistered copy\n", texts(about));
        click(find(about, JButton.class, "OK"));
        assertFalse(about.isShowing());
    }

    @Test
    public void memoryMonitorShowsHeapAndKeepsItCurrent() throws Exception
    {
        run(action("Generic>Memory"), main, "");
        MemoryMonitor monitor = (MemoryMonitor) shown(MemoryMonitor.class);
        assertTrue(texts(monitor), texts(monitor).matches("Used: [0-9.]+ [KMG]?B\nTotal: .*\nMax: .*\n"));
        JLabel used = (JLabel) find(monitor, JLabel.class, null);
        AppFixture.onEdt(() -> used.setText("stale"));
        Thread.sleep(1500);
        assertTrue(used.getText(), used.getText().startsWith("Used: "));
        close(monitor);
    }

    @Test
    public void registerRefusesAWrongKeyAndStoresNothing() throws Exception
    {
        File registration = new File(AppFixture.appDir(), "registrationDraroZo.txt");
        JFrame frame = model().getMainFrame();
        // what Help > Register shows after opening the register page in a browser
        SwingUtilities.invokeLater(() -> { RegisterDialog d = new RegisterDialog(frame); d.pack(); d.setVisible(true); });
        RegisterDialog dialog = (RegisterDialog) shown(RegisterDialog.class);
        JTextField name = (JTextField) find(dialog.getContentPane(), JTextField.class, null);
        for (String key : new String[] {"12345", "not a number"})
        {
            AppFixture.onEdt(() -> { name.setText("Jane Doe"); ((JTextField) name.getParent().getComponent(3)).setText(key); });
            click(find(dialog.getContentPane(), JButton.class, "OK"));
            JOptionPane message = (JOptionPane) shown(JOptionPane.class);
            assertEquals("The key is not valid for this name.", message.getMessage());
            close(message);
            assertTrue(dialog.isShowing());
            assertFalse(registration.exists());
        }
        assertTrue(DraroZo.isUnregistered());
        click(find(dialog.getContentPane(), JButton.class, "Cancel"));
        assertFalse(dialog.isShowing());
    }

    static OptionsDialog openOptions() throws Exception
    {
        later(action("Generic>Options"), main, "");
        return (OptionsDialog) shown(OptionsDialog.class);
    }

    @Test
    public void optionsAreStoredOnOkOnlyAndReachTheCodeThatReadsThem() throws Exception
    {
        OptionsDialog options = openOptions();
        AppFixture.onEdt(() -> {
            ((JTextField) find(options, JTextField.class, "CopySeparator")).setText(";");
            ((JCheckBox) find(options, JCheckBox.class, "ShowAntConsole")).setSelected(true);
        });
        click(find(options, JButton.class, "Cancel"));
        assertEquals("", model().getParam("CopySeparator"));
        assertFalse(model().getBoolParam("ShowAntConsole"));

        OptionsDialog again = openOptions();
        JTextField saveSettings = (JTextField) find(again, JTextField.class, "SaveSettings");
        assertEquals("OnExit", saveSettings.getText());
        AppFixture.onEdt(() -> {
            ((JTextField) find(again, JTextField.class, "CopySeparator")).setText(";");
            ((JCheckBox) find(again, JCheckBox.class, "ShowAntConsole")).setSelected(true);
            saveSettings.setText("Never");
        });
        click(find(again, JButton.class, "OK"));
        assertEquals(";", model().getParam("CopySeparator"));
        assertTrue(model().getBoolParam("ShowAntConsole"));
        assertEquals("Never", model().getParam("SaveSettings"));

        // Copy File Names joins with the separator option
        File dir = new File(System.getProperty("java.io.tmpdir"), "dialogs" + System.nanoTime());
        new File(dir, "a.txt").getParentFile().mkdirs();
        new File(dir, "a.txt").createNewFile();
        new File(dir, "b.txt").createNewFile();
        DirectoryTablePanel table = (DirectoryTablePanel) main.getPluginManager().getPanelAt(1);
        AppFixture.onEdt(() -> {
            table.dispatchEvent(new FocusEvent(table, FocusEvent.FOCUS_GAINED));
            try
            {
                table.getPlugIn().setNewLocation(VFS.getManager().resolveFile(dir.getPath()));
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        });
        JTable t = table.getTable();
        for (int i = 0; i < 100 && t.getRowCount() != 2; i++)
            Thread.sleep(50);
        AppFixture.onEdt(() -> t.setRowSelectionInterval(0, 1));
        run(action("Files>CopyFileNames"), t, "");
        assertEquals("a.txt;b.txt", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        AppFixture.deleteTree(dir);
        model().setParam("CopySeparator", "");
        model().setParam("ShowAntConsole", "false");
        model().setParam("SaveSettings", "OnExit");
    }

    @Test
    public void lookAndFeelChangesTheWholeWindowAndIsKept() throws Exception
    {
        later(action("Generic>Look&Feel"), main, "");
        JComboBox looks = (JComboBox) shown(JComboBox.class);
        AppFixture.onEdt(() -> looks.setSelectedItem("Nimbus"));
        click(find(SwingUtilities.getWindowAncestor(looks), JButton.class, "OK"));
        assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
        assertEquals("Nimbus", model().getParam("LookAndFeel"));
        assertTrue(model().getMainFrame().getJMenuBar().getUI().getClass().getName().contains("Synth"));
        assertTrue(main.getPluginManager().getPanelAt(1).getUI().getClass().getName().contains("Synth"));
        AppFixture.onEdt(() -> {
            try
            {
                UIManager.setLookAndFeel(new MetalLookAndFeel());
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
            model().setParam("LookAndFeel", "");
            main.rebuild(true);
        });
    }

    @Test
    public void configurationsAreListedFromTheAppFolderLoadedAndSaved() throws Exception
    {
        File app = AppFixture.appDir();
        MainPanel other = AppFixture.start("-ShowTipsAtStartUp=false");
        AppModel m = other.getModel().getGlobalModel();
        later(m.getActions().getAction("Generic>LoadPreferences"), other, "");
        JList list = (JList) shown(JList.class);
        java.util.List names = new java.util.ArrayList();
        for (int i = 0; i < list.getModel().getSize(); i++)
            names.add(list.getModel().getElementAt(i));
        assertTrue(names.toString(), names.contains("Explorer") && names.contains("DemoPanel1") && !names.contains("DraroZo"));
        AppFixture.onEdt(() -> list.setSelectedValue("Explorer", false));
        click(find(SwingUtilities.getWindowAncestor(list), JButton.class, "OK"));
        // the window takes the Explorer layout, and the next start the Explorer settings
        assertEquals("Explorer", m.getParam("SettingFile"));
        assertEquals(2, other.getPluginManager().getPanelCount());
        Properties defaults = new Properties();
        FileInputStream in = new FileInputStream(new File(app, "DraroZo.ini"));
        defaults.load(in);
        in.close();
        assertEquals("Explorer", defaults.getProperty("SettingFile"));
        assertFalse(new File(System.getProperty("user.dir"), "DraroZo.ini").exists());

        // saved as a new configuration in the app folder, wherever the chooser pointed
        BaseAction save = m.getActions().getAction("Generic>SavePreferences");
        save.putValue("FileName", new File(System.getProperty("java.io.tmpdir"), "Mine.ini").getPath());
        run(save, other, "");
        File mine = new File(app, "Mine.ini");
        assertTrue(mine.isFile());
        assertEquals("Mine", m.getParam("SettingFile"));
        assertTrue(new String(java.nio.file.Files.readAllBytes(mine.toPath())).contains("Panel>Explorer>1=DirectoryTable"));
        mine.delete();
        new File(app, "DraroZo.ini").delete();
        other.getModel().getMainFrame().dispose();
    }

    @Test
    public void aConfigurationNamedWithADotIsSavedUnderThatNameAndIni() throws Exception
    {
        File app = AppFixture.appDir();
        MainPanel other = AppFixture.start("-ShowTipsAtStartUp=false");
        AppModel m = other.getModel().getGlobalModel();
        later(new SavePreferencesAction(m), other, "");
        JFileChooser chooser = (JFileChooser) shown(JFileChooser.class);
        AppFixture.onEdt(() -> { chooser.setSelectedFile(new File(app, "v1.2")); chooser.approveSelection(); });
        AppFixture.onEdt(() -> { });
        assertEquals("v1.2", m.getParam("SettingFile"));
        assertTrue(new File(app, "v1.2.ini").delete());
        other.getModel().getMainFrame().dispose();
    }

    @Test
    public void clockTicksAndOpensACalendarWithMonthsAndDays() throws Exception
    {
        BaseAction clock = action("Generic>Clock");
        Thread.sleep(1200);
        DateFormat.getTimeInstance(DateFormat.SHORT).parse((String) clock.getValue(Action.NAME));
        assertEquals(DateFormat.getDateInstance().format(new java.util.Date()), clock.getValue(Action.SHORT_DESCRIPTION));
        assertTrue(clock.isEnabled());
        run(clock, main, "");
        CalendarPanel calendar = (CalendarPanel) shown(CalendarPanel.class);
        java.util.Calendar next = java.util.Calendar.getInstance();
        next.add(java.util.Calendar.MONTH, 1);
        String month = new java.text.SimpleDateFormat("MMMM yyyy", java.util.Locale.ENGLISH).format(next.getTime()).toUpperCase();
        click(find(calendar, JButton.class, ">"));
        assertTrue(texts(calendar), texts(calendar).contains(month));
        click(find(calendar, JButton.class, "<"));
        JLabel day = (JLabel) find(calendar, JLabel.class, next.get(java.util.Calendar.DAY_OF_MONTH) == 28 ? "27" : "28");
        AppFixture.onEdt(() -> day.dispatchEvent(new MouseEvent(day, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
        assertEquals(new Color(0xA0A0A0), day.getBackground());
        close(calendar);
    }

    @Test
    public void settingsAlwaysOnTopAndPopupMenuFromActions() throws Exception
    {
        run(action("View>LargeIcons"), main, "");
        assertEquals("Yes", model().getParam("ShowLargeIcon"));
        run(action("View>SmallIcons"), main, "");
        assertNull(model().getSettings().getProperty("ShowLargeIcon"));

        JFrame frame = model().getMainFrame();
        AbstractButton panelMenu = (AbstractButton) find(frame.getContentPane(), JButton.class, "Panel Menu");
        run(action("Panels>AlwaysOnTop"), panelMenu, "");
        assertTrue(frame.isAlwaysOnTop());
        run(action("Panels>AlwaysOnTop"), panelMenu, "");
        assertFalse(frame.isAlwaysOnTop());

        click(panelMenu);
        JPopupMenu menu = (JPopupMenu) shown(JPopupMenu.class);
        assertTrue(menu.isShowing());
        assertEquals("Back", ((JMenuItem) menu.getComponent(0)).getText());
        AppFixture.onEdt(() -> menu.setVisible(false));
    }

    @Test
    public void aPromptShowsEachOfItsLocationsWithoutPassword() throws Exception
    {
        InputTaskDialog dialog = new InputTaskDialog(model(), "Copy", new InputField("Copy sftp://me:pw@127.0.0.1/a to sftp://me:pw@127.0.0.1/b",
                "DialogsTestCopy", "text"));
        AppFixture.onEdt(() -> WindowUtils.createDialog(dialog, model().getMainFrame(), false));
        assertTrue(texts(dialog), texts(dialog).contains("Copy sftp://me:***@127.0.0.1/a to sftp://me:***@127.0.0.1/b"));
        close(dialog);
    }

    @Test
    public void windowsOtherThanFramesAreNoFrameAndAnInternalFrameIsKnownToItsComponent() throws Exception
    {
        InputTaskDialog dialog = new InputTaskDialog(model(), "Field", new InputField("Field", "DialogsTestField", "text"));
        AppFixture.onEdt(() -> WindowUtils.createDialog(dialog, model().getMainFrame(), false));
        assertNull(WindowUtils.getFrame((JComponent) find(dialog, JTextField.class, null)));
        close(dialog);

        JLabel label = new JLabel("inside");
        JInternalFrame[] frame = new JInternalFrame[1];
        AppFixture.onEdt(() -> frame[0] = WindowUtils.createInternalFrame(label, (JComponent) model().getMainFrame().getContentPane()));
        assertSame(frame[0], label.getClientProperty("window"));
        assertNull(WindowUtils.getFrame(label));
        AppFixture.onEdt(() -> frame[0].dispose());
    }

    @Test
    public void multiAndPropertyActionsChangeSettingsAndTheWindowFollows() throws Exception
    {
        JTable table = ((DirectoryTablePanel) main.getPluginManager().getPanelAt(1)).getTable();
        run(action("View>Grid"), main, "");
        assertEquals("Yes", model().getParam("ShowHorizontalGrid"));
        assertEquals("Yes", model().getParam("ShowVerticalGrid"));
        assertTrue(table.getShowHorizontalLines() && table.getShowVerticalLines());

        run(action("View>TextInToolbar"), main, "");
        assertEquals("Yes", model().getParam("ShowTextInToolbar"));
        // without a Value the event's command is the value
        run(new PropertyAction(model(), "Key=HistoryLength,Type=DirectAsNumbers"), main, "7");
        assertEquals("7", model().getParam("HistoryLength"));
        model().setParam("HistoryLength", "20");
        model().setParam("ShowTextInToolbar", "No");
    }
}
