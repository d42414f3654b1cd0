package drarozo.plugins.simpleeditor;

/**
 * This class keeps the search criteria settings while find/replace operations
 * are performed.
 * 
 */
class SearchCriteria {

  String searchText;
  String replaceText;
  boolean inSelection;
  int selectionStart;
  int selectionEnd;
  boolean useRegex;
  boolean searchBackwards;
  boolean matchCase;
  int position;

  final FindAction owner;

  SearchCriteria(FindAction owner) {
    this.owner = owner;
    // -1 means no current match.
    position = -1;
  }
}
