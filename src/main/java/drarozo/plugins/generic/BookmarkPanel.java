/*
 * Shows a bookmark tree built from a parameter map in the global resources, chosen by the Map
 * parameter. BookmarkSelectionListener handles a chosen entry, and BookmarkCellRenderer draws each
 * entry.
 */
package drarozo.plugins.generic;

import drarozo.misc.VectorMap;
import drarozo.plugins.PlugIn;
import drarozo.plugins.ViewPanel;
import drarozo.ui.component.MapTreeView;

import java.awt.BorderLayout;

public class BookmarkPanel extends ViewPanel {

  public static final String MAP = "Map";

  private MapTreeView tree;


  public BookmarkPanel(PlugIn plugIn) {
    super(plugIn);
  }


  public void initUI() {

    String treeEntryKey = getPlugIn().getParam(MAP);

    // A missing or empty Map value falls back to the Bookmark entry.
    if (treeEntryKey == null || treeEntryKey.equals("")) {
      treeEntryKey = "Bookmark";
    }

    VectorMap map = getPlugIn().getGlobalModel().getRsc().getProperties().getParamMap(treeEntryKey, true);
    tree = new MapTreeView(map, true);

    tree.getTree().addTreeSelectionListener(new BookmarkSelectionListener(this));
    tree.getTree().setCellRenderer(new BookmarkCellRenderer(this));

    add(createScrollPane(tree.getTree()), BorderLayout.CENTER);

  }


}
