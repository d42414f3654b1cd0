package drarozo.plugins;

class ClosePanelVisitor implements PanelVisitor {
    final PanelManager owner;

    ClosePanelVisitor(PanelManager panelManager) {
        owner = panelManager;
    }

    /**
     * ret true to stop visiting otherwise false.
     */
    @Override
    public boolean visit(ViewPanel vp) {
        vp.close();
        return false;
    }
}
