package drarozo;

import static org.junit.Assert.*;

import drarozo.ant.AntActionsTest;
import drarozo.model.VfsFileHelper;
import drarozo.plugins.directorytable.DirectoryTablePanel;
import drarozo.ui.MainPanel;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.util.Collections;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileType;
import org.apache.commons.vfs.FileUtil;
import org.apache.ftpserver.FtpServer;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** sftp, ftp and http locations in the table, against servers in this JVM on 127.0.0.1. */
public class RemoteTest
{
    static MainPanel main;
    static File root;
    static SshServer sshd;
    static FtpServer ftpd;
    static HttpServer httpd;
    static int ftpPort;

    @BeforeClass
    public static void setUp() throws Exception
    {
        root = new File(System.getProperty("java.io.tmpdir"), "remote" + System.nanoTime());
        new File(root, "dir1").mkdirs();
        FilePanelsTest.dir = root;
        FilePanelsTest.write("r.txt", "remote file");
        FilePanelsTest.write("dir1/i.txt", "inner");
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(Paths.get(root.getPath() + ".key")));
        sshd.setPasswordAuthenticator((user, password, session) -> "test".equals(user) && "secret".equals(password));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
        sshd.start();
        ftpPort = AntActionsTest.ftpServer(root);
        ftpd = AntActionsTest.ftpd;
        httpd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        httpd.createContext("/", exchange -> {
            byte[] page = "<html>hello http</html>".getBytes();
            exchange.getResponseHeaders().add("Content-Length", "" + page.length);
            exchange.sendResponseHeaders(200, "HEAD".equals(exchange.getRequestMethod()) ? -1 : page.length);
            exchange.getResponseBody().write("HEAD".equals(exchange.getRequestMethod()) ? new byte[0] : page);
            exchange.close();
        });
        httpd.start();
        main = AppFixture.start("-ShowTipsAtStartUp=false");
        FilePanelsTest.main = main;
    }

    @AfterClass
    public static void tearDown() throws Exception
    {
        main.getModel().getMainFrame().dispose();
        sshd.stop();
        ftpd.stop();
        httpd.stop(0);
        new File(root.getPath() + ".key").delete();
        AppFixture.deleteTree(root);
    }

    /** Shows a location in table 1, as Go To does. */
    static DirectoryTablePanel show(String url, int rows) throws Exception
    {
        DirectoryTablePanel p = FilePanelsTest.table(1, "");
        FileObject location = VfsFileHelper.resolveLocation(url, p.getPlugIn());
        FilePanelsTest.goTo(p.getPlugIn(), location);
        FilePanelsTest.waitRows(p, rows);
        return p;
    }

    @Test
    public void sftpListsOpensCopiesAndClosesTheConnection() throws Exception
    {
        String url = "sftp://test:secret@127.0.0.1:" + sshd.getPort() + "/";
        DirectoryTablePanel p = show(url, 2);
        assertEquals("dir1 r.txt", FilePanelsTest.names(p.getTable()));
        // the password typed once is remembered for the masked form
        assertEquals(FileType.FOLDER, VfsFileHelper.resolveLocation(url.replace("secret", "***") + "dir1", p.getPlugIn()).getType());
        p.getTable().setRowSelectionInterval(0, 0);
        FilePanelsTest.run("DirectoryTable>Execute", p.getTable());
        FilePanelsTest.waitRows(p, 1);
        assertEquals("i.txt", FilePanelsTest.names(p.getTable()));
        FilePanelsTest.run("Navigation>Up", p.getTable());
        FilePanelsTest.waitRows(p, 2);
        FileObject before = p.getPlugIn().getCurrentLocation();
        FilePanelsTest.run("Navigation>CloseConnection", p.getTable());
        assertNotSame(before.getFileSystem(), VfsFileHelper.resolveLocation(url, p.getPlugIn()).getFileSystem());
        // copy r.txt to the other panel, a local folder
        FilePanelsTest.table(2, "dir1");
        p = show(url, 2);
        p.getTable().setRowSelectionInterval(1, 1);
        FilePanelsTest.run("Files>Copy", p.getTable());
        FilePanelsTest.waitFile(new File(root, "dir1/r.txt"), true);
        new File(root, "dir1/r.txt").delete();
    }

    @Test
    public void ftpListsAndOpensFolders() throws Exception
    {
        DirectoryTablePanel p = show("ftp://test:secret@127.0.0.1:" + ftpPort + "/", 2);
        assertEquals("dir1 r.txt", FilePanelsTest.names(p.getTable()));
        p.getTable().setRowSelectionInterval(0, 0);
        FilePanelsTest.run("DirectoryTable>Execute", p.getTable());
        FilePanelsTest.waitRows(p, 1);
        assertEquals("i.txt", FilePanelsTest.names(p.getTable()));
    }

    @Test
    public void httpUrlResolvesAndReads() throws Exception
    {
        FileObject page = VfsFileHelper.resolveLocation("http://127.0.0.1:" + httpd.getAddress().getPort() + "/index.html", main.getModel());
        assertEquals(FileType.FILE, page.getType());
        assertEquals("<html>hello http</html>", new String(FileUtil.getContent(page)));
    }
}
