/*
 * Renders bookmark tree nodes. Leaf entries, stored as strings, are shown through
 * ParserUtil.toVisibleURL, while other nodes keep the default renderer's text.
 */
package drarozo.plugins.generic;

import drarozo.misc.ParserUtil;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

class BookmarkCellRenderer extends DefaultTreeCellRenderer {

  final BookmarkPanel panel;

  BookmarkCellRenderer(BookmarkPanel panel) {
    this.panel = panel;
  }

  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {

    super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    // Every tree value is expected to be a DefaultMutableTreeNode, whose user object is a string
    // for a bookmark.
    value = ((DefaultMutableTreeNode) value).getUserObject();

    if (value instanceof String) {
      this.setText(ParserUtil.toVisibleURL((String) value));
    }

    return this;

  }
}
