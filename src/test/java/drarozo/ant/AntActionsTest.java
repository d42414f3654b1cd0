package drarozo.ant;

import static org.junit.Assert.*;

import drarozo.AppFixture;
import drarozo.FilePanelsTest;
import drarozo.model.BaseModel;
import drarozo.model.VfsFileHelper;
import drarozo.plugins.ContextMenuListener;
import drarozo.plugins.PlugIn;
import drarozo.plugins.PlugInRegistry;
import drarozo.plugins.directorytable.DirectoryTablePanel;
import drarozo.plugins.directorytable.model.FileTableModel;
import drarozo.plugins.directorytree.DirectoryTreePanel;
import drarozo.ui.AntConsole;
import drarozo.ui.MainPanel;

import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeSelectionModel;

import org.apache.commons.vfs.VFS;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The file operations run as Ant targets on the selection of the left table, the other panel being
 * the right table. Needs Debian's cvs.
 */
public class AntActionsTest
{
    static MainPanel main;
    static BaseModel model;
    static DirectoryTablePanel left, right;
    public static FtpServer ftpd;
    File dir, src, dst;

    @BeforeClass
    public static void start() throws Exception
    {
        main = AppFixture.start("-ShowTipsAtStartUp=false");
        model = main.getModel();
        left = (DirectoryTablePanel) main.getPluginManager().getPanelAt(1);
        right = (DirectoryTablePanel) main.getPluginManager().getPanelAt(2);
    }

    @AfterClass
    public static void stop()
    {
        model.getMainFrame().dispose();
    }

    @Before
    public void folders() throws Exception
    {
        dir = Files.createTempDirectory("antactions").toFile();
        src = new File(dir, "src");
        dst = new File(dir, "dst");
        new File(src, "sub").mkdirs();
        dst.mkdirs();
        write(new File(src, "x y.txt"), "hello");
        write(new File(src, "one.txt"), "one");
        write(new File(src, "sub/s.txt"), "s");
        show(left, src);
        show(right, dst);
    }

    @After
    public void clean() throws Exception
    {
        if (find("Error") != null)
            close("Error");
        AppFixture.deleteTree(dir);
    }

    @Test
    public void copyCopiesTheSelectionIntoTheOtherPanelAndRefreshesIt() throws Exception
    {
        select(left, "x y.txt", "sub");
        run("Files>Copy");
        waitFor(new File(dst, "sub/s.txt"));
        assertEquals("hello", read(new File(dst, "x y.txt")));
        waitRows(right, 2);
    }

    @Test
    public void deleteAsksFirstAndForceDeleteDoesNot() throws Exception
    {
        select(left, "one.txt");
        run("Files>Delete");
        answer("Ant question", "n");
        Thread.sleep(1500);
        assertTrue(new File(src, "one.txt").exists());
        select(left, "one.txt");
        run("Files>Delete");
        answer("Ant question", "");
        waitFor(() -> !new File(src, "one.txt").exists());
        Action force = model.getActions().getAction("Files>ForceDelete");
        assertEquals(KeyStroke.getKeyStroke("shift DELETE"), force.getValue(Action.ACCELERATOR_KEY));
        select(left, "sub");
        run("Files>ForceDelete");
        waitFor(() -> !new File(src, "sub").exists());
        assertTrue(new File(src, "x y.txt").exists());
    }

    @Test
    public void anEmptySelectionNeverSelectsTheFolder() throws Exception
    {
        select(left);
        run("Files>ForceDelete");
        assertTrue(text(window("Error")).contains("No file selected."));
        close("Error");
        assertEquals(3, src.list().length);
    }

    @Test
    public void propertiesNameBothPanelsAndTheSelection() throws Exception
    {
        select(left, "x y.txt", "sub");
        Project p = target("AntFile=" + buildFile("<target name='t'/>") + ",Target=t,extra=1").project;
        assertEquals(src.getPath(), p.getProperty("source.dir"));
        assertEquals(src.getPath(), p.getProperty("extracted.source.dir"));
        assertEquals(dst.getPath(), p.getProperty("destination.dir"));
        assertEquals(dir.getPath(), p.getProperty("parent.source.dir"));
        assertEquals("src", p.getProperty("parent.source.filename"));
        assertEquals("file://" + src.getPath(), p.getProperty("source.url"));
        assertEquals("sub", p.getProperty("source.filename"));
        assertEquals("sub/**,\"x y.txt\"", p.getProperty("selected.files"));
        assertEquals("1", p.getProperty("extra"));
        assertNull(p.getProperty("destination.filename"));
    }

