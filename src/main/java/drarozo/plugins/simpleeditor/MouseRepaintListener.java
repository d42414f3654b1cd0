/*
 * Repaints the current-line highlight when the mouse is pressed or dragged in a text component,
 * since either can move the caret to another line.
 */
package drarozo.plugins.simpleeditor;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;
import javax.swing.text.JTextComponent;

final class MouseRepaintListener extends MouseInputAdapter
{
  @Override
  public void mousePressed(MouseEvent e)
  {
    CurrentLineHighlighter.repaintCaretLine((JTextComponent) e.getSource());
  }


  @Override
  public void mouseDragged(MouseEvent e)
  {
    CurrentLineHighlighter.repaintCaretLine((JTextComponent) e.getSource());
  }
}
