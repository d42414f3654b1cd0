/*
 * Runs on the Swing event thread, posted through invokeLater by the loader. It puts a finished
 * thumbnail onto its label, then fires a cell update for the item's row and column so the table
 * repaints that cell.
 */
package drarozo.plugins.viewers;

import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;

class ThumbnailUpdater implements Runnable {
    final ThumbnailItem t;
    final JLabel label;
    final ThumbnailLoader loader;
    
    ThumbnailUpdater(ThumbnailLoader loader, ThumbnailItem t, JLabel label) {
        this.loader = loader;
        this.t = t;
        this.label = label;
    }
        
    public void run() {
        loader.panel.showThumbnail(t, label);
        
        // Redraw the cell
        ((AbstractTableModel)loader.panel.imageTable.getModel()).fireTableCellUpdated(t.row, t.column);
    }
}
