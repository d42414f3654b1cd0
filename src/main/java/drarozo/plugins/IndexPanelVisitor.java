/*
 * Stops a panel walk at zero-based position target, so findPanel returns that panel; a negative or
 * out-of-range target never stops the walk, giving null.
 */
package drarozo.plugins;

class IndexPanelVisitor implements PanelVisitor {
    private int target;
    private int count;
    final PanelManager owner;

    IndexPanelVisitor(PanelManager panelManager, int index) {
        owner = panelManager;
        count = 0;
        target = index;
    }

    /**
     * ret true to stop visiting otherwise false.
     */
    @Override
    public boolean visit(ViewPanel viewPanel) {
        if (target == count) {
            return true;
        }
        count++;
        return false;
    }
}
