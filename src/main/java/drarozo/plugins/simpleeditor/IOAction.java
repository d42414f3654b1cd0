/*
 * Saves the editor's text and chooses the encoding used for saving. Save writes to the plug-in's
 * current location when that is a file; otherwise it falls through to the Save As path. Save As
 * asks for a target, writes there and makes the target the plug-in's location. SetEncoding asks
 * for a charset name and keeps it in a static field, which later saves read. Any failure is
 * rethrown unchecked, so checked I/O errors escape perform without being declared.
 */
package drarozo.plugins.simpleeditor;

import drarozo.actions.BaseAction;
import drarozo.ant.InputField;
import drarozo.misc.ParserUtil;
import drarozo.model.BaseModel;
import drarozo.model.VfsFileHelper;
import drarozo.ui.InputTaskDialog;
import drarozo.ui.WindowUtils;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import javax.swing.JFrame;
import javax.swing.text.JTextComponent;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileType;

/**
 * Handles save, save as and encoding selection.
 */

public class IOAction extends BaseAction {

  public static final String SAVE_ACTION = "Save";
  public static final String SAVE_AS_ACTION = "SaveAs";
  public static final String SET_ENCODING_ACTION = "SetEncoding";
  /**
   * Refreshed from the plug-in's current panel on every call.
   */
  private JTextComponent editor;
  // Shared by the Save, SaveAs and SetEncoding actions, which are separate instances.
  private static String encoding;
  private FileObject currentFile;

  public IOAction(BaseModel model, String actionName) {
    super(model);
    init(actionName);
  }

  @Override
  protected boolean perform(ActionEvent e) {
    try {
      editor = ((TextEditorPanel) getModel().getPlugIn().getPanel()).getEditorPane();
      Writer writer;
      // A null location, or one that is not a plain file such as a folder, sends Save down the
      // Save As branch below.
      currentFile = getPlugIn().getCurrentLocation();
      if (getValue("Default").equals(SAVE_ACTION) && currentFile != null &&
          currentFile.getType() == FileType.FILE) {
        // A location that cannot be written is reported before its output stream is opened.
        if (!currentFile.isWriteable())
          throw new IOException("Can't save the file at location " + currentFile + 
              " : Access Denied");
        // An unknown encoding fails here, before opening the stream empties the file.
        if (encoding != null)
          Charset.forName(encoding);
        OutputStream os = currentFile.getContent().getOutputStream();
        writer = null;
        // Without a chosen encoding, the writer uses the platform's default charset.
        if (encoding == null)
          writer = new OutputStreamWriter(os);
        else
          writer = new OutputStreamWriter(os, encoding);
        editor.write(writer);
        writer.close();
        // Only this branch clears the modified flag and restores the stored title, which removes
        // the star ChangeTracker appended.
        getPlugIn().setParam(TextEditorPanel.TEXT_CHANGED, "false");
        JFrame frame = (JFrame) getPlugIn().getPanel().getClientProperty(
            "window");
        if (frame != null && frame.getTitle().endsWith(" *")){
          frame.setTitle((String)getPlugIn().getPanel().getClientProperty("title"));
        }
      }
      if (getValue("Default").equals(SAVE_AS_ACTION)
          || getValue("Default").equals(SAVE_ACTION) && (currentFile == null ||
             currentFile.getType() != FileType.FILE)) {
        String fileName = null;
        // The dialog is prefilled with the current location's visible URL, or left empty when
        // there is no location.
        fileName = currentFile == null ? null : 
          ParserUtil.toVisibleURL(currentFile);
        InputField file = new InputField("Save as", "save.file", "file", fileName);
        InputTaskDialog dialog = new InputTaskDialog(getModel(),
            "Save as", file);
 
        WindowUtils.createDialog(dialog, getPlugIn().getMainFrame());
        // Cancelling writes nothing and reports the action as not performed.
        if (dialog.hasCanceled())
          return false;
        FileObject f = VfsFileHelper.resolveLocation(dialog.getString(
            "save.file"), getModel());
        // An unknown encoding fails here, before opening the stream empties the file.
        if (encoding != null)
          Charset.forName(encoding);
        OutputStream os = f.getContent().getOutputStream();
        writer = null;
        if (encoding == null)
          writer = new OutputStreamWriter(os);
        else
          writer = new OutputStreamWriter(os, encoding);
        editor.write(writer);
        writer.close();
        // The written file becomes the plug-in's location, so later saves go there.
        getPlugIn().setNewLocation(f);
      }
      if (getValue("Default").equals(SET_ENCODING_ACTION)) {
        // This local shadows the field, so the field is reached through the class.
        InputField encoding = new InputField(
            "Enter the new encoding type :", "encoding.type", "text", IOAction.encoding);
        InputTaskDialog dialog = new InputTaskDialog(getModel(),
            "Encoding", encoding);

        WindowUtils.createDialog(dialog, getPlugIn().getMainFrame());
        if (dialog.hasCanceled())
          return false;
        // Because the field is static, the choice applies to every later Save and Save As, from
        // any IOAction instance.
        IOAction.encoding = dialog.getString("encoding.type");
      }
      return true;
    } catch (Throwable thrown) {
      // sneakyThrow never returns; the throw keyword here only tells the compiler that this path
      // ends.
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Rethrows the given exception without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to the type variable is erased at run time, so a checked exception leaves through a
    // method that declares none.
    throw (T) thrown;
  }

}
