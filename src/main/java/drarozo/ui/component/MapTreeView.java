package drarozo.ui.component;

import drarozo.misc.Property;
import drarozo.misc.VectorMap;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Scroll pane around a tree of a VectorMap. Maps are category nodes; leaves hold a Property in a
 * property map, else the String. getMap rebuilds the map from the nodes.
 */
public class MapTreeView extends JScrollPane
{
    private VectorMap map;
    private DefaultTreeModel treeModel;
    private JTree tree;

    public MapTreeView(VectorMap map, boolean editable)
    {
        this.map = map;
        treeModel = new DefaultTreeModel(createNode(map), true)
        {
            public void valueForPathChanged(TreePath path, Object newValue)
            {
                // An edited Property gets the new text as key and keeps its value.
                Object old = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
                if (old instanceof Property)
                    newValue = new Property(newValue.toString(), ((Property) old).getValue());
                super.valueForPathChanged(path, newValue);
            }
        };
        tree = new JTree(treeModel);
        tree.setEditable(editable);
        setViewportView(tree);
    }

    private DefaultMutableTreeNode createNode(Object entry)
    {
        if (!(entry instanceof VectorMap))
            return new DefaultMutableTreeNode(map.isProperty() ? new Property((String) entry) : entry, false);
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(entry, true);
        VectorMap vm = (VectorMap) entry;
        for (int i = 0; i < vm.size(); i++)
            node.add(createNode(vm.elementAt(i)));
        return node;
    }

    public JTree getJTree()
    {
        return tree;
    }

    public JTree getTree()
    {
        return tree;
    }

    /**
     * The map as the nodes now hold it, with the name, parent and property flag of the original.
     */
    public VectorMap getMap()
    {
        return createMap((DefaultMutableTreeNode) treeModel.getRoot(), map.getParent());
    }

    private VectorMap createMap(DefaultMutableTreeNode node, String parent)
    {
        VectorMap vm = new VectorMap(node.toString(), parent, map.isProperty());
        for (int i = 0; i < node.getChildCount(); i++)
        {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
            Object obj = child.getUserObject();
            if (child.getAllowsChildren())
                vm.addElement(createMap(child, vm.getFullName()));
            else if (obj instanceof Property)
                vm.addElement(((Property) obj).getKey() + "=" + ((Property) obj).getValue());
            else
                vm.addElement(obj);
        }
        return vm;
    }

    /**
     * Shows the changes below the node; a node no longer in the tree reloads the whole tree.
     */
    public void reload(DefaultMutableTreeNode node)
    {
        if (node.getRoot() != treeModel.getRoot())
            node = (DefaultMutableTreeNode) treeModel.getRoot();
        treeModel.reload(node);
        tree.expandPath(new TreePath(node.getPath()));
    }

    /**
     * The selected paths below the root, their parts joined by '>'.
     */
    public String[] getSelectedValues()
    {
        TreePath[] paths = tree.getSelectionPaths();
        if (paths == null)
            return new String[0];
        String[] values = new String[paths.length];
        for (int i = 0; i < paths.length; i++)
            values[i] = toFullName(paths[i]);
        return values;
    }

    /**
     * The text of the selected node, or null.
     */
    public String getSelectedValue()
    {
        TreePath path = tree.getSelectionPath();
        return path == null ? null : path.getLastPathComponent().toString();
    }

    /**
     * The selected path below the root joined by '>', or null.
     */
    public String getSelectedPath()
    {
        TreePath path = tree.getSelectionPath();
        return path == null ? null : toFullName(path);
    }

    private static String toFullName(TreePath path)
    {
        StringBuffer buf = new StringBuffer();
        for (int i = 1; i < path.getPathCount(); i++)
        {
            if (i > 1)
                buf.append(VectorMap.separator);
            buf.append(path.getPathComponent(i));
        }
        return buf.toString();
    }
}
