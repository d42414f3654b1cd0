package drarozo.plugins.directorytree;

import drarozo.misc.ParserUtil;
import drarozo.model.BaseModel;
import drarozo.plugins.FileColorMap;
import drarozo.plugins.IconCache;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.apache.commons.vfs.FileObject;

/**
 * Renderer drawing cells containing FileObjects.
 */
public class DirectoryTreeCellRenderer extends DefaultTreeCellRenderer {
   FileColorMap foregroundProvider;
   IconCache iconProvider;

   /**
    * Creates a new DirectoryTreeCellRenderer.
    *
    * @param application the application model.
    */
   public DirectoryTreeCellRenderer(BaseModel application) {
      foregroundProvider = FileColorMap.getInstance(application, false);
      iconProvider = IconCache.getInstance(false, null);
   }

   /**
    * {@inheritDoc}.
    */
   public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                 boolean isSelected,
                                                 boolean expanded, boolean leaf,
                                                 int index, boolean focussed) {
      // Default rendering.
      super.getTreeCellRendererComponent(tree, value, isSelected, expanded,
                                         leaf, index, focussed);

      // This runs after the default rendering, so no background is painted behind the text.
      setOpaque(false);
      setBackground(null);

      // Every value reaching this renderer must be a FileObject.
      FileObject file = (FileObject)value;

      // Never show paths as cell values, instead the name or URI is shown.
      if (file.getName().getURI().equals(file.getName().getRootURI())) {
         // The file is a root - show with full path.
         setText(ParserUtil.toVisibleURL(file));
      } else {
         // Not the root.
         setText(file.getName()
                   .getBaseName());
      }

      // The file-specific color is applied only to cells that are neither selected nor focused, so
      // the default selection colors stay in place.
      if (!isSelected && !focussed) {
         setForeground(foregroundProvider.getColor(file));
      }

      Icon icn = iconProvider.getIcon(file);

      // When the cache has no icon, the default icon chosen by the superclass stays.
      if (icn != null) {
         setIcon(icn);
      }

      return this;
   }
}
