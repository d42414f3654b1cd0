/*
 * Stops a panel walk on the index-th panel, counting from zero, whose plug-in Name parameter
 * equals name, so findPanel returns that panel.
 */
package drarozo.plugins;

class NamedPanelVisitor implements PanelVisitor {
    private String name;
    private int index;
    private int matches;
    final PanelManager owner;

    NamedPanelVisitor(PanelManager panelManager, String name, int index) {
        owner = panelManager;
        // Starts at -1 so that the first match brings matches to 0, which equals index 0.
        matches = -1;
        this.name = name;
        this.index = index;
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

    private boolean matchesName(ViewPanel vp, String panelName) {
        return panelName.equals(vp.getPlugIn().getParam("Name"));
    }
}
