/*
 * Edits the application's action list as a VectorMapEditor tree and adds buttons to add programs
 * and to execute an action. New entries are "name=definition" strings. addValue asks for a name
 * and a source through chained InputTaskDialogs, then copies an existing action, wraps an Ant
 * build file target, or wraps one program through buildProgramEntry. addPrograms scans a directory
 * with an Ant fileset and inserts one entry per match. OK saves the whole map as custom actions.
 */
package drarozo.ui;

import drarozo.ant.BuildFileAnalyzer;
import drarozo.ant.GetSizeTask;
import drarozo.ant.InputField;
import drarozo.misc.StringUtils;
import drarozo.model.BaseModel;
import drarozo.model.VfsFileHelper;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.vfs.FileObject;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.types.FileSet;

public class ActionsPanel extends VectorMapEditor 
{
	private JButton addProgramsButton;
	private JButton executeButton;

	public ActionsPanel(BaseModel model, boolean canBeModified) 
	{
		// Edits the map returned by getAllActions of the global model's actions, and ok saves this
		// same map back.
		super(model, model.getGlobalModel().getActions().getAllActions(), canBeModified);
	}

	@Override
	public void initUI() 
	{
		super.initUI();

		// The extra buttons are added only when the base class built a button panel.
		if (buttonPanel != null) {
			addProgramsButton = getButton("AddPrograms");
			buttonPanel.add(addProgramsButton);
			
			executeButton = getButton("Execute");
			buttonPanel.add(executeButton);
		}
	}

	@Override
	public void addValue(DefaultMutableTreeNode parentNode) 
	{
		String value = null;
		// Needs a selected node, whose text seeds the default name: a selected "Tools" suggests
		// "Tools_1".
		TreePath path = getTree().getJTree().getSelectionPath();
		String rootValue = path.getLastPathComponent().toString();

		InputField nameField = new InputField("Action Name", "actionName", "text", rootValue + "_1");
		InputTaskDialog dialog = InputTaskDialog.create(getModel(), "Enter the name of the action", nameField);
		if (dialog.hasCanceled()) 
			return;
		value = dialog.getString("actionName") + "=";

		InputField sourceField = new InputField("Source", "actionSource", "choice");
		sourceField.setPossibilities("From an existing action,From an ant file,From a program");
		dialog = InputTaskDialog.create(getModel(), "Choose the source", sourceField);
		if (dialog.hasCanceled()) 
			return;
		String source = dialog.getString("actionSource");
		
		if (source.equals("From an existing action")) {
			// The chooser is read-only and shows this editor's own map, so the expander can reuse
			// this tree's row numbers in it.
			VectorMapEditor chooser = new VectorMapEditor(getModel(), getMap(), false);
			JTree tree = getTree().getJTree();
			// Queued on the event thread so that, once chooser's tree exists, it opens and selects
			// there the node selected in this editor.
			SwingUtilities.invokeLater(new ActionTreeExpander(this, chooser, tree));
			WindowUtils.createDialog(chooser, getModel().getGlobalModel().getMainFrame());
			if (chooser.hasCanceled())
				return;
			// The chooser's first selected entry is resolved to its full definition, which the
			// user can edit before it is appended.
			String fullValue = chooser.getMap().getValueForFullName(chooser.getFirstSelectedValue());
			InputField defField = new InputField("Enter the new value", "newValue", "text", fullValue);
			dialog = InputTaskDialog.create(getModel(), "Edit", defField);
			if (dialog.hasCanceled()) 
				return;
			value = value + dialog.getString("newValue");
			
		} else if (source.equals("From an ant file")) {
			// find the build file
			InputField buildFileField = new InputField("Choose a build file", "buildFile", "file *.xml");
			dialog = InputTaskDialog.create(getModel(), "Choose Build File", buildFileField);
			if (dialog.hasCanceled())
				return;

			String targetName = null;
			String buildFile = dialog.getString("buildFile");
			value = value + "drarozo.ant.AntAction AntFile=" + buildFile;

			FileObject f;
			try {
				f = VfsFileHelper.resolveLocation(buildFile, getModel());
				// The table maps target names to Ant Target objects. The default target preselects
				// the combo, which offers every target name joined by commas.
				Hashtable targets = BuildFileAnalyzer.getTargetTable(f);
				String[] targetNames = BuildFileAnalyzer.listTargets(f);
				targetName = BuildFileAnalyzer.findDefaultTarget(f);
				InputField targetField = new InputField("Choose a target", "target", "combo", targetName);
				targetField.setPossibilities(StringUtils.join(targetNames, ","));
				dialog = InputTaskDialog.create(getModel(), "Choose Target", targetField);
				if (dialog.hasCanceled())
					return;
				targetName = dialog.getString("target");
				value = value + ",Target=" + targetName;
				// The chosen name is looked up only to copy its description. Any exception in this
				// block, such as a file that can't be resolved or a typed name missing from the
				// table, reaches the catch, and nothing is inserted.
				Target target = (Target) targets.get(targetName);
				String description = target.getDescription();
				if (description != null)
					value = value + ",LongDescription=\"" + description + "\"";
				value = value + ",Name=" + targetName + ",IconName=BeanAdd";
			} 
			// can't find the build file or parse the string
			// it's an invalid build file !
			catch (Exception ex) {
				return;
			}

		// from a program
		} else if (source.equals("From a program")) {
			InputField programField = new InputField("Choose an application/document", "exeFile", "file");
			dialog = InputTaskDialog.create(getModel(), "Choose Program", programField);
			if (dialog.hasCanceled())
				return;
			File f = new File(dialog.getString("exeFile"));
			String v = buildProgramEntry(f);
			// buildProgramEntry returns "File=definition", so only the part after the first '=' is
			// kept and the name typed earlier stays the key. For example, "Ed=" plus
			// "Notepad=drarozo.ant.AntAction Name=Notepad,..." gives "Ed=drarozo.ant.AntAction
			// Name=Notepad,...".
			value += v.substring(v.indexOf('=')+1);
		}

		if (value == null)
			return;

		// If the source matched no branch, value is still just "name=" and is inserted as it is.
		insertNode(parentNode, value, false);
	}

