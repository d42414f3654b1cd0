/*
 * Opens the selected bookmark in the current view panel, or in a neighboring panel when one exists
 * other than the bookmark panel. If neither exists, the bookmark opens in a new panel.
 */
package drarozo.plugins.generic;

import drarozo.actions.AddPanelAction;
import drarozo.misc.FileObjectLoader;
import drarozo.misc.VectorMap;
import drarozo.plugins.ViewPanel;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

class BookmarkSelectionListener implements TreeSelectionListener {

  final BookmarkPanel panel;

  BookmarkSelectionListener(BookmarkPanel panel) {
    this.panel = panel;
  }

  public void valueChanged(TreeSelectionEvent e) {

    DefaultMutableTreeNode node =
        (DefaultMutableTreeNode) e.getPath().getLastPathComponent();

    Object data = node.getUserObject();

    // Folder nodes hold a VectorMap and open nothing.
    if (data instanceof VectorMap) return;

    String location = (String) data;

    if (location.startsWith("Location=")) {
      location = location.substring(9);
    }

    ViewPanel viewPanel = panel.getPlugIn().getGlobalModel().getViewPanel();

    if (viewPanel == null) {
      viewPanel = panel.getPlugIn().getGlobalModel().getUi()
          .getPluginManager().getNeighbor(panel);
    }

    // The bookmark panel itself is never used as a target; when it is the only candidate, the
    // location opens in a new panel instead.
    if (viewPanel != null && viewPanel != panel) {

      FileObjectLoader loader = new FileObjectLoader(viewPanel.getPlugIn(), location);
      loader.start();

    } else {

      AddPanelAction add = new AddPanelAction(panel.getPlugIn(), "PanelArguments=\"Location=" + location + "\"");
      add.actionPerformed(null);

    }

  } // valueChanged

}
