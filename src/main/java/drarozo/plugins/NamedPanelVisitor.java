package drarozo.plugins;

class NamedPanelVisitor implements PanelVisitor {
    private String name;
    private int index;
    private int matches;
    final PanelManager owner;

    NamedPanelVisitor(PanelManager panelManager, String name, int ind) {
        owner = panelManager;
        matches = -1;
        this.name = name;
        index = ind;
    }

    /**
     * ret true to stop visiting otherwise false.
     */
    @Override
    public boolean visit(ViewPanel vp) {
        if (matchesName(vp, name)) {
            matches++;
        }
        if (index == matches) {
            return true;
        }
        return false;
    }

    private boolean matchesName(ViewPanel vp, String name1) {
        return name1.equals(vp.getPlugIn().getParam("Name"));
    }
}
