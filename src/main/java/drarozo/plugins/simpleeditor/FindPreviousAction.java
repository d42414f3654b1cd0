/*
 * Handles Shift F3: it reruns the stored search backwards.
 */
package drarozo.plugins.simpleeditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Performs "Find previous" action for the editor.
 * 
 */
class FindPreviousAction extends AbstractAction {

  final TextEditorPanel panel;

  FindPreviousAction(TextEditorPanel panel, String name) {
    super(name);
    this.panel = panel;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    FindAction action =
        (FindAction) panel.getPlugIn().getActions().getAction("Editor>Find");
    SearchCriteria sc =
        (SearchCriteria) panel.getClientProperty("SearchCriteria");
    // Unlike F3, the search starts at the position the previous search stored, not at the caret.
    // Backwards is forced for this call only and cleared afterwards.
    if (sc != null) {
      sc.searchBackwards = true;
      action.findReplace(panel.editor, sc, FindAction.FIND_NEXT);
      sc.searchBackwards = false;
    }
  }
}
