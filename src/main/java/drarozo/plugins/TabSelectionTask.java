/*
 * Runs after a tab switch: stores the new selection in the SelectedTab parameter and focuses the
 * first focusable panel of that tab.
 */
package drarozo.plugins;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;

class TabSelectionTask implements Runnable {
    final ChangeEvent ce;
    final PanelResizeListener owner;

    TabSelectionTask(PanelResizeListener panelResizeListener, ChangeEvent changeEvent) {
        owner = panelResizeListener;
        ce = changeEvent;
    }

    @Override public void run() {
        JTabbedPane jtp = (JTabbedPane) ce.getSource();
        // JTabbedPane reports -1 when no tab is selected; in that case nothing is stored or
        // focused.
        if (jtp.getSelectedIndex() == -1) {
            return;
        }
        owner.model.setParam("SelectedTab", "" + jtp.getSelectedIndex());
        // focus the panel appropriately
        owner.model.getGlobalModel().getUi().getPluginManager().focusPanelAt(jtp.getSelectedIndex());
    }
}
