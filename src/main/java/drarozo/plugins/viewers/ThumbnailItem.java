/*
 * Holds one thumbnail as built by ThumbnailsPanel.createThumbnail: the scaled image, the display
 * strings and the table cell it belongs to.
 */
package drarozo.plugins.viewers;

import java.awt.Image;

class ThumbnailItem {
    final ThumbnailsPanel panel;
    Image image;
    String name;
    String size;
    String dimension;
    String date;
    int row;
    int column;
    
    ThumbnailItem(ThumbnailsPanel panel) {
        this.panel = panel;
    }
}
