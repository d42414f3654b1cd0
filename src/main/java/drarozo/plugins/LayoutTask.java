package drarozo.plugins;

class LayoutTask implements Runnable {
    final PanelManager owner;

    LayoutTask(PanelManager panelManager) {
        owner = panelManager;
    }

    @Override public void run() {
        // focus a panel of the selected tab
        owner.focusPanelAt(owner.getSelectedTabIndex());
    }
}
