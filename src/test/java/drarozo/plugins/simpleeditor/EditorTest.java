/*
 * Exercises the text editor, its find and replace dialog and the HTML viewer on files written to a
 * fresh temp folder. The application is started once for the class. Each test opens its panel in a
 * window of its own through Add Panel, or through the directory table. Actions are taken from the
 * program's registry and run as a click on the panel would run them. Dialogs are answered by
 * clicking buttons found by their label. Results are read on the event thread, either from the
 * editor or straight from the files written to disk. waitFor polls for the expected state, so UI
 * or file changes that happen later are awaited rather than assumed.
 */
package drarozo.plugins.simpleeditor;

import static org.junit.Assert.*;

import drarozo.AppFixture;
import drarozo.actions.AddPanelAction;
import drarozo.actions.BaseAction;
import drarozo.plugins.directorytable.DirectoryTablePanel;
import drarozo.ui.MainPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;

import org.apache.commons.vfs.VFS;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The text editor, its find/replace dialog and the HTML viewer, on files made by the test. */
public class EditorTest
{
    static MainPanel main;
    static File dir;

    @BeforeClass
    public static void setUp() throws Exception
    {
        // The nanoTime suffix gives each run a folder name of its own under the system temp
        // folder.
        dir = new File(System.getProperty("java.io.tmpdir"), "editor" + System.nanoTime());
        dir.mkdirs();
        // The HTML pages hold 3000-pixel-tall blocks, so their anchors sit far below the first
        // screen; the scrolled check looks for a scroll offset above 2000 pixels.
        write("a.txt", "one\ntwo\n");
        write("p1.html", "<html><body><p><a href=\"p2.html#sec\">to two</a></p><p><a href=\"#end\">to end</a></p>"
            + "<div style=\"height:3000px\">x</div><p><a name=\"end\">END</a></p></body></html>");
        write("p2.html", "<html><body><h1>Page two</h1><div style=\"height:3000px\">y</div>"
            + "<p><a name=\"sec\">SEC</a></p><div style=\"height:3000px\">z</div></body></html>");
        // A two-frame page: the menu frame's link targets the frame named "main", which starts on
        // p1.html.
        write("frames.html", "<html><frameset cols=\"30%,70%\"><frame src=\"menu.html\" name=\"menu\">"
            + "<frame src=\"p1.html\" name=\"main\"></frameset></html>");
        write("menu.html", "<html><body><a href=\"p2.html\" target=\"main\">two in main</a></body></html>");
        main = AppFixture.start("-ShowTipsAtStartUp=false");
        AppFixture.waitForPanels(main);
    }

    @AfterClass
    public static void tearDown() throws Exception
    {
        // Disposes every window, including panel windows that tests leave open, before deleting
        // the folder.
        for (Window w : Window.getWindows())
            w.dispose();
        AppFixture.deleteTree(dir);
    }

    static void write(String name, String text) throws Exception
    {
        FileWriter w = new FileWriter(new File(dir, name));
        w.write(text);
        w.close();
    }

    static String read(String name) throws Exception
    {
        return read(new File(dir, name).toURI().toURL());
    }

