/*
 * Shows a one-line summary under the directory table and refreshes it as a selection listener:
 * with files selected it gives their total size and count, otherwise the row count of the table
 * model. For a local current location it appends the free disk space. valueChanged reads the
 * selection through the plugin rather than from the event, so it can also be called with null to
 * refresh the text.
 */
package drarozo.plugins.directorytable.view;

import drarozo.model.VfsFileHelper;
import drarozo.plugins.PlugIn;
import drarozo.ui.AntConsole;

import java.awt.FlowLayout;
import java.io.File;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.Selectors;
import org.apache.commons.vfs.provider.local.LocalFile;

public class StatusBar
    extends JPanel
    implements ListSelectionListener {

    private JTable table;
    private PlugIn plugin;
    private static final NumberFormat numberFormat
        = NumberFormat.getInstance();

    private JLabel statusLabel = new JLabel(" ");

    public StatusBar(PlugIn plugin, JTable table) {
        this.plugin = plugin;
        this.table = table;
        setLayout(new FlowLayout(FlowLayout.LEFT, 1, 1));
        setBorder(
            BorderFactory.createCompoundBorder(
            BorderFactory.createRaisedBevelBorder(),
            BorderFactory.createLoweredBevelBorder()));
        add(statusLabel);
    }

    public void valueChanged(ListSelectionEvent evt) {
        // Events sent while the selection is still changing are skipped; a null event passes
        // through.
        if (evt != null && evt.getValueIsAdjusting()) return;

        FileObject[] files = plugin.getSelectedFiles(false);
        if (files.length > 0) {
            try {
                long totalsize = 0;
                for ( int i = 0; i < files.length; i++) {
                    // Folders count toward the number of files but add no size; e.g. two
                    // 1,000-byte files plus one folder give formatSize(2000) and "3 files". Each
                    // file is closed after it is read.
                    if (!VfsFileHelper.isFolder(files[i])) {
                        totalsize += files[i].getContent().getSize();
                    }
                    files[i].close();
                }
                statusLabel.setText(
                    VfsFileHelper.formatSize(totalsize) +
                    " selected in " + numberFormat.format( files.length )
                    + " files." );
            } catch (Exception e) {
                // On failure the error goes to the console and the label keeps its previous text.
                AntConsole.getInstance().print(e);
            }
        } else {
            statusLabel.setText(
                "Content: " + numberFormat.format( table.getModel()
                .getRowCount() ) + " files." );
        }
        String freeSpace = describeFreeSpace();
        if (freeSpace != null) {
            statusLabel.setText(
                statusLabel.getText() + "   " + freeSpace + " Free.");
        }
    }

    private String describeFreeSpace() {
        FileObject file = plugin.getCurrentLocation();
        // Only local-file locations report free space; any other kind returns null, so nothing is
        // appended.
        if (!(file instanceof LocalFile)) return null;
        try {
            // replicateFile yields a java.io.File whose getFreeSpace gives the free bytes of its
            // partition; any Throwable on the way returns null.
            File localfile = file.getFileSystem()
                .replicateFile(file,Selectors.SELECT_SELF);
            long size = localfile.getFreeSpace();
            return VfsFileHelper.formatSize(size);
        } catch (Throwable e) {
            return null;
        }
    }
}
