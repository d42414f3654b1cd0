/*
 * Edits the FileColor settings, where each key is a color and its value a condition. The list
 * shows only conditions, and colorsByExtension holds the color for each one, so the add and edit
 * dialogs must update that map as well as return the condition. OK rebuilds "color=condition"
 * lines in list order, stores them, fires a FileColor property change and repaints the UI.
 */
package drarozo.ui;

import drarozo.ant.InputField;
import drarozo.misc.VectorMap;
import drarozo.model.BaseModel;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListModel;

public class FileColorPanel extends EditableListPanel 
{
	/**
	 * Keyed by condition; a duplicate condition keeps the last color given.
	 */
	private Map colorsByExtension;

	public FileColorPanel(BaseModel model) 
	{
		super(model, "FileColor", true);
		colorsByExtension = new HashMap();
	}

	@Override
	public void initUI()
	{
		super.initUI();
		// The OK/Cancel row is added last.
		remove(getComponentCount() - 1);
	}
	
	@Override
	public void initData() 
	{
		VectorMap map = getModel().getGlobalModel().getSettings().getParamMap("FileColor", true, true);
		listModel = new DefaultListModel();
		String color, condition;
		for(Enumeration en = map.keys(); en.hasMoreElements();) {
			color = (String)en.nextElement();
			condition = map.getValue(color);
			colorsByExtension.put(condition, color);
			listModel.addElement(condition);
		}
		list.setModel(listModel);
	}
	
	public VectorMap getColorMap() 
	{
		VectorMap colorMap = new VectorMap("FileColor", true);
		String[] items = getItems();
		for(int i=0; i<items.length; i++)
			colorMap.addElement(colorsByExtension.get(items[i]) + "=" + items[i]);
		return colorMap;
	}

	/**
	 * Stores the rules as the FileColor settings; FileColorMap reloads them from the event.
	 */
	@Override
	protected void ok()
	{
		VectorMap colorMap = getColorMap();
		getModel().getGlobalModel().getSettings().setParamMap(colorMap, true);
		getModel().getGlobalModel().getPropSupport().firePropertyChange("FileColor", null, colorMap);
		getModel().getGlobalModel().getUi().repaint();
	}

	@Override
	protected String askNewItem()
	{
		InputField extensionField = new InputField("Enter the condition", "extension");
		InputField colorField = new InputField("Color", "color", "color");
		InputTaskDialog dialog = InputTaskDialog.create(getModel(), "Add a color", extensionField, colorField);
		if (dialog.hasCanceled())
			return null;
		String value = dialog.getString("extension");
		String color = dialog.getString("color");
		colorsByExtension.put(value, color);
		return value;
	}

	@Override
	protected String askEditedItem(Object oldVal)
	{
		oldVal = oldVal.toString();
		InputField extensionField = new InputField("Enter the condition", "extension", "text", (String)oldVal);
		// Editing puts the new condition into the map but leaves the old key there; getColorMap no
		// longer reads it once the list holds the new condition.
		InputField colorField = new InputField("Color", "color", "color", (String)colorsByExtension.get(oldVal));
		InputTaskDialog dialog = InputTaskDialog.create(getModel(), "Edit a color", extensionField, colorField);
		if (dialog.hasCanceled())
			return null;
		String value = dialog.getString("extension");
		String color = dialog.getString("color");
		colorsByExtension.put(value, color);
		return value;
	}
	
}
