/*
 * Transfer handler for DirectoryJTable that exports the selected FileObjects as a
 * FileObjectTransferable and drops imported files into the target table. createTransferable
 * remembers the source table so importData can ignore a drop onto that same table. exportDone
 * forgets it afterwards.
 */
package drarozo.misc;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import org.apache.commons.vfs.VFS;

import drarozo.plugins.directorytable.DirectoryJTable;

public class TableTransferHandler extends TransferHandler {
    DataFlavor flavor;
    DirectoryJTable table;
    boolean exporting;

    public TableTransferHandler() {
        flavor = FileObjectTransferable.localObjectFlavor;
    }

    public boolean importData(JComponent c, Transferable t) {
        if (!canImport(c, t.getTransferDataFlavors())) {
            return false;
        }

        DirectoryJTable target = ((DirectoryJTable)c);

        // A drag runs importData before exportDone, so the source is still recorded here. A drop
        // back onto it does nothing but report success.
        if (table == target) {
            exporting = false;
            return true;
        }

        try {
            t.getTransferDataFlavors();
            if (t.isDataFlavorSupported(flavor)) {
                List files = (List) t.getTransferData(flavor);
                target.dropFiles(files, true);
            } else if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                // Files from other applications arrive as java.io.File. They are converted one by
                // one to FileObjects through the VFS manager before the drop.
                List files = (List) t.getTransferData(DataFlavor.javaFileListFlavor);
                List fileObjects = new LinkedList();
                Iterator fileIterator = files.iterator();
                while (fileIterator.hasNext()) {
                   File file = (File) fileIterator.next();
                    fileObjects.add(VFS.getManager().toFileObject(file));
                }
                target.dropFiles(fileObjects, true);
           } else {
                return false;
            }
            return true;
        } catch (UnsupportedFlavorException ufe) {
            System.out.println("importData: unsupported data flavor");
            return false;
        } catch (IOException ieo) {
            ieo.printStackTrace();
            System.out.println("importData: I/O exception");
            return false;
        }
    }

    public void exportToClipboard(JComponent comp, Clipboard clip,
                                  int action) {
        clip.setContents(createTransferable(comp), null);
        // exportDone runs at once and clears table, so a later paste into the same table is not
        // mistaken for a drop onto its own source.
        exportDone(comp, null, action);
    }

    protected Transferable createTransferable(JComponent c) {
        table = (DirectoryJTable) c;
        List list = table.selectedFileList();
        exporting = true;
        return new FileObjectTransferable(list);
    }

    public int getSourceActions(JComponent c) {
        return COPY;
    }

    protected void exportDone(JComponent c,
                                 Transferable t, int action) {
        if (exporting && action == TransferHandler.MOVE) {
            int[] rows = table.getSelectedRows();
            for (int c1= 0; c1 < rows.length; c1++) {
            }
        }
        table = null;
    }

    /**
     * Accepts every flavor, so the check at the top of importData always passes. Unsupported data
     * only fails in the branch that returns false.
     */
    public boolean canImport(JComponent c, DataFlavor[] flavors) {
        return true;
    }

}
