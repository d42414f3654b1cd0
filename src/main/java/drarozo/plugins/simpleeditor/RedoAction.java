/*
 * Redoes the last undone edit in the panel's shared UndoManager, and does nothing when there is
 * none.
 */
package drarozo.plugins.simpleeditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.CannotRedoException;

class RedoAction extends AbstractAction {

  final TextEditorPanel panel;

  RedoAction(TextEditorPanel panel, String name) {
    super(name);
    this.panel = panel;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    try {
      // canRedo covers the usual case; a CannotRedoException that still occurs is swallowed.
      if (panel.undoManager.canRedo())
        panel.undoManager.redo();
    } catch (CannotRedoException ex) {
    }
  }
}
