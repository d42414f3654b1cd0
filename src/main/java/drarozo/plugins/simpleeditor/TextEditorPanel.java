package drarozo.plugins.simpleeditor;

import drarozo.plugins.PlugIn;
import drarozo.plugins.ViewPanel;
import drarozo.ui.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentListener;
import javax.swing.undo.UndoManager;

import org.apache.commons.vfs.FileObject;

/**
 * Generic File view panel content.
 * 
 */
public class TextEditorPanel extends ViewPanel {
  
  /**
   * Holds "true" or "false" through setParam and is read back with getBoolParam. ChangeTracker
   * sets it, and loading or saving clears it.
   */
  public static final String TEXT_CHANGED = "TextChanged";

  /**
   * Mime type parameter.
   */
  public static final String MIME_TYPE = "MimeType";
  
  /**
   * Read only parameter.
   */
  public static final String READ_ONLY = "ReadOnly";

  protected JEditorPane editor;
  protected DocumentListener changeListener;
  
  /**
   * True only for text/html content; ChangeTracker marks no changes while it is set.
   */
  protected boolean htmlEditor;

  /**
   * Shared with UndoEditListener, which records edits, and with UndoAction and RedoAction, which
   * replay them.
   */
  UndoManager undoManager = new UndoManager();

  /**
   * Constructs the text editor panel.
   * @param plugIn
   */
  public TextEditorPanel(PlugIn plugIn) {
    super(plugIn);
  }

  @Override
  public void initUI() {
    editor = new JEditorPane();
    editor.setPreferredSize(new Dimension(640, 640));

    try {
      // Editability follows the location's write permission; READ_ONLY then overrides it.
      if (getPlugIn().getCurrentLocation() != null)
        editor.setEditable(getPlugIn().getCurrentLocation().isWriteable());
      // A read-only panel gets neither the current-line highlight nor the Ctrl+Z and Ctrl+Y
      // bindings.
      if (getPlugIn().getBoolParam(READ_ONLY))
        editor.setEditable(false);
      else {
        CurrentLineHighlighter.install(editor);
        addUndoManager();
      }
      editor.setDragEnabled(true);
      // The find keys are bound whether or not the panel is read-only.
      addFindNext(); // tune F3/Shift F3
    } catch(Exception e) {
      e.printStackTrace();
    }
    add(createScrollPane(editor), BorderLayout.CENTER);
    // Created before setNewLocation, which registers it on the loaded document.
    changeListener = new ChangeTracker(this);
    setNewLocation(getPlugIn().getCurrentLocation());
    editor.addHyperlinkListener(new HyperlinkHandler(this));
  }
  
  @Override
  public void setNewLocation(FileObject fo){
    // Without a MIME_TYPE parameter, the content type and htmlEditor keep their current values.
    String mimeType = getPlugIn().getParam(MIME_TYPE);
    if (mimeType != null) {
      editor.setContentType(mimeType);
      htmlEditor = mimeType.equals("text/html");
    }
    
    // Nothing to load without a location
    if (fo == null)
      return;
    try {
      // Only text/plain is read from the location's stream; any other or missing type loads the
      // plug-in's URL through setPage.
      if ("text/plain".equals(mimeType)) {
        InputStream is = fo.getContent().getInputStream();
        editor.read(is, fo.getName());
        is.close();
      } else { 
        URL url = getPlugIn().getURLLocation();
        editor.setPage(url);
      }
    } catch (IOException e) {
      // When the fallback fails too, the error is shown and no text of an earlier file stays.
      try {
        // Fall back to reading the content as plain text
        InputStream is = fo.getContent().getInputStream();
        editor.read(is, fo.getName());
        is.close();
      } catch (IOException ex){
        editor.setText("");
        WindowUtils.showError(ex, getPlugIn());
      }
    }
    super.setNewLocation(fo);
    
    // These resets follow the load, so the new content starts unmodified and undo cannot step back
    // into a previous file.
    getPlugIn().setParam(TEXT_CHANGED, "false");
    editor.getDocument().addDocumentListener(changeListener);
    undoManager.discardAllEdits();
    // The listeners are attached to whichever document the load left in the editor.
    editor.getDocument().addUndoableEditListener(new UndoEditListener(this));
    // Restoring the title from the "title" client property drops any " *" left by earlier content.
    JFrame frame = (JFrame) getClientProperty("window");
    if (frame != null) {
      frame.setTitle((String) getClientProperty("title"));
    }
  }

  public JEditorPane getEditorPane() {
    return editor;
  }

  @Override
  public void close() {
    // Only modified content prompts; answering No closes without saving.
    if (getPlugIn().getBoolParam(TEXT_CHANGED)) {
      int answer = JOptionPane.showConfirmDialog(this,
          "Save " + getPlugIn().getCurrentLocation().getName().getBaseName() + 
          " before closing?", "Save", JOptionPane.YES_NO_OPTION);
      if (answer == JOptionPane.YES_OPTION) {
        // A fresh Save action is created and directed at this panel through its "ActionPanel"
        // value.
        IOAction saveAction = new IOAction(getPlugIn(), "Name=" + IOAction.SAVE_ACTION);
        saveAction.putValue("ActionPanel", this); // assign the correct view
        saveAction.actionPerformed(null);
      }
    }
    super.close();
  }

  /**
   * Adds actions for "Find Next" and "Find previous".
   */
  public void addFindNext() {
    // Each name put in the action map is the key a stroke in the input map points to.
    editor.getActionMap().put(FindAction.FIND_NEXT,
        new FindNextAction(this, FindAction.FIND_NEXT));
    editor.getInputMap().put(KeyStroke.getKeyStroke("F3"), FindAction.FIND_NEXT);
    
    editor.getActionMap().put(FindAction.FIND_PREVIOUS,
        new FindPreviousAction(this, FindAction.FIND_PREVIOUS));
    editor.getInputMap().put(KeyStroke.getKeyStroke("shift F3"), FindAction.FIND_PREVIOUS);
  }
  
  /**
   * Adds actions for "Undo" and "Redo".
   */
  public void addUndoManager(){
    // getInputMap() is the focused-component map, so Ctrl+Z and Ctrl+Y act only while the editor
    // has focus.
    editor.getActionMap().put("Undo", new UndoAction(this, "Undo"));
    editor.getInputMap().put(KeyStroke.getKeyStroke("control Z"), "Undo");
    editor.getActionMap().put("Redo", new RedoAction(this, "Redo"));
    editor.getInputMap().put(KeyStroke.getKeyStroke("control Y"), "Redo");
  }
}
