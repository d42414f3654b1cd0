package drarozo.plugins;

class FocusVisitor implements PanelVisitor {
    final PanelManager owner;
    FocusVisitor(PanelManager panelManager) {
        owner = panelManager;
    }

    /**
     * ret true to stop visiting otherwise false. Performs the actual focus on the given panel.
     */
    @Override
    public boolean visit(ViewPanel vp) {
        if (vp.isFocusTraversable()) {
            vp.requestFocus();
            owner.history.updateFocus(vp);
            return true;
        }
        return false;
    }
}
