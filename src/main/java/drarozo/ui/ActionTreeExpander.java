/*
 * Runnable queued by ActionsPanel.addValue so that it runs after the chooser dialog is built. It
 * turns each node on the owner's selected path into a row index of the tree passed in, storing
 * them root first. It then expands those rows in the chooser's tree and selects the last one.
 */
package drarozo.ui;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

class ActionTreeExpander implements Runnable
{
	final VectorMapEditor dialog;
	final JTree tree;
	final ActionsPanel owner;

	ActionTreeExpander(final ActionsPanel owner, final VectorMapEditor dialog, final JTree tree) 
	{
		this.owner = owner;
		this.dialog = dialog;
		this.tree = tree;
	}

	@Override
	public void run() 
	{
		// expands and selects in the dialog the path selected in the owner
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
