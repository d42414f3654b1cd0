/*
 * Rebuilds the thumbnail table on every resize of the panel, through ThumbnailsPanel.refresh,
 * which also replaces the loader thread.
 */
package drarozo.plugins.viewers;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ThumbnailResizeListener extends ComponentAdapter {
    final ThumbnailsPanel thumbnailsPanel;
    
    ThumbnailResizeListener(ThumbnailsPanel thumbnailsPanel) {
        this.thumbnailsPanel = thumbnailsPanel;
    }
    
    public void componentResized(ComponentEvent evt) {
        thumbnailsPanel.refresh();
    }
}
