package drarozo.plugins.simpleeditor;

import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.event.CaretListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 *  Utility class that will highlight the line in a JTextComponent that has
 *  the current caret position. Use of a custom Highlighter allows for the
 *  highlight to be moved as the caret moves within the text.
 */
public class CurrentLineHighlighter
{

	/**
	 * The same color is used on every component.
	 */
	static Color highlightColor = new Color(255, 255, 204);
	private static CaretListener caretListener = new CaretRepaintListener();
	private static MouseInputAdapter mouseListener = new MouseRepaintListener();
	private static Highlighter.HighlightPainter highlightPainter = new LineHighlightPainter();
  

	/**
	 *  Add the CurrentLineHighlighter to the specified text component
	 */
	public static void install(JTextComponent component)
	{
		try {
      // Default highlighter
			Object currentHighlight = component.getHighlighter().addHighlight(0, 0, highlightPainter);
			component.putClientProperty("linehilight", currentHighlight);
			// Keeps the old caret so its line can be repainted when the caret leaves it.
			component.putClientProperty("previousCaret", new Integer(component.getCaretPosition()));
			component.addCaretListener(caretListener);
			component.addMouseListener(mouseListener);
			component.addMouseMotionListener(mouseListener);
		} catch (BadLocationException ble) {}
	}


	/**
	 *  Repaint the line at the caret position.
	 */
	static void repaintCaretLine(JTextComponent component)
	{
		try {
			// Repaints only when the caret moved to another line, clearing the old band and
			// drawing the new one.
			// A removal can leave the old caret past the end of the text.
			Rectangle previousRect = component.modelToView(Math.min((Integer) component.getClientProperty("previousCaret"),
					component.getDocument().getLength()));
			Rectangle caretRect = component.modelToView(component.getCaretPosition());
			component.putClientProperty("previousCaret", new Integer(component.getCaretPosition()));
			if (previousRect.y != caretRect.y) {
				// The old line is repainted using the current line's height.
				component.repaint(0, previousRect.y, component.getWidth(), caretRect.height);
        // Repaint current caret's rectangle because the background needs to be
        // repainted as well, if the text is selected
				component.repaint(0, caretRect.y, component.getWidth(), caretRect.height);
			}
		} catch (BadLocationException ble) {}
	}	
}
