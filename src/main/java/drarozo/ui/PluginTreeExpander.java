/*
 * Runnable queued by AddPluginPanel.addValue to copy the owner's selection into the chooser. Each
 * node of the selected path, from leaf to root, becomes a row of the given tree, stored root
 * first. Those rows are expanded in the chooser's tree and the last one is selected.
 */
package drarozo.ui;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

class PluginTreeExpander implements Runnable
{
	final VectorMapEditor dialog;
	final JTree tree;
	final AddPluginPanel owner;

	PluginTreeExpander(final AddPluginPanel owner, final VectorMapEditor dialog, final JTree tree) 
	{
		this.owner = owner;
		this.dialog = dialog;
		this.tree = tree;
	}

	@Override
	public void run() 
	{
		TreePath path = owner.getTree().getJTree().getSelectionPath();
		int[] rows = new int[path.getPathCount()];
		JTree dialogTree = dialog.getTree().getJTree();
		for(int i=0; i<rows.length; i++) {
			rows[rows.length-1-i] = tree.getRowForPath(path);
			path = path.getParentPath();
		}
		for(int i=0; i<rows.length; i++) 
			dialogTree.expandRow(rows[i]);
		dialogTree.clearSelection();
		dialogTree.addSelectionRow(rows[rows.length-1]);
	}

}
