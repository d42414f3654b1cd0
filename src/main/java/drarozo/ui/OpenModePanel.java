/*
 * Lets the user pick an installed panel and how to open it: in a new split, tab or window, with
 * arguments and an always-on-top option. Callers set mode and arguments before the UI is built.
 * initUI uses mode to choose the default radio button, and initData copies arguments into the
 * field and selects the row named like the current plug-in. The getters then read the choices
 * back.
 */
package drarozo.ui;

import drarozo.misc.ParserUtil;
import drarozo.misc.VectorMap;
import drarozo.misc.VectorProperties;
import drarozo.model.BaseModel;
import drarozo.model.VfsFileHelper;
import drarozo.ui.component.DialogPanel;
import drarozo.ui.component.HistoryTextField;
import drarozo.ui.component.MapTreeView;

import java.io.IOException;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.vfs.FileObject;

public class OpenModePanel extends DialogPanel
{
	private MapTreeView tree;
	private JTextField argumentsField;
	private JRadioButton splitModeButton;
	private JRadioButton tabModeButton;
	private JRadioButton windowModeButton;
	private JCheckBox alwaysOnTopBox;
	private VectorMap paramMap;
	private String mode;
	private String arguments;

	public OpenModePanel(BaseModel model) 
	{
		super(model, "Choose panel");
	}

	@Override
	public void initUI() 
	{
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		paramMap = getModel().getGlobalModel().getInstalledPanels();
		tree = new MapTreeView(paramMap, false);
		// getRowCount grows as rows expand, so the loop also reaches nested nodes and the whole
		// tree opens.
		for(int i=0; i<tree.getJTree().getRowCount(); i++) 
			tree.getJTree().expandRow(i);
		add(tree);
		// If mode matches none of the three, no button starts selected.
		splitModeButton = getRadioButton("In new split", "new.split", "SplitMode".equals(mode));		
		tabModeButton = getRadioButton("In new tab", "new.tab", "TabMode".equals(mode));		
		windowModeButton = getRadioButton("In new window", "new.window", "WindowMode".equals(mode));		
		add(splitModeButton);
		add(tabModeButton);
		add(windowModeButton);		
		ButtonGroup group = new ButtonGroup();
		group.add(splitModeButton);
		group.add(tabModeButton);
		group.add(windowModeButton);
		argumentsField = new HistoryTextField(getModel(), "panel.arguments");
		add(getLabel("Arguments", true));		
		add(argumentsField);		
		alwaysOnTopBox = getCheckBox("Always On Top (new window only)", false);
		add(alwaysOnTopBox);
		add(getOKCancelPanel(null));
	}

	@Override
	public void initData() 
	{
		argumentsField.setText(arguments);
		String text = getModel().getPlugIn().getParam("Name");
		// Only visible rows are searched, and the first whose text equals the plug-in's Name is
		// selected. If none matches, nothing is selected.
		for(int i=0; i<tree.getJTree().getRowCount(); i++) {
			TreePath path = tree.getJTree().getPathForRow(i);
			if (text.equals(((DefaultMutableTreeNode)path.getLastPathComponent()).toString())) {
				tree.getJTree().setSelectionPath(path);
				break;
			}
		}
	}
	
	public void setArguments(String arguments) 
	{
		this.arguments = arguments;
	}

	public void setMode(String mode) 
	{
		this.mode = mode;
	}

	public String getTargetName() 
	{
		String targetName = getSelectedName();

		// A non-empty Location argument replaces the selected panel name with the base name of the
		// resolved location, so Location=/data/notes.txt gives notes.txt. If resolving throws
		// IOException, the selected name is kept.
		VectorProperties arguments = ParserUtil.parseArguments(argumentsField.getText());
		String location = arguments.getProperty("Location");
		if (location != null && ! location.equals("")) {
			try {
				FileObject locationFO = VfsFileHelper.resolveLocation(location, getModel());
				targetName = locationFO.getName().getBaseName();
			} catch (IOException e) {
			}
		}
		return targetName;
	}

	public String getSelectedName() 
	{
		return tree.getSelectedValue();
	}
	
	public String getMode() 
	{
		if (splitModeButton.isSelected()) {
			return "SplitMode";
		} else if (tabModeButton.isSelected()) {
			return "TabMode";
		} else {
			return "WindowMode";
		}
	}
	
	public boolean isAlwaysOnTop() 
	{
		return alwaysOnTopBox.isSelected();
	}
	
	public String getArguments() 
	{
		return argumentsField.getText();
	}
	
}
