/*
 * Refreshes the plugin manager's history list for the panel's application; ViewPanel.close queues
 * it on the Swing event thread.
 */
package drarozo.plugins;

class ClosePanelTask implements Runnable
{
    final ViewPanel panel;

    ClosePanelTask( ViewPanel panel )
    {
        this.panel = panel;
    }

    public void run()
    {
        panel.getPlugIn().getGlobalModel().getUi().getPluginManager().getHistory().refresh();
    }
}