    @Test
    public void renameAsksTheNewName() throws Exception
    {
        select(left, "one.txt");
        run("Files>Rename");
        answer("Ant question", "two.txt");
        waitFor(new File(src, "two.txt"));
        assertFalse(new File(src, "one.txt").exists());
    }

    @Test
    public void renameInTheTreeRenamesItsFolder() throws Exception
    {
        DirectoryTreePanel tree = (DirectoryTreePanel) main.getPluginManager().getPanelAt(0);
        goTo(tree.getPlugIn(), new File(src, "sub"));
        SwingUtilities.invokeLater(() -> model.getActions().getAction("Files>Rename").actionPerformed(new ActionEvent(tree.getTree(), 0, "")));
        answer("Ant question", "moved");
        waitFor(new File(src, "moved/s.txt"));
        assertFalse(new File(src, "sub").exists());
    }

    @Test
    public void runCommandAsksTheCommand() throws Exception
    {
        run("Tools>RunCommand");
        answer("cmdline", "echo asked > cmd.txt");
        waitFor(() -> read(new File(src, "cmd.txt")).equals("asked\n"));
        SwingUtilities.getWindowAncestor(AntConsole.getInstance()).dispose();
    }

    @Test
    public void inputTaskFieldsReachTheTargetAndCancelStopsQuietly() throws Exception
    {
        File out = new File(dir, "out.txt");
        String build = buildFile("<target name='t'><inputtask name='Params'>"
            + "<inputfield prompt='Text' property='p.text' defaultvalue='abc'/>"
            + "<inputfield prompt='Secret' property='p.pw' type='password'/>"
            + "<inputfield prompt='Pick' property='p.pick' type='list' possibilities='a,b' defaultvalue='b'/>"
            + "<inputfield prompt='Ok?' property='p.yes' type='yes_no' defaultvalue='true'/>"
            + "<inputfield prompt='Colour' property='p.color' type='color' defaultvalue='#ff0000'/>"
            + "<inputfield prompt='Folder' property='p.dir' type='path' defaultvalue='" + dst + "'/>"
            + "</inputtask><echo file='" + out + "' message='${p.text}|${p.pw}|${p.pick}|${p.yes}|${p.color}|${p.dir}'/>"
            + "</target>");
        targetLater("AntFile=" + build + ",Target=t");
        Window w = window("Params");
        click(w, "Browse...");
        closeWith(Class.forName("drarozo.ui.DirectoryBrowseDialog"));
        click(w, "Choose color...");
        closeWith(JColorChooser.class);
        answer("Params", null);
        waitFor(out);
        assertEquals("abc||b|true|#ff0000|" + dst, read(out));
        out.delete();
        targetLater("AntFile=" + build + ",Target=t");
        click(window("Params"), "Cancel");
        Thread.sleep(1500);
        assertFalse(out.exists());
        assertTrue(find("Error") == null || !text(find("Error")).contains("anceled"));
    }

    @Test
    public void aFilesFieldWithAFilterBrowsesForSeveralFiles() throws Exception
    {
        targetLater("AntFile=" + buildFile("<target name='t'><inputtask name='Several'>"
            + "<inputfield prompt='Texts' property='p.files' type='files *.txt'/></inputtask></target>") + ",Target=t");
        Window w = window("Several");
        click(w, "Browse...");
        Class browse = Class.forName("drarozo.ui.DirectoryBrowseDialog");
        JTree[] tree = new JTree[1];
        waitFor(() -> {
            for (Window d : Window.getWindows())
                if (d.isShowing() && find(d, browse::isInstance) != null)
                    tree[0] = (JTree) find(d, c -> c instanceof JTree);
            return tree[0] != null;
        });
        assertEquals(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION, tree[0].getSelectionModel().getSelectionMode());
        closeWith(browse);
        click(w, "Cancel");
    }

