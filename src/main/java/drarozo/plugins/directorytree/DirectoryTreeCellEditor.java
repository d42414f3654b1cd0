package drarozo.plugins.directorytree;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;

import org.apache.commons.vfs.FileObject;

/**
 * Editor used for tree cell values.
 */
public class DirectoryTreeCellEditor extends DefaultTreeCellEditor {
   /**
    * Creates a new DirectoryTreeCellEditor.
    *
    * @param tree the tree the editor is used in.
    * @param renderer the renderer used to render values in the tree.
    */
   public DirectoryTreeCellEditor(JTree tree, DirectoryTreeCellRenderer renderer) {
      super(tree, renderer);
   }

   /**
    * {@inheritDoc}.
    */
   public Component getTreeCellEditorComponent(JTree tree, Object value,
                                               boolean isSelected,
                                               boolean expanded, boolean leaf,
                                               int row) {
      // Show only the base name when editing.
      if (value instanceof FileObject) {
         // The editor shows the base name instead of the FileObject itself. The edited text
         // reaches the model's valueForPathChanged as a string.
         value = ((FileObject)value).getName().getBaseName();
      }

      return super.getTreeCellEditorComponent(tree, value, isSelected, expanded,
                                              leaf, row);
   }
}
