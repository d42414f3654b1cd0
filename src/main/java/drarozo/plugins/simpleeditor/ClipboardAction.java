/*
 * Runs cut, copy or paste on the editor pane of the plug-in's current TextEditorPanel. The
 * operation is chosen by comparing the action's "Default" value with the three name constants.
 */
package drarozo.plugins.simpleeditor;

import drarozo.actions.BaseAction;
import drarozo.model.BaseModel;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

/**
 * Performs basic cut/copy/paste actions.
 */

public class ClipboardAction extends BaseAction {

  public static final String CUT_ACTION = "Cut";
  public static final String COPY_ACTION = "Copy";
  public static final String PASTE_ACTION = "Paste";

  private JTextComponent editor;

  public ClipboardAction(BaseModel model, String actionName) {
    super(model);
    init(actionName);
  }

  @Override
  protected boolean perform(ActionEvent e) {
    // The editor is looked up on each call, so the action works on whichever panel the plug-in
    // shows at that moment.
    editor = ((TextEditorPanel) getModel().getPlugIn().getPanel()).getEditorPane();
    boolean cutAction = getValue("Default").equals(CUT_ACTION);
    boolean copyAction = getValue("Default").equals(COPY_ACTION);
    boolean pasteAction = getValue("Default").equals(PASTE_ACTION);

    if (cutAction)
      editor.cut();
    if (copyAction)
      editor.copy();
    if (pasteAction)
      editor.paste();
    // Non-short-circuit OR: the result is false, and nothing is done, when "Default" matches none
    // of the names.
    return cutAction | copyAction | pasteAction;
  }
}
