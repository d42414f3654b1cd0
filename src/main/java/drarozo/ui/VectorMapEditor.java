/*
 * Shows a VectorMap as a tree in a dialog. When editable, it adds buttons that add values,
 * categories and separators and that remove or edit nodes. actionPerformed records the selected
 * values for callers and then dispatches the command on the selected node. addValue chooses its
 * input source by the map's name and passes each result to insertNode. addPrograms and executeNode
 * are empty hooks.
 */
package drarozo.ui;

import drarozo.ant.InputField;
import drarozo.misc.Property;
import drarozo.misc.VectorMap;
import drarozo.model.BaseModel;
import drarozo.ui.component.IconTreeCellRenderer;
import drarozo.ui.component.MapTreeView;
import drarozo.ui.component.DialogPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class VectorMapEditor extends DialogPanel {
	/**
	 * Decides whether the button column is built and whether actionPerformed goes past recording
	 * the selection.
	 */
	protected boolean editable;

	/**
	 * Its name selects the buttons in initUI and the input source in addValue; getMap reads the
	 * map back from the tree instead.
	 */
	private VectorMap map;
	private MapTreeView tree;
	/**
	 * Set on every action with a selection; null after Cancel or when nothing is selected.
	 */
	private String[] selectedValues;

	protected JPanel buttonPanel;
	private JButton addButton, addCategoryButton, addSeparatorButton, removeButton, editButton;

	public VectorMapEditor(BaseModel model, VectorMap map, boolean editable) {
		super(model, map.getName());
		this.map = map;
		this.editable = editable;
	}

	@Override
	public void initUI() {
		setLayout(new BorderLayout(5, 5));
		tree = new MapTreeView(map, editable);
		tree.getJTree().setCellRenderer(new IconTreeCellRenderer(getModel()));
		add(tree, BorderLayout.CENTER);

		if (editable) {
			addButton = getButton("Add");
			addCategoryButton = getButton("AddCategory");
			addSeparatorButton = getButton("AddSeparator");
			removeButton = getButton("Remove");
			editButton = getButton("Edit");

			buttonPanel = new JPanel();
			buttonPanel.setOpaque(false);
			buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
			buttonPanel.add(addButton);
			buttonPanel.add(addCategoryButton);
			// Maps named Action or Panel get no separator button.
			if (!map.getName().equals("Action") && !map.getName().equals("Panel"))
				buttonPanel.add(addSeparatorButton);
			buttonPanel.add(removeButton);
			// The empty label puts a gap between Remove and Edit.
			buttonPanel.add(new JLabel());
			buttonPanel.add(editButton);

			add(buttonPanel, BorderLayout.EAST);
		}
		add(getOKCancelPanel(null), BorderLayout.SOUTH);
	}

	public VectorMap getMap() {
		return tree.getMap();
	}
	
	public MapTreeView getTree() {
		return tree;
	}

	public void addValue(DefaultMutableTreeNode node) {
		String[] values = null;
		// Menu, Toolbar and Content maps take values picked in an ActionsPanel; bookmark maps
		// prompt for a location; maps named Action add nothing; other maps prompt for text.
		if (map.getName().equals("Menu") || map.getName().equals("Toolbar") || map.getName().equals("Content")) {
			ActionsPanel actions = new ActionsPanel(getModel(), true);
			WindowUtils.createDialog(actions, getModel().getGlobalModel().getMainFrame());
			if (actions.hasCanceled())
				return;
			values = actions.getSelectedValues();
		} else if (map.getName().equals("Action")) {
		} else if (map.getName().equals("Bookmark") || map.getName().equals("LocalBookmark")) {
			InputField field = new InputField("Enter the new location", "newLocation", "file");
			InputTaskDialog dialog = InputTaskDialog.create(getModel(), "Add a location", field);
			if (dialog.hasCanceled())
				return;
			values = new String[1];
			values[0] = dialog.getString("newLocation");
		} else {
			// actionPerformed only calls this with a selection, so the selection path is not null
			// here.
			String text = getTree().getJTree().getSelectionPath().getLastPathComponent().toString();
			InputField field = new InputField("Enter the new value", "newValue", "text", text);
			InputTaskDialog dialog = InputTaskDialog.create(getModel(), "Add a value", field);
			if (dialog.hasCanceled())
				return;
			values = new String[1];
			values[0] = dialog.getString("newValue");
		}
		if (values == null)
			return;
		// When the node is a leaf, each value goes right after it, so picks v1 and v2 end up in
		// the order v2, v1.
		for (int i = 0; i < values.length; i++)
			insertNode(node, values[i], false);
	}

	/**
	 * A node whose object is a VectorMap gets the new child appended at its end; for any other
	 * node, the child is inserted right after it in its parent. Leaves of a map for which
	 * isProperty() is true are wrapped in a Property.
	 */
	protected void insertNode(DefaultMutableTreeNode node, Object value, boolean allowsChildren) {
		Object userObj = null;

		if (node.getUserObject() instanceof VectorMap) {
			VectorMap map = (VectorMap) node.getUserObject();
			if (allowsChildren == false && map.isProperty())
				userObj = new Property(value.toString());
			else
				userObj = value;
			DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(userObj);
			newNode.setAllowsChildren(allowsChildren);
			node.add(newNode);
			tree.reload(node);
		} else {
			DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node.getParent();
			VectorMap map = (VectorMap) parentNode.getUserObject();
			int index = parentNode.getIndex(node);
			if (allowsChildren == false && map.isProperty())
				userObj = new Property(value.toString());
			else
				userObj = value;
			DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(userObj);
			newNode.setAllowsChildren(allowsChildren);
			parentNode.insert(newNode, index + 1);
			tree.reload(parentNode);
		}
	}

	protected void addCategory(DefaultMutableTreeNode node) {
		// The category name defaults to "New", and the category is inserted as a node that allows
		// children.
		InputField field = new InputField("Enter the name category", "category", "text", "New");
		InputTaskDialog dialog = InputTaskDialog.create(getModel(), "Add a category", field);
		if (dialog.hasCanceled())
			return;
		insertNode(node, dialog.getString("category"), true);
	}

	protected void addPrograms(DefaultMutableTreeNode node) {
	}

	protected void executeNode(DefaultMutableTreeNode node, ActionEvent e) {
	}

	/**
	 * A Property is edited as "key=value" text and rebuilt from the edited string; other objects
	 * are replaced by the string. Cancel leaves the node unchanged.
	 */
	public void editNode(DefaultMutableTreeNode node) {
		Object userObj = node.getUserObject();
		Object newObj = null;
		String oldString = null;
		if (userObj instanceof Property) {
			oldString = ((Property) userObj).getKey() + "=" + ((Property) userObj).getValue();
		} else
			oldString = userObj.toString();
		String newString = promptValue(oldString);
		if (newString != null) {
			if (userObj instanceof Property) {
				newObj = new Property(newString);
			} else {
				newObj = newString;
			}
			node.setUserObject(newObj);
			tree.reload(node);
		}
	}

	protected String promptValue(String oldString) {
		InputField field = new InputField("Enter the new value", "newValue", "text", oldString);
		InputTaskDialog dialog = InputTaskDialog.create(getModel(), "Edit", field);
		if (dialog.hasCanceled())
			return null;
		else
			return dialog.getString("newValue");
	}

	public String[] getSelectedValues() {
		return selectedValues;
	}

	public String getFirstSelectedValue() {
		// Null when nothing is recorded or the array is empty.
		return (selectedValues == null || selectedValues.length == 0) ? null : selectedValues[0];
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The base dialog handles the event first; the tree work below follows.
		super.actionPerformed(e);

		TreePath path = tree.getJTree().getSelectionPath();

		// The message is shown only for commands other than OK and Cancel; afterwards the
		// selection is cleared and the method returns.
		if (path == null && !e.getActionCommand().equals("Cancel") && !e.getActionCommand().equals("OK"))
			JOptionPane.showMessageDialog(getModel().getGlobalModel().getMainFrame(), "Please select an element.");
		if (path == null || e.getActionCommand().equals("Cancel")) {
			selectedValues = null;
			return;
		} else {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
			// Recorded for OK and every other command, even in read-only editors.
			selectedValues = tree.getSelectedValues();
			if (!editable)
				return;
			if (e.getActionCommand().equals("Add"))
				addValue(node);
			else if (e.getActionCommand().equals("AddCategory"))
				addCategory(node);
			else if (e.getActionCommand().equals("AddSeparator"))
				insertNode(node, "", false);
			else if (e.getActionCommand().equals("Remove")) {
				// Removes every selected node, not only the one in path.
				TreePath[] paths = tree.getJTree().getSelectionPaths();
				for (int i = 0; i < paths.length; i++) {
					DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
					selectedNode.removeFromParent();
				}
				tree.reload((DefaultMutableTreeNode) tree.getJTree().getLeadSelectionPath().getLastPathComponent());
			} else if (e.getActionCommand().equals("Edit"))
				editNode(node);
			else if (e.getActionCommand().equals("AddPrograms"))
				addPrograms(node);
			else if (e.getActionCommand().equals("Execute"))
				executeNode(node, e);
		}
	}
}
