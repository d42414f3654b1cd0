package drarozo.plugins.directorytree;

import drarozo.misc.WildcardMatcher;
import drarozo.model.VfsFileHelper;
import drarozo.ui.AntConsole;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;

/**
 * Model managing the nodes in a tree.
 */
public final class DirectoryTreeModel implements TreeModel {
   private ArrayList listeners = new ArrayList();
   private FileObject root;
   private WildcardMatcher filter;
   private boolean showHidden = true;

   /**
    * Creates a new DirectoryTreeModel.
    *
    * @param rootLocation the root of the tree.
    * @param filter the filter used to decide if a node should be displayed or not.
    * @param showHidden whether or not hidden directories should be displayed.
    */
   public DirectoryTreeModel(FileObject rootLocation, WildcardMatcher filter,
                             boolean showHidden) {
      this.root = rootLocation;
      this.filter = filter;
      this.showHidden = showHidden;
   }

   /**
    * {@inheritDoc}.
    */
   public Object getRoot() {
      return root;
   }

   /**
    * {@inheritDoc}.
    */
   public Object getChild(Object parent, int index) {
      // Children are listed, filtered and sorted again on every call. Indexes stay consistent only
      // because each call uses the same filter and ordering.
      return getVisibleChildren((FileObject)parent)[index];
   }

   /**
    * {@inheritDoc}.
    */
   public int getChildCount(Object parent) {
      return getVisibleChildren((FileObject)parent).length;
   }

   /**
    * {@inheritDoc}.
    */
   public boolean isLeaf(Object node) {
      // Folders and archives are both expandable. Everything else is a leaf.
      return !(VfsFileHelper.isFolder((FileObject)node)) &&
         (VfsFileHelper.getArchiveType((FileObject)node) == null);
   }

   /**
    * {@inheritDoc}.
    */
   public void valueForPathChanged(TreePath path, Object newValue) {
      // Called when a node has been edited.
      try {
         Object oldObject = path.getLastPathComponent();

         // The node is renamed to the new name under its parent, and a change event is fired for
         // the renamed file.
         if (!oldObject.equals(newValue)) {
            FileObject editNode = ((FileObject)oldObject);
            FileObject folder = editNode.getParent();
            FileObject file = folder.resolveFile(newValue.toString());
            editNode.moveTo(file);
            fireNodeChanged(folder, file);
         }
      } catch (FileSystemException e1) {
         AntConsole.getInstance().print(e1);
      }
   }

   /**
    * {@inheritDoc}.
    */
   public int getIndexOfChild(Object parent, Object child) {
      FileObject[] children = getVisibleChildren((FileObject)parent);

      for (int i = 0; i < children.length; i++) {
         if (children[i].equals(child)) {
            return i;
         }
      }

      // -1 means the child is not among the visible children of parent.
      return -1;
   }

   /**
    * Register listener.
    *
    * @param tml the listener to register.
    */
   public void addTreeModelListener(TreeModelListener tml) {
      getListeners().add(tml);
   }

   /**
    * Unregister listener.
    *
    * @param tml the listener to remove.
    */
   public void removeTreeModelListener(TreeModelListener tml) {
      getListeners().remove(tml);
   }

   /**
    * Fires node changed event about the receiver model.
    *
    * @param node the node that changed.
    * @param changed the new node.
    */
   public void fireNodeChanged(FileObject node, FileObject changed) {
      fireNodesChanged(node, new FileObject[] { changed });
   }

