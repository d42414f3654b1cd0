/*
 * Asks the user for search criteria and lists the matching files of the current location in the
 * directory table. Each of the five input fields is keyed by a search.* name. After the dialog
 * closes, their string values are read back by those keys and passed to a SearchFileSelector. A
 * new DirectoryTableModel then uses that selector through findFiles to collect the results, and
 * the panel's updater shows that model in place of the current listing.
 */
package drarozo.plugins.directorytable.actions;

import drarozo.actions.BaseAction;
import drarozo.ant.InputField;
import drarozo.model.BaseModel;
import drarozo.plugins.directorytable.DirectoryTablePanel;
import drarozo.plugins.directorytable.DirectoryTablePlugIn;
import drarozo.plugins.directorytable.model.DirectoryTableModel;
import drarozo.ui.InputTaskDialog;
import drarozo.ui.WindowUtils;

import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * Searches the current location for the specified file.
 */
public class SearchFileAction extends BaseAction
{


	/** Creates a new instance of SearchFileAction */
	public SearchFileAction(BaseModel model)
	{
		// Delegates with an empty command.
		this(model, "");
	}

	public SearchFileAction(BaseModel model, String command)
	{
		super(model);
		init(command);
	}

	protected boolean perform(ActionEvent event)
	{


		// The casts below need a DirectoryTablePlugIn, so any other plug-in gets a message and the
		// action returns false.
		if (!(getPlugIn() instanceof DirectoryTablePlugIn))
		{
			JOptionPane.showMessageDialog(getModel().getMainFrame(), "No folder selected");
			return false;
		}

		InputField name = new InputField("Name", "search.name", "text", "*.*");
		name.setHelpText("e.g. *.exe;access*.log");

		InputField date = new InputField("Date", "search.date", "text");
		// The examples show today's date and time in the locale's short formats.
		date.setHelpText("Only files after the specified date. e.g. " + java.text.DateFormat.getDateInstance(DateFormat.SHORT).format(new Date()) + " or " + java.text.DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date()));

		InputField content = new InputField("Content", "search.content", "text");
		content.setHelpText("Search files that contain the specified text");

		InputField searchSub = new InputField("Sub directories", "search.subdirs", "yes_no", "yes");

		InputField zipFiles = new InputField("Inside Zip files", "search.zipfiles", "yes_no", "no");
		zipFiles.setHelpText("Search inside compressed files.");

		InputTaskDialog dialog = new InputTaskDialog(getPlugIn(), "Search files", name, date, content, searchSub, zipFiles);

		WindowUtils.createDialog(dialog, getPlugIn().getMainFrame());

		// A cancelled dialog returns false and leaves the current listing unchanged.
		if (dialog.hasCanceled())
		{
			return false;
		}

		SearchFileSelector selector =
			new SearchFileSelector(this,
				dialog.getString("search.name"), // name
				dialog.getString("search.date"), // date
				dialog.getString("search.content"), // content
				dialog.getString("search.subdirs"), // searchSub
				dialog.getString("search.zipfiles")); // zipFiles

		// The search starts at the current location, and the constructor calls findFiles with the
		// selector instead of listing the directory's children.
		DirectoryTableModel searchModel = new DirectoryTableModel(getPlugIn().getCurrentLocation(), selector);

		((DirectoryTablePanel) getPlugIn().getPanel()).getUpdater().setDirectoryListing(searchModel);

		return true;
	}



}
