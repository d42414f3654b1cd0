/*
 * Orders tree children so that folders come before non-folders, and each group is sorted by base
 * name ignoring case. The model sorts every node's visible children with it, so the child indexes
 * the tree uses follow this order.
 */
package drarozo.plugins.directorytree;

import drarozo.model.VfsFileHelper;

import java.util.Comparator;

import org.apache.commons.vfs.FileObject;

/**
 * A comparator used when sorting tree nodes.
 */
class DirectoryTreeComparator implements Comparator {
   final DirectoryTreeModel treeModel;

   /**
    * Creates a new DirectoryTreeComparator.
    *
    * @param fileTreeModel the model managing the tree.
    */
   DirectoryTreeComparator(DirectoryTreeModel fileTreeModel) {
      this.treeModel = fileTreeModel;
   }

   /**
    * {@inheritDoc}.
    */
   public int compare(Object node1, Object node2) {
      if ((node1 instanceof FileObject) && (node2 instanceof FileObject)) {
         FileObject a = (FileObject)node1;
         FileObject b = (FileObject)node2;

         // A folder against a non-folder decides the order at once, without looking at names.
         if (VfsFileHelper.isFolder(a) && !VfsFileHelper.isFolder(b)) {
            return -1;
         }
         if (!VfsFileHelper.isFolder(a) && VfsFileHelper.isFolder(b)) {
            return 1;
         }
         // Because both names are lowercased, "Readme" and "readme" compare as 0.
         return a.getName().getBaseName().toLowerCase().compareTo(b.getName().getBaseName().toLowerCase());
      }
      return node1.toString().compareTo(node2.toString());
   }
}
