package drarozo.plugins.simpleeditor;

import drarozo.actions.BaseAction;
import drarozo.model.BaseModel;
import drarozo.ui.WindowUtils;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * Find text.
 */
public class FindAction extends BaseAction {

  public static final String FIND = "Find";
  public static final String FIND_PREVIOUS = "FindPrevious";
  public static final String FIND_NEXT = "FindNext";
  public static final String REPLACE = "Replace";
  public static final String REPLACE_ALL = "ReplaceAll";

  public static final String SEARCH_TEXT = "SearchText";
  public static final String REPLACE_TEXT = "ReplaceText";

  Object highlight;
  private Highlighter.HighlightPainter highlightPainter;

  public FindAction(BaseModel model, String actionName) {
    super(model);
    init(actionName);

    highlightPainter = new DefaultHighlighter.DefaultHighlightPainter(
        new Color(200, 200, 230));
  }

  /**
   * Opens a find/replace dialog unless "FindNext" is true, and reports success either way.
   */
  @Override
  protected boolean perform(ActionEvent e) {
    if (!isTrue("FindNext")) {
      FindReplaceDialog d = new FindReplaceDialog(this, getPlugIn(e));
      WindowUtils.createDialog(d, getPlugIn(e).getMainFrame(), false);
    }
    return true;
  }

  /**
   * Searches or replaces in the editor and moves sc.position to the match, or to -1 on a miss.
   * Regex ReplaceAll and Replace rewrite the whole text and ignore position.
   */
  public void findReplace(JTextComponent editor, SearchCriteria sc, String command) {
    String target = sc.searchText;
    String text = editor.getText();
    int index = -1;
    int matchEnd = -1;
    
    // Use regular expressions
    // Special case is replace all
    if (command.equals(REPLACE_ALL) && sc.useRegex) {
      // replaceAll and replaceFirst read the replacement as a pattern too, so "$" and "\" in it
      // are special.
      editor.setText(text.replaceAll(target, sc.replaceText));
      return;
    }
    if (command.equals(REPLACE) && sc.useRegex) {
      editor.setText(text.replaceFirst(target, sc.replaceText));
      return;
    }
    if (sc.useRegex) {
      // Find Next - a search starting at the selected match finds after it
      if (command.equals(FIND_NEXT)
          && editor.getSelectionEnd() > editor.getSelectionStart()
          && toDocumentOffset(text, sc.position) == editor.getSelectionStart())
        sc.position += editor.getSelectionEnd() - editor.getSelectionStart();
      Matcher m = 
          Pattern.compile(target).matcher(text);
      // After a miss the position is -1: the search begins at the start.
      if (m.find(Math.max(sc.position, 0))) {
        index = m.start();
        // This is the end offset of the match, which is what matchEnd holds throughout this
        // method.
        matchEnd = m.end();
      }
    } else {
      // Find Next - a forward search starting at the selected match finds after it
      if (command.equals(FIND_NEXT) && !sc.searchBackwards
          && editor.getSelectionEnd() > editor.getSelectionStart()
          && toDocumentOffset(text, sc.position) == editor.getSelectionStart())
        sc.position += target.length();

      index = findIndex(text, target, sc.matchCase, sc.searchBackwards,
          sc.position);
      // This is an end offset. For a match at 5 of "abc", it is 8.
      matchEnd = index + target.length();
      // Replace the found occurrence, or all of them for ReplaceAll
      if (command.startsWith(REPLACE)) {
        // Replace makes one pass because index is forced to -1 below. ReplaceAll loops until
        // findIndex finds nothing more.
        while (index != -1) {
          try {
            int offset = toDocumentOffset(text, index);
            editor.getDocument().remove(offset, matchEnd - index);
            editor.getDocument().insertString(offset, sc.replaceText, null);
          } catch (BadLocationException e) {
          }
          // A backward search from the start would wrap to the end and match the text again.
          if (sc.searchBackwards && index == 0)
            break;
          // The search goes on from the inserted text (forward: past it), so the replacement is
          // not matched again.
          // The offsets of the text changed with the replacement.
          text = editor.getText();
          index = findIndex(text, target, sc.matchCase,
              sc.searchBackwards,
              index + (sc.searchBackwards ? 0 : sc.replaceText.length()));
          matchEnd = index + target.length();
          if (command.equals(REPLACE))
            index = -1;
        }
        return;
      }
    }
    // The match start is kept so the next search can continue from it.
    sc.position = index;
    // Found
    if (index != -1) {
      // Only one find highlight is kept at a time.
      if (highlight != null)
        editor.getHighlighter().removeHighlight(highlight);
      try {
        index = toDocumentOffset(text, sc.position);
        int endIndex = toDocumentOffset(text, matchEnd);
        highlight = editor.getHighlighter().addHighlight(index, endIndex,
            highlightPainter);
        editor.requestFocus();
        editor.setSelectionStart(index);
        editor.setSelectionEnd(endIndex);
      } catch (BadLocationException e) {
        e.printStackTrace();
      }
    } else {
      // -1 makes the next backward search wrap to the end and a forward search begin at the start.
      sc.position = -1;
      // Didn't find
      Toolkit.getDefaultToolkit().beep();
    }
  }

  /**
   * Find the search string.
   * 
   * @param text -
   *          text to search
   * @param search -
   *          search string
   * @param matchCase -
   *          true if case sensitive
   * @param searchBackwards -
   *          true if searching for previous
   */
  int findIndex(String text, String search, boolean matchCase,
      boolean searchBackwards, int position) {

    // Returns the match start or -1. A backward search from 0 or -1 beeps and wraps to the end of
    // the text.
    int index = -1;
    String txt = text;
    String sstr = search;
    
    if ((position == 0 || position == -1) && searchBackwards) {
      Toolkit.getDefaultToolkit().beep();
      position = text.length();
    }   
    
    // Both sides are lowercased so case-insensitive matching can use plain indexOf.
    if (!matchCase) {
      txt = text.toLowerCase();
      sstr = search.toLowerCase();
    }
    if (searchBackwards)
      index = txt.lastIndexOf(sstr, position - 1);
    else
      index = txt.indexOf(sstr, position);
    return index;
  }

  /**
   * Convert position in text to offset in the document.
   * @param text
   * @param pos
   * @return pos offset in the text document 
   */
  int toDocumentOffset(String text, int pos) {
    // The string may hold "\r\n" where the document has one character. Each pair before pos lowers
    // the offset by one, so in "a\r\nb", pos 3 maps to 2.
    int diff = 0;
    int index = text.indexOf("\r\n");
    while (index != -1 && index < pos) {
      diff++;
      index = text.indexOf("\r\n", index + 1);
    }
    return pos -diff;
  }
}
