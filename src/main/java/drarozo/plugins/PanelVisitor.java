package drarozo.plugins;

interface PanelVisitor {
    /**
     * ret true to stop visiting otherwise false.
     */
    boolean visit(ViewPanel vp);
}
