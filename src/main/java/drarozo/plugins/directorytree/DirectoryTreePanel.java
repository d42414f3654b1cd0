/*
 * Shows a plugin's directory tree whose filter, root, hidden-folder display and selection mode
 * come from plugin parameters. initUI builds the wildcard filter and the tree, then sets the
 * model, renderer, editor, selection mode and listeners. Each call to setNewLocation installs a
 * fresh model rooted either at the new location or at its file system root; only the second case
 * expands rows down to the current location. During that expansion the "Expanding" parameter is
 * set, so the selection handler ignores the selections the expansion makes. close undoes the
 * listener and menu setup done in initUI.
 */
package drarozo.plugins.directorytree;

import drarozo.misc.WildcardMatcher;
import drarozo.model.VfsFileHelper;
import drarozo.plugins.ContextMenuListener;
import drarozo.plugins.PlugIn;
import drarozo.plugins.ViewPanel;
import drarozo.ui.AntConsole;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.tree.TreeSelectionModel;

import org.apache.commons.vfs.FileObject;

/**
 * Panel containing a directory tree.
 */
public class DirectoryTreePanel extends ViewPanel {
   public static final String FILTER = "Filter";
   public static final String HIDE_COMPRESSED_FILES = "HideCompressedFiles";
   public static final String SHOW_HIDDEN_DIRECTORIES = "ShowHiddenDirectories";
   public static final String USE_LOCATION_AS_ROOT = "UseLocationAsRoot";
   public static final String MULTIPLE_SELECTION = "MultipleSelection";

   private JTree tree;
   private WildcardMatcher filter;
   private ContextMenuListener contextMenu;
   private DirectoryTreeSelectionHandler selectionListener;

   /**
    * Creates a new DirectoryTreePanel.
    *
    * @param p the plugin owning the panel.
    */
   public DirectoryTreePanel(PlugIn p) {
      super(p);
   }

   /**
    * {@inheritDoc}.
    */
   public void initUI() {
      tree = new JTree();
      JScrollPane scroller = createScrollPane(tree);

      // Create filter.
      String filterExp = getPlugIn().getParam(FILTER);

      // For each key in the compression properties, ";*.<key>" is appended to the filter
      // expression; for example, a key "zip" adds ";*.zip".
      if (!getPlugIn().getBoolParam(HIDE_COMPRESSED_FILES)) {
         Enumeration extensions = VfsFileHelper.compressionProperties.keys();

         while (extensions.hasMoreElements()) {
            String extension = (String)extensions.nextElement();
            filterExp += ";*." + extension;
         }
      }

      // The filter must exist before setNewLocation, because the model built there calls
      // filter.matches for every child and would throw on a null filter.
      filter = new WildcardMatcher(filterExp);
      // The tree must already exist here, because setNewLocation installs its model on it.
      setNewLocation(getPlugIn().getCurrentLocation());

      DirectoryTreeCellRenderer textRenderer = new DirectoryTreeCellRenderer(getPlugIn());
      DirectoryTreeCellEditor textEditor = new DirectoryTreeCellEditor(tree, textRenderer);
      tree.setCellRenderer(textRenderer);
      tree.setCellEditor(textEditor);
      // Editing goes through DirectoryTreeCellEditor, which offers only the base name; Swing then
      // passes the edited value to the model's valueForPathChanged, which renames the file.
      tree.setEditable(true);

      // Allow multiple selection if desired.
      if (getPlugIn().getBoolParam(MULTIPLE_SELECTION)) {
         tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
      } else {
         tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
      }

      // One handler serves as both selection and mouse listener; close removes it in both roles.
      selectionListener = new DirectoryTreeSelectionHandler(getPlugIn(), this);
      tree.addTreeSelectionListener(selectionListener);
      tree.addMouseListener(selectionListener);

      contextMenu = new ContextMenuListener(getPlugIn(), tree, "File", true);
      add(scroller, BorderLayout.CENTER);
   }

