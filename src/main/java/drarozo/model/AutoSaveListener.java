/*
 * Timer callback that writes the model's settings to disk on every tick, as set up by
 * AppModel.startAutoSave.
 */
package drarozo.model;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoSaveListener implements ActionListener
{
    final AppModel model;

    AutoSaveListener( AppModel model )
    {
        this.model = model;
    }
    public void actionPerformed( ActionEvent e )
    {
        model.saveSettings();
    }
}
