/*
 * Undoes the last edit recorded in the panel's shared UndoManager, and does nothing when there is
 * none.
 */
package drarozo.plugins.simpleeditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.CannotUndoException;

class UndoAction extends AbstractAction {

  final TextEditorPanel panel;

  UndoAction(TextEditorPanel panel, String name) {
    super(name);
    this.panel = panel;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    try {
      // canUndo covers the usual case; a CannotUndoException that still occurs is swallowed.
      if (panel.undoManager.canUndo())
        panel.undoManager.undo();
    } catch (CannotUndoException ex) {
    }
  }
}
