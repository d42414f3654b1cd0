/*
 * Resolves a location string to a VFS FileObject off the event thread and then moves the plug-in
 * there. The constructor shows a loading title on the plug-in panel. doInBackground returns the
 * FileObject, or records the error and returns null. done() then reports the error, or restores
 * the border and hands the result to setNewLocation.
 */
package drarozo.misc;

import drarozo.model.VfsFileHelper;
import drarozo.plugins.PlugIn;
import drarozo.ui.WindowUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.border.TitledBorder;

import org.apache.commons.vfs.FileObject;

public class FileObjectLoader extends BackgroundTask {
    private PlugIn plugIn;
    private String url;
    private boolean noHistory;
    private Exception error;

    public FileObjectLoader(PlugIn plugIn, String url) {
        this.plugIn = plugIn;
        this.url = url;

        String message = "Loading " + ParserUtil.toVisibleURL(url) + "...";
        this.plugIn.getPanel().setBorder(new TitledBorder(message));
    }

    /**
     * Must be called before the task finishes, since done() reads the flag to decide whether to
     * pass false as the history argument.
     */
    public void setNoHistory() {
        noHistory = true;
    }

    public Object doInBackground() {
        try {
            FileObject newLocation = VfsFileHelper.resolveLocation(url, plugIn);
            if (!newLocation.exists()) {
                throw new FileNotFoundException();
            }
            return newLocation;
        } catch (Exception e) {
            // The message may name the location with its password, which is masked before it is printed or shown.
            String message = ParserUtil.toVisibleURL(e.getMessage());
            // A message changed by masking is carried by a new IOException with the original
            // cause. Only exceptions left unwrapped keep their type for the FileNotFoundException
            // check in done().
            error = message == null || message.equals(e.getMessage()) ? e : new IOException(message, e.getCause());
            error.printStackTrace();
            return null;
        }
    }

    public void done() {
        if (error != null) {
            if (error instanceof FileNotFoundException) {
                JOptionPane.showMessageDialog(plugIn.getGlobalModel().getMainFrame(), url + " not found.");
            } else {
                WindowUtils.showError(error, plugIn);
                return;
            }
        }
        plugIn.getPanel().applyBorder();
        // Returns at once, because the worker cleared its thread before done() was queued.
        Object newLocation = awaitResult();
        try {
            if (newLocation != null && !noHistory) {
                plugIn.setNewLocation((FileObject) newLocation);
            } else if (newLocation != null && noHistory) {
                plugIn.setNewLocation((FileObject) newLocation, false);
            }
        } catch (Exception e) {
            WindowUtils.showError(e, plugIn);
        }
    }

}
