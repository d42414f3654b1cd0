/*
 * Shows available plug-ins as a tree built from the registry's plug-in map. Selecting a leaf
 * displays its remote description and versions, and enables Install when the plug-in is not
 * installed locally or when the remote version compares higher. Install asks the registry to
 * install the selected path, shows an error dialog on failure, and then brings the hosting window
 * to the front. If the map cannot be read, an empty tree rooted at "PlugIn" is shown instead.
 */
package drarozo.ui;

import drarozo.misc.VectorMap;
import drarozo.model.BaseModel;
import drarozo.plugins.PlugInRegistry;
import drarozo.ui.component.DialogPanel;
import drarozo.ui.component.MapTreeView;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A class used by a dialog which show a widget tree from which user install plugIn
 */
public class PlugInInstallPanel extends DialogPanel implements TreeSelectionListener {

    private PlugInRegistry registry;
    private VectorMap plugInMap;
    private MapTreeView pluginTree;
    private JTextArea textArea;
    private JButton installButton;

    /**
     * Create new Widget install panels, with the base model.
     */
    public PlugInInstallPanel(BaseModel model, PlugInRegistry registry) {
        super(model, "PlugInInstallation");
        this.registry = registry;
    }

    @Override
    public void initUI() {
        // Load the plug-in map
        try {
            plugInMap = registry.getPlugInMap();
            pluginTree = new MapTreeView(plugInMap, false);
            // getRowCount grows as rows are expanded, so the loop also reaches rows revealed by
            // earlier expansions and opens the whole tree from the top down.
            for (int i = 0; i < pluginTree.getTree().getRowCount(); i++)
                pluginTree.getTree().expandRow(i);
        } catch (IOException err) {
            plugInMap = new VectorMap("PlugIn");
            pluginTree = new MapTreeView(plugInMap, false);
        }
        // The listener is attached in both paths, so the empty fallback tree reacts to selection
        // the same way.
        pluginTree.getTree().addTreeSelectionListener(this);

        textArea = new JTextArea(5, 45);
        installButton = getButton("Install");
        installButton.setEnabled(false);

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(pluginTree);
        add(new JScrollPane(textArea));
        add(installButton);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String what = e.getActionCommand();
        if (what.equals("Install")) {
            String plugInName = pluginTree.getSelectedPath();
            try {
                registry.installPlugIn(plugInName);
            } catch (Exception ex) {
                WindowUtils.showError("Cannot install plug-in '" + plugInName + "'.", ex, getModel());
            }
            // Bring the dialog window back to front
            ((Window) getClientProperty("window")).toFront();
        }
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
        // Branch nodes (those allowing children) clear the details and disable Install; only
        // leaves describe a plug-in.
        if (treeNode.getAllowsChildren()) {
            textArea.setText("");
            installButton.setEnabled(false);
            return;
        }
        String plugName = pluginTree.getSelectedPath();
        Properties remotePlugInProperties = null;
        remotePlugInProperties = registry.loadRemoteProperties(plugName);
        Properties plugInProperties = registry.loadLocalProperties(plugName);
        String remoteVersion = remotePlugInProperties.getProperty("Version");
        String version = "Not Installed";
        if (plugInProperties != null)
            version = plugInProperties.getProperty("Version");
        String acVersion = remotePlugInProperties.getProperty("ACVersion");

        String desc = remotePlugInProperties.getProperty("Description");
        textArea.setText(desc);
        textArea.append("\nVersion : " + remoteVersion);
        textArea.append("\nInstalled Version : " + version);
        textArea.append("\nRequire Ant Commander : " + acVersion);

        // Missing local properties mean the plug-in is not installed, so Install is enabled.
        // Otherwise the versions are compared as floats, and a local version that does not parse
        // counts as 0. For example, local 1.2 against remote 1.10 compares 1.2 with 1.1, so
        // Install stays disabled.
        if (plugInProperties == null)
            installButton.setEnabled(true);
        else {
            float currentVersion = 0f;
            try {
                currentVersion = Float.parseFloat(version);
            } catch (NumberFormatException ex) {
            }
            float plugInVersion = Float.parseFloat(remoteVersion);
            installButton.setEnabled(currentVersion < plugInVersion);
        }
    }
}
