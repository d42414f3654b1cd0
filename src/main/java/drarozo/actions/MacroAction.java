package drarozo.actions;

import drarozo.model.BaseModel;
import drarozo.model.VfsFileHelper;
import drarozo.ui.WindowUtils;

import java.awt.event.ActionEvent;
import java.io.File;

/**
 * This action allows to run a macro.
 */
public class MacroAction extends BaseAction
{
	/**
	 * Create a action to perform macro actions (pre-recorded list of actions).
	 * 
	 * @param model
	 *        The parent model of this action.
	 */
	public MacroAction(final BaseModel model)
	{
		this(model, "Default=Macro...");
	}

	/**
	 * Create a action to perform macro actions (pre-recorded list of actions).
	 * 
	 * @param model
	 *        The parent model of this action.
	 * @param arguments
	 *        The arguments that define how this action shall be used.
	 */
	public MacroAction(final BaseModel model, final String arguments)
	{
		super(model);
		this.putValue("IconName", "Movie");
		init(arguments);
	}

	/**
	 * Perform this action.
	 * 
	 * @param event
	 *        The event that triggered the action.
	 */
	@Override
	protected boolean perform(final ActionEvent event)
	{
		// Get a list of existing macros
		final XmlFileFilter macroFilter = new XmlFileFilter(this);
		// Macros are searched in the macros folder of the application directory, where
		// MacroRecorder saves them as macros/<name>.xml.
		final File macrosDir = VfsFileHelper.resolveAppFile("macros");
		final String[] fileNames = macrosDir.isDirectory() ? macrosDir.list(macroFilter) : new String[0];

		// The extension should be chopped off
		final String[] macroNames = new String[fileNames.length];
		for (int i = 0; i < fileNames.length; i++)
		{
			// Drop the four-character extension: "backup.xml" gives "backup".
			macroNames[i] = fileNames[i].substring(0,
					fileNames[i].length() - 4);
		}

		// Let the user choose the macro in a dialog
		final MacroDialog macroDialog = new MacroDialog(this, this
				.getModel(), macroNames);
		WindowUtils.createDialog(macroDialog, this.getModel().getGlobalModel().getMainFrame());

		// Success is reported unless the dialog was cancelled.
		return !macroDialog.hasCanceled();
	}
}