   /**
    * Fires nodes changed event to registered listeners
    *
    * @param node the node that has changed.
    * @param changed the new nodes.
    */
   public void fireNodesChanged(FileObject node, FileObject[] changed) {
      try {
         // The node must be a folder, or IllegalArgumentException is thrown.
         if (node.getType() != FileType.FOLDER) {
            throw new IllegalArgumentException("Node must be a directory");
         }

         ArrayList changedIndexesList = new ArrayList();
         // Indexes are positions in the visible (filtered, sorted) children of node, as the tree
         // shows them. Changed files that are not found are left out.
         FileObject[] existingFiles = getVisibleChildren(node);

         for (int i = 0; i < changed.length; i++) {
            for (int j = 0; j < existingFiles.length; j++)
               if (changed[i].equals(existingFiles[j])) {
                  changedIndexesList.add(new Integer(j));
                  break;
               }
            }

         // Build up an int[] with changed indexes.
         int[] changedIndexes = new int[changedIndexesList.size()];

         for (int i = 0; i < changedIndexes.length; i++) {
            changedIndexes[i] = ((Integer)changedIndexesList.get(i)).intValue();
         }

         TreeModelEvent tme = new TreeModelEvent(this, getPathTo(node),
                                                 changedIndexes, changed);

         // Clone the list of listeners so that
         // adding or removing isn't a problem.
         ArrayList listeners;

         // Listeners are copied under a lock, so a listener may register or unregister while
         // events are being delivered.
         synchronized (this) {
            listeners = (ArrayList)getListeners().clone();
         }

         for (Iterator iter = listeners.iterator(); iter.hasNext();) {
            TreeModelListener tml = (TreeModelListener)iter.next();
            tml.treeNodesChanged(tme);
         }
      } catch (FileSystemException e1) {
         AntConsole.getInstance().print(e1);
      }
   }

   /**
    * Gets the path to the node.
    *
    * @param node the node to get path for.
    * @return all nodes in the path.
    */
   protected Object[] getPathTo(FileObject node) {
      // The result runs from root down to node. The node must lie under root.
      ArrayList retObjs = new ArrayList();
      retObjs.add(node);

      if (!node.equals(root)) {
         buildPath(node, retObjs);
      }

      return retObjs.toArray();
   }

   /**
    * Builds the node path.
    *
    * @param child the node to include in the path.
    * @param path the path to add the node to.
    */
   private void buildPath(FileObject child, ArrayList path) {
      try {
         FileObject parent = child.getParent();
         // Each parent is inserted at the front, and the recursion stops once the root has been
         // added.
         path.add(0, parent);

         if (parent.equals(root)) {
            return;
         }

         buildPath(parent, path);
      } catch (FileSystemException e1) {
         AntConsole.getInstance().print(e1);
      }
   }

   /**
    * Returns registered listeners.
    *
    * @return a list of the currently registered listeners.
    */
   public ArrayList getListeners() {
      return listeners;
   }

   /**
    * Fetches all VISIBLE nodes for the node parameter.
    * Visible = matching the filter, or a folder that is not hidden
    * (unless hidden folders are shown).
    *
    * @param parent the node to fetch children for.
    * @return all visible children of <code>parent</code>.
    */
   private FileObject[] getVisibleChildren(FileObject parent) {
      try {
         // An archive node is replaced by its browsable location, so its entries become children.
         FileObject parentFolder = VfsFileHelper.toArchiveLocation(parent);
         ArrayList files = new ArrayList();

         FileObject[] children = parentFolder.getChildren();
         // Keep entries matching the filter and folders
         // (entries with children).
         for (int i = 0; i < children.length; i++) {
            String fileName;
            boolean allowed;
            boolean isFolder;
            boolean isHidden;

            fileName = children[i].getName().getBaseName();
            allowed = filter.matches(fileName);
            isFolder = children[i].getType().hasChildren();
            // A name starting with "." counts as hidden, as does any file the file system reports
            // as hidden.
            isHidden = fileName.startsWith(".") || children[i].isHidden();

            // Files that match the filter are always kept. Folders that don't match are kept
            // unless they are hidden and hidden folders are off.
            if (allowed || (isFolder && (showHidden || !isHidden))) {
               files.add(children[i]);
            }
         }

         // Child nodes need to be sorted, so place into
         // ArrayList that will be converted.
         Collections.sort(files, new DirectoryTreeComparator(this));
         return ((FileObject[])files.toArray(new FileObject[files.size()]));
      } catch (FileSystemException e1) {
         AntConsole.getInstance().print(e1);
         // On a file system error the node shows no children, and the error is printed to the
         // console.
         return new FileObject[0];
      }
   }
}