    static String read(java.net.URL url) throws Exception
    {
        java.io.InputStream in = url.openStream();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int c = in.read(); c != -1; c = in.read())
            out.write(c);
        in.close();
        // ISO-8859-1 maps each byte to one char, so the returned string shows the raw bytes of the
        // file; the UTF-16BE check relies on this.
        return out.toString("ISO-8859-1");
    }

    static <T> T edt(final Callable<T> code) throws Exception
    {
        // The one-element array carries the callable's result out of the Runnable run on the event
        // thread; a checked exception is rethrown wrapped as a RuntimeException.
        final Object[] result = new Object[1];
        AppFixture.onEdt(new Runnable() {
            public void run() {
                try { result[0] = code.call(); } catch (Exception e) { throw new RuntimeException(e); }
            }
        });
        return (T) result[0];
    }

    static <T> T waitFor(Callable<T> check) throws Exception
    {
        // Up to 200 tries with a 50 ms sleep between them, about ten seconds. The first result
        // that is neither null nor Boolean.FALSE is returned, so the same method serves both
        // true/false checks and lookups that return a component.
        for (int i = 0; i < 200; i++)
        {
            T found = edt(check);
            if (found != null && !Boolean.FALSE.equals(found))
                return found;
            Thread.sleep(50);
        }
        // fail throws, so the return of null after it is only there for the compiler.
        fail("not found in time");
        return null;
    }

    /**
     * Searches only the children of c, not c itself, and only returns a showing component of the
     * type, trying deeper levels depth first.
     */
    static Component find(Container c, Class type)
    {
        for (Component child : c.getComponents())
        {
            if (type.isInstance(child) && child.isShowing())
                return child;
            if (child instanceof Container && find((Container) child, type) != null)
                return find((Container) child, type);
        }
        return null;
    }

    /** The shown editor or viewer panel whose location ends with the name. */
    static TextEditorPanel panel(final String name) throws Exception
    {
        return waitFor(new Callable<TextEditorPanel>() {
            public TextEditorPanel call() {
                for (Window w : Window.getWindows())
                {
                    // Only the first showing editor panel in each window is checked against the
                    // name.
                    TextEditorPanel p = w.isShowing() ? (TextEditorPanel) find(w, TextEditorPanel.class) : null;
                    if (p != null && p.getPlugIn().getCurrentLocation() != null
                        && p.getPlugIn().getCurrentLocation().getName().getURI().endsWith(name))
                        return p;
                }
                return null;
            }
        });
    }

    static TextEditorPanel open(String name, String iniName) throws Exception
    {
        // A name containing ':' is passed as a location as it stands, such as the help resource
        // URL; any other name is a file in the temp folder.
        final AddPanelAction a = new AddPanelAction(main.getModel(), "PanelArguments=\"Location="
            + (name.contains(":") ? name : new File(dir, name).getPath()) + "\",WindowMode=true,PanelClass=" + iniName);
        AppFixture.onEdt(new Runnable() { public void run() { a.actionPerformed(null); } });
        // The lookup uses the part after the last '/', since panel matches the end of the location
        // URI.
        return panel(name.substring(name.lastIndexOf('/') + 1));
    }

    /** Runs the action of the program's registry as a click on a component of the focused panel does. */
    static void run(String action, final TextEditorPanel p, boolean wait) throws Exception
    {
        final BaseAction a = main.getModel().getActions().getAction(action);
        Runnable click = new Runnable() {
            public void run() {
                // a press on the panel makes it the focused one
                p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
                a.actionPerformed(new ActionEvent(p.getEditorPane(), ActionEvent.ACTION_PERFORMED, ""));
            }
        };
        // With wait false the click is only queued, so this thread can go on to answer a dialog
        // the action shows; with wait true it returns after the action has run.
        if (wait)
            AppFixture.onEdt(click);
        else
            SwingUtilities.invokeLater(click);
    }

    /** Answers the shown dialog: types the text in its field (unless null) and presses the button. */
    static void answer(final String text, final String button) throws Exception
    {
        // Waits for a showing dialog that holds a button with exactly this label.
        final AbstractButton b = waitFor(new Callable<AbstractButton>() {
            public AbstractButton call() {
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing() && button(w, button) != null)
                        return button(w, button);
                return null;
            }
        });
        AppFixture.onEdt(new Runnable() {
            public void run() {
                if (text != null)
                    ((JTextField) find(SwingUtilities.getWindowAncestor(b), JTextField.class)).setText(text);
                b.doClick();
            }
        });
    }

    static AbstractButton button(Container c, String label)
    {
        for (Component child : c.getComponents())
        {
            if (child instanceof AbstractButton && label.equals(((AbstractButton) child).getText()))
                return (AbstractButton) child;
            if (child instanceof Container && button((Container) child, label) != null)
                return button((Container) child, label);
        }
        return null;
    }

    static void key(final JEditorPane e, String stroke) throws Exception
    {
        // The action is looked up from the editor's key bindings on the calling thread and run on
        // the event thread with the editor as the event's source.
        final Action a = e.getActionMap().get(e.getInputMap().get(KeyStroke.getKeyStroke(stroke)));
        AppFixture.onEdt(new Runnable() {
            public void run() { a.actionPerformed(new ActionEvent(e, ActionEvent.ACTION_PERFORMED, "")); }
        });
    }

    /** A mouse click on the text of a link, as the user does. */
    static void click(final JEditorPane e, final String linkText) throws Exception
    {
        AppFixture.onEdt(new Runnable() {
            public void run() {
                try {
                    Document d = e.getDocument();
                    // The offset of the link text plus one lands inside the link's first
                    // character; modelToView gives that character's box, and the click goes a few
                    // pixels inside it.
                    Point at = e.modelToView(d.getText(0, d.getLength()).indexOf(linkText) + 1).getLocation();
                    for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
                        e.dispatchEvent(new MouseEvent(e, id, 0, id == MouseEvent.MOUSE_CLICKED ? 0 : InputEvent.BUTTON1_DOWN_MASK,
                            at.x + 1, at.y + 3, 1, false, MouseEvent.BUTTON1));
                } catch (Exception ex) { throw new RuntimeException(ex); }
            }
        });
    }

    static Callable<Boolean> shows(final JEditorPane e, final String text)
    {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Checks the document's text instead of getText, so for HTML it compares the
                // rendered words and not the markup.
                return e.getDocument().getText(0, e.getDocument().getLength()).contains(text);
            }
        };
    }

    @Test
    public void fileOpenedFromTheTableIsEditedAndSavedInTheEncodingSet() throws Exception
    {
        // Panel 2 of the main window is taken to be the directory table, and it is pointed at the
        // temp folder.
        final DirectoryTablePanel table = (DirectoryTablePanel) main.getPluginManager().getPanelAt(2);
        AppFixture.focus(table);
        AppFixture.onEdt(new Runnable() {
            public void run() {
                try { table.getPlugIn().setNewLocation(VFS.getManager().resolveFile(dir.getPath())); }
                catch (Exception e) { throw new RuntimeException(e); }
            }
        });
        final JTable t = table.getTable();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Columns 0 and 1 hold the base name and the extension, so the row of a.txt is "a"
                // and "txt"; the check passes once exactly one row is selected.
                for (int r = 0; r < t.getRowCount(); r++)
                    if ("a".equals(t.getValueAt(r, 0)) && "txt".equals(t.getValueAt(r, 1)))
                        t.setRowSelectionInterval(r, r);
                return t.getSelectedRowCount() == 1;
            }
        });
        final BaseAction edit = main.getModel().getActions().getAction("Files>Edit");
        AppFixture.onEdt(new Runnable() {
            // The table is the event's source, so Files>Edit opens its selected file.
            public void run() { edit.actionPerformed(new ActionEvent(t, ActionEvent.ACTION_PERFORMED, "")); }
        });
        final TextEditorPanel p = panel("a.txt");
        assertEquals("one\ntwo\n", p.getEditorPane().getText());
        AppFixture.onEdt(new Runnable() {
            // The caret is at offset 0 after opening, so the text becomes "new one\ntwo\n" and the
            // changed flag is set.
            public void run() { p.getEditorPane().replaceSelection("new "); }
        });
        assertTrue(p.getPlugIn().getBoolParam(TextEditorPanel.TEXT_CHANGED));
        run("Editor>Save", p, true);
        assertFalse(p.getPlugIn().getBoolParam(TextEditorPanel.TEXT_CHANGED));
        assertEquals("new one\ntwo\n", read("a.txt"));
        run("Editor>SetEncoding", p, false);
        answer("UTF-16BE", "OK");
        run("Editor>Save", p, false);
        waitFor(new Callable<Boolean>() {
            // In UTF-16BE each ASCII character is a zero byte followed by the character, so "new"
            // starts the file as \0n\0e\0w.
            public Boolean call() throws Exception { return read("a.txt").startsWith("\0n\0e\0w"); }
        });
        run("Editor>SetEncoding", p, false);
        // The encoding is set back to UTF-8 before the panel is removed.
        answer("UTF-8", "OK");
        run("Panels>RemovePanel", p, true);
    }

    @Test
    public void saveAsWritesTheNewFileAndClosingAChangedFileAsksToSave() throws Exception
    {
        final TextEditorPanel p = open("a.txt", "TextEditor");
        run("Editor>SaveAs", p, false);
        // After Save As, the same panel shows b.txt, which the lookup waits for.
        answer(new File(dir, "b.txt").getPath(), "OK");
        panel("b.txt");
        assertEquals(read("a.txt"), read("b.txt"));
        AppFixture.onEdt(new Runnable() {
            public void run() { p.getEditorPane().replaceSelection("new "); }
        });
        run("Panels>RemovePanel", p, false);
        // Removing a changed panel asks whether to save, and "Yes" writes the change into b.txt,
        // the panel's file now, so b.txt becomes "new " followed by a.txt's text.
        answer(null, "Yes");
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception { return read("b.txt").equals("new " + read("a.txt")); }
        });
        assertFalse(p.isShowing());
    }

    /**
     * The replacement text contains the search text, so a replace-all that searched its own output
     * would never end; the timeout bounds that case.
     */
    @Test(timeout = 60000)
    public void findNextAndPreviousFindEveryMatchAndReplaceAllEnds() throws Exception
    {
        write("f.txt", "hello hellohello x hello");
        final TextEditorPanel p = open("f.txt", "TextEditor");
        final JEditorPane e = p.getEditorPane();
        run("Editor>Find", p, true);
        final FindReplaceDialog d = (FindReplaceDialog) waitFor(new Callable<Component>() {
            public Component call() {
                for (Window w : Window.getWindows())
                    if (w.isShowing() && find(w, FindReplaceDialog.class) != null)
                        return find(w, FindReplaceDialog.class);
                return null;
            }
        });
        AppFixture.onEdt(new Runnable() {
            public void run() { d.searchField.setText("hello"); d.findNextButton.doClick(); }
        });
        // "hello hellohello x hello" has matches at 0, 6, 11 and 19; the first Find Next selects
        // the one at 0.
        assertEquals(0, e.getSelectionStart());
        String found = "";
        for (int i = 0; i < 3; i++)
        {
            key(e, "F3");
            found += e.getSelectionStart() + " ";
        }
        // Each F3 moves on to the next match: 6, 11, 19.
        assertEquals("6 11 19 ", found);
        key(e, "shift F3");
        key(e, "shift F3");
        // Two shift F3 steps go back from 19 to 11 and then to 6.
        assertEquals(6, e.getSelectionStart());
        // Replace changes the selected match and selects the one right after it
        AppFixture.onEdt(new Runnable() {
            public void run() { d.replaceField.setText("hi"); d.replaceButton.doClick(); }
        });
        assertEquals("hello hihello x hello", e.getText());
        // "hi" is two characters, so the next match, formerly at 11, now starts at 6 + 2 = 8.
        assertEquals(8, e.getSelectionStart());
        AppFixture.onEdt(new Runnable() {
            public void run() { d.replaceField.setText("hello!"); d.replaceAllButton.doClick(); }
        });
        // Every remaining "hello" gains a "!", and the "hi" stays.
        assertEquals("hello! hihello! x hello!", e.getText());
        // backwards, a match at the start of the text ends the replacing
        AppFixture.onEdt(new Runnable() {
            public void run() { d.backwardsBox.setSelected(true); d.replaceField.setText("hello!!"); d.replaceAllButton.doClick(); }
        });
        // The search text is still "hello", so each "hello!" becomes "hello!!" + "!" = "hello!!!",
        // all three of them.
        assertEquals("hello!!! hihello!!! x hello!!!", e.getText());
        AppFixture.onEdt(new Runnable() {
            public void run() { SwingUtilities.getWindowAncestor(d).dispose(); }
        });
        // Clearing the changed flag keeps RemovePanel from asking whether to save.
        p.getPlugIn().setParam(TextEditorPanel.TEXT_CHANGED, "false");
        run("Panels>RemovePanel", p, true);
    }

    /** Opens the find dialog of the editor panel. */
    static FindReplaceDialog findDialog(TextEditorPanel p) throws Exception
    {
        run("Editor>Find", p, true);
        return (FindReplaceDialog) waitFor(new Callable<Component>() {
            public Component call() {
                for (Window w : Window.getWindows())
                    if (w.isShowing() && find(w, FindReplaceDialog.class) != null)
                        return find(w, FindReplaceDialog.class);
                return null;
            }
        });
    }

    static void close(TextEditorPanel p, final FindReplaceDialog d) throws Exception
    {
        AppFixture.onEdt(new Runnable() {
            public void run() { SwingUtilities.getWindowAncestor(d).dispose(); }
        });
        p.getPlugIn().setParam(TextEditorPanel.TEXT_CHANGED, "false");
        run("Panels>RemovePanel", p, true);
    }

    @Test
    public void regexFindNextGoesPastTheMatchAndStartsOverAfterAMiss() throws Exception
    {
        write("r.txt", "ab ab");
        final TextEditorPanel p = open("r.txt", "TextEditor");
        final JEditorPane e = p.getEditorPane();
        final FindReplaceDialog d = findDialog(p);
        String found = "";
        for (int i = 0; i < 4; i++)
        {
            AppFixture.onEdt(new Runnable() {
                // Each round sets regex mode and the search text again, then presses Find Next
                // once; "ab ab" has matches at 0 and 3.
                public void run() { d.regexBox.setSelected(true); d.searchField.setText("ab"); d.findNextButton.doClick(); }
            });
            found += e.getSelectionStart() + " ";
        }
        // the third search finds nothing and leaves the selection, the fourth starts over
        assertEquals("0 3 3 0 ", found);
        close(p, d);
    }

    @Test(timeout = 60000)
    public void replaceAllInAFileOfCrLfLinesKeepsTheLines() throws Exception
    {
        write("crlf.txt", "ab\r\nab\r\nab\r\nab\r\nab");
        final TextEditorPanel p = open("crlf.txt", "TextEditor");
        final JEditorPane e = p.getEditorPane();
        final FindReplaceDialog d = findDialog(p);
        AppFixture.onEdt(new Runnable() {
            public void run() { d.searchField.setText("ab"); d.replaceField.setText("X"); d.replaceAllButton.doClick(); }
        });
        // Each "ab" is replaced and every CR LF pair between them is kept.
        assertEquals("X\r\nX\r\nX\r\nX\r\nX", e.getText());
        AppFixture.onEdt(new Runnable() {
            public void run() { d.searchField.setText("X"); d.replaceField.setText(""); d.replaceAllButton.doClick(); }
        });
        // An empty replacement removes every "X", and only the four line breaks are left.
        assertEquals("\r\n\r\n\r\n\r\n", e.getText());
        close(p, d);
    }

    @Test
    public void saveInAnUnknownEncodingFailsAndKeepsTheFile() throws Exception
    {
        write("e.txt", "keep\n");
        final TextEditorPanel p = open("e.txt", "TextEditor");
        run("Editor>SetEncoding", p, false);
        answer("no-such-encoding", "OK");
        run("Editor>Save", p, false);
        // The failed save shows an error dialog, and the file keeps its old text.
        answer(null, "OK");
        assertEquals("keep\n", read("e.txt"));
        run("Editor>SetEncoding", p, false);
        answer("UTF-8", "OK");
        run("Panels>RemovePanel", p, true);
    }

    @Test
    public void aFileThatCannotBeReadShowsTheErrorAndNotTheTextOfTheFileBefore() throws Exception
    {
        write("s.txt", "old text\n");
        final TextEditorPanel p = open("s.txt", "TextEditor");
        // a file dropped on the editor, gone before it is read
        final List gone = Collections.singletonList(VFS.getManager().resolveFile(new File(dir, "gone.txt").getPath()));
        // The drop is only queued, since it shows an error dialog that this thread has to answer.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try { p.drop(gone, true); } catch (Exception e) { throw new RuntimeException(e); }
            }
        });
        answer(null, "OK");
        panel("gone.txt");
        // After the failed read the panel's location is gone.txt and its text is empty, not the
        // "old text" it showed before.
        assertEquals("", p.getEditorPane().getText());
        run("Panels>RemovePanel", p, true);
    }

    @Test
    public void undoRedoClipboardAndCurrentLine() throws Exception
    {
        write("u.txt", "first\nsecond");
        final TextEditorPanel p = open("u.txt", "TextEditor");
        final JEditorPane e = p.getEditorPane();
        AppFixture.onEdt(new Runnable() {
            // Appends "!" at the end so that Ctrl+Z and Ctrl+Y have a single edit to undo and
            // redo.
            public void run() { e.setCaretPosition(e.getDocument().getLength()); e.replaceSelection("!"); }
        });
        key(e, "control Z");
        assertEquals("first\nsecond", e.getText());
        key(e, "control Y");
        assertEquals("first\nsecond!", e.getText());
        // The third undo removes the "!" again, so the caret moved later sits in the original
        // text.
        key(e, "control Z");
        // the line highlight follows the caret after text was removed before it
        AppFixture.onEdt(new Runnable() {
            public void run() { e.setCaretPosition(1); }
        });
        // The caret position is also kept in the "previousCaret" client property.
        assertEquals(1, e.getClientProperty("previousCaret"));
        // The first highlight of the editor must be drawn by LineHighlightPainter.
        Highlighter.Highlight line = e.getHighlighter().getHighlights()[0];
        assertTrue(line.getPainter() instanceof LineHighlightPainter);
        AppFixture.onEdt(new Runnable() {
            public void run() { e.select(0, 5); }
        });
        run("Editor>Cut", p, true);
        // Offsets 0 to 5 are "first", so the text left is "\nsecond" and the system clipboard
        // holds "first".
        assertEquals("\nsecond", e.getText());
        assertEquals("first", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        AppFixture.onEdt(new Runnable() {
            public void run() { e.select(1, 7); }
        });
        run("Editor>Copy", p, true);
        AppFixture.onEdt(new Runnable() {
            public void run() { e.setCaretPosition(0); }
        });
        run("Editor>Paste", p, true);
        // Offsets 1 to 7 are "second"; pasting it at offset 0 gives "second\nsecond".
        assertEquals("second\nsecond", e.getText());
        p.getPlugIn().setParam(TextEditorPanel.TEXT_CHANGED, "false");
        run("Panels>RemovePanel", p, true);
    }

    @Test
    public void htmlViewerFollowsLinksToPagesAnchorsAndFrames() throws Exception
    {
        TextEditorPanel p = open("p1.html", "HTMLViewer");
        final JEditorPane e = p.getEditorPane();
        // The viewer's pane is not editable, so links can be followed by a click.
        assertFalse(e.isEditable());
        waitFor(shows(e, "to two"));
        click(e, "to end");
        waitFor(scrolled(e));
        click(e, "to two");
        waitFor(shows(e, "Page two"));
        waitFor(scrolled(e));
        // Following "to two" moves the panel's location to p2.html with the fragment, and the page
        // is scrolled down to the SEC anchor.
        assertTrue(p.getPlugIn().getCurrentLocation().getName().getURI().endsWith("p2.html#sec"));
        run("Panels>RemovePanel", p, true);
        final JEditorPane outer = open("frames.html", "HTMLViewer").getEditorPane();
        JEditorPane menu = waitFor(new Callable<JEditorPane>() {
            public JEditorPane call() throws Exception { return frame(outer, "two in main"); }
        });
        click(menu, "two in main");
        waitFor(new Callable<JEditorPane>() {
            public JEditorPane call() throws Exception { return frame(outer, "Page two"); }
        });
        // After the menu link loads p2.html into the main frame, the menu frame must still be
        // showing its link.
        assertNotNull(frame(outer, "two in main"));
    }

    static Callable<Boolean> scrolled(final JEditorPane e)
    {
        return new Callable<Boolean>() {
            // The 3000-pixel block before each anchor means a visible top edge above 2000 pixels
            // can only come from scrolling to it.
            public Boolean call() { return e.getVisibleRect().y > 2000; }
        };
    }

    /** The pane of a frame inside the viewer that shows the text. */
    static JEditorPane frame(Container c, String text) throws Exception
    {
        // Depth-first search, below the outer viewer, for the first pane whose document text
        // contains the text.
        for (Component child : c.getComponents())
        {
            if (child instanceof JEditorPane && shows((JEditorPane) child, text).call())
                return (JEditorPane) child;
            if (child instanceof Container && frame((Container) child, text) != null)
                return frame((Container) child, text);
        }
        return null;
    }

    @Test
    public void helpPageShowsTheProgramAndItsAnchorsLead() throws Exception
    {
        java.net.URL help = getClass().getResource("/drarozo/help/index.html");
        TextEditorPanel p = open(help.toString(), "HTMLViewer");
        final JEditorPane e = p.getEditorPane();
        waitFor(shows(e, "DraroZo Help"));
        for (String part : new String[] {"Panels", "Menus", "Actions and keys", "Text editor and viewers", "Settings"})
            assertTrue(part, shows(e, part).call());
        // Every in-page link "#name" of the help page must have a matching name="..." anchor,
        // except "_top".
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("href=\"#(\\w+)\"").matcher(read(help));
        while (m.find())
            assertTrue(m.group(1), m.group(1).equals("_top") || read(help).contains("name=\"" + m.group(1) + "\""));
        click(e, "Settings");
        waitFor(new Callable<Boolean>() {
            // Clicking "Settings" scrolls down, and "Top" scrolls back to offset 0.
            public Boolean call() { return e.getVisibleRect().y > 0; }
        });
        click(e, "Top");
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return e.getVisibleRect().y == 0; }
        });
        run("Panels>RemovePanel", p, true);
    }

    @Test
    public void helpOnlineUsesTheHtmlViewerWhenTheInternalBrowserIsSet() throws Exception
    {
        main.getModel().getGlobalModel().setParam("UseInterneBrowser", "true");
        try
        {
            final BaseAction a = main.getModel().getActions().getAction("Help>HelpOnline");
            SwingUtilities.invokeLater(new Runnable() { public void run() { a.actionPerformed(null); } });
            // no network: the viewer reports the page it was asked for
            JDialog error = waitFor(new Callable<JDialog>() {
                public JDialog call() {
                    for (Window w : Window.getWindows())
                        if (w instanceof JDialog && w.isShowing())
                            return (JDialog) w;
                    return null;
                }
            });
            assertTrue(text(error).contains("Location=http://www.app-home.example/"));
            answer(null, "OK");
            // the viewer that could not load the page
            SwingUtilities.getWindowAncestor(waitFor(new Callable<TextEditorPanel>() {
                public TextEditorPanel call() {
                    for (Window w : Window.getWindows())
                        if (w.isShowing() && find(w, TextEditorPanel.class) != null)
                            return (TextEditorPanel) find(w, TextEditorPanel.class);
                    return null;
                }
            })).dispose();
        }
        finally
        {
            // The global parameter is reset in finally, so later tests get the default behaviour
            // even if this one fails.
            main.getModel().getGlobalModel().setParam("UseInterneBrowser", "false");
        }
    }

    static String text(Container c)
    {
        String s = "";
        // Concatenates the text of every label depth first, which is enough for checking what a
        // dialog says.
        for (Component child : c.getComponents())
            s += (child instanceof javax.swing.JLabel ? ((javax.swing.JLabel) child).getText() : "")
                + (child instanceof Container ? text((Container) child) : "");
        return s;
    }
}
