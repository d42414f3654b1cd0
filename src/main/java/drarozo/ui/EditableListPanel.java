/*
 * Shows a comma-separated model parameter as a single-selection list, with optional buttons to
 * add, remove, reorder and edit items. actionPerformed applies the button commands to the list
 * model. The protected hooks askNewItem and askEditedItem supply new values; by default, Add picks
 * an action from an ActionsPanel. initUI must run before initData, which fills the model that
 * getItems reads back.
 */
package drarozo.ui;

import drarozo.ant.InputField;
import drarozo.misc.StringUtils;
import drarozo.model.BaseModel;
import drarozo.ui.component.DialogPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * A panel that display the content of a list
 */
public class EditableListPanel extends DialogPanel implements ActionListener 
{
	/**
	 * Name of the model parameter read in initData; it is also used in the edit prompt and title.
	 */
	protected String paramName;
	/**
	 * When false, no buttons are built and actionPerformed ignores the list commands.
	 */
	protected boolean editable;
	protected JList list;
	protected DefaultListModel listModel;
	protected JPanel buttonPanel;
	protected JButton addButton;
	protected JButton removeButton;
	protected JButton moveUpButton;
	protected JButton moveDownButton;
	protected JButton editButton;

	public EditableListPanel(BaseModel model, String paramName, boolean editable) 
	{
		super(model, paramName);
		this.paramName = paramName;
		this.editable = editable;
	}

	@Override
	public void initUI() 
	{
		list = new JList();
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setLayout(new BorderLayout(5, 5));
		add(new JScrollPane(list), BorderLayout.CENTER);

		if (editable) {
			addButton = getButton("Add");
			removeButton = getButton("Remove");
			moveUpButton = getButton("Move up");
			moveDownButton = getButton("Move down");
			editButton = getButton("Edit");

			buttonPanel = new JPanel();
			buttonPanel.setOpaque(false);
			buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
			buttonPanel.add(addButton);
			buttonPanel.add(removeButton);
			// Empty labels act as spacers between the button groups.
			buttonPanel.add(new JLabel());
			buttonPanel.add(moveUpButton);
			buttonPanel.add(moveDownButton);
			buttonPanel.add(new JLabel());
			buttonPanel.add(editButton);

			add(buttonPanel, BorderLayout.EAST);
		}

		add(getOKCancelPanel(null), BorderLayout.SOUTH);
	}

	@Override
	public void initData() 
	{
		// The parameter is split on commas, one list item per piece.
		Vector vector = StringUtils.split(getModel().getParam(paramName), ",");
		listModel = new DefaultListModel();
		for (Enumeration en=vector.elements(); en.hasMoreElements(); )
			listModel.addElement(en.nextElement());
		list.setModel(listModel);
	}

	@Override
	protected void ok()
	{
	}
	
	protected String askNewItem()
	{
		// Returns the first action selected in an ActionsPanel dialog, or null on cancel.
		ActionsPanel actions = new ActionsPanel(getModel(), true);
		WindowUtils.createDialog(actions, getModel().getGlobalModel().getMainFrame());
		if (actions.hasCanceled())
			return null;
		return actions.getFirstSelectedValue();
	}

	protected String askEditedItem(Object oldVal)
	{
		// The old value is not used to prefill the field.
		InputField nameField = new InputField("Enter the name of the " + paramName, "list.edit");
		InputTaskDialog dialog = InputTaskDialog.create(getModel(), "Edit " + paramName, nameField);
		if (dialog.hasCanceled())
			return null;
		
		return dialog.getString("list.edit");
	}

	/**
	 * Returns the content of the list
	 * @return the lines of the list
	 */
	public String[] getItems() 
	{
		String[] lines = new String[listModel.size()];
		for(int i=0; i<listModel.size(); i++)
			lines[i] = (String)listModel.get(i);
		return lines;
	}

	/**
	 * Handles the buttons of the panel
	 */
	@Override
	public void actionPerformed(ActionEvent e) 
	{	
		// The base panel sees every command before the list commands below.
		super.actionPerformed(e);

		if ( ! editable)
			return;	

		int index = list.getSelectedIndex();
		// every command but Add needs a selected item
		if (index == -1 && ! e.getActionCommand().equals("Add"))
			return;

		// add an element
		if (e.getActionCommand().equals("Add")) {
			String s = askNewItem();
			if (s == null) return;
			// Inserts right after the selection, otherwise appends: with item 1 of 4 selected, the
			// new item goes to index 2, while no selection or a selected last item appends. The
			// new item is then selected.
			if ((index != listModel.size()-1) && (index != -1))
				listModel.add(index+1, s);
			else
				listModel.addElement(s);
			list.setSelectedIndex(index == -1 ? listModel.size()-1 : index+1);
			
		// remove an element
		} else if (e.getActionCommand().equals("Remove")) {
			listModel.removeElementAt(index);
			// Keeps the selection at the same index, or moves it to the new last item when the
			// last one was removed. Removing the only item selects index -1, which selects
			// nothing.
			if (index<listModel.size())
				list.setSelectedIndex(index);
			else
				list.setSelectedIndex(listModel.size()-1); 

		// move up
		} else if (e.getActionCommand().equals("Move up")) {
			// Moving the first item up, or the last item down, does nothing.
			if (index==0)
				return;
			Object val = listModel.getElementAt(index);
			listModel.removeElementAt(index);
			listModel.add(index-1, val);
			list.setSelectedIndex(index-1); 
			
		// move down
		} else if (e.getActionCommand().equals("Move down")) {
			if (index==listModel.size()-1)
				return;
			Object val = listModel.getElementAt(index);
			listModel.removeElementAt(index);
			listModel.add(index+1, val);
			list.setSelectedIndex(index+1); 

		// edit the item
		} else if (e.getActionCommand().equals("Edit")) {
			String s = askEditedItem(listModel.getElementAt(index));
			if (s == null) 
				return;
			listModel.setElementAt(s, index);
			list.setSelectedIndex(index); 
		}

	}

}