	@Override
	protected void addPrograms(DefaultMutableTreeNode parentNode) 
	{
		InputField basedirField = new InputField("Base directory", "search.basedir", "path");
		// Ant include patterns, separated by spaces or commas. The default matches .exe in both
		// cases and .lnk shortcuts.
		InputField filterField = new InputField("Search", "search.filter", "text", "**/*.exe **/*.EXE **/*.lnk");
		InputTaskDialog dialog = InputTaskDialog.create(getModel(), "Choose Programs", 
			basedirField, filterField
		);
		if (dialog.hasCanceled())
			return;

		GetSizeTask task = new GetSizeTask();
		FileSet fileset = new FileSet();
		File dir = new File(dialog.getString("search.basedir"));
		fileset.setDir(dir);

		String filter = dialog.getString("search.filter");
		fileset.setIncludes(filter);
		task.addFileset(fileset);
		task.setProperty("search.size");
		task.execute();
		// Found names are relative to the base directory, so each one is rebuilt against dir
		// before it becomes an entry named after the file.
		String[] files = task.getFoundFiles();
		for(int i=0; i<files.length; i++) {
			File f = new File(dir, files[i]);
			String value = buildProgramEntry(f);
			insertNode(parentNode, value, false);
		}
	}

	/**
	 * Turns a file into an AntAction entry. ".lnk" files use the cmdline target and everything
	 * else uses execute. Backslashes become '/' and paths are quoted. Example: C:\Apps\notepad.exe
	 * gives "Notepad=drarozo.ant.AntAction
	 * Name=Notepad,AntFile=execute.xml,Target=execute,...".
	 */
	public static String buildProgramEntry(File f) 
	{
		String fileName = f.getName(); 		
		String target = "execute";
		// Only a lowercase ".lnk" switches to cmdline; every other name, ".EXE" included, uses
		// execute.
		if (fileName.endsWith(".lnk"))
			target = "cmdline";
		String name = fileName;
		if (name.endsWith(".exe") || name.endsWith(".lnk")) {
			// Drops the four-character extension and upper-cases the first letter: "notepad.exe"
			// gives "N" + "otepad" = "Notepad". "NOTEPAD.EXE" keeps its full name because the test
			// is case-sensitive.
			name = name.substring(0, 1).toUpperCase() + name.substring(1, name.length()-4);
		}
		// The same quoted absolute path serves as selected.files, command and IconName; the quoted
		// parent directory becomes source.dir.
		String absoluteFileName = f.getAbsolutePath().replace('\\', '/');
		absoluteFileName = "\"" + absoluteFileName + "\"";
		String dirName = f.getParent().replace('\\', '/');
		dirName = "\"" + dirName + "\"";
		String value = name + "=" + "drarozo.ant.AntAction Name=" + name;
		value = value + ",AntFile=" + target + ".xml,Target=" + target + ",AutoRefresh=false" +
			",selected.files=" + absoluteFileName + ",command=" + absoluteFileName +
			",source.dir=" + dirName + ",IconName=" + absoluteFileName;
		return value;
	}

	@Override
	protected void executeNode(DefaultMutableTreeNode node, ActionEvent e) 
	{
		// Runs the action of the first selected entry, not of the node argument. Lookup
		// or execution errors are swallowed.
		try {
			Action actionObj = getModel().getActions().getAction(getFirstSelectedValue());
			actionObj.actionPerformed(e); 
		} catch (Exception ex) {
		}
	}

	@Override
	protected void ok() 
	{
		getModel().getGlobalModel().getActions().saveCustomActions(getMap());
	}

}
