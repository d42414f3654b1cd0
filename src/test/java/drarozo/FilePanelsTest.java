/*
 * JUnit tests that drive the running application's directory table and tree panels against a
 * temporary folder built once per class, holding small text files, a subfolder with an empty
 * nested folder, and a zip archive. Setup starts the application once and teardown disposes its
 * frame and deletes the folder, so every test shares that one window and folder. Tests that add,
 * rename or re-sort things undo them before ending. Helpers point a panel at a location on the
 * Swing thread, poll until the background listing shows, read row names, fire named actions from a
 * given component, and answer modal dialogs from a background thread by filling named fields and
 * pressing OK.
 */
package drarozo;

import static org.junit.Assert.*;

import drarozo.actions.BaseAction;
import drarozo.misc.StringUtils;
import drarozo.plugins.PlugIn;
import drarozo.plugins.directorytable.DirectoryTablePanel;
import drarozo.plugins.directorytable.actions.ColumnAction;
import drarozo.plugins.directorytable.actions.PrintAction;
import drarozo.plugins.directorytable.actions.SelectionAction;
import drarozo.plugins.directorytable.model.DirectoryTableModel;
import drarozo.plugins.directorytable.model.FileTableModel;
import drarozo.plugins.directorytable.model.FilteredTableModel;
import drarozo.plugins.directorytable.model.SortedTableModel;
import drarozo.plugins.directorytable.view.SortHeaderRenderer;
import drarozo.plugins.directorytable.view.StatusBar;
import drarozo.plugins.directorytree.DirectoryTreeModel;
import drarozo.plugins.directorytree.DirectoryTreePanel;
import drarozo.ui.MainPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.lang.reflect.Constructor;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.VFS;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The directory table and tree of the main window on a folder made by the test. */
public class FilePanelsTest
{
    /**
     * The application's main panel, set once in setUp and used by every test and helper to reach
     * panels and actions.
     */
    static MainPanel main;
    /**
     * Test folder under the system temp directory; its nanoTime suffix gives each run a fresh
     * name.
     */
    static File dir;

    @BeforeClass
    public static void setUp() throws Exception
    {
        dir = new File(System.getProperty("java.io.tmpdir"), "filepanels" + System.nanoTime());
        // mkdirs creates sub and sub/deeper in one call, and sub must exist before s.txt is
        // written into it. Deeper stays empty, so sub lists exactly two entries.
        new File(dir, "sub/deeper").mkdirs();
        write("a.txt", "hello");
        write("b.log", "world world");
        write("c.txt", "0123456789012");
        write("sub/s.txt", "inner hello");
        write("e.log", "hello");
        // The archive holds one entry under folder z, so opened as a folder it lists the single
        // row z, and its content includes "hello" for the content search.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "d.zip")));
        zip.putNextEntry(new ZipEntry("z/in.txt"));
        zip.write("zipped hello".getBytes());
        zip.close();
        // Started after the files exist. Tips are switched off because answer fills whichever
        // JDialog is showing first.
        main = AppFixture.start("-ShowTipsAtStartUp=false");
    }

    @AfterClass
    public static void tearDown() throws Exception
    {
        // The frame is disposed before the folder is deleted.
        main.getModel().getMainFrame().dispose();
        AppFixture.deleteTree(dir);
    }

    /**
     * Creates or overwrites a file under the test folder with the platform's default encoding. The
     * parent folder must already exist.
     */
    static void write(String name, String text) throws Exception
    {
        FileWriter w = new FileWriter(new File(dir, name));
        w.write(text);
        w.close();
    }

    /** The table panel (index 1 or 2) shown on the test folder or one below it, focused. */
    static DirectoryTablePanel table(int index, String path) throws Exception
    {
        // The index is the panel's position in the plugin manager. Position 0 holds the tree
        // panel, so this cast only suits positions holding a table panel.
        DirectoryTablePanel p = (DirectoryTablePanel) main.getPluginManager().getPanelAt(index);
        // A synthetic focus-gained event, sent on the Swing thread, makes the panel react as if
        // the user had focused it.
        AppFixture.onEdt(() -> p.dispatchEvent(new FocusEvent(p, FocusEvent.FOCUS_GAINED)));
        // The path is taken relative to the test folder, and an empty path names the test folder
        // itself.
        goTo(p.getPlugIn(), VFS.getManager().resolveFile(new File(dir, path).getPath()));
        // A count of -1 accepts any non-empty listing of the new location.
        waitRows(p, -1);
        return p;
    }

