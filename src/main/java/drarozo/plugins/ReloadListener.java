/*
 * Timer callback that reloads its panel's current location by running a SetFileLocationAction with
 * Location=<lazy.reload> and no event.
 */
package drarozo.plugins;

import drarozo.actions.SetFileLocationAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReloadListener implements ActionListener
{
    final ViewPanel panel;

    ReloadListener( ViewPanel panel )
    {
        this.panel = panel;
    }
    public void actionPerformed( ActionEvent e )
    {
        new SetFileLocationAction( panel.plugIn, "Location=<lazy.reload>" ).actionPerformed( null );
    }
}
