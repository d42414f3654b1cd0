package drarozo;

import static org.junit.Assert.*;

import drarozo.actions.ExitAction;
import drarozo.model.BaseModel;
import drarozo.model.Resource;
import drarozo.model.VfsFileHelper;
import drarozo.ui.MainFrame;
import drarozo.ui.MainPanel;
import drarozo.ui.WindowUtils;
import drarozo.ui.component.TipOfTheDayPanel;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;

import org.junit.Test;

public class StartTest
{
    @Test
    public void mainWindowShowsMenusToolbarStatusBarAndPanels() throws Exception
    {
        MainPanel main = AppFixture.start("-ShowTipsAtStartUp=false");
        JFrame frame = main.getModel().getMainFrame();
        assertTrue(frame.isShowing());
        assertEquals("Ant Commander", frame.getTitle());
        assertEquals(7, frame.getJMenuBar().getMenuCount());
        assertEquals("File", frame.getJMenuBar().getMenu(0).getText());
        assertNotNull(find(main, "Copy Files"));
        assertNotNull(find(main, "Memory"));
        assertEquals(3, main.getPluginManager().getPanelCount());
        frame.dispose();
    }

    @Test
    public void firstStartCopiesTheDefaultFilesOnce() throws Exception
    {
        File app = AppFixture.appDir();
        for (String name : new String[] {"lib/DirectoryTable.ini", "lib/MegaToolbar.ini", "tasks/copy.xml",
                "tasks/url2file.xml", "macros/Demo1.xml", "InstalledPanels.txt", "DemoPanel1.ini", "Explorer.ini"})
            assertTrue(name, new File(app, name).isFile());
        File installed = new File(app, "InstalledPanels.txt");
        String before = new String(Files.readAllBytes(installed.toPath()), "UTF-8");
        Files.write(installed.toPath(), (before + "Panel>99=Mine=Mine\n").getBytes("UTF-8"));
        Method init = ACLauncher.class.getDeclaredMethod("initDefaultFiles");
        init.setAccessible(true);
        init.invoke(null);
        assertTrue(new String(Files.readAllBytes(installed.toPath()), "UTF-8").contains("Mine=Mine"));
        Files.write(installed.toPath(), before.getBytes("UTF-8"));
    }

    @Test
    public void commandLineChoosesTheSettingFileAndOverridesSettings() throws Exception
    {
        MainPanel main = AppFixture.start("-SettingFile=Explorer", "-HistoryLength=7", "-ShowTipsAtStartUp=false");
        BaseModel model = main.getModel();
        assertEquals("Explorer", model.getParam("SettingFile"));
        assertEquals("7", model.getParam("HistoryLength"));
        assertEquals("Ant Commander [Explorer]", model.getMainFrame().getTitle());
        assertEquals(2, main.getPluginManager().getPanelCount());
        model.getMainFrame().dispose();
    }

    @Test
    public void settingFileNamedInDraroZoIniIsLoadedOverIt() throws Exception
    {
        File ini = new File(AppFixture.appDir(), "DraroZo.ini");
        FileWriter out = new FileWriter(ini);
        out.write("SettingFile=Explorer\nOnlyInDraroZo=kept\nWindowSize=300_200\n");
        out.close();
        try
        {
            MainPanel main = AppFixture.start();
            assertEquals("kept", main.getModel().getParam("OnlyInDraroZo"));
            assertEquals("1000_700", main.getModel().getParam("WindowSize"));
            assertEquals(2, main.getPluginManager().getPanelCount());
            main.getModel().getMainFrame().dispose();
        }
        finally
        {
            ini.delete();
        }
    }

