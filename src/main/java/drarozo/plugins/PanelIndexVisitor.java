/*
 * Counts panels visited before reaching the given panel, compared by identity, so the count is its
 * zero-based index; if the panel is absent, the count is the total visited.
 */
package drarozo.plugins;

class PanelIndexVisitor implements PanelVisitor {
    private int count;
    private ViewPanel target;
    final PanelManager owner;

    PanelIndexVisitor(PanelManager panelManager, ViewPanel vp) {
        owner = panelManager;
        count = 0;
        target = vp;
    }

    /**
     * ret true to stop visiting otherwise false.
     */
    @Override
    public boolean visit(ViewPanel vp) {
        if (target == vp) {
            return true;
        }
        count++;
        return false;
    }

    public int getCount() {
        return count;
    }
}
