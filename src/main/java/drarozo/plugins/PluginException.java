/*
 * Checked exception for plugin failures, carrying an optional message and cause.
 */
package drarozo.plugins;

public class PluginException extends Exception {
    public PluginException() {
    }
    public PluginException(String s) {
        super(s);
    }
    public PluginException(String s, Throwable cause) {
        super(s,cause);
    }
    

}
