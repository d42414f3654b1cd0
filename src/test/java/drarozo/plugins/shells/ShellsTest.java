/*
 * Opens each shell panel through Add Panel in its own window and drives it the way the user would.
 * Keys are run through the console's key bindings, and text is typed after the prompt. Results are
 * read back from the console text or from the panel's location. A shared Apache SSHD server on a
 * free loopback port is started once for the class. It serves a line-echo shell and SFTP for the
 * SSH terminal and for the rexec panel's location. The rexec test adds its own small rexec server
 * on the standard port. Every look at Swing state goes through waitFor or AppFixture.onEdt, so it
 * happens on the event thread. waitFor polls until the state appears or a timeout fails the test.
 */
package drarozo.plugins.shells;

import static org.junit.Assert.*;

import drarozo.AppFixture;
import drarozo.actions.AddPanelAction;
import drarozo.misc.ParserUtil;
import drarozo.ui.MainPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.commons.net.bsd.RExecClient;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import bsh.util.JConsole;

/**
 * The shell panels as Add Panel opens them (in a window of their own): the command line, the
 * rexec shell, the BeanShell console and the SSH terminal, against servers on 127.0.0.1.
 */
public class ShellsTest
{
    /**
     * Class-wide state set up by start and released by stop: the application, a canonical temp
     * folder holding one subfolder "sub", and the SSH server.
     */
    static MainPanel main;
    static File dir;
    static File sub;
    static SshServer sshd;
    /**
     * Volatile because EchoShell.destroy sets it on an SSH server thread while waitFor reads it
     * from the event thread.
     */
    static volatile boolean shellClosed;

    @BeforeClass
    public static void start() throws Exception
    {
        main = AppFixture.start("-ShowTipsAtStartUp=false");
        // The canonical path is used because the expected console output compares against dir as
        // printed by pwd and the prompt.
        dir = Files.createTempDirectory("shells").toFile().getCanonicalFile();
        sub = new File(dir, "sub");
        sub.mkdir();
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        // Port 0 lets the system choose a free port; tests read the actual port back with
        // sshd.getPort().
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // Any user name is accepted as long as the password is "pw", the password both the rexec
        // location and the SSH dialog answer supply.
        sshd.setPasswordAuthenticator((user, password, session) -> "pw".equals(password));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sshd.setShellFactory(channel -> new EchoShell());
        sshd.start();
    }

    @AfterClass
    public static void stop() throws Exception
    {
        sshd.stop();
        main.getModel().getMainFrame().dispose();
        AppFixture.deleteTree(dir);
    }

    @Test
    public void commandLineRunsTheLineAsTypedInItsFolderAndPromptsAgain() throws Exception
    {
        final ShellPanel shell = open(ShellPanel.class, "PanelClass=CommandLine,PanelArguments=" + dir);
        enter(shell, "pwd; echo a=b, 'x y' \"q\"");
        // Expected tail: pwd prints the folder, echo prints "a=b, x y q", with the quotes removed
        // while the comma and the space inside 'x y' stay, and then a new prompt of the folder
        // followed by ">" and a newline.
        final String expected = "\n" + dir + "\na=b, x y q\n" + dir + ">\n";
        waitFor(() -> shell.getConsole().getText().endsWith(expected));
        close(shell);
    }

    @Test
    public void cdTakesRelativeAndAbsoluteFoldersKeepsTheFolderOtherwiseAndClsClears() throws Exception
    {
        ShellPanel shell = open(ShellPanel.class, "PanelClass=CommandLine,PanelArguments=" + dir);
        enter(shell, "cd sub");
        assertEquals(sub.getPath(), location(shell));
        enter(shell, "cd ..");
        assertEquals(dir.getPath(), location(shell));
        enter(shell, "cd " + sub);
        assertEquals(sub.getPath(), location(shell));
        // Neither a missing folder nor the drive-like input "q:" may change the location, so it is
        // still sub afterwards.
        enter(shell, "cd missing");
        enter(shell, "q:");
        assertEquals(sub.getPath(), location(shell));
        enter(shell, "cls");
        // getLineCount also counts the empty line after the final newline, so minus one gives two
        // lines of text left after cls; the next assertion shows the second is the prompt.
        assertEquals(2, shell.getConsole().getLineCount() - 1);
        assertTrue(shell.getConsole().getText().endsWith("\n" + sub + ">\n"));
        close(shell);
    }

