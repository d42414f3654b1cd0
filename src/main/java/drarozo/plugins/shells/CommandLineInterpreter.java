package drarozo.plugins.shells;

import drarozo.ant.AntAction;
import drarozo.ant.AntActionDelegate;
import drarozo.misc.ParserUtil;
import drarozo.plugins.PlugIn;

/**
 * CommandLine interpreter
 *
 */
public class CommandLineInterpreter implements ShellInterpreter {

    private ShellPlugIn plugIn;

    public CommandLineInterpreter(PlugIn plugIn) {
        this.plugIn = (ShellPlugIn) plugIn;
    }


    public boolean execute(String command) {
        // Backslashes in the current location become forward slashes in source.dir; the command
        // text is placed last.
        String params = "Target=cmdline,source.dir=\"" + ParserUtil.toVisibleURL(plugIn.getCurrentLocation()).replace('\\', '/') + "\",Parallel=true,AutoRefresh=false,IconName=Shell,command=" + command;
        // The terminal listener is attached before actionPerformed so build output and the closing
        // prompt reach the terminal. Always returns true, whatever the build's outcome.
        AntAction action = new AntAction(plugIn, params);
        ((AntActionDelegate) action.getDelegate()).addBuildListener(new TerminalBuildListener(plugIn));
        action.actionPerformed(null);
        return true;
    }

}