   /**
    * {@inheritDoc}.
    */
   public void setNewLocation(FileObject newLocation) {
      boolean useLocationAsRoot = getPlugIn().getBoolParam(USE_LOCATION_AS_ROOT);

      // Find root for tree.
      FileObject root = null;

      if (useLocationAsRoot) {
         root = newLocation;
      } else {
         // If the file system root can't be found, the location becomes the root, and the switch
         // to true also skips expansion below.
         try {
            root = newLocation.getFileSystem().getRoot();
         } catch (IOException ioe) {
            useLocationAsRoot = true;
            root = newLocation;
         }
      }

      boolean showHiddenDirectories = getPlugIn().getBoolParam(SHOW_HIDDEN_DIRECTORIES);
      // The JTree gets a new model on every location change, so expansion starts over each time.
      DirectoryTreeModel treeModel = new DirectoryTreeModel(root, filter, showHiddenDirectories);
      tree.setModel(treeModel);

      // Expansion is needed only when the root sits above the location.
      if (!useLocationAsRoot) {
         expandToCurrentLocation();
      }

      super.setNewLocation(newLocation);
   }

   /**
    * Expands the tree so that the last visited location is shown.
    */
   private void expandToCurrentLocation() {
      // The selection handler checks this flag and does nothing while it is set, so the rows
      // selected here don't move other panels.
      getPlugIn().setParam("Expanding", "yes");

      try {
         FileObject[] path = getPathToCurrentLocation();
         int expandRow = 0;

         // Each child's row is the parent's row plus the child's index plus 1, since the parent's
         // children follow it directly and its earlier siblings are still collapsed. For example,
         // with the root at row 0 and the next folder at index 2, row 3 is expanded; if that
         // folder's child is at index 0, row 4 is expanded next.
         for (int i = 0; i < path.length - 1; i++) {
            int rowIndex = ((DirectoryTreeModel)tree.getModel()).getIndexOfChild(path[i], path[i + 1]);
            tree.expandRow(expandRow + rowIndex + 1);
            expandRow += rowIndex + 1;
         }

         // After the loop, expandRow is the current location's row; it is selected and scrolled
         // into view.
         tree.setSelectionRow(expandRow);

         Rectangle bounds = tree.getPathBounds(tree.getPathForRow(expandRow));
         // The tree's parent is expected to be a JViewport; the null checks skip scrolling when
         // there is no parent or no bounds.
         JViewport view = (JViewport)tree.getParent();

         if ((view != null) && (bounds != null)) {
            view.setViewPosition(new Point(bounds.x, bounds.y));
         }
      } catch (IOException ioe) {
         AntConsole.getInstance().print(ioe);
      }

      getPlugIn().setParam("Expanding", null);
   }

   /**
    * Gets the current path in the tree.
    *
    * @return the tree path.
    * @throws IOException if the path can't be resolved.
    */
   private FileObject[] getPathToCurrentLocation() throws IOException {
      // The path is collected from the current location up to its file system root and then
      // reversed, so that path[0] is the root. For example, /a/b gives the stack [b, a, /] and the
      // path [/, a, b].
      FileObject fo = getPlugIn().getCurrentLocation();
      FileObject root = fo.getFileSystem().getRoot();
      Vector stack = new Vector();

      // A null parent also ends the walk if the root is never reached.
      while ((fo != null) && !fo.equals(root)) {
         stack.addElement(fo);
         fo = fo.getParent();
      }

      stack.addElement(root);

      if (stack.size() == 0) {
         return null;
      }

      FileObject[] path = new FileObject[stack.size()];

      for (int i = stack.size() - 1; i >= 0; i--) {
         path[stack.size() - 1 - i] = (FileObject)stack.get(i);
      }

      return path;
   }

   /**
    * Gets the tree used in the panel.
    *
    * @return the tree.
    */
   public JTree getTree() {
      return tree;
   }

   /**
    * {@inheritDoc}.
    */
   public void close() {
      // Both listener roles and the context menu set up in initUI are released before the base
      // close runs.
      tree.removeTreeSelectionListener(selectionListener);
      tree.removeMouseListener(selectionListener);
      contextMenu.dispose();
      super.close();
   }
}
