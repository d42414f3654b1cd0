package drarozo.misc;

import java.applet.Applet;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;

/**
 * Utility class to open a web page from an applet in a platform
 * specific web browser.
 * The main public interface is a static call:
 *    BrowserControl.openUrl(String url)
 * This will attempt to open the default web browser to the
 * given URL.
 */
public class BrowserControl {
	/**
	 * When set, openUrl shows pages through this applet's context in a new "_blank" window and
	 * skips both the desktop and the command paths.
	 */
	private static Applet applet;


	/**
	 * Display a URL in a web browser. Uses the applet context when an
	 * applet is set, otherwise java.awt.Desktop, and falls back to a
	 * platform specific command if that fails.
	 *
	 * @param url the document's url
	 */
    public static void openUrl(String url) {
    	try {
	    	if (applet != null) {
	    		applet.getAppletContext().showDocument(new URL(url),"_blank");
	    	} else {
	            openWithDesktop(url);
	        }
        } catch (Throwable e1) {		// OpenWithDesktop may throw exception
       		// Any Throwable lands here, so a malformed URL, a runtime without java.awt.Desktop or
       		// a failing browse call all fall back to a system command.
       		openWithCommand(url);
        }
	}
	public static final Applet getApplet() {
		return applet;
	}
	public static final void setApplet(Applet applet) {
		BrowserControl.applet = applet;
	}
    public static void openWithDesktop(String url) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // Looked up by reflection, so this class still loads where java.awt.Desktop is absent;
        // that case surfaces as ClassNotFoundException.
        Class desktopClass = Class.forName("java.awt.Desktop");
        Object desktop = desktopClass.getMethod("getDesktop").invoke(null);
        
        Class uriClass = Class.forName("java.net.URI");
        Object uri = uriClass.getConstructor(String.class).newInstance(url);

        desktopClass.getMethod("browse", uriClass).invoke(desktop, uri);
    }	
	/**
	 * Display a URL in a web browser by running a platform
	 * specific command.
	 *
	 * @param url the document's url
	 */
    public static void openWithCommand(String url) {
        String cmd = null;

    	boolean windows = isWindows();
    	boolean macOs = isMacOs();

        try {
            if (windows) {
                // cmd = 'rundll32 url.dll,FileProtocolHandler http://...'

                cmd = "rundll32 url.dll,FileProtocolHandler " + url;
                Runtime.getRuntime().exec(cmd);

            } else if (macOs) {
                // The Mac OS X open command
                cmd = "open " + url;
                Runtime.getRuntime().exec(cmd);

            } else { //assume Unix or Linux
                // Needs a firefox executable on the PATH; if it cannot be started, the IOException
                // is caught below and only logged.
                cmd = "firefox -remote openURL(" + url + ")";
                Process p = Runtime.getRuntime().exec(cmd);
                try {
                    // wait for exit code -- if it's 0, command worked,
                    // otherwise we need to start the browser up.
                    int exitCode = p.waitFor();
                    if (exitCode != 0) {
                        // Command failed, start up the browser

                        cmd = "firefox " + url;
                        Runtime.getRuntime().exec(cmd);
                    }
                } catch(InterruptedException x) {
                    System.err.println("Error bringing up browser, cmd='" +
                                       cmd + "'");
                    System.err.println("Caught: " + x);
                }
            }
            
        } catch(IOException x) {
            // couldn't exec browser
            System.err.println("Could not invoke browser, command=" + cmd);
            System.err.println("Caught: " + x);
        }
    }
    
    /**
     * Matches any os.name beginning with "Windows"; an unset property gives false.
     */
    public static boolean isWindows() {
    	String os = System.getProperty("os.name");
        if (os != null && os.startsWith("Windows")) {
        	return true;
        }
        return false;
    }
    
    /**
     * Only os.name values beginning with "Mac OS X" count; an unset property gives false.
     */
    public static boolean isMacOs() {
    	String os = System.getProperty("os.name");
        if (os != null && os.startsWith("Mac OS X")) {
        	return true;
        }
        return false;
    }
    
    // Test harness
    public static void main(String[] args) {
    	BrowserControl.openUrl("http://www.javaworld.com");
    }
    
}
