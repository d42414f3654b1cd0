/*
 * Shows a file's content in an editor pane inside a scroll pane and loads it from the plug-in's
 * current location. Modifications are tracked through ChangeTracker, and undo is supported through
 * UndoEditListener feeding a shared UndoManager. F3, Shift F3, Ctrl+Z and Ctrl+Y are bound on the
 * pane. Each load resets the modified flag, the undo history and the window title. Closing asks
 * whether to save when the content was modified.
 */
package drarozo.plugins.simpleeditor;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * Paints a full-width band in CurrentLineHighlighter's color at the caret's line. The offsets
 * passed in are ignored, so the highlight registered at 0,0 follows the caret.
 */
final class LineHighlightPainter implements Highlighter.HighlightPainter
{
  @Override
  public void paint(Graphics g, int offset0, int offset1, Shape bounds, JTextComponent c)
  {
    // If the caret offset cannot be mapped to a view rectangle, nothing is painted.
    try {
			Rectangle r = c.modelToView(c.getCaretPosition());
			g.setColor(CurrentLineHighlighter.highlightColor);
			g.fillRect(0, r.y, c.getWidth(), r.height);
    } catch (BadLocationException ble) {}
  }
}
