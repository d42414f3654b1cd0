package drarozo.plugins.shells;

import drarozo.misc.ParserUtil;
import drarozo.plugins.PlugIn;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.net.bsd.RExecClient;
import org.apache.commons.vfs.provider.GenericFileName;

/**
 * RExecInterpreter adds support for remote execution
 * 
 */
public class RExecInterpreter implements ShellInterpreter {

    private ShellPlugIn plugIn;

    public RExecInterpreter(PlugIn plugIn) {
        this.plugIn = (ShellPlugIn) plugIn;
    }

    /**
     * Runs the command on the host of the current location, e.g. sftp://user:password@host/dir,
     * with its user and password; rexec serves one command a connection. The output, or the
     * error, goes to the terminal, then a new prompt. Returns false when rexec fails.
     */
    public boolean execute(String command) {
        GenericFileName name = (GenericFileName) plugIn.getCurrentLocation().getName();
        RExecClient client = new RExecClient();
        try {
            client.connect(name.getHostName());
            try {
                client.rexec(name.getUserName(), name.getPassword(), command);
                BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream()));
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    plugIn.getTerminal().appendText(line + "\n");
                }
            } finally {
                client.disconnect();
            }
        } catch (IOException e) {
            plugIn.getTerminal().appendText(e.getMessage() + "\n");
            return false;
        } finally {
            plugIn.getTerminal().appendText(ParserUtil.toVisibleURL(plugIn.getCurrentLocation()) + ">\n");
        }
        return true;
    }

}
