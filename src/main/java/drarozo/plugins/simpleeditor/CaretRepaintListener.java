/*
 * Repaints the current-line highlight on every caret move by handing the event's source text
 * component to CurrentLineHighlighter.
 */
package drarozo.plugins.simpleeditor;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.JTextComponent;

final class CaretRepaintListener implements CaretListener
{
  @Override
  public void caretUpdate(CaretEvent e)
  {
    CurrentLineHighlighter.repaintCaretLine((JTextComponent) e.getSource());
  }
}
