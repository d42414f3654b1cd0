/*
 * Provides the find/replace dialog: fields for the search and replacement text, option boxes, and
 * Find Next, Replace and Replace All buttons. initData seeds the search from the editor's
 * selection. Each find or replace command copies the UI state into one SearchCriteria kept for the
 * dialog's lifetime. It stores that criteria on the panel for F3 and Shift F3 and hands the work
 * to FindAction.findReplace. Closing the dialog removes the match highlight.
 */
package drarozo.plugins.simpleeditor;

import drarozo.model.BaseModel;
import drarozo.ui.component.DialogPanel;
import drarozo.ui.component.HistoryTextField;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Implements the find/replace dialog.
 * 
 */
class FindReplaceDialog extends DialogPanel {

  JTextField searchField;
  JTextField replaceField;

  JCheckBox selectionOnlyBox;
  JCheckBox regexBox;
  JCheckBox backwardsBox;
  JCheckBox matchCaseBox;

  JButton findButton;
  JButton findNextButton;
  JButton replaceButton;
  JButton replaceAllButton;

  JTextComponent targetEditor;
  /**
   * A single criteria object serves every button press, so its position carries over from one
   * search to the next; it starts at -1.
   */
  SearchCriteria criteria;
  final FindAction findAction;

  FindReplaceDialog(FindAction action, BaseModel model) {
    super(model, "Find / Replace");
    this.findAction = action;
    criteria = new SearchCriteria(findAction);
  }

  @Override
  public void initUI() {
    searchField = new HistoryTextField(getModel(), FindAction.SEARCH_TEXT);
    replaceField =
        new HistoryTextField(getModel(), FindAction.REPLACE_TEXT);
    add(createHorizontalTFPanel(FindAction.SEARCH_TEXT, searchField));
    add(createHorizontalTFPanel(FindAction.REPLACE_TEXT, replaceField));

    selectionOnlyBox = getCheckBox("InSelection", false);
    matchCaseBox = getCheckBox("MatchCase", true);
    add(matchCaseBox);

    backwardsBox = getCheckBox("SearchBackwards", false);
    add(backwardsBox);

    regexBox = getCheckBox("UseRegularExpression", false);
     
    findButton = getButton(FindAction.FIND);
    findNextButton = getButton(FindAction.FIND_NEXT);
    replaceButton = getButton(FindAction.REPLACE);
    replaceAllButton = getButton(FindAction.REPLACE_ALL);

    // One row of three buttons with a 10-pixel horizontal gap and a 5-pixel vertical gap.
    JPanel p = new JPanel(new GridLayout(1, 3, 10, 5));
    p.setOpaque(false);
    p.add(findNextButton);
    p.add(replaceButton);
    p.add(replaceAllButton);
    add(p);
  }

  @Override
  public void initData() {
    // This is the editor of the plug-in's current panel, and it stays the target for every command
    // of this dialog.
    targetEditor =
        ((TextEditorPanel) findAction.getPlugIn().getPanel()).getEditorPane();
    String target = targetEditor.getSelectedText();
    // A short, single-line selection such as "foo" becomes the search text. A 41-character or
    // multi-line selection ticks selection-only instead. A null or empty selection disables that
    // option.
    if (target != null && !target.equals("")) {
      // A short single-line selection becomes the search text;
      // a longer or multi-line selection marks "selection only" instead.
      if (target.indexOf("\n") == -1 && target.length()
          <= 40)
        searchField.setText(target);
      else selectionOnlyBox.setSelected(true);
    } else {
      selectionOnlyBox.setEnabled(false);
    }

  }

  @Override
  protected void disposeWindow() {
    // Removes the last match highlight FindAction added, so the highlight does not outlive the
    // dialog.
    if (findAction.highlight != null)
      targetEditor.getHighlighter().removeHighlight(findAction.highlight);
    super.disposeWindow();
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    super.actionPerformed(e);
    String command = e.getActionCommand();
    // OK is the same as FindNext
    if (command.equals("OK"))
      command = FindAction.FIND_NEXT;
    if (command.equals(FindAction.FIND)
        || command.equals(FindAction.FIND_NEXT)
        || command.equals(FindAction.REPLACE)
        || command.equals(FindAction.REPLACE_ALL)) {
      // When the selection still equals the search text, ignoring case (typically the previous
      // match), the stored position is kept and the search continues from that match. Otherwise,
      // including when nothing is selected, it starts at the caret.
      if (!searchField.getText().equalsIgnoreCase(targetEditor.getSelectedText())){
        criteria.position = targetEditor.getCaretPosition();
      }
      criteria.searchText = searchField.getText();
      criteria.replaceText = replaceField.getText();
      criteria.useRegex = regexBox.isSelected();
      criteria.inSelection = selectionOnlyBox.isSelected();
      if (selectionOnlyBox.isSelected()){
        criteria.selectionStart = targetEditor.getSelectionStart();
        criteria.selectionEnd = targetEditor.getSelectionEnd();
      }
      criteria.matchCase = matchCaseBox.isSelected();
      criteria.searchBackwards = backwardsBox.isSelected();
      // Storing the criteria lets F3 and Shift F3 repeat this search after the dialog is gone.
      findAction.getPlugIn().getPanel().putClientProperty("SearchCriteria", criteria);
      // Reset position back for the replace all
      if (command.equals(FindAction.REPLACE_ALL))
        criteria.position = -1;
      // The raw action command is passed on, so OK reaches findReplace as "OK" rather than
      // FIND_NEXT and takes its plain find path.
      findAction.findReplace(targetEditor, criteria, e.getActionCommand());
      // A replace followed by find is performed as a two step process
      if (command.equals(FindAction.REPLACE) && e.getActionCommand().equals(FindAction.REPLACE)){
        criteria.position += criteria.replaceText.length();
        findAction.findReplace(targetEditor, criteria, FindAction.FIND_NEXT);
      }
    }
  }
}
