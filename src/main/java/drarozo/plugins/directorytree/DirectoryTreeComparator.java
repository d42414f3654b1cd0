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
   public int compare(Object arg0, Object arg1) {
      // Folders sort before files. Within each group, base names are compared ignoring case. For
      // example, the folder "src" sorts before the file "A.txt", and "A.txt" sorts before "b.txt".
      if ((arg0 instanceof FileObject) && (arg1 instanceof FileObject)) {
         FileObject a = (FileObject)arg0;
         FileObject b = (FileObject)arg1;

         if (VfsFileHelper.isFolder(a) && !VfsFileHelper.isFolder(b)) {
            return -1;
         }
         if (!VfsFileHelper.isFolder(a) && VfsFileHelper.isFolder(b)) {
            return 1;
         }
         return a.getName().getBaseName().toLowerCase().compareTo(b.getName().getBaseName().toLowerCase());
      }
      // Values that are not FileObjects are ordered by their string form.
      return arg0.toString().compareTo(arg1.toString());
   }
}
