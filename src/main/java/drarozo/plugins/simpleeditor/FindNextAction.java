/*
 * Handles F3: it reruns the last search forward from the caret, using the SearchCriteria that the
 * find dialog stored on the panel.
 */
package drarozo.plugins.simpleeditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Performs "Find next" action for the editor.
 * 
 */
class FindNextAction extends AbstractAction {

  final TextEditorPanel panel;

  FindNextAction(TextEditorPanel panel, String name) {
    super(name);
    this.panel = panel;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    FindAction action =
        (FindAction) panel.getPlugIn().getActions().getAction("Editor>Find");
    SearchCriteria sc =
        (SearchCriteria) panel.getClientProperty("SearchCriteria");
    // Until the dialog has run a search, no criteria are stored and the key does nothing.
    if (sc != null) {
      sc.position = panel.editor.getCaretPosition();
      action.findReplace(panel.editor, sc, FindAction.FIND_NEXT);
    }
  }
}
