/*
 * Records each undoable edit of the editor's document in the panel's UndoManager, which UndoAction
 * and RedoAction replay.
 */
package drarozo.plugins.simpleeditor;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

class UndoEditListener implements UndoableEditListener {
  final TextEditorPanel panel;

  UndoEditListener(TextEditorPanel panel) {
    this.panel = panel;
  }

  @Override
  public void undoableEditHappened(UndoableEditEvent evt) {
    // Remember the edit
    panel.undoManager.addEdit(evt.getEdit());
  }
}
