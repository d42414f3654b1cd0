package drarozo.plugins.viewers;

import drarozo.misc.ParserUtil;

import java.io.IOException;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.commons.vfs.FileObject;

/**
 * Background thread that decodes thumbnails in queue order and hands results to the Swing thread.
 */
class ThumbnailLoader extends Thread {
    final ThumbnailsPanel panel;
    /**
     * The four vectors are parallel queues; the same index in each belongs to one request.
     */
    Vector pendingFiles = new Vector();
    Vector pendingLabels = new Vector();
    Vector pendingRows = new Vector();
    Vector pendingColumns = new Vector();
    
    boolean stopped = false;
    
    ThumbnailLoader(ThumbnailsPanel panel) {
        this.panel = panel;
    }
    
    /**
     * Adding the four entries in this order keeps the queues aligned for run, which waits for the
     * last one; the same file can be queued twice.
     */
    public void enqueue(FileObject file, JLabel label, int row, int column) {
        pendingFiles.addElement(file);
        pendingLabels.addElement(label);
        pendingRows.add(new Integer(row));
        pendingColumns.add(new Integer(column));
        // Priority and name are set on every call, so the name shows the latest queued file.
        setPriority(MIN_PRIORITY);
        setName("Thumbnail monitor for " + ParserUtil.toVisibleURL(file));
    }
    
    public void stopLoading() {
        stopped = true;
    }
    
    public void run() {
        while (! stopped) {
            // Sleep 500 ms if no items are there to check. enqueue fills the column queue last, so
            // an item found there has its entries in all four queues.
            if (pendingColumns.isEmpty()) {
                try {
                    sleep(500);
                } catch (InterruptedException ie) {
                }
                continue;
            }
            
            // Get the first item in the list
            FileObject file = (FileObject) pendingFiles.get(0);
            JLabel label = (JLabel)pendingLabels.get(0);
            int row = ((Integer)pendingRows.get(0)).intValue();
            int column = ((Integer)pendingColumns.get(0)).intValue();
            
            // Remove from the list
            pendingFiles.removeElementAt(0);
            pendingLabels.removeElementAt(0);
            pendingRows.removeElementAt(0);
            pendingColumns.removeElementAt(0);
            
            ThumbnailItem t = null;
            
            try {
                t = panel.createThumbnail(file);
                t.row = row;
                t.column = column;
                // Label and table changes must run on the Swing thread.
                SwingUtilities.invokeLater(new ThumbnailUpdater(this, t, label));
            } catch (IOException ioe) {
                // A failed file only sets an error tooltip on the panel; the loop goes on with the
                // next one.
                panel.setToolTipText("Error: " + ioe.getMessage());
                ioe.printStackTrace();
            }
        }
    }
}
