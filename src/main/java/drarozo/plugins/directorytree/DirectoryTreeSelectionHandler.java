/*
 * Turns tree selections and mouse clicks into navigation. With DynamicClick set to 1, selecting a
 * node sends its location to the plugin of the view panel, or of a neighbouring panel; this is
 * skipped while the tree panel is expanding. Alt-click expands the selected path, and Ctrl-click
 * adds the clicked path to the selection. A double-click either moves the tree's own plugin to the
 * node or opens a new tab panel through an AddPanelAction expression.
 */
package drarozo.plugins.directorytree;

import drarozo.actions.AddPanelAction;
import drarozo.model.BaseModel;
import drarozo.model.VfsFileHelper;
import drarozo.plugins.PlugIn;
import drarozo.plugins.ViewPanel;
import drarozo.ui.AntConsole;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.apache.commons.vfs.FileObject;

/**
 * Handler handling selection events from a directory tree.
 */
public class DirectoryTreeSelectionHandler extends MouseAdapter
   implements TreeSelectionListener {
   private BaseModel application;
   private DirectoryTreePanel treePanel;

   /**
    * Creates a new DirectoryTreeSelectionHandler.
    *
    * @param application the application model.
    * @param treePanel the panel showing the directory tree.
    */
   public DirectoryTreeSelectionHandler(BaseModel application, DirectoryTreePanel treePanel) {
      this.application = application;
      this.treePanel = treePanel;
   }

   /**
    * {@inheritDoc}.
    */
   public void valueChanged(TreeSelectionEvent evt) {
      // This flag is set by DirectoryTreePanel while it expands to the current location.
      if (application.getPlugIn().getBoolParam("Expanding")) {
         return;
      }

      // Only policy 1 navigates when the selection changes; the parameter must hold an integer
      // string for parseInt.
      int clickPolicy = Integer.parseInt(application.getPlugIn().getParam(
                                            "DynamicClick"));

      if (clickPolicy != 1) {
         return;
      }

      FileObject file = (FileObject)evt.getPath().getLastPathComponent();
      ViewPanel targetPanel = application.getGlobalModel().getViewPanel();

      // When there is no view panel, or the view panel is this tree's panel, the neighbour panel
      // is used so that the tree does not drive itself.
      if ((targetPanel == null) || (targetPanel == treePanel)) {
         targetPanel = application.getGlobalModel().getUi().getPluginManager().getNeighbor(treePanel);
      }

      try {
         // The file is converted with the same helper the model uses before it lists a node's
         // children. Any failure, including a missing target panel, leaves the target where it
         // was.
         FileObject location = VfsFileHelper.toArchiveLocation(file);
         PlugIn plugin = targetPanel.getPlugIn();
         plugin.setNewLocation(location);
      } catch (Exception e) {
         // No harm done, just can't go to this location...
      }
   }

   /**
    * {@inheritDoc}.
    */
   public void mouseClicked(MouseEvent evt) {
      // Alt expands the current selection and then goes on to the double-click check; Ctrl adds
      // the clicked path and stops there.
      if (evt.isAltDown()) {
         treePanel.getTree().expandPath(treePanel.getTree().getSelectionPath());
      } else if (evt.isControlDown()) {
         TreePath path = treePanel.getTree().getPathForLocation(evt.getX(), evt.getY());
         treePanel.getTree().addSelectionPath(path);
         return;
      }

      // A double-click with no node selected has nothing to open.
      if (evt.getClickCount() != 2 || treePanel.getTree().getSelectionPath() == null) {
         // A click that is not a double-click, or that comes with no selection, does nothing more.
         return;
      }

      boolean useLocationAsRoot = treePanel.getPlugIn().getBoolParam(DirectoryTreePanel.USE_LOCATION_AS_ROOT);

      FileObject file = (FileObject)treePanel.getTree().
                           getSelectionPath().getLastPathComponent();

      try {
         // In location-as-root mode, an expandable node re-roots this tree's own plugin; every
         // other case opens a tab panel.
         if (useLocationAsRoot && VfsFileHelper.isExpandable(file)) {
            // If using current location as root...
            treePanel.getPlugIn().setNewLocation(file);
         } else {
            // Add tab panel showing clicked location.
            String tabName = file.getName().getBaseName();
            String baseDir = file.getName().getURI();
            // For a file with base name docs and URI U, this gives PanelTabName="docs" and
            // PanelArguments="Location=U" after the action class name.
            String expression = AddPanelAction.class.getName() +
               " TabMode=true,UseDefaultPanel=true,PanelTabName=\"" + tabName +
               "\",PanelArguments=\"Location=" + baseDir + "\"";
            AddPanelAction action = (AddPanelAction)application.getActions().createAction(expression);
            // The action is run at once with no event.
            action.actionPerformed(null);
         }
      } catch (Exception e) {
         // Any failure to re-root or to open the tab is printed to the console.
         AntConsole.getInstance().print(e);
      }
   }
}
