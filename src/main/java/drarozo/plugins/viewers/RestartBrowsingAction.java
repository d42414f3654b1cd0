/*
 * Restarts thumbnail loading for its panel on Ctrl+F5, which ThumbnailsPanel binds it to.
 */
package drarozo.plugins.viewers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RestartBrowsingAction extends AbstractAction {
    final ThumbnailsPanel thumbnailsPanel;
    
    RestartBrowsingAction(ThumbnailsPanel thumbnailsPanel, String txt) {
        super(txt);
        this.thumbnailsPanel = thumbnailsPanel;
    }

    public void actionPerformed(ActionEvent e) {
        // A Thread can be started only once, so a finished loader is replaced by a new one; a
        // loader that is still alive is left alone.
        if (!thumbnailsPanel.loader.isAlive()) {
            thumbnailsPanel.loader = new ThumbnailLoader(thumbnailsPanel);
            thumbnailsPanel.loader.start();
        }
    }
}
