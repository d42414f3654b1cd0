/*
 * Checks the thumbnails panel and the image viewer panel against a temporary folder of images that
 * the test generates. setUp writes files with chosen sizes, content and modification times, starts
 * the app with the DemoPanel1 layout, waits until panels 0 and 1 are initialized, and keeps them
 * in static fields that every test shares. The helpers run Swing work on the event thread through
 * AppFixture.onEdt and poll with waitFor until a condition holds. Because the app and folder are
 * shared, most tests first call open or show so that they do not depend on state left by an
 * earlier test.
 */
package drarozo.plugins.viewers;

import static org.junit.Assert.*;

import drarozo.AppFixture;
import drarozo.actions.NavigateDirectoryAction;
import drarozo.plugins.PanelManager;
import drarozo.plugins.ViewPanel;
import drarozo.plugins.directorytable.actions.SearchTextFieldAction;
import drarozo.ui.MainPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.VFS;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The thumbnails and image panels of the DemoPanel1 layout on images made by the test. */
public class ImagesTest
{
    /**
     * Started once for the whole class and disposed in tearDown.
     */
    static MainPanel main;
    /**
     * The nanoTime suffix gives each run its own folder under the temp directory.
     */
    static File dir;
    /**
     * Panel 0 of the layout; its loader, cache and table are read directly by the tests.
     */
    static ThumbnailsPanel thumbs;
    static ImagePanel viewer;

