/*
 * Dialog that hosts a directory-tree plug-in panel for picking locations. The panel is built from
 * a command string whose Location option carries the caller's path, together with any options the
 * caller appended to it. If creating or adding that panel throws, a plain JFileChooser is shown
 * instead. In that case getViewPanel stays null if creation itself failed.
 */
package drarozo.ui;

import drarozo.model.BaseModel;
import drarozo.plugins.ViewPanel;
import drarozo.ui.component.DialogPanel;

import java.awt.BorderLayout;

import javax.swing.JFileChooser;

/**
 * Dialog for browsing to a location.
 */
class DirectoryBrowseDialog extends DialogPanel {
    private String initialLocation;

    private ViewPanel viewPanel;
    final InputTaskDialog owner;

    public DirectoryBrowseDialog(InputTaskDialog owner, BaseModel model, String location) {
        super(model, "Browse...");
        this.owner = owner;
        initialLocation = location;
    }


    @Override
    public void initUI() {
        setLayout(new BorderLayout(5, 5));

        try {
            // Location comes last, so the comma-separated options that FileBrowseAction appends to
            // the path (Filter, MultipleSelection) become further options of the same command.
            String cmd = "DirectoryTree NotFocusable=true,UseLocationAsRoot=false,DynamicClick=0,Location=" + initialLocation;

            viewPanel = getModel().getGlobalModel().getUi().getPluginManager().createPlugInPanel(cmd);

            add(viewPanel, BorderLayout.CENTER);
        } catch (Exception e) {
            add(new JFileChooser(), BorderLayout.CENTER);
        }
        add(getOKCancelPanel(null), BorderLayout.SOUTH);
    }

    public ViewPanel getViewPanel() {
        return viewPanel;
    }
}
