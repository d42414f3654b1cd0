/*
 * After the panels are rebuilt, lays out and repaints the holder, then focuses the first focusable
 * panel in the selected tab.
 */
package drarozo.plugins;

class RefreshLayoutTask implements Runnable {
    final PanelManager owner;

    RefreshLayoutTask(PanelManager panelManager) {
        owner = panelManager;
    }

    @Override
    public void run() {
        owner.panel.doLayout();
        owner.panel.repaint(100);
        owner.focusPanelAt(owner.getSelectedTabIndex());
    }
}
