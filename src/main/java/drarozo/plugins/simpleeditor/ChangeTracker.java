/*
 * Marks the editor's content as modified on any insert, removal or attribute change. It sets the
 * plug-in's TEXT_CHANGED parameter to "true" and appends " *" to the title of the frame kept in
 * the panel's "window" client property. HTML content is not tracked.
 */
package drarozo.plugins.simpleeditor;

import javax.swing.JFrame;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class ChangeTracker implements DocumentListener {

  final TextEditorPanel panel;

  ChangeTracker(TextEditorPanel panel) {
    this.panel = panel;
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
    updateChangedState();
  }

  @Override
  public void insertUpdate(DocumentEvent e) {
    updateChangedState();
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    updateChangedState();
  }

  private void updateChangedState() {
    // Changes to HTML documents are not tracked
    if (panel.htmlEditor)
      return;

    panel.getPlugIn().setParam(TextEditorPanel.TEXT_CHANGED, "true");
    // Mark the window title as modified
    JFrame frame =
        (JFrame) panel.getClientProperty("window");
    // The suffix check keeps repeated edits from stacking stars; saving and loading put the plain
    // title back.
    if (frame != null && !frame.getTitle().endsWith(" *"))
      frame.setTitle(frame.getTitle() + " *");

  }
}
