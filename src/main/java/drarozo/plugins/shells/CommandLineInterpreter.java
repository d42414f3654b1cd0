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
        // Backslashes in the current location become forward slashes in source.dir.
        String params = "Target=cmdline,source.dir=\"" + ParserUtil.toVisibleURL(plugIn.getCurrentLocation()).replace('\\', '/') + "\",Parallel=true,AutoRefresh=false,IconName=Shell";
        // The terminal listener is attached before actionPerformed so build output and the closing
        // prompt reach the terminal. Always returns true, whatever the build's outcome.
        AntAction action = new AntAction(plugIn, params);
        // The command is set as typed: in the argument text '=', ',' and quotes would split it.
        action.putValue("command", command);
        ((AntActionDelegate) action.getDelegate()).addBuildListener(new TerminalBuildListener(plugIn));
        action.actionPerformed(null);
        return true;
    }

}