    @BeforeClass
    public static void setUp() throws Exception
    {
        // Creates both the test folder and its "big" subfolder, so huge.png stays out of the
        // four-file listing.
        dir = new File(System.getProperty("java.io.tmpdir"), "images" + System.nanoTime());
        new File(dir, "big").mkdirs();
        long now = System.currentTimeMillis();
        // Dates make the Date sort c.gif (now-4000000 ms), x_bad.png (-3000000), a.png (-2000000),
        // b.jpg (-1000000); noise makes b and c compress poorly, so they are larger than the solid
        // red a.png.
        write("a.png", 40, 30, false, now - 2000000);
        write("b.jpg", 800, 200, true, now - 1000000);
        write("c.gif", 60, 80, true, now - 4000000);
        write("big/huge.png", 3000, 1000, false, now);
        // Twelve bytes of text under a .png name, so reading it as an image fails.
        FileOutputStream out = new FileOutputStream(new File(dir, "x_bad.png"));
        out.write("not an image".getBytes());
        out.close();
        new File(dir, "x_bad.png").setLastModified(now - 3000000);
        // Tips are turned off at startup so no dialog opens over the main frame.
        main = AppFixture.start("-SettingFile=DemoPanel1", "-ShowTipsAtStartUp=false");
        final PanelManager pm = main.getPluginManager();
        // Panels initialize asynchronously, so the casts below wait until both report ready.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pm.getPanelAt(0).isInitialized() && pm.getPanelAt(1).isInitialized();
            }
        });
        thumbs = (ThumbnailsPanel) pm.getPanelAt(0);
        viewer = (ImagePanel) pm.getPanelAt(1);
    }

    @AfterClass
    public static void tearDown() throws Exception
    {
        // The loader thread is stopped and given time to end before the frame it paints into is
        // disposed.
        thumbs.loader.stopLoading();
        Thread.sleep(600);
        main.getModel().getMainFrame().dispose();
        AppFixture.deleteTree(dir);
    }

    /**
     * Fills every pixel, either with noise from a Random seeded by the width (the same bytes each
     * run) or with solid red. The format name is the text after the last dot, such as "png" or
     * "jpg". The modification time is set after writing, because writing resets it to the present.
     */
    static void write(String name, int w, int h, boolean noise, long date) throws Exception
    {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(w);
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++)
                image.setRGB(x, y, noise ? random.nextInt() : 0xff0000);
        File f = new File(dir, name);
        ImageIO.write(image, name.substring(name.lastIndexOf('.') + 1), f);
        f.setLastModified(date);
    }

    /**
     * An empty name resolves to the test folder itself.
     */
    static FileObject file(String name) throws Exception
    {
        return VFS.getManager().resolveFile(new File(dir, name).getAbsolutePath());
    }

    /**
     * Polls up to 100 times, sleeping 100 ms after each miss, which allows about ten seconds, and
     * then fails the test. The one-element array lets the anonymous Runnable hand its result back
     * to this thread.
     */
    static void waitFor(Callable<Boolean> check) throws Exception
    {
        final Callable<Boolean> c = check;
        final boolean[] ok = new boolean[1];
        for (int i = 0; i < 100 && !ok[0]; i++)
        {
            AppFixture.onEdt(new Runnable() {
                public void run() {
                    try { ok[0] = c.call(); } catch (Exception e) { throw new RuntimeException(e); }
                }
            });
            if (!ok[0])
                Thread.sleep(100);
        }
        assertTrue(ok[0]);
    }

    /** Shows the test folder sorted as SortThumbnailsAction does; gives the names in table order. */
    static List<String> open(final String sort) throws Exception
    {
        AppFixture.onEdt(new Runnable() {
            public void run() {
                try {
                    // The sort is set before the location, so the listing is built with the new
                    // order.
                    thumbs.getPlugIn().setParam(ThumbnailsPanel.THUMBNAIL_SORT, sort);
                    thumbs.getPlugIn().setNewLocation(file(""));
                } catch (Exception e) { throw new RuntimeException(e); }
            }
        });
        return names();
    }

    /**
     * The model is a grid, so cell index i maps to row i / columns and column i % columns; with 3
     * columns, i = 4 is row 1, column 1. The walk stops at the first null cell, which requires the
     * filled cells to come first in row-major order.
     */
    static List<String> names() throws Exception
    {
        final List<String> names = new ArrayList<String>();
        AppFixture.onEdt(new Runnable() {
            public void run() {
                ThumbnailTableModel m = thumbs.getTableModel();
                for (int i = 0; m.getValueAt(i / m.getColumnCount(), i % m.getColumnCount()) != null; i++)
                    names.add(((FileObject) m.getValueAt(i / m.getColumnCount(), i % m.getColumnCount())).getName().getBaseName());
            }
        });
        return names;
    }

    static void waitForThumbnails() throws Exception
    {
        // Done when the three readable images have cache entries and the unreadable one is marked
        // as loaded. The table is repainted on each poll so its cells are rendered again.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                thumbs.imageTable.repaint();
                return thumbs.thumbnailCache.size() == 3 && thumbs.loadedFiles.contains(file("x_bad.png"));
            }
        });
    }

    static void click(final int column, final int count, final int modifiers) throws Exception
    {
        AppFixture.onEdt(new Runnable() {
            public void run() {
                // The cell is selected before the click, and the click lands 5 pixels inside that
                // cell of row 0 with the given click count and modifiers.
                thumbs.imageTable.changeSelection(0, column, false, false);
                Rectangle r = thumbs.imageTable.getCellRect(0, column, true);
                thumbs.imageTable.dispatchEvent(new MouseEvent(thumbs.imageTable, MouseEvent.MOUSE_CLICKED,
                        System.currentTimeMillis(), modifiers, r.x + 5, r.y + 5, count, false, MouseEvent.BUTTON1));
            }
        });
    }

    static Icon zoom(final String action) throws Exception
    {
        AppFixture.onEdt(new Runnable() {
            public void run() {
                // A press on the image label comes before the action; the action is run with a
                // null event. The icon is read after onEdt has returned.
                viewer.getImageLabel().dispatchEvent(new MouseEvent(viewer.getImageLabel(), MouseEvent.MOUSE_PRESSED,
                        System.currentTimeMillis(), 0, 1, 1, 1, false, MouseEvent.BUTTON1));
                main.getModel().getActions().getAction(action).actionPerformed(null);
            }
        });
        return viewer.getImageLabel().getIcon();
    }

    static void show(final String name) throws Exception
    {
        AppFixture.onEdt(new Runnable() {
            public void run() {
                try { viewer.getPlugIn().setNewLocation(file(name)); } catch (Exception e) { throw new RuntimeException(e); }
            }
        });
    }

    @Test
    public void thumbnailsLoadInTheBackgroundPastAnUnreadableImage() throws Exception
    {
        // Only the four files directly in the folder are listed; "big" is not among them.
        assertEquals(4, open("Name").size());
        waitForThumbnails();
        // The loader thread stays alive after the queue is empty.
        assertTrue(thumbs.loader.isAlive());
        ThumbnailItem b = (ThumbnailItem) thumbs.thumbnailCache.get(file("b.jpg"));
        // 800 x 200 is cut to a width of 100 with the ratio kept: both sides divided by 8 give 100
        // x 25.
        assertEquals(100, b.image.getWidth(null));
        assertEquals(25, b.image.getHeight(null));
        assertEquals("800 x 200", b.dimension);
        ThumbnailItem a = (ThumbnailItem) thumbs.thumbnailCache.get(file("a.png"));
        // An image already narrower than 100 keeps its 40 pixels and is not enlarged.
        assertEquals(40, a.image.getWidth(null));
        assertTrue(thumbs.loadedFiles.contains(file("x_bad.png")));
        assertNull(thumbs.thumbnailCache.get(file("x_bad.png")));
    }

    @Test
    public void sortByNameSizeOrDate() throws Exception
    {
        assertEquals("[a.png, b.jpg, c.gif, x_bad.png]", open("Name").toString());
        // Largest file first: the two noise images, then the solid a.png, then the 12-byte
        // x_bad.png.
        assertEquals("[b.jpg, c.gif, a.png, x_bad.png]", open("-Size").toString());
        assertEquals("[c.gif, x_bad.png, a.png, b.jpg]", open("Date").toString());
    }

    @Test
    public void escapeStopsAndCtrlF5RestartsLoading() throws Exception
    {
        open("Name");
        waitForThumbnails();
        ThumbnailLoader old = thumbs.loader;
        // Runs the Escape key binding of the panel directly, then waits up to three seconds for
        // the old thread to end.
        thumbs.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0)).actionPerformed(null);
        old.join(3000);
        assertFalse(old.isAlive());
        final Icon[] pending = new Icon[1];
        AppFixture.onEdt(new Runnable() {
            public void run() {
                JTable t = thumbs.imageTable;
                // The renderer's label is reused across cells, so this first render may leave an
                // icon on it. The second render, made after the cache is cleared, must clear that
                // icon instead of showing it.
                t.prepareRenderer(t.getCellRenderer(0, 0), 0, 0);
                thumbs.thumbnailCache.clear();
                thumbs.loadedFiles.clear();
                pending[0] = ((JLabel) t.prepareRenderer(t.getCellRenderer(0, 0), 0, 0)).getIcon();
                t.repaint();
            }
        });
        Thread.sleep(1000);
        // With the loader stopped, the second of waiting brings no new entries.
        assertEquals(0, thumbs.thumbnailCache.size());
        // a thumbnail not loaded shows no icon of another cell
        assertNull(pending[0]);
        // Ctrl+F5 replaces the loader with a new thread, which loads all the thumbnails again.
        thumbs.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_F5, InputEvent.CTRL_DOWN_MASK)).actionPerformed(null);
        assertNotSame(old, thumbs.loader);
        waitForThumbnails();
    }

    @Test
    public void searchFieldFiltersTheThumbnails() throws Exception
    {
        open("Name");
        // The search field is kept as a client property of the thumbnails panel.
        final JTextField field = (JTextField) thumbs.getClientProperty(SearchTextFieldAction.SEARCH_TEXT_FIELD);
        AppFixture.onEdt(new Runnable() {
            public void run() {
                field.setText("png");
            }
        });
        // Only names containing "png" stay; an empty text brings back all four.
        assertEquals("[a.png, x_bad.png]", names().toString());
        AppFixture.onEdt(new Runnable() {
            public void run() {
                field.setText("");
            }
        });
        assertEquals(4, names().size());
    }

    @Test
    public void clickShowsTheImageInThePanelBeside() throws Exception
    {
        open("Name");
        // Column 2 of row 0 holds c.gif under the name sort.
        click(2, 1, 0);
        assertEquals("c.gif", viewer.getPlugIn().getCurrentLocation().getName().getBaseName());
        assertEquals(60, viewer.getImage().getWidth());
        // the main toolbar zooms the image beside the thumbnails
        final int width = viewer.getImageLabel().getIcon().getIconWidth();
        // Queued with invokeLater rather than run through onEdt; waitFor then polls until the
        // shown width has doubled.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                main.getModel().getActions().getAction("Images>ZoomIn").actionPerformed(null);
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return viewer.getImageLabel().getIcon().getIconWidth() == 2 * width;
            }
        });
        // a click with a modifier key only selects
        click(0, 1, InputEvent.CTRL_DOWN_MASK);
        assertEquals("c.gif", viewer.getPlugIn().getCurrentLocation().getName().getBaseName());
    }

    @Test
    public void aRightClickSelectsTheThumbnailUnderTheMouse() throws Exception
    {
        assertEquals("a.png", open("Name").get(0));
        // c.gif is selected first, so the assertion shows that the right click moved the
        // selection.
        click(2, 1, 0);
        AppFixture.onEdt(new Runnable() {
            public void run() {
                Rectangle r = thumbs.imageTable.getCellRect(0, 0, true);
                // A BUTTON3 press flagged as a popup trigger; the popup menu it opens is then
                // closed.
                thumbs.imageTable.dispatchEvent(new MouseEvent(thumbs.imageTable, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                        InputEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
                MenuSelectionManager.defaultManager().clearSelectedPath();
            }
        });
        assertArrayEquals(new FileObject[] {file("a.png")}, thumbs.getPlugIn().getSelectedFiles(false));
    }

    @Test
    public void doubleClickOpensTheImageInAViewerWindow() throws Exception
    {
        open("Name");
        // A double click on a.png; the viewer window that opens is found by scanning the showing
        // windows other than the main frame.
        click(0, 2, 0);
        final ImagePanel[] opened = new ImagePanel[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Window w : Window.getWindows())
                    if (w.isShowing() && w != main.getModel().getMainFrame())
                        opened[0] = find(w);
                return opened[0] != null && opened[0].getImage() != null;
            }
        });
        assertEquals("a.png", opened[0].getPlugIn().getCurrentLocation().getName().getBaseName());
        AppFixture.onEdt(new Runnable() {
            public void run() {
                ((Window) opened[0].getTopLevelAncestor()).dispose();
            }
        });
    }

    /**
     * Depth-first search of the component tree; a matching child is searched a second time to
     * return it.
     */
    static ImagePanel find(Component c)
    {
        if (c instanceof ImagePanel)
            return (ImagePanel) c;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                if (find(child) != null)
                    return find(child);
        return null;
    }

    @Test
    public void zoomFitFitLargeOriginalSizeAndRatios() throws Exception
    {
        show("a.png");
        // OriginalSize wraps the very image the panel holds, so a.png shows at 40 x 30.
        assertSame(viewer.getImage(), ((ImageIcon) zoom("Images>OriginalSize")).getImage());
        // ZoomIn doubles the width 40 to 80, then 160; ZoomOut halves the height 120 to 60.
        assertEquals(80, zoom("Images>ZoomIn").getIconWidth());
        assertEquals(160, zoom("Images>ZoomIn").getIconWidth());
        assertEquals(60, zoom("Images>ZoomOut").getIconHeight());
        // ':' scales the original size, '/' the shown one
        ZoomAction.zoom(viewer, "Smooth", "1:2");
        assertEquals(20, viewer.getImageLabel().getIcon().getIconWidth());
        Dimension box = viewer.getScrollImage().getViewport().getExtentSize();
        Icon fit = zoom("Images>Fit");
        // Fit fills the viewport on one side and keeps 40:30; the delta of 40 allows for rounding.
        assertTrue(fit.getIconWidth() == box.width || fit.getIconHeight() == box.height);
        assertEquals(40 * fit.getIconHeight(), 30 * fit.getIconWidth(), 40);
        // FitLarge only shrinks images, so a.png stays at 40.
        assertEquals(40, zoom("Images>FitLarge").getIconWidth());
        show("big/huge.png");
        // The FitLarge zoom is applied again to the next image, which is expected at the screen
        // width minus 20.
        assertEquals(Toolkit.getDefaultToolkit().getScreenSize().width - 20, viewer.getImageLabel().getIcon().getIconWidth());
        // the last zoom and Scale are kept for the next image
        zoom("Images>ZoomOut");
        assertEquals("Smooth", viewer.getPlugIn().getLocalProps().getParam(ZoomAction.SCALE));
        show("a.png");
        // The zoom-out is applied again to a.png, giving half of 40.
        assertEquals(20, viewer.getImageLabel().getIcon().getIconWidth());
    }

    /** Runs the action on the image panel as its toolbar does; gives the name of the image shown then. */
    static String step(final NavigateDirectoryAction action) throws Exception
    {
        // later, as a failing step shows a modal error dialog
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The label is the event source, so the action works on this image panel.
                action.actionPerformed(new ActionEvent(viewer.getImageLabel(), ActionEvent.ACTION_PERFORMED, ""));
            }
        });
        // Runs nothing; it returns only after the event thread has handled the action queued just
        // before.
        AppFixture.onEdt(new Runnable() {
            public void run() {
            }
        });
        return viewer.getPlugIn().getCurrentLocation().getName().getBaseName();
    }

    @Test
    public void stepsLongerThanTheFolderWrapAndAFolderWithoutTheImageStartsAtItsFirstMatch() throws Exception
    {
        show("a.png");
        // Sorted by name the folder holds four images, and a.png is the first; 9 steps wrap, since
        // 9 mod 4 = 1, so the step ends on b.jpg, and -9 brings it back.
        assertEquals("b.jpg", step(new NavigateDirectoryAction(main.getModel(), "Direction=9,Sort=Name")));
        assertEquals("a.png", step(new NavigateDirectoryAction(main.getModel(), "Direction=-9,Sort=Name")));

        new File(dir, "two").mkdirs();
        long now = System.currentTimeMillis();
        write("two/d.png", 10, 10, false, now);
        write("two/e.png", 10, 10, false, now);
        write("two/f.jpg", 10, 10, false, now);
        NavigateDirectoryAction png = new NavigateDirectoryAction(main.getModel(), "Direction=1,Sort=Name,Filter=*.png");
        show("x_bad.png");
        // Only a.png and x_bad.png match *.png here, so one step past x_bad.png wraps to a.png.
        assertEquals("a.png", step(png));
        show("two/f.jpg");
        // f.jpg does not match the filter, so the step starts at the first match in its folder,
        // d.png.
        assertEquals("d.png", step(png));
    }

    @Test
    public void theLoaderWaitsForAFileQueuedPartWay() throws Exception
    {
        // A separate loader on the same panel, fed by hand through its four parallel queues.
        ThumbnailLoader loader = new ThumbnailLoader(thumbs);
        loader.start();
        // enqueue has put the file in, but not yet its label, row and column
        loader.pendingFiles.addElement(file("a.png"));
        Thread.sleep(700);
        // With only the file queued, the loader waits and does not end.
        assertTrue(loader.isAlive());
        final JLabel label = new JLabel();
        loader.pendingLabels.addElement(label);
        loader.pendingRows.add(new Integer(0));
        loader.pendingColumns.add(new Integer(0));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The icon arrives once the label, row and column are all queued.
                return label.getIcon() != null;
            }
        });
        loader.stopLoading();
    }

    @Test
    public void aStripFitsAndZoomsOutToOnePixel() throws Exception
    {
        // Fitting 600 x 5 into 100 x 100 gives a width of 100 and a height of 5 * 100 / 600 =
        // 0.83, which is raised to 1.
        BufferedImage strip = ZoomAction.getFitScaledInstance(new BufferedImage(600, 5, BufferedImage.TYPE_INT_RGB), 100, 100);
        assertEquals(100, strip.getWidth());
        assertEquals(1, strip.getHeight());
        show("a.png");
        // 40 / 64 and 30 / 64 are both below 1, so each side is raised to one pixel.
        ZoomAction.zoom(viewer, "Smooth", "1:64");
        assertEquals(1, viewer.getImageLabel().getIcon().getIconWidth());
        assertEquals(1, viewer.getImageLabel().getIcon().getIconHeight());
    }

    @Test
    public void anImageThatCannotBeReadLeavesTheShownOne() throws Exception
    {
        show("a.png");
        BufferedImage shown = viewer.getImage();
        // a missing file fails both reads, an unreadable one reads as no image
        show("gone.png");
        // The title still names a.png after the missing file fails to load.
        assertTrue(((String) viewer.getClientProperty("title")).endsWith(" - a.png"));
        show("x_bad.png");
        assertSame(shown, viewer.getImage());
        // The zoom still works on the 40-pixel a.png, giving 20.
        ZoomAction.zoom(viewer, "Smooth", "1:2");
        assertEquals(20, viewer.getImageLabel().getIcon().getIconWidth());
    }

    @Test
    public void imagePanelLoadsWithoutLocationAndFitsBeforeLayout() throws Exception
    {
        final ViewPanel[] panels = new ViewPanel[2];
        AppFixture.onEdt(new Runnable() {
            public void run() {
                try {
                    // Two panels are created from the ImageViewer plugin but never added to a
                    // layout: one has no location, the other opens b.jpg with Zoom=Fit.
                    panels[0] = main.getPluginManager().createPlugInPanel("ImageViewer");
                    panels[1] = main.getPluginManager().createPlugInPanel("ImageViewer Location="
                            + new File(dir, "b.jpg").getAbsolutePath() + ",Zoom=Fit");
                } catch (Exception e) { throw new RuntimeException(e); }
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return panels[0].isInitialized() && panels[1].isInitialized();
            }
        });
        assertNull(((ImagePanel) panels[0]).getImage());
        // Never laid out, the panel with Zoom=Fit shows b.jpg at its full width of 800.
        assertEquals(800, ((ImagePanel) panels[1]).getImageLabel().getIcon().getIconWidth());
    }
}