    @Test
    public void historyKeepsEachCommandOnceNewestFirstForUpDownF7AndTheFavouritesForF9() throws Exception
    {
        final ShellPanel shell = open(ShellPanel.class, "PanelClass=CommandLine,PanelArguments=" + dir);
        enter(shell, "cd .");
        enter(shell, "cls");
        enter(shell, "cd .");
        // Pairs of key and expected line. The history after "cd .", "cls", "cd ." holds each
        // command once, newest first: ["cd .", "cls"]. UP twice walks to "cls", and a third UP
        // stays on the oldest entry. DOWN returns to "cd .", and ESCAPE clears the line.
        String[] steps = {"UP", "cd .", "UP", "cls", "UP", "cls", "DOWN", "cd .", "ESCAPE", ""};
        for (int i = 0; i < steps.length; i += 2)
        {
            press(shell, KeyStroke.getKeyStroke(steps[i]));
            assertEquals(steps[i + 1], shell.getLastLine());
        }
        press(shell, KeyStroke.getKeyStroke("F7"));
        press(shell, KeyStroke.getKeyStroke("F9"));
        final List<JList> lists = new ArrayList<JList>();
        // F7 and F9 open lists in the panel's window; every JList there is collected so the
        // history list and the favourites list can be told apart by their contents.
        AppFixture.onEdt(() -> collect(SwingUtilities.getWindowAncestor(shell), JList.class, lists));
        List shown = new ArrayList();
        for (JList list : lists)
            shown.add(Arrays.asList(((DefaultListModel) list.getModel()).toArray()));
        assertTrue(shown.contains(Arrays.asList("cd .", "cls")));
        // The favourites list is the one whose entries are exactly "java -version" and "echo
        // hello".
        final JList favourites = lists.get(shown.indexOf(Arrays.asList("java -version", "echo hello")));
        AppFixture.onEdt(() -> {
            favourites.setSelectedIndex(1);
            // Only the HistoryClickListener gets a synthetic click with click count 2, on the
            // selected second entry, which should put "echo hello" on the line.
            for (MouseListener l : favourites.getMouseListeners())
                if (l instanceof HistoryClickListener)
                    l.mouseClicked(new MouseEvent(favourites, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
        });
        assertEquals("echo hello", shell.getLastLine());
        close(shell);
    }

    @Test
    public void tabCompletesTheFileNameOfTheLastWord() throws Exception
    {
        ShellPanel shell = open(ShellPanel.class, "PanelClass=CommandLine,PanelArguments=" + dir);
        // dir only holds "sub" at this point, so "su" has one completion, and a folder completes
        // with a trailing separator.
        AppFixture.onEdt(() -> shell.appendText("ls su"));
        press(shell, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
        assertEquals("ls sub" + File.separator, shell.getLastLine());
        close(shell);
    }

    @Test
    public void shellCompletionActionCompletesANameInTheFolderOfTheShell() throws Exception
    {
        final ShellPanel shell = open(ShellPanel.class, "PanelClass=CommandLine,PanelArguments=" + dir);
        final CompletionAction completion = new CompletionAction((ShellPlugIn) shell.getPlugIn(), "Default=Completion");
        AppFixture.onEdt(() -> {
            shell.appendText("ls su");
            completion.actionPerformed(null);
        });
        assertEquals("ls sub" + File.separator, shell.getLastLine());
        close(shell);
    }

    @Test
    public void rexecShellRunsEachCommandOnTheHostOfItsLocationOverItsOwnConnection() throws Exception
    {
        final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
        // A minimal rexec server bound to the loopback address on the standard rexec port, with a
        // backlog of 5.
        final ServerSocket server = new ServerSocket(RExecClient.DEFAULT_PORT, 5, InetAddress.getByName("127.0.0.1"));
        Thread rexecd = new Thread(() -> {
            try
            {
                while (true)
                {
                    // Each connection carries one request: four NUL-terminated fields, namely the
                    // stderr port, the user, the password and the command. The loop's c > 0 stops
                    // a field at the NUL or at end of stream.
                    Socket s = server.accept();
                    InputStream in = s.getInputStream();
                    String[] fields = new String[4];
                    for (int i = 0; i < 4; i++)
                    {
                        StringBuilder field = new StringBuilder();
                        for (int c = in.read(); c > 0; c = in.read())
                            field.append((char) c);
                        fields[i] = field.toString();
                    }
                    requests.add(fields[3]);
                    OutputStream out = s.getOutputStream();
                    // A leading byte 1 marks an error text, and byte 0 marks normal output; the
                    // output echoes the user and password taken from the location, so the test can
                    // see which credentials were sent.
                    out.write(fields[3].equals("deny") ? "\1Permission denied.\n".getBytes()
                            : ("\0" + fields[1] + ":" + fields[2] + " ran " + fields[3] + "\n").getBytes());
                    s.close();
                }
            }
            catch (Exception closed)
            {
            }
        });
        rexecd.start();
        try
        {
            // The rexec panel takes its host and credentials from the SFTP location on the shared
            // SSH server, and it runs commands on that host.
            final ShellPanel shell = open(ShellPanel.class,
                    "PanelClass=RExec,PanelArguments=sftp://me:pw@127.0.0.1:" + sshd.getPort() + "/");
            final String prompt = ParserUtil.toVisibleURL(shell.getPlugIn().getCurrentLocation()) + ">\n";
            enter(shell, "echo hi");
            enter(shell, "deny");
            // Since the server closes each socket after one reply, getting both commands in order
            // shows that each one arrived over its own connection.
            assertEquals(Arrays.asList("echo hi", "deny"), requests);
            assertTrue(shell.getConsole().getText().endsWith(
                    "echo hi\nme:pw ran echo hi\n" + prompt + "deny\nPermission denied.\n" + prompt));
            close(shell);
        }
        finally
        {
            server.close();
        }
    }

    @Test
    public void beanShellConsoleEvaluatesJavaStatements() throws Exception
    {
        BeanShellPanel panel = open(BeanShellPanel.class, "PanelClass=BeanShell");
        final JConsole console = find(panel, JConsole.class);
        // The console's text component is its scroll pane's view; the test waits for the "bsh % "
        // prompt before typing.
        final JTextComponent text = (JTextComponent) console.getViewport().getView();
        waitFor(() -> text.getText().endsWith("bsh % "));
        AppFixture.onEdt(() -> {
            try
            {
                text.getDocument().insertString(text.getDocument().getLength(), "print(new StringBuilder(\"ab\").reverse() + \" \" + 6 * 7);", null);
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
            // The Enter key is fed straight to the console's key handlers, a release and then a
            // press, instead of a real keystroke, so no focus is needed.
            console.keyReleased(new KeyEvent(text, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            console.keyPressed(new KeyEvent(text, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        });
        // "ab" reversed is "ba" and 6 * 7 is 42, printed on the line after the statement and
        // followed by a new prompt.
        waitFor(() -> text.getText().endsWith(");\nba 42\nbsh % "));
        close(panel);
    }

    @Test
    public void sshTerminalOpensAShellSendsWhatIsTypedAndClosesWithThePanel() throws Exception
    {
        shellClosed = false;
        // The terminal asks to accept the host key, then the password.
        Thread answers = new Thread(() -> {
            try
            {
                while (true)
                {
                    Thread.sleep(200);
                    // Every 200 ms, on the event thread, any shown option pane is answered YES,
                    // and a password field it shows is first filled with "pw".
                    SwingUtilities.invokeAndWait(() -> {
                        for (Window w : Window.getWindows())
                        {
                            JOptionPane pane = w instanceof JDialog && w.isShowing() ? find(w, JOptionPane.class) : null;
                            if (pane != null && pane.getMessage() instanceof JPasswordField)
                                ((JPasswordField) pane.getMessage()).setText("pw");
                            if (pane != null)
                                pane.setValue(JOptionPane.YES_OPTION);
                        }
                    });
                }
            }
            catch (Exception stopped)
            {
            }
        });
        answers.start();
        SshPanel panel = open(SshPanel.class, "PanelClass=SSH,PanelArguments=\"UserHost=me@127.0.0.1:" + sshd.getPort() + "\"");
        // The interrupt breaks the sleep or wait with an exception, which the catch absorbs,
        // ending the answering thread once the panel has opened.
        answers.interrupt();
        final JTextArea area = find(panel.getTerm(), JTextArea.class);
        waitFor(() -> area.getText().endsWith("$ "));
        AppFixture.onEdt(() -> {
            // Each character is delivered as a KEY_TYPED event to every key listener of the
            // terminal's text area.
            for (char c : "hi\n".toCharArray())
                for (KeyListener l : area.getKeyListeners())
                    l.keyTyped(new KeyEvent(area, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
        });
        waitFor(() -> area.getText().endsWith("$ \ngot hi\n$ "));
        close(panel);
        // Disposing the panel's window must close the SSH channel, which the server shows by
        // calling destroy on the shell.
        waitFor(() -> shellClosed);
    }

    /** The server's shell: answers each line with "got <line>" and a new "$ " prompt. */
    static class EchoShell implements Command
    {
        /**
         * The streams are set by the SSH server before start is called and are only used by the
         * thread that start launches.
         */
        InputStream in;
        OutputStream out;

        public void setInputStream(InputStream in) { this.in = in; }
        public void setOutputStream(OutputStream out) { this.out = out; }
        public void setErrorStream(OutputStream err) { }
        public void setExitCallback(org.apache.sshd.server.ExitCallback callback) { }
        /**
         * The only hook the tests observe; it lets the SSH test see that closing the panel ended
         * the server-side shell.
         */
        public void destroy(org.apache.sshd.server.channel.ChannelSession channel) { shellClosed = true; }

        public void start(org.apache.sshd.server.channel.ChannelSession channel, org.apache.sshd.server.Environment env)
        {
            // Reads on a thread of its own so start returns at once; the loop ends at end of
            // stream, and an I/O error after the channel closes is ignored.
            new Thread(() -> {
                try
                {
                    StringBuilder line = new StringBuilder();
                    out.write("$ ".getBytes());
                    out.flush();
                    for (int c = in.read(); c != -1; c = in.read())
                    {
                        // A line is only answered on a carriage return. For "hi" followed by
                        // Enter, the shell writes "got hi" and a fresh "$ " prompt, each preceded
                        // by CR LF, then starts an empty line.
                        if (c == '\r')
                        {
                            out.write(("\r\ngot " + line + "\r\n$ ").getBytes());
                            out.flush();
                            line.setLength(0);
                        }
                        else
                            line.append((char) c);
                    }
                }
                catch (Exception closed)
                {
                }
            }).start();
        }
    }

    /** Opens a panel with Add Panel in a window of its own and waits until it is built. */
    static <T extends Component> T open(Class<T> type, String arguments) throws Exception
    {
        // WindowMode=true makes Add Panel open the panel in a window of its own, which the search
        // below relies on to tell it from the main frame.
        final AddPanelAction add = new AddPanelAction(main.getModel(), arguments + ",WindowMode=true");
        AppFixture.onEdt(() -> add.actionPerformed(null));
        final Object[] found = new Object[1];
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w != main.getModel().getMainFrame() && find(w, type) != null)
                    found[0] = find(w, type);
            // The found panel is cast to ViewPanel and must report isInitialized before it is
            // returned, so callers never see a half-built panel.
            return found[0] != null && ((drarozo.plugins.ViewPanel) found[0]).isInitialized();
        });
        return type.cast(found[0]);
    }

    static void close(final Component panel) throws Exception
    {
        // Disposing the window that holds the panel is how every test closes its panel.
        AppFixture.onEdt(() -> SwingUtilities.getWindowAncestor(panel).dispose());
    }

    /** Types the line after the prompt and presses Enter. */
    static void enter(final ShellPanel shell, final String line) throws Exception
    {
        AppFixture.onEdt(() -> shell.appendText(line));
        press(shell, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
    }

    /** Runs the console's action for the key. */
    static void press(final ShellPanel shell, final KeyStroke key) throws Exception
    {
        AppFixture.onEdt(() -> {
            JTextArea console = shell.getConsole();
            // Runs the action bound to the keystroke in the console's own input map directly, so
            // no focus or real key event is needed.
            console.getActionMap().get(console.getInputMap().get(key))
                .actionPerformed(new ActionEvent(console, ActionEvent.ACTION_PERFORMED, ""));
        });
    }

    static String location(ShellPanel shell)
    {
        // The location in the same visible form the tests compare paths and prompts against.
        return ParserUtil.toVisibleURL(shell.getPlugIn().getCurrentLocation());
    }

    static <T> T find(Component c, Class<T> type)
    {
        List<T> found = new ArrayList<T>();
        collect(c, type, found);
        // Returns the first match in depth-first order, which may be c itself, or null when there
        // is none.
        return found.isEmpty() ? null : found.get(0);
    }

    static <T> void collect(Component c, Class<T> type, List found)
    {
        // Pre-order walk: the component is checked before its children, and the raw list takes any
        // matching component.
        if (type.isInstance(c))
            found.add(c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                collect(child, type, found);
    }

    /**
     * Runs the check on the event thread up to 150 times, sleeping 100 ms after each miss, about
     * 15 seconds in all. It fails with "timed out" if the check never returned true. An exception
     * from the check surfaces as a RuntimeException from onEdt.
     */
    static void waitFor(Callable<Boolean> check) throws Exception
    {
        final boolean[] ok = new boolean[1];
        for (int i = 0; i < 150 && !ok[0]; i++)
        {
            AppFixture.onEdt(() -> {
                try
                {
                    ok[0] = check.call();
                }
                catch (Exception e)
                {
                    throw new RuntimeException(e);
                }
            });
            if (!ok[0])
                Thread.sleep(100);
        }
        assertTrue("timed out", ok[0]);
    }
}
