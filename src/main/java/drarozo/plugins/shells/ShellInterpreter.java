package drarozo.plugins.shells;

/**
 * Runs the commands typed into a shell panel. The class is named by the shell plug-in's
 * Interpreter parameter and needs a public constructor taking the PlugIn.
 */
public interface ShellInterpreter {

	/**
	 * @return false when the command could not be run
	 */
	boolean execute(String command);

}
