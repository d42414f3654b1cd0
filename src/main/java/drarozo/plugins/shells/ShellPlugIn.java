package drarozo.plugins.shells;

import drarozo.model.AppModel;
import drarozo.model.VfsFileHelper;
import drarozo.plugins.PlugIn;
import drarozo.plugins.PluginException;
import drarozo.ui.WindowUtils;

import java.io.IOException;

/**
 * ShellPlugIn describes single shell instance.
 * 
 */
public class ShellPlugIn extends PlugIn {

	public final static String INTERPRETER = "Interpreter";

	/** Favorites command history list parameter */
	public final static String FAVORITES_COMMANDS = "FavoritesCommands";

	private ShellInterpreter interpreter;

	/**
	 * ShellPlugIn constructor
	 * 
	 * @throws PluginException
	 */
	public ShellPlugIn(AppModel model, String plugInInfo, String dir) throws PluginException {
		super(model, plugInInfo, dir);
		// The interpreter class is named by the Interpreter parameter.
		interpreter = (ShellInterpreter) createObject(getParam(INTERPRETER));
		// Without a Location parameter the shell starts in "<user.dir>" as resolved by
		// VfsFileHelper; an IOException is shown, not thrown.
		if (getParam("Location") == null || getParam("Location").equals("")) {
			try {
				setNewLocation(VfsFileHelper.resolveLocation("<user.dir>", getPlugIn()));
			} catch (IOException ex) {
				WindowUtils.showError(ex, model);
			}
		}
	}

	/**
	 * @return Returns the interpreter.
	 */
	public ShellInterpreter getInterpreter() {
		return interpreter;
	}

	/**
	 * @return Returns the terminal.
	 */
	public Terminal getTerminal() {
		// Valid only when the panel implements Terminal, as ShellPanel does.
		return (Terminal) getPanel();
	}

}
