package drarozo;

import static org.junit.Assert.*;

import drarozo.ui.MainPanel;

import java.io.File;

import javax.swing.JFrame;

import org.junit.Test;

public class StartTest
{
    @Test
    public void mainWindowShowsMenusToolbarAndPanels() throws Exception
    {
        MainPanel main = AppFixture.start("-ShowTipsAtStartUp=false");
        JFrame frame = main.getModel().getMainFrame();
        assertTrue(frame.isShowing());
        assertEquals(7, frame.getJMenuBar().getMenuCount());
        assertEquals("File", frame.getJMenuBar().getMenu(0).getText());
        assertEquals(3, main.getPluginManager().getPanelCount());
        frame.dispose();
    }

    @Test
    public void firstStartCopiesTheDefaultFiles() throws Exception
    {
        File app = AppFixture.appDir();
        assertTrue(new File(app, "lib/DirectoryTable.ini").isFile());
        assertTrue(new File(app, "tasks/copy.xml").isFile());
        assertTrue(new File(app, "macros/Demo1.xml").isFile());
        assertTrue(new File(app, "InstalledPanels.txt").isFile());
    }
}
