/*
 * Offers a list of VFS FileObjects for drag and drop or the clipboard in two flavors. One is the
 * list itself as a JVM-local object reference; the other is local java.io.File copies made by each
 * object's file system.
 */
package drarozo.misc;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.Selectors;

/**
 * The compound FileObject / File object transferable class.
 */
public class FileObjectTransferable implements Transferable {
    public final static DataFlavor localObjectFlavor = new DataFlavor("application/x-java-jvm-local-objectref", "FileObject");

    private java.util.List objects;
    private DataFlavor[] flavors = {localObjectFlavor, DataFlavor.javaFileListFlavor};

    public FileObjectTransferable(java.util.List objects) {
        this.objects = objects;
    }

    public FileObjectTransferable(FileObject[] objects) {
        this.objects = Arrays.asList(objects);
    }

    public DataFlavor[] getTransferDataFlavors() {
        return flavors;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        java.util.List list = Arrays.asList(flavors);
        return list.contains(flavor);
    }

    public synchronized Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        // Matches on MIME type only, so any flavor of the local object-reference type gets this
        // same list instance.
        if (flavor.isMimeTypeEqual(localObjectFlavor.getMimeType())) {
            return objects;
        } else if (flavor.equals(DataFlavor.javaFileListFlavor)) {
            java.util.List files = new Vector(); // File
            for (int c = 0; c < objects.size(); c++) {
                try {
                    FileObject fileObject = (FileObject) objects.get(c);
                    // replicateFile with SELECT_SELF copies just this object to a local file. One
                    // that fails with IOException is left out, so the result can be shorter than
                    // the list.
                    files.add(fileObject.getFileSystem().replicateFile(fileObject, Selectors.SELECT_SELF));
                } catch (IOException ioe) {
                    // Single file access error
                }
            }
            return files;
        } else {
            throw new UnsupportedFlavorException(flavor);
        }
    }

}