    /** Sets the location of a panel on the Swing thread. */
    public static void goTo(PlugIn plugIn, FileObject location) throws Exception
    {
        // setNewLocation throws checked exceptions, which the lambda cannot, so they are rethrown
        // wrapped in a RuntimeException.
        AppFixture.onEdt(() -> {
            try
            {
                plugIn.setNewLocation(location);
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        });
    }

    /** Waits for the background listing to show (and for the given row count, unless -1). */
    static void waitRows(DirectoryTablePanel p, int rows) throws Exception
    {
        // A one-element array lets the Swing-thread lambda hand its result back to this polling
        // loop.
        final boolean[] shown = new boolean[1];
        // Polls at most 100 times, 50 ms apart, which is about five seconds.
        for (int i = 0; i < 100 && !shown[0]; i++)
        {
            Thread.sleep(50);
            AppFixture.onEdt(() -> {
                int n = p.getTable().getRowCount();
                FileObject first = n == 0 ? null : ((FileTableModel) p.getTable().getModel()).getFileObject(0);
                // Rows left over from the previous folder are rejected by requiring the first
                // row's parent to equal the current location. An empty folder never counts as
                // loaded. For example, after opening sub the rows deeper and s.txt have parent
                // sub, so waitRows(p, 2) succeeds.
                shown[0] = n > 0 && (rows == -1 || n == rows) && first.getName().getParent().equals(p.getPlugIn().getCurrentLocation().getName());
            });
        }
        // On failure the message shows the location and the rows actually listed.
        assertTrue("table not loaded: " + p.getPlugIn().getCurrentLocation() + " " + names(p.getTable()), shown[0]);
    }

    /** The names of the rows, read on the Swing thread. */
    static String names(JTable t) throws Exception
    {
        // StringBuffer is used because the lambda cannot reassign a local variable but can append
        // to this one.
        StringBuffer s = new StringBuffer();
        AppFixture.onEdt(() -> {
            // Each row is column 0, then a dot and column 1 unless column 1 is empty. So a.txt
            // comes out as "a.txt" and the folder sub as "sub". Entries are space-separated and
            // the trailing space is trimmed.
            for (int r = 0; r < t.getRowCount(); r++)
                s.append(t.getValueAt(r, 0)).append(t.getValueAt(r, 1).equals("") ? "" : "." + t.getValueAt(r, 1)).append(' ');
        });
        return s.toString().trim();
    }

    /**
     * Adds each row whose column 0 equals the name to the current selection without clearing it.
     * Column 0 holds the name without extension, so "a" selects a.txt.
     */
    static void select(JTable t, String name)
    {
        for (int r = 0; r < t.getRowCount(); r++)
            if (name.equals(t.getValueAt(r, 0)))
                t.addRowSelectionInterval(r, r);
    }

    /**
     * Looks the action up by key and fires it on the Swing thread with the given component as the
     * event source.
     */
    static void run(String action, Component source) throws Exception
    {
        BaseAction a = main.getModel().getActions().getAction(action);
        AppFixture.onEdt(() -> a.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, "")));
    }

    /**
     * Depth-first search that returns the first component of the type, or null when none is found.
     */
    static Component find(Container c, Class type)
    {
        for (Component child : c.getComponents())
        {
            if (type.isInstance(child))
                return child;
            if (child instanceof Container && find((Container) child, type) != null)
                return find((Container) child, type);
        }
        return null;
    }

    /** Answers the next modal dialog: sets the named fields and check boxes, then presses OK. */
    static void answer(final String... nameValues)
    {
        // Runs on its own thread and must start before the action that opens the dialog. A modal
        // dialog keeps the Swing-thread call inside run from returning until the dialog closes.
        new Thread(() -> {
            try
            {
                // Looks every 50 ms for up to about ten seconds. If no dialog appears, the thread
                // just ends.
                for (int i = 0; i < 200; i++)
                {
                    Thread.sleep(50);
                    for (Window w : Window.getWindows())
                        if (w instanceof JDialog && w.isShowing())
                        {
                            // Only the first showing dialog is filled, and the thread then stops.
                            // With no pairs given, this only presses OK.
                            AppFixture.onEdt(() -> fill((JDialog) w, nameValues));
                            return;
                        }
                }
            }
            catch (Exception e)
            {
                // Errors are only printed, so a failed answer shows up through the test's own
                // assertions.
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * The arguments are name/value pairs: a text component with a matching name gets the value as
     * its text, and a button with a matching name is selected only for "true".
     */
    static void fill(Container c, String... nameValues)
    {
        for (Component child : c.getComponents())
        {
            for (int i = 0; i < nameValues.length; i += 2)
                if (nameValues[i].equals(child.getName()) && child instanceof JTextComponent)
                    ((JTextComponent) child).setText(nameValues[i + 1]);
                else if (nameValues[i].equals(child.getName()) && child instanceof AbstractButton)
                    ((AbstractButton) child).setSelected("true".equals(nameValues[i + 1]));
            // An OK button is clicked as soon as the traversal reaches it, so a field reached
            // after it is set only after the click. Children of a clicked button are not searched.
            if (child instanceof JButton && "OK".equals(((JButton) child).getText()))
                ((JButton) child).doClick();
            else if (child instanceof Container)
                fill((Container) child, nameValues);
        }
    }

    /** Waits until the file exists (or, with exists false, is gone). */
    static void waitFile(File f, boolean exists) throws Exception
    {
        // Polls every 50 ms for up to about ten seconds. The assertion message is the file's path.
        for (int i = 0; i < 200 && f.exists() != exists; i++)
            Thread.sleep(50);
        assertEquals(f.getPath(), exists, f.exists());
    }

    @Test
    public void browseListsFoldersFirstWithStatusAndOpensFolders() throws Exception
    {
        DirectoryTablePanel p = table(1, "");
        JTable t = p.getTable();
        // Folders come before files, and each group is in name order.
        assertEquals("sub a.txt b.log c.txt d.zip e.log", names(t));
        assertEquals("Name", t.getColumnName(0));
        assertEquals(4, t.getColumnCount());
        // Row 3 is c.txt, whose size column holds its 13 bytes. The folder in row 0 shows -1 as
        // its size.
        assertEquals(new Long(13), t.getValueAt(3, 2));
        assertEquals(new Long(-1), t.getValueAt(0, 2));
        // The status text is read from the first label inside the panel's status bar, counting six
        // entries.
        String status = ((JLabel) find((StatusBar) find(p, StatusBar.class), JLabel.class)).getText();
        assertTrue(status, status.startsWith("Content: 6 files."));
        t.setRowSelectionInterval(0, 0);
        // Executing the selected folder row opens sub, whose two entries are then awaited.
        run("DirectoryTable>Execute", t);
        waitRows(p, 2);
        assertEquals("deeper s.txt", names(t));
        // Up returns to the test folder, which lists six rows again.
        run("Navigation>Up", t);
        waitRows(p, 6);
        assertEquals(dir.getName(), p.getPlugIn().getCurrentLocation().getName().getBaseName());
    }

    @Test
    public void headerClickSortsAndShowColumnsApplyAtOnce() throws Exception
    {
        DirectoryTablePanel p = table(1, "");
        JTable t = p.getTable();
        StringBuffer sorted = new StringBuffer();
        JTableHeader h = t.getTableHeader();
        ((SortHeaderRenderer) t.getColumnModel().getColumn(0).getHeaderRenderer()).setSort(0, 2);
        // a click sorts by the column, a Ctrl+click keeps the previous sort as the second key
        for (int[] click : new int[][] {{0, 0}, {2, MouseEvent.CTRL_MASK}, {0, 0}, {2, MouseEvent.CTRL_MASK}})
        {
            // Traced order: a click on Name sorts descending ("-0"). A Ctrl+click on Size sorts
            // ascending by size with the name as the second key, descending, so e.log comes before
            // a.txt at 5 bytes ("+2"). The next Name click is ascending ("+0"), and Ctrl+Size then
            // puts a.txt before e.log. Folders stay first every time.
            Rectangle r = h.getHeaderRect(click[0]);
            // The click lands 5 pixels into the column's header rectangle, with a click count of 1
            // and the mask as modifiers.
            AppFixture.onEdt(() -> h.dispatchEvent(new MouseEvent(h, MouseEvent.MOUSE_CLICKED, 0, click[1], r.x + 5, 5, 1, false)));
            sorted.append(names(t)).append(p.getPlugIn().getParam("SortedColumn")).append(' ');
        }
        assertEquals("sub e.log d.zip c.txt b.log a.txt-0 sub e.log a.txt b.log c.txt d.zip+2 "
            + "sub a.txt b.log c.txt d.zip e.log+0 sub a.txt e.log b.log c.txt d.zip+2 ", sorted.toString());
        // All columns show six columns, and basic columns bring it back to four.
        run("DirectoryTable>AllColumns", t);
        assertEquals(6, t.getColumnCount());
        run("DirectoryTable>BasicColumns", t);
        assertEquals(4, t.getColumnCount());
        // Command "1" toggles column 1. Hiding it leaves "0_2_3" with three columns, and toggling
        // it again appends it, giving "0_2_3_1".
        ColumnAction columns = new ColumnAction(p.getPlugIn());
        AppFixture.onEdt(() -> columns.actionPerformed(new ActionEvent(t, 0, "1")));
        assertEquals("0_2_3", p.getPlugIn().getParam("ShowColumns"));
        assertEquals(3, t.getColumnCount());
        AppFixture.onEdt(() -> columns.actionPerformed(new ActionEvent(t, 0, "1")));
        assertEquals("0_2_3_1", p.getPlugIn().getParam("ShowColumns"));
        run("DirectoryTable>BasicColumns", t);
        // Basic columns restore the usual order, putting Ext back at index 1.
        assertEquals("Ext", t.getColumnName(1));
        // Later tests expect the ascending name sort, because all tests share the same panel.
        p.getPlugIn().setParam("SortedColumn", "+0");
    }

    @Test
    public void searchFieldAndShowOnlyFilterTheListing() throws Exception
    {
        DirectoryTablePanel p = table(1, "");
        JTable t = p.getTable();
        // The search field is reached through a client property of the panel.
        JTextField field = (JTextField) p.getClientProperty("SearchTextField");
        // Text "txt" leaves only a.txt and c.txt. Clearing it brings all six rows back.
        AppFixture.onEdt(() -> field.setText("txt"));
        assertEquals("a.txt c.txt", names(t));
        AppFixture.onEdt(() -> field.setText(""));
        assertEquals(6, t.getRowCount());
    }

    @Test
    public void selectionByPatternAllNoneInvert() throws Exception
    {
        DirectoryTablePanel p = table(1, "");
        JTable t = p.getTable();
        run("DirectoryTable>SelectAll", t);
        // Select all takes all six rows, inverting that leaves none, and select none clears a
        // two-row selection.
        assertEquals(6, t.getSelectedRowCount());
        run("DirectoryTable>InvertSelection", t);
        assertEquals(0, t.getSelectedRowCount());
        t.setRowSelectionInterval(0, 1);
        run("DirectoryTable>SelectNone", t);
        assertEquals(0, t.getSelectedRowCount());
    }

    @Test
    public void compareWithOtherPanelSelectsSameSizesIncludingFolders() throws Exception
    {
        // Panel 2 shows sub with deeper (a folder) and s.txt (11 bytes). Panel 1 is opened last,
        // so it is the one that gets focus.
        DirectoryTablePanel other = table(2, "sub");
        DirectoryTablePanel p = table(1, "");
        run("DirectoryTable>CompareFolders", p.getTable());
        // sub matches the folder deeper, b.log the 11 bytes of s.txt
        assertArrayEquals(new int[] {0, 2}, p.getTable().getSelectedRows());
        // The result replaces the compare selection rather than adding to it.
        run("DirectoryTable>SelectSameSize", p.getTable());
        // e.log has the 5 bytes of a.txt
        assertArrayEquals(new int[] {5}, p.getTable().getSelectedRows());
    }

    @Test
    public void copyNamesAndPathsOfTheSelection() throws Exception
    {
        DirectoryTablePanel p = table(1, "");
        JTable t = p.getTable();
        // The fresh listing has no selection, so these two calls leave exactly a.txt and c.txt
        // selected.
        select(t, "a");
        select(t, "c");
        run("Files>CopyFileNames", t);
        // Names are joined by newlines. Paths use the platform's separators.
        assertEquals("a.txt\nc.txt", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        run("Files>CopyFilePaths", t);
        assertEquals(new File(dir, "a.txt").getPath() + "\n" + new File(dir, "c.txt").getPath(),
                Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    }

    @Test
    public void selectAllAfterASortGivesTheActionsEveryRow() throws Exception
    {
        DirectoryTablePanel p = table(1, "");
        JTableHeader h = p.getTable().getTableHeader();
        // the sort clears the table's lead row, which Select All leaves as it is
        AppFixture.onEdt(() -> h.dispatchEvent(new MouseEvent(h, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
        // Restores the ascending name sort for later tests.
        p.getPlugIn().setParam("SortedColumn", "+0");
        run("DirectoryTable>SelectAll", p.getTable());
        run("Files>CopyFileNames", p.getTable());
        String[] names = ((String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor)).split("\n");
        // The clipboard follows the table's order, which the header click changed, so the names
        // are sorted before comparing.
        Arrays.sort(names);
        assertEquals("[a.txt, b.log, c.txt, d.zip, e.log, sub]", Arrays.toString(names));
    }

    @Test
    public void archiveOpensAsFolderInTableAndTree() throws Exception
    {
        DirectoryTablePanel p = table(1, "");
        JTable t = p.getTable();
        // Row d is d.zip, and executing it opens the archive as a folder, reported with the zip
        // scheme.
        select(t, "d");
        run("DirectoryTable>Execute", t);
        waitRows(p, 1);
        assertEquals("z", names(t));
        assertEquals("zip", p.getPlugIn().getCurrentLocation().getName().getScheme());
    }

    @Test
    public void showOnlyFiltersAndShowAllClears() throws Exception
    {
        DirectoryTablePanel p = table(1, "");
        JTable t = p.getTable();
        // Built directly with IsForView=true, the selection action filters the view to *.log
        // instead of selecting. The regex accepts b.log and e.log in either order.
        AppFixture.onEdt(() -> new SelectionAction(p.getPlugIn(), "IsForView=true,SelectionPattern=*.log").actionPerformed(null));
        assertEquals(2, t.getRowCount());
        assertTrue(names(t).matches("(b|e).log (b|e).log"));
        run("DirectoryTable>ShowAll", t);
        assertEquals(6, t.getRowCount());
    }

    @Test
    public void selectPatternAsksAndSelectsMatchingRows() throws Exception
    {
        DirectoryTablePanel p = table(1, "");
        // Rows 1 and 3 are a.txt and c.txt in the folder-first name order.
        answer("table.selection", "*.txt");
        run("DirectoryTable>SelectPattern", p.getTable());
        assertArrayEquals(new int[] {1, 3}, p.getTable().getSelectedRows());
    }

    @Test
    public void searchFindsByNameContentAndInsideArchives() throws Exception
    {
        DirectoryTablePanel p = table(1, "");
        // Expected hits are a.txt, sub/s.txt and d.zip, whose zipped entry holds "hello". c.txt
        // lacks the text and the .log files miss the name patterns.
        answer("search.name", "*.txt;*.zip", "search.date", "", "search.content", "hello", "search.subdirs", "true", "search.zipfiles", "true");
        run("Files>Search", p.getTable());
        // Hits under subfolders are listed with their relative path, and the separators are made
        // uniform before comparing.
        String found = names(p.getTable()).replace(File.separatorChar, '/');
        assertEquals(3, p.getTable().getRowCount());
        assertTrue(found, found.contains("a.txt") && found.contains("sub/s.txt") && found.contains("d.zip"));
        answer("pattern", "**/s*");
        run("Files>FindFiles", p.getTable());
        assertEquals("sub/s.txt", names(p.getTable()).replace(File.separatorChar, '/'));
        // "zip:<path>!/" names the archive's root folder through VFS.
        goTo(p.getPlugIn(), VFS.getManager().resolveFile("zip:" + new File(dir, "d.zip").getPath() + "!/"));
        waitRows(p, 1);
        answer("pattern", "**/*.txt");
        run("Files>FindFiles", p.getTable());
        assertEquals("z/in.txt", names(p.getTable()).replace(File.separatorChar, '/'));
    }

    @Test
    public void searchByDateInsideArchivesTestsTheDateOfFilesOnly() throws Exception
    {
        DirectoryTablePanel p = table(1, "");
        // The date is the epoch formatted as a short date in the default locale. Only the top
        // folder is searched, including archives.
        answer("search.name", "*.*", "search.date", DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(0)),
                "search.content", "", "search.subdirs", "false", "search.zipfiles", "true");
        // the archive's root folder has no date: an error dialog would stop the search before its results
        SwingUtilities.invokeLater(() -> main.getModel().getActions().getAction("Files>Search").actionPerformed(new ActionEvent(p.getTable(), 0, "")));
        // Polls for up to about five seconds until seven rows show.
        for (int i = 0; i < 100 && p.getTable().getRowCount() != 7; i++)
            Thread.sleep(50);
        assertEquals(". sub a.txt b.log c.txt d.zip e.log", names(p.getTable()));
    }

    @Test
    public void searchByTimeTakesThatTimeToday() throws Exception
    {
        long now = System.currentTimeMillis();
        for (String name : new String[] {"b.log", "c.txt", "d.zip", "e.log"})
            new File(dir, name).setLastModified(now - 2 * 24 * 3600 * 1000L);
        new File(dir, "a.txt").setLastModified(now + 3600 * 1000L);
        DirectoryTablePanel p = table(1, "");
        // The search date is only the current time, formatted as a short time. Of the files, only
        // a.txt stays.
        answer("search.name", "*.*", "search.date", DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(now)),
                "search.content", "", "search.subdirs", "false", "search.zipfiles", "false");
        run("Files>Search", p.getTable());
        assertEquals(". sub a.txt", names(p.getTable()));
    }

    @Test
    public void keptColumnWidthsAreSavedWhenFewerOrNoneWereStored() throws Exception
    {
        DirectoryTablePanel p = table(1, "");
        PlugIn plugIn = p.getPlugIn();
        // Widths are kept only while this flag is set. The finally block clears both parameters
        // again with null.
        plugIn.setParam("KeepColumnsWidth", "true");
        try
        {
            for (String stored : new String[] {"250_250", ""})
            {
                // Both "250_250" (two widths for four columns) and "" (none at all) must end with
                // four stored widths after the table is reopened.
                plugIn.setParam("ColumnsWidth", stored);
                table(1, "");
                assertEquals(4, StringUtils.parseIntArray(plugIn.getParam("ColumnsWidth")).length);
            }
        }
        finally
        {
            plugIn.setParam("KeepColumnsWidth", null);
            plugIn.setParam("ColumnsWidth", null);
        }
    }

    @Test
    public void filteredAndSortedModelsKeepTheirFilterAndOffset() throws Exception
    {
        FileObject folder = VFS.getManager().resolveFile(dir.getPath());
        // Filtering on *.log leaves b.log and e.log, and the folder sub does not match.
        FilteredTableModel logs = new FilteredTableModel(new DirectoryTableModel(folder), "*.log");
        assertEquals("*.log", logs.getFilter());
        assertEquals(2, logs.getRowCount());
        // an offset of 1 leaves out a.txt; enabling the sort puts the rows where sorting them does
        DirectoryTableModel files = new DirectoryTableModel(folder, new FileObject[] {folder.resolveFile("a.txt"), folder.resolveFile("b.log"), folder.resolveFile("c.txt")})
        {
            // The row count subtracts the offset, so three files with offset 1 give two rows.
            public int getRowCount()
            {
                return super.getRowCount() - getOffset();
            }
        };
        files.setOffset(1);
        SortedTableModel sorted = new SortedTableModel(files);
        assertEquals("b.log", sorted.getFileObject(1).getName().getBaseName());
        // Sorting by column 0 is enabled here, and b.log must still be at row 1 afterwards.
        sorted.sortByColumn(0, true);
        assertEquals("b.log", sorted.getFileObject(1).getName().getBaseName());
    }

    /** Prints a page into the image on the Swing thread, as the printer job does. */
    static int print(Printable printer, PageFormat format, int page, BufferedImage image) throws Exception
    {
        // A one-element array carries the page result out of the lambda, and checked exceptions
        // are rethrown wrapped.
        int[] result = new int[1];
        AppFixture.onEdt(() -> {
            try
            {
                result[0] = printer.print(image.createGraphics(), format, page);
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        });
        return result[0];
    }

    @Test
    public void eachPrintWorksOutItsPagesAndAPageAloneLooksAsInARow() throws Exception
    {
        DirectoryTablePanel p = table(1, "");
        JTable t = p.getTable();
        PrintAction action = (PrintAction) main.getModel().getActions().getAction("DirectoryTable>Print");
        // The page printer class is found by name in the print action's package and built through
        // its non-public constructor, which takes the print action.
        Constructor<?> printer = Class.forName(PrintAction.class.getPackage().getName() + ".PagePrinter").getDeclaredConstructor(PrintAction.class);
        printer.setAccessible(true);
        BufferedImage[] pages = new BufferedImage[4];
        for (int i = 0; i < pages.length; i++)
            pages[i] = new BufferedImage(100, 300, BufferedImage.TYPE_INT_RGB);
        // The font height is taken from a fresh graphics of the same image type the pages use.
        int fontHeight = pages[0].createGraphics().getFontMetrics().getHeight();
        // a page one pixel wide and two rows high: a strip for each column
        Paper paper = new Paper();
        // The height adds the header, two font lines, two rows with their margins, one more margin
        // and one pixel.
        paper.setImageableArea(0, 0, 1, t.getTableHeader().getHeight() + 2 * fontHeight + 2 * (t.getRowHeight() + t.getRowMargin()) + t.getRowMargin() + 1);
        PageFormat small = new PageFormat();
        small.setPaper(paper);
        // with no printer here, each print answers the message and the test prints the pages
        answer();
        run("DirectoryTable>Print", t);
        // A default-size page has no page 1, so the six rows fit on a single page.
        assertEquals(Printable.NO_SUCH_PAGE, print((Printable) printer.newInstance(action), new PageFormat(), 1, pages[0]));
        answer();
        run("DirectoryTable>Print", t);
        // One printer prints pages 0, 1 and 2 in order, and each is reported as existing.
        Printable inARow = (Printable) printer.newInstance(action);
        for (int i = 0; i < 3; i++)
            assertEquals(Printable.PAGE_EXISTS, print(inARow, small, i, pages[i]));
        answer();
        run("DirectoryTable>Print", t);
        // A fresh printer prints page 2 directly, and its pixels must equal those of page 2
        // printed after pages 0 and 1.
        print((Printable) printer.newInstance(action), small, 2, pages[3]);
        assertArrayEquals(pages[2].getRGB(0, 0, 100, 300, null, 0, 100), pages[3].getRGB(0, 0, 100, 300, null, 0, 100));
    }

    @Test
    public void clipboardCopyCutAndPasteRunTheAntCopyAndMoveTargets() throws Exception
    {
        // moved.txt exists only to be cut and moved.
        write("moved.txt", "x");
        DirectoryTablePanel p = table(1, "");
        select(p.getTable(), "a");
        run("DirectoryTable>Copy", p.getTable());
        DirectoryTablePanel d = table(2, "sub");
        run("DirectoryTable>Paste", d.getTable());
        // The copy leaves a.txt in the test folder and adds a copy in sub.
        waitFile(new File(dir, "sub/a.txt"), true);
        p = table(1, "");
        select(p.getTable(), "moved");
        run("DirectoryTable>Cut", p.getTable());
        d = table(2, "sub");
        run("DirectoryTable>Paste", d.getTable());
        waitFile(new File(dir, "sub/moved.txt"), true);
        // A cut moves the file, so it must also disappear from the test folder.
        waitFile(new File(dir, "moved.txt"), false);
        // Both pasted files are removed so later listings of sub stay at two entries.
        new File(dir, "sub/a.txt").delete();
        new File(dir, "sub/moved.txt").delete();
    }

    @Test
    public void copyAndPasteKeysCopyIntoAnotherFolderOfTheSameTable() throws Exception
    {
        JTable t = table(1, "").getTable();
        AppFixture.onEdt(() -> {
            // Clearing first leaves only c.txt selected for the copy.
            t.clearSelection();
            select(t, "c");
            // as ctrl C and ctrl V in the table
            TransferHandler.getCopyAction().actionPerformed(new ActionEvent(t, ActionEvent.ACTION_PERFORMED, "copy"));
        });
        JTable sub = table(1, "sub").getTable();
        // The paste goes to the same panel 1, now showing sub.
        AppFixture.onEdt(() -> TransferHandler.getPasteAction().actionPerformed(new ActionEvent(sub, ActionEvent.ACTION_PERFORMED, "paste")));
        waitFile(new File(dir, "sub/c.txt"), true);
        // the copy ends with a reload of both panels
        for (Thread th : Thread.getAllStackTraces().keySet())
            if ("target".equals(th.getName()))
                th.join(10000);
        // Removed only after the threads named "target" have ended, which waits up to ten seconds
        // for each.
        new File(dir, "sub/c.txt").delete();
    }

    @Test
    public void defaultActionRunsAnExecutableFile() throws Exception
    {
        // The script writes ran.txt in its working directory, and the test expects that file
        // inside the test folder.
        write("run.sh", "#!/bin/sh\necho ran > ran.txt\n");
        new File(dir, "run.sh").setExecutable(true);
        DirectoryTablePanel p = table(1, "");
        select(p.getTable(), "run");
        run("DirectoryTable>Execute", p.getTable());
        waitFile(new File(dir, "ran.txt"), true);
        // Both files are removed so later listings see the original six rows.
        new File(dir, "run.sh").delete();
        new File(dir, "ran.txt").delete();
    }

    @Test
    public void treeShowsArchivesAsFoldersOpensInOtherPanelAndRenames() throws Exception
    {
        // Puts table panel 1 on the test folder before the tree is used.
        table(1, "");
        DirectoryTreePanel p = (DirectoryTreePanel) main.getPluginManager().getPanelAt(0);
        JTree tree = p.getTree();
        // rooted at the test folder, so the volatile temp folder above is not listed
        p.getPlugIn().getLocalProps().setProperty("UseLocationAsRoot", "true");
        // With UseLocationAsRoot set, the tree's root becomes the test folder itself.
        goTo(p.getPlugIn(), VFS.getManager().resolveFile(dir.getPath()));
        DirectoryTreeModel m = (DirectoryTreeModel) tree.getModel();
        FileObject folder = (FileObject) m.getRoot();
        // files only show when they are archives
        assertEquals(2, m.getChildCount(folder));
        // The children are sub at index 0 and d.zip at index 1, and the archive is shown as a
        // non-leaf whose child is z.
        FileObject zip = (FileObject) m.getChild(folder, 1);
        assertFalse(m.isLeaf(zip));
        assertEquals("z", ((FileObject) m.getChild(zip, 0)).getName().getBaseName());
        TreePath sub = new TreePath(folder).pathByAddingChild(m.getChild(folder, 0));
        // Selecting sub in the tree loads it into the neighbouring table, which then shows its two
        // entries.
        AppFixture.onEdt(() -> tree.setSelectionPath(sub));
        DirectoryTablePanel t = (DirectoryTablePanel) main.getPluginManager().getNeighbor(p);
        waitRows(t, 2);
        AppFixture.onEdt(() -> {
            // The edit and its commit run together on the Swing thread, and stopping the edit
            // renames the folder on disk.
            tree.startEditingAtPath(sub);
            ((JTextField) find(tree, JTextField.class)).setText("renamed");
            tree.stopEditing();
        });
        try
        {
            assertTrue(new File(dir, "renamed/s.txt").exists());
            // The renamed folder is read again from the model at child index 0.
            TreePath renamed = new TreePath(folder).pathByAddingChild(m.getChild(folder, 0));
            assertEquals("renamed", ((FileObject) renamed.getLastPathComponent()).getName().getBaseName());
            // a double-click on a folder re-roots the tree there
            AppFixture.onEdt(() -> {
                tree.setSelectionPath(renamed);
                Rectangle r = tree.getPathBounds(renamed);
                // A click count of 2 makes this a double-click at the node's bounds.
                tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 2, false));
            });
            assertEquals("renamed", ((FileObject) tree.getModel().getRoot()).getName().getBaseName());
        }
        finally
        {
            // The root setting is removed and the folder is moved back to sub so later tests find
            // it.
            p.getPlugIn().getLocalProps().remove("UseLocationAsRoot");
            folder.resolveFile("renamed").moveTo(folder.resolveFile("sub"));
        }
    }
}
