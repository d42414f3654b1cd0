/*
 * Counts every panel a walk reaches and never stops it, so after findPanel the count is the number
 * of panels in that tab.
 */
package drarozo.plugins;

class PanelCountVisitor implements PanelVisitor {
    private int count;
    final PanelManager owner;
    PanelCountVisitor(PanelManager panelManager) {
        owner = panelManager;
        count = 0;
    }

    /**
     * ret true to stop visiting otherwise false.
     */
    @Override
    public boolean visit(ViewPanel viewPanel) {
        count++;
        return false;
    }

    public int getCount() {
        return count;
    }
}
