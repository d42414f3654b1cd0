/*
 * Counts panels visited before the first focused one, then stops the walk there; if no panel is
 * focused, the count equals all panels visited.
 */
package drarozo.plugins;

class FocusedIndexVisitor implements PanelVisitor {
    private int count;
    final PanelManager owner;

    FocusedIndexVisitor(PanelManager panelManager) {
        owner = panelManager;
        count = 0;
    }

    /**
     * ret true to stop visiting otherwise false.
     */
    @Override
    public boolean visit(ViewPanel vp) {
        if (vp.isFocused()) {
            return true;
        }
        count++;
        return false;
    }

    public int getCount() {
        return count;
    }
}
