/*
 * Initializes a view panel in two phases: doInBackground resolves the plug-in's Location parameter
 * into a virtual file, and done applies that file and builds the panel's UI. When the panel's
 * WindowMode client property is "true", done also puts the panel in its own frame, with Escape
 * bound to the remove-panel action, Shift+F12 bound to always-on-top, and window listeners that
 * share this task's panel.
 */
package drarozo.plugins;

import java.awt.event.KeyEvent;
import java.awt.event.InputEvent;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

import org.apache.commons.vfs.FileObject;

import drarozo.actions.BaseAction;
import drarozo.misc.BackgroundTask;
import drarozo.model.VfsFileHelper;
import drarozo.ui.WindowUtils;

class PanelInitTask extends BackgroundTask {
    ViewPanel panel;
    final PlugIn plugIn;
    PanelInitTask(PlugIn plugIn, ViewPanel viewPanel) {
        this.plugIn = plugIn;
        panel = viewPanel;
    }

    /**
     * Load and parse the location and create new virtual file system.
     */
    @Override
    public Object doInBackground() {
        FileObject fo;
        // Resolves only when no location is set yet and Location is non-empty; otherwise, or on
        // IOException, the result is null and done keeps the current location.
        if (plugIn.currentLocation == null
                && plugIn.resource.getProperties().getParam("Location") != null
                && !plugIn.resource.getProperties().getParam("Location").equals("")) {
            try {
                fo = VfsFileHelper.resolveLocation(plugIn.resource.getProperties().getParam("Location"), plugIn.getPlugIn());
                return fo;
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public void done() {
        FileObject fo = (FileObject) awaitResult();
        // Now do the UI Changes
        try {
            if (fo != null) {
                plugIn.setNewLocation(fo);
            }
            panel.initUI();
            panel.initToolbar();

        } catch (Exception e) {
            // A failure in setNewLocation, initUI or initToolbar shows an error and returns before
            // the panel is marked initialized or given a frame.
            WindowUtils.showError(e, plugIn.globalModel);
            return;
        }

        panel.revalidate();
        panel.setInitialized(true);

        // Initialize as a new-style window

        if ("true".equals(panel.getClientProperty("WindowMode"))) {
            JFrame frame = WindowUtils.createFrame(panel);

            if ("true".equals(panel.getClientProperty("AlwaysOnTop"))) {
                frame.setAlwaysOnTop(true);
            }

            BaseAction exitAction = plugIn.getGlobalModel().getActions().getAction("Panels>RemovePanel");

            KeyStroke requiredKeystroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
            // WHEN_IN_FOCUSED_WINDOW makes Escape fire the remove action anywhere in the frame,
            // not only when the panel itself has focus.
            panel.registerKeyboardAction(exitAction, "Cancel", requiredKeystroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

            BaseAction alwaysOnTopAction = plugIn.getGlobalModel().getActions().getAction("Panels>AlwaysOnTop");

            KeyStroke alwaysOnTopKey = KeyStroke.getKeyStroke(KeyEvent.VK_F12, InputEvent.SHIFT_DOWN_MASK);
            panel.registerKeyboardAction(alwaysOnTopAction, alwaysOnTopKey, JComponent.WHEN_IN_FOCUSED_WINDOW);

            // Both listeners reach the panel through this task's panel field.
            frame.addWindowListener(new PanelWindowListener(this, exitAction));
            frame.addWindowFocusListener(new PanelFocusListener(this));
        }
    }
}
