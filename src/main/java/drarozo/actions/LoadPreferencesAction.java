package drarozo.actions;

import drarozo.misc.StringUtils;
import drarozo.misc.VectorProperties;
import drarozo.model.BaseModel;
import drarozo.model.VfsFileHelper;
import drarozo.ui.WindowUtils;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Action class to load a configuration file from the root directory.
 */
public class LoadPreferencesAction extends BaseAction
{
	/** Name of configuration file. */
	public static final String CONFIGURATION_FILE = "ConfigurationFile";

	/**
	 * Constructor.
	 * 
	 * @param model
	 *        The parent model of this action.
	 */
	public LoadPreferencesAction(final BaseModel model)
	{
		this(model, "Default=SettingFile");
	}

	/**
	 * Create a action to load configuration settings stored in a file.
	 * 
	 * @param model
	 *        The parent model of this action.
	 * @param arguments
	 *        The arguments that define how this action shall be used.
	 */
	public LoadPreferencesAction(final BaseModel model, final String arguments)
	{
		super(model);
		init(arguments);
	}

	/**
	 * Loads the given settings file (ini file) in the application folder. This
	 * will modify the default settings file.
	 * 
	 * @param event
	 *        The event that triggered this action.
	 * @throws IOException
	 *         For errors when reading the old file and writing the new one.
	 */
	@Override
	protected boolean perform(final ActionEvent event) throws IOException
	{
		String configuration = null;

		// If the name is known, do not ask again
		if (this.getValue(CONFIGURATION_FILE) == null)
		{
			// Without a preset ConfigurationFile, the user picks from the ini files in the
			// application folder, where settings are saved. The file currently in use is left out.
			final String current = this.getModel().getParam("SettingFile");

			// Find the list of available configuration settings
			final FilenameFilter filter = new IniFileFilter(this);
			final File dir = VfsFileHelper.resolveAppFile("");
			final String[] fileNames = dir.list(filter);
			final Vector files = new Vector();

			// The ini file suffix must be removed (last four characters)
			for (int i = 0; i < fileNames.length; i++)
			{
				// Drop the four-character suffix, for example "Work.ini" gives "Work".
				final String fileName = fileNames[i].substring(0,
						fileNames[i].length() - 4);
				if (!fileName.equals(current))
				{
					files.add(fileName);
				}
			}

			// Get the selected file, creating the user dialog in the process
			final String[] fileArray = StringUtils.toStringArray(files);
			final LoadConfigurationDialog dialog = new LoadConfigurationDialog(
					this, this.getModel(), fileArray, current);
			
			WindowUtils.createDialog(dialog, this.getModel().getGlobalModel().getMainFrame());

			if (dialog.hasCanceled())
			{
				// On cancel, DraroZo.ini is left untouched.
				return false;
			}
			configuration = dialog.getSelectedConfig();
		}
		else
		{
			configuration = (String) this.getValue(CONFIGURATION_FILE);
		}

		// Now, store in the default configuration file the name of
		// the configuration file given by the user.
		final VectorProperties properties = new VectorProperties();
		// Only SettingFile changes; every other key is read and written back. The file is read
		// through the resource stream and written to DraroZo.ini in the application folder.
		final InputStream input = this.getModel().getRsc().openStream(
				"DraroZo.ini");
		properties.load(input);
		input.close();
		properties.setProperty("SettingFile", configuration);
		final OutputStream output = new FileOutputStream(VfsFileHelper.resolveAppFile("DraroZo.ini"));
		properties.store(output, "");
		output.close();
		// The in-memory parameter is set only after the file has been written; an IOException from
		// the write propagates before this line.
		this.getModel().getGlobalModel().setParam("SettingFile",
				configuration);
		return true;
	}
}