    @Test
    public void cancelStopsALongRun() throws Exception
    {
        File out = new File(dir, "late.txt");
        targetLater("AntFile=" + buildFile("<target name='slow'><sleep seconds='5'/><touch file='" + out + "'/></target>")
            + ",Target=slow");
        click(window("slow"), "Cancel");
        Thread.sleep(6000);
        assertFalse(out.exists());
        assertNull(find("slow"));
    }

    @Test
    public void cancelStopsADownload() throws Exception
    {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/slow.txt", exchange -> {
            exchange.sendResponseHeaders(200, 40);
            try
            {
                for (int i = 0; i < 40; i++, Thread.sleep(100))
                    exchange.getResponseBody().write('x');
            }
            catch (Exception e)
            {
            }
            exchange.close();
        });
        http.start();
        try
        {
            targetLater("AntFile=tasks/network.xml,Target=download");
            fill("Download", "download.url", "http://127.0.0.1:" + http.getAddress().getPort() + "/slow.txt");
            waitFor(new File(src, "slow.txt"));
            click(window("download"), "Cancel");
            Thread.sleep(5000);
            assertTrue(read(new File(src, "slow.txt")).length() < 40);
        }
        finally
        {
            http.stop(0);
        }
    }

    @Test
    public void consoleShowsTheBuildMessages() throws Exception
    {
        AppFixture.onEdt(() -> model.getActions().getAction("Tools>ShowConsole").actionPerformed(event()));
        assertTrue(AntConsole.isConsoleVisible());
        target("AntFile=" + buildFile("<target name='t'><echo message='hello console'/></target>") + ",Target=t");
        assertTrue(consoleText().contains("hello console"));
        SwingUtilities.getWindowAncestor(AntConsole.getInstance()).dispose();
    }

    @Test
    public void thePopupListsAndRunsTheTargetsOfABuildFile() throws Exception
    {
        ContextMenuListener popup = new ContextMenuListener(model, left.getTable(), "Popup.File");
        Vector names = names(popup.createTargetsMenu(VFS.getManager().toFileObject(new File(AppFixture.appDir(), "tasks/copy.xml")), true, false));
        assertTrue(names.contains("copy") && names.contains("init-ac"));
        assertFalse(names.contains("") || names.contains("-selection"));
        JMenu menu = popup.createTargetsMenu(VFS.getManager().resolveFile(buildFile(
            "<target name='a'/><target name='hello'><touch file='" + dir + "/touched'/></target>")), true, false);
        assertEquals("[a, hello]", names(menu).toString());
        menu.getItem(1).getAction().actionPerformed(event());
        waitFor(new File(dir, "touched"));
    }

    @Test
    public void unsetPropertiesAreFoundAndAskedWithParseXML() throws Exception
    {
        String build = buildFile("<target name='t' depends='d'><echo file='" + dir + "/asked' message='${wanted}${declared}${source.dir}'/>"
            + "</target><target name='d'><property name='declared' value=''/></target>");
        Project p = new Project();
        p.init();
        ProjectHelper.configureProject(p, new File(build));
        assertEquals("[wanted]", new BuildFileAnalyzer(p, "t").getReferencedProperties().toString());
        runLater(new AntAction(model, "AntFile=" + build + ",Target=t,ParseXML=true,Parallel=false"));
        answer("t", "given");
        waitFor(new File(dir, "asked"));
        assertEquals("given" + src, read(new File(dir, "asked")));
    }

    @Test
    public void theRecycleBinNumbersTheNextEntryAfterTheLastOfItsInfo2() throws Exception
    {
        // INFO2: a 20-byte header, then 800-byte entries whose index is at byte 260, little-endian
        File bin = new File(dir, "Recycled");
        bin.mkdirs();
        byte[] info2 = new byte[20 + 800];
        info2[20 + 260] = (byte) 0xC8;
        info2[20 + 262] = 1;
        Files.write(new File(bin.getPath() + "\\INFO2").toPath(), info2);
        VfsFileHelper helper = new VfsFileHelper();
        Method next = VfsFileHelper.class.getDeclaredMethod("nextRecycleIndex", String.class);
        next.setAccessible(true);
        assertEquals(0x100C9, next.invoke(helper, bin.getPath()));
        Field index = VfsFileHelper.class.getDeclaredField("recycleIndex");
        index.setAccessible(true);
        assertArrayEquals(new char[] {0xC9, 0, 1, 0}, (char[]) index.get(helper));
    }

    @Test
    public void theProgramsTasksWorkInsideBuildFiles() throws Exception
    {
        AntActionDelegate d = target("AntFile=" + buildFile("<target name='t'><getsize property='size'><fileset dir='${source.dir}'/>"
            + "</getsize><invokemethod class='java.lang.System' method='getProperty' argument='user.home' property='home'/>"
            + "<antcommandergui actionclass='drarozo.actions.PropertyAction'><parameter name='Key' value='AntTaskSet'/>"
            + "<parameter name='Value' value='yes'/></antcommandergui></target>") + ",Target=t");
        assertEquals("9", d.project.getProperty("size"));
        assertEquals(System.getProperty("user.home"), d.project.getProperty("home"));
        assertEquals("yes", model.getGlobalModel().getParam("AntTaskSet"));
    }

    @Test
    public void aPlugInOfTheCatalogueInstallsAndItsPanelCanBeAdded() throws Exception
    {
        File cat = new File(dir, "cat");
        cat.mkdirs();
        write(new File(cat, "PlugIns.txt"), "PlugIn>0=Panels\nPlugIn>Panels>0=Notes=Notes.ini\n");
        write(new File(cat, "Notes.ini"), "Version=1.0\nDescription=Notes\nXMLInstallURI=" + new File(cat, "Notes.xml").toURI() + "\n");
        write(new File(cat, "Notes.xml"), "<project default='install'><property name='plugin.url' value='"
            + new File(cat, "Notes.zip").toURI() + "'/><import file='install.xml'/></project>");
        zip(new File(cat, "Notes.zip"), "lib/Notes.ini",
            "Name=Notes\nPlugInClass=drarozo.plugins.PlugIn\nPanelClass=drarozo.plugins.generic.JPanelPanel\nType=javax.swing.JTextArea\n");
        model.getGlobalModel().setParam("PlugInsURL", new File(cat, "PlugIns.txt").toURI().toString());
        model.getGlobalModel().setParam("RemotePlugInsDir", cat.toURI().toString());
        File ini = new File(AppFixture.appDir(), "lib/Notes.ini");
        File installed = new File(AppFixture.appDir(), "InstalledPanels.txt");
        String panels = read(installed);
        try
        {
            PlugInRegistry registry = new PlugInRegistry(model.getGlobalModel());
            assertEquals("Notes.ini", registry.getPlugInMap().getValueForFullName("Panels>Notes"));
            assertNull(registry.loadLocalProperties("Panels>Notes"));
            registry.installPlugIn("Panels>Notes");
            assertTrue(ini.isFile());
            assertEquals("Notes", model.getGlobalModel().getInstalledPanels().getValueForFullName("Notes"));
            assertNotNull(main.getPluginManager().createPlugInPanel("Notes"));
            ini.delete();
            write(installed, panels);
            show(left, cat);
            select(left, "Notes.zip");
            target("Target=install");
            assertTrue(ini.isFile());
            assertEquals("Notes", model.getGlobalModel().getInstalledPanels().getValueForFullName("Notes"));
        }
        finally
        {
            ini.delete();
            new File(AppFixture.appDir(), "tasks/Notes.xml").delete();
            write(installed, panels);
        }
    }

    @Test
    public void aRemoteFileEditedInTheExternalEditorIsCopiedBack() throws Exception
    {
        File editor = new File(dir, "editor.sh");
        write(editor, "#!/bin/sh\necho edited > \"$1\"\n");
        editor.setExecutable(true);
        File served = new File(dir, "ftp");
        int port = ftpServer(served);
        write(new File(served, "e.txt"), "old");
        model.getGlobalModel().setParam("ExternalTextEditor", editor.getPath());
        Action edit = model.getActions().getAction("Files>Edit");
        edit.putValue("source", VFS.getManager().resolveFile("ftp://test:secret@127.0.0.1:" + port + "/"));
        edit.putValue("selected.files", "e.txt");
        try
        {
            run("Files>Edit");
            waitFor(() -> read(new File(served, "e.txt")).equals("edited\n"));
        }
        finally
        {
            edit.putValue("source", null);
            edit.putValue("selected.files", null);
            model.getGlobalModel().setParam("ExternalTextEditor", "");
            ftpd.stop();
        }
    }

    @Test
    public void theFileTargetsDoTheirJobs() throws Exception
    {
        write(new File(src, "A.java"), "public class A { public static void main(String[] a) throws Exception {"
            + " java.nio.file.Files.write(java.nio.file.Paths.get(\"ran.txt\"), \"ran\".getBytes()); } }");
        write(new File(src, "run.sh"), "#!/bin/sh\ntouch executed\n");
        new File(src, "run.sh").setExecutable(true);
        show(left, src);
        select(left, "x y.txt", "sub");
        target("AntFile=tasks/compression.xml,Target=zip,zip.name=p.zip");
        target("AntFile=tasks/compression.xml,Target=targz,tar.name=p.tar.gz");
        assertEquals("6", target("Target=fileinfo").project.getProperty("fileinfo.size"));
        select(left, "one.txt");
        target("AntFile=tasks/fileinfo.xml,Target=checksum");
        assertTrue(consoleText().contains("f97c5d29941bfb1b2fdab0874906ab82 *" + new File(src, "one.txt")));
        targetLater("Target=replace");
        fill("Replace text", "replace.token", "one", "replace.value", "two");
        waitFor(() -> read(new File(src, "one.txt")).equals("two"));
        target("AntFile=tasks/move.xml,Target=move");
        assertTrue(new File(dst, "one.txt").exists() && !new File(src, "one.txt").exists());
        target("AntFile=tasks/create.xml,Target=createfolder,folder.name=made");
        target("AntFile=tasks/create.xml,Target=createfile,file.name=made/new.txt");
        assertTrue(new File(src, "made/new.txt").isFile());
        select(left, "A.java");
        target("AntFile=tasks/java.xml,Target=compile");
        select(left, "run.sh");
        target("Target=execute");
        waitFor(new File(src, "executed"));
        target("Target=cmdline,command=echo hi > cmd.txt");
        assertEquals("hi\n", read(new File(src, "cmd.txt")));
        File out = new File(dir, "out");
        out.mkdirs();
        show(left, dst);
        show(right, out);
        select(left, "A.class");
        target("AntFile=tasks/java.xml,Target=jar,jar.name=a.jar,jar.main=A");
        select(left, "p.zip");
        target("AntFile=tasks/compression.xml,Target=unzip");
        assertEquals("hello", read(new File(out, "x y.txt")));
        select(left, "p.tar.gz");
        new File(out, "sub/s.txt").delete();
        target("AntFile=tasks/compression.xml,Target=untar");
        assertEquals("s", read(new File(out, "sub/s.txt")));
        show(left, out);
        select(left, "a.jar");
        target("AntFile=tasks/java.xml,Target=runjar");
        assertEquals("ran", read(new File(out, "ran.txt")));
    }

    @Test
    public void theNetworkAndCvsTargetsReachTheirServers() throws Exception
    {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/d.txt", exchange -> {
            exchange.sendResponseHeaders(200, 10);
            exchange.getResponseBody().write("downloaded".getBytes());
            exchange.close();
        });
        http.start();
        ServerSocket smtp = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        StringBuffer mail = new StringBuffer();
        new Thread(() -> {
            try (Socket s = smtp.accept())
            {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                PrintWriter out = new PrintWriter(s.getOutputStream(), true);
                out.print("220 sink\r\n");
                out.flush();
                boolean data = false;
                for (String line = in.readLine(); line != null; line = in.readLine())
                {
                    if (data && !line.equals("."))
                        mail.append(line).append('\n');
                    else
                    {
                        out.print(line.startsWith("DATA") ? "354 go\r\n" : line.startsWith("QUIT") ? "221 bye\r\n" : "250 ok\r\n");
                        out.flush();
                        data = line.startsWith("DATA");
                    }
                }
            }
            catch (Exception e)
            {
            }
        }).start();
        File served = new File(dir, "ftp");
        int ftpPort = ftpServer(served);
        try
        {
            targetLater("AntFile=tasks/network.xml,Target=download");
            fill("Download", "download.url", "http://127.0.0.1:" + http.getAddress().getPort() + "/d.txt");
            waitFor(() -> read(new File(src, "d.txt")).equals("downloaded"));
            select(left, "one.txt");
            targetLater("AntFile=tasks/network.xml,Target=mail");
            fill("Send mail", "mail.host", "127.0.0.1", "mail.port", "" + smtp.getLocalPort(), "mail.from", "a@example.org",
                "mail.to", "b@example.org", "mail.message", "see the file");
            waitFor(() -> mail.indexOf("see the file") != -1 && mail.indexOf("Subject: one.txt") != -1);
            select(left, "x y.txt");
            targetLater("AntFile=tasks/network.xml,Target=ftp");
            fill("FTP upload", "ftp.server", "127.0.0.1", "ftp.port", "" + ftpPort, "ftp.user", "test", "ftp.password", "secret");
            waitFor(new File(served, "x y.txt"));
        }
        finally
        {
            http.stop(0);
            smtp.close();
            ftpd.stop();
        }
        File repo = new File(dir, "repo");
        File module = new File(dir, "module");
        module.mkdirs();
        write(new File(module, "c.txt"), "first");
        exec(dir, "cvs", "-d", repo.getPath(), "init");
        exec(module, "cvs", "-d", repo.getPath(), "import", "-m", "start", "mod", "vendor", "start");
        targetLater("AntFile=tasks/cvs.xml,Target=checkout");
        fill("CVS checkout", "cvs.root", repo.getPath(), "cvs.module", "mod");
        waitFor(new File(src, "mod/c.txt"));
        write(new File(src, "mod/c.txt"), "second");
        new File(src, "mod/c.txt").setLastModified(System.currentTimeMillis() - 60000);
        show(left, new File(src, "mod"));
        select(left, "c.txt");
        target("AntFile=tasks/cvs.xml,Target=commit,cvs.message=changed");
        assertTrue(read(new File(repo, "mod/c.txt,v")).contains("second"));
        new File(src, "mod/c.txt").delete();
        target("AntFile=tasks/cvs.xml,Target=update");
        assertEquals("second", read(new File(src, "mod/c.txt")));
    }

    // ---------------------------------------------------------------- helpers

    interface Check
    {
        boolean ok() throws Exception;
    }

    String buildFile(String targets) throws Exception
    {
        File f = File.createTempFile("build", ".xml", dir);
        write(f, "<project>" + targets + "</project>");
        return f.getPath();
    }

    static ActionEvent event()
    {
        return new ActionEvent(left.getTable(), 0, "");
    }

    /** Runs an AntAction with the arguments in place on the left table. */
    static AntActionDelegate target(String args) throws Exception
    {
        AntAction action = new AntAction(model, args + ",Parallel=false,AutoRefresh=false");
        Exception[] error = new Exception[1];
        AppFixture.onEdt(() -> {
            try
            {
                action.getDelegate().perform(event());
            }
            catch (Exception e)
            {
                error[0] = e;
            }
        });
        if (error[0] != null)
            throw new Exception(args, error[0]);
        return action.getDelegate();
    }

    /** Runs the target in its own thread (Parallel); its dialogs are answered with fill() or answer(). */
    static void targetLater(String args)
    {
        runLater(new AntAction(model, args + ",Parallel=true,AutoRefresh=false"));
    }

    static void run(String name)
    {
        runLater(model.getActions().getAction(name));
    }

    static void runLater(Action action)
    {
        SwingUtilities.invokeLater(() -> action.actionPerformed(event()));
    }

    static void show(DirectoryTablePanel panel, File folder) throws Exception
    {
        goTo(panel.getPlugIn(), folder);
        waitRows(panel, folder.list().length);
        Thread.sleep(300);
    }

    static void goTo(PlugIn plugIn, File folder) throws Exception
    {
        FilePanelsTest.goTo(plugIn, VFS.getManager().toFileObject(folder));
    }

    static void waitRows(DirectoryTablePanel panel, int rows) throws Exception
    {
        waitFor(() -> panel.getTable().getRowCount() == rows);
    }

    static void select(DirectoryTablePanel panel, String... names) throws Exception
    {
        AppFixture.onEdt(() -> {
            JTable table = panel.getTable();
            table.clearSelection();
            for (int row = 0; row < table.getRowCount(); row++)
                for (String name : names)
                    if (((FileTableModel) table.getModel()).getFileObject(row).getName().getBaseName().equals(name))
                        table.addRowSelectionInterval(row, row);
        });
    }

    /** Waits for the dialog, gives its text field the answer (null: as shown) and clicks OK. */
    static void answer(String title, String text) throws Exception
    {
        Window w = window(title);
        AppFixture.onEdt(() -> {
            if (text != null)
                ((JTextComponent) find(w, c -> c instanceof JTextComponent)).setText(text);
        });
        click(w, "OK");
    }

    /** Waits for the input task dialog, sets its named fields (name, value, ...) and clicks OK. */
    static void fill(String title, String... values) throws Exception
    {
        Window w = window(title);
        AppFixture.onEdt(() -> {
            for (int i = 0; i < values.length; i += 2)
            {
                String name = values[i];
                ((JTextComponent) find(w, c -> name.equals(c.getName()))).setText(values[i + 1]);
            }
        });
        click(w, "OK");
    }

    static void click(Window w, String label)
    {
        SwingUtilities.invokeLater(() -> ((AbstractButton) find(w, c -> c instanceof AbstractButton
            && label.equals(((AbstractButton) c).getText()))).doClick());
    }

    static Window window(String title) throws Exception
    {
        waitFor(() -> find(title) != null);
        return find(title);
    }

    static Window find(String title)
    {
        for (Window w : Window.getWindows())
            if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getTitle().startsWith(title))
                return w;
        return null;
    }

    static void close(String title) throws Exception
    {
        Window w = window(title);
        AppFixture.onEdt(() -> w.dispose());
    }

    /** Waits for a dialog holding a component of the type (a chooser) and closes it. */
    static void closeWith(Class type) throws Exception
    {
        Window[] found = new Window[1];
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JDialog && find(w, c -> type.isInstance(c)) != null)
                    found[0] = w;
            return found[0] != null;
        });
        AppFixture.onEdt(() -> found[0].dispose());
    }

    static Component find(Component c, Predicate<Component> match)
    {
        if (match.test(c))
            return c;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                if (find(child, match) != null)
                    return find(child, match);
        return null;
    }

    static String text(Component c)
    {
        String s = c instanceof JLabel ? ((JLabel) c).getText() : "";
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                s += text(child);
        return s;
    }

    public static String consoleText()
    {
        return ((JTextPane) find(AntConsole.getInstance(), c -> c instanceof JTextPane)).getText();
    }

    static Vector names(JMenu menu)
    {
        Vector names = new Vector();
        for (int i = 0; i < menu.getItemCount(); i++)
            names.add(menu.getItem(i).getText());
        return names;
    }

    static void waitFor(File f) throws Exception
    {
        waitFor(() -> f.exists());
        Thread.sleep(300);
    }

    static void waitFor(Check check) throws Exception
    {
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok() && System.currentTimeMillis() < end)
            Thread.sleep(100);
        assertTrue(check.ok());
    }

    /** Starts an FTP server on 127.0.0.1 serving the folder to test/secret with write access; returns its port. */
    public static int ftpServer(File served) throws Exception
    {
        served.mkdirs();
        FtpServerFactory ftp = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        ftp.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("test");
        user.setPassword("secret");
        user.setHomeDirectory(served.getPath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        ftp.getUserManager().save(user);
        ftpd = ftp.createServer();
        ftpd.start();
        return ftp.getListener("default").getPort();
    }

    static void exec(File in, String... command) throws Exception
    {
        assertEquals(0, new ProcessBuilder(command).directory(in).redirectErrorStream(true).start().waitFor());
    }

    static void zip(File zip, String entry, String text) throws Exception
    {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry(entry));
        out.write(text.getBytes());
        out.close();
    }

    static void write(File f, String text) throws Exception
    {
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }

    static String read(File f) throws Exception
    {
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
    }
}
