package drarozo.plugins.shells;

import drarozo.misc.ParserUtil;
import drarozo.plugins.PlugIn;

import java.io.IOException;
import java.util.Properties;

import org.apache.commons.net.bsd.RExecClient;

/**
 * RExecInterpreter adds support for remote execution
 * 
 */
public class RExecInterpreter implements ShellInterpreter {

    private ShellPlugIn plugIn;
    private RExecClient client;
    private String username;
    private String password;

    public RExecInterpreter(PlugIn plugIn) {
        this.plugIn = (ShellPlugIn) plugIn;
        // Host, username and password all come from the plugin's URL location.
        Properties params = ParserUtil.parseURL(plugIn.getURLLocation());
        try {
            client = new RExecClient();
            client.connect(params.getProperty("host"));
            username = params.getProperty("username");
            password = params.getProperty("password");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when rexec throws IOException; the command's output is not read here.
     */
    public boolean execute(String command) {
        try {
            client.rexec(username, password, command);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