    @Test
    public void settingsLoadWithoutAClassAndStoreWithoutAHeader() throws Exception
    {
        AppFixture.appDir();
        Resource rsc = new Resource(new String[] {"-OnlyOnCommandLine=set"});
        assertEquals("set", rsc.getProperties().getParam("OnlyOnCommandLine"));
        assertEquals("1000_700", rsc.getProperties().getParam("WindowSize"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        rsc.getProperties().store(out, null);
        assertTrue(out.toString().contains("\nOnlyOnCommandLine=set"));
    }

    @Test
    public void exitSavesTheSettingsAndTheNextStartRestoresThem() throws Exception
    {
        File ini = new File(AppFixture.appDir(), "DraroZo.ini");
        try
        {
            MainPanel main = AppFixture.start("-ShowTipsAtStartUp=false");
            final JFrame frame = main.getModel().getMainFrame();
            AppFixture.onEdt(new Runnable()
            {
                public void run()
                {
                    frame.setBounds(60, 50, 700, 500);
                }
            });
            Thread.sleep(300);
            final ExitAction exit = (ExitAction) main.getModel().getActions().getAction("Generic>Exit");
            AppFixture.onEdt(new Runnable()
            {
                public void run()
                {
                    exit.close();
                }
            });
            frame.dispose();
            assertTrue(ini.isFile());
            MainPanel again = AppFixture.start();
            JFrame frame2 = again.getModel().getMainFrame();
            assertEquals(700, frame2.getWidth());
            assertEquals(60, frame2.getX());
            frame2.dispose();
        }
        finally
        {
            ini.delete();
        }
    }

    @Test
    public void cloneOpensASecondWindowAndExitClosesOnlyOne() throws Exception
    {
        MainPanel main = AppFixture.start("-ShowTipsAtStartUp=false");
        final BaseModel model = main.getModel();
        int before = MainFrame.instanceCount;
        AppFixture.onEdt(new Runnable()
        {
            public void run()
            {
                model.getActions().getAction("Generic>Clone").actionPerformed(null);
            }
        });
        assertEquals(before + 1, MainFrame.instanceCount);
        AppFixture.onEdt(new Runnable()
        {
            public void run()
            {
                model.getActions().getAction("Generic>Exit").actionPerformed(null);
            }
        });
        assertEquals(before, MainFrame.instanceCount);
        assertFalse(model.getMainFrame().isDisplayable());
    }

    @Test
    public void tipOfTheDayStepsAndStoresTheStartBox() throws Exception
    {
        final MainPanel main = AppFixture.start("-ShowTipsAtStartUp=true");
        final TipOfTheDayPanel[] tip = new TipOfTheDayPanel[1];
        AppFixture.onEdt(new Runnable()
        {
            public void run()
            {
                tip[0] = new TipOfTheDayPanel(main.getModel());
                WindowUtils.createDialog(tip[0], main.getModel().getMainFrame(), false);
            }
        });
        javax.swing.JTextArea text = (javax.swing.JTextArea) findType(tip[0], javax.swing.JTextArea.class);
        String first = text.getText();
        ((AbstractButton) find(tip[0], "Next")).doClick();
        assertNotEquals(first, text.getText());
        ((AbstractButton) find(tip[0], "Previous")).doClick();
        assertEquals(first, text.getText());
        ((JCheckBox) findType(tip[0], JCheckBox.class)).setSelected(false);
        ((AbstractButton) find(tip[0], "Close")).doClick();
        assertFalse(main.getModel().getBoolParam("ShowTipsAtStartUp"));
        assertFalse(tip[0].isShowing());
        main.getModel().getMainFrame().dispose();
    }

    @Test
    public void anAppletOnAPageOutsideItsSitesBuildsNoMainPanel() throws Exception
    {
        AppFixture.appDir();
        final URL page = new File("page.html").toURI().toURL();
        DraroZo applet = new DraroZo();
        applet.setStub(new AppletStub()
        {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return page; }
            public URL getCodeBase() { return page; }
            public String getParameter(String name) { return null; }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        applet.start();
        assertEquals(0, applet.getContentPane().getComponentCount());
    }

    @Test
    public void theAppletsFilesAreCopiedByteForByte() throws Exception
    {
        File remote = Files.createTempDirectory("remote").toFile();
        byte[] jar = new byte[300];
        for (int i = 0; i < jar.length; i++)
            jar[i] = (byte) i;
        Files.write(new File(remote, "lib.jar").toPath(), jar);
        VfsFileHelper.downloadLibraries(new String[] {"lib.jar"}, remote.toURI().toURL(), new File(remote, "local"));
        assertArrayEquals(jar, Files.readAllBytes(new File(remote, "local/lib.jar").toPath()));
        AppFixture.deleteTree(remote);
    }

    static Component find(Container c, String text)
    {
        for (Component child : c.getComponents())
        {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
                return child;
            if (child instanceof Container)
            {
                Component found = find((Container) child, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    static Component findType(Container c, Class type)
    {
        for (Component child : c.getComponents())
        {
            if (type.isInstance(child))
                return child;
            if (child instanceof Container)
            {
                Component found = findType((Container) child, type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
