package drarozo.ui;

import drarozo.actions.ChangeParametersAction;
import drarozo.ant.InputField;
import drarozo.misc.VectorProperties;
import drarozo.model.BaseModel;
import drarozo.model.VfsFileHelper;

import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.tools.ant.util.FileUtils;

/**
 * Dialog for adding a new view (a plugin)
 * @see VectorMapEditor
 */
public class AddPluginPanel extends VectorMapEditor 
{

	public AddPluginPanel(BaseModel model, boolean canBeModified) 
	{
		super(model, model.getGlobalModel().getInstalledPanels(), canBeModified);
	}

	@Override
	public void initUI()
	{
		super.initUI();
		// The OK/Cancel row is added last; a short tree keeps the page as high as the others.
		remove(getComponentCount() - 1);
		getTree().getJTree().setVisibleRowCount(8);
	}

	/**
	 * Stores the list as the installed panels file, which Add Panel offers.
	 */
	@Override
	protected void ok()
	{
		String fileName = getModel().getGlobalModel().getParam("InstalledPanelsFile");
		VectorProperties panels = new VectorProperties();
		panels.setParamMap(getMap(), true);
		try {
			// Any failure while creating or writing the file is reported through
			// WindowUtils.showError.
			FileOutputStream out = new FileOutputStream(VfsFileHelper.resolveAppFile(fileName).getAbsoluteFile());
			panels.store(out, "");
			out.close();
		} catch (Exception ex) {
			WindowUtils.showError(ex, getModel());
		}
	}

	@Override
	public void addValue(DefaultMutableTreeNode parentNode) 
	{
		String value = null;
		TreePath path = getTree().getJTree().getSelectionPath();
		String rootValue = path.getLastPathComponent().toString();

		InputField nameField = new InputField("Panel Name", "panelName", "text", rootValue + "_1");
		InputTaskDialog dialog = InputTaskDialog.create(getModel(), "Enter the name of the panel", nameField);
		if (dialog.hasCanceled()) 
			return;
		value = dialog.getString("panelName") + "=";

		// The user picks an existing panel in a read-only copy of the tree, and its plug-in file
		// name becomes the default for the new entry.
		VectorMapEditor chooser = new VectorMapEditor(getModel(), getMap(), false);
		JTree tree = getTree().getJTree();
		SwingUtilities.invokeLater(new PluginTreeExpander(this, chooser, tree));
		WindowUtils.createDialog(chooser, getModel().getGlobalModel().getMainFrame());
		if (chooser.hasCanceled())
			return;
		String fullValue = chooser.getMap().getValueForFullName(chooser.getFirstSelectedValue());
		InputField defField = new InputField("Enter the file name of the plug-in", "newValue", "text", fullValue);
		dialog = InputTaskDialog.create(getModel(), "Plug-in file", defField);
		if (dialog.hasCanceled()) 
			return;
		value = value + dialog.getString("newValue");

		if (value == null)
			return;
		// The chosen plug-in's .ini is copied under the typed name only when no file by that name
		// exists, so an existing file is never overwritten. Copy errors are only printed.
		File defaultPlugin = VfsFileHelper.resolveAppFile("lib" + File.separator + fullValue + ".ini").getAbsoluteFile();
		File f = VfsFileHelper.resolveAppFile("lib" + File.separator + dialog.getString("newValue") + ".ini").getAbsoluteFile();
		if (!f.exists()) {
			try {
				FileUtils.getFileUtils().copyFile(defaultPlugin, f);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		insertNode(parentNode, value, false);
	}

	@Override
	protected String promptValue(String value) 
	{
		String defValue = super.promptValue(value);
		// A cancel, or an edit without '=', returns null and copies nothing.
		if (defValue == null || defValue.indexOf("=") == -1)
			return null;
		// The text after '=' is the plug-in file name. Editing "Main=a" to "Main=b" copies
		// lib/a.ini to lib/b.ini when the first exists and the second doesn't.
		String oldName = value.substring(value.indexOf("=") + 1);
		String newName = defValue.substring(defValue.indexOf("=") + 1);
		if (! newName.equals(oldName)) {
			File oldFile = VfsFileHelper.resolveAppFile("lib" + File.separator + oldName + ".ini").getAbsoluteFile();
			File newFile = VfsFileHelper.resolveAppFile("lib" + File.separator + newName + ".ini").getAbsoluteFile();
			if (oldFile.exists() && !newFile.exists()) {
				try {
					FileUtils.getFileUtils().copyFile(oldFile, newFile);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		// Runs whether or not the file name changed, passing the new plug-in file name to
		// ChangeParametersAction.
		ChangeParametersAction action = new ChangeParametersAction(getModel());
		action.putValue("PlugInFile", newName);
		action.putValue("PlugInProperties", "true");
		action.actionPerformed(null);
		return defValue;
	}
	
}
