package drarozo.plugins.shells;

import drarozo.misc.ParserUtil;

import java.io.UnsupportedEncodingException;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.Project;

/**
 * TerminalBuildListener cares of propagation errors and outputs into shell terminal.
 * Syncs on targetName to send ">" prompt only once for entire script run. 
 * 
 */
public class TerminalBuildListener implements BuildListener {

	ShellPlugIn plugIn;

	public TerminalBuildListener(ShellPlugIn plugIn) {
		this.plugIn = plugIn;
	}

	/**
	 * Name of the first target started. It is set once and never cleared, so each listener serves
	 * a single run.
	 */
	String targetName;

	/* (non-Javadoc)
	 * @see org.apache.tools.ant.BuildListener#buildFinished(org.apache.tools.ant.BuildEvent)
	 */
	public void buildFinished(BuildEvent event) {
	}

	/* (non-Javadoc)
	 * @see org.apache.tools.ant.BuildListener#buildStarted(org.apache.tools.ant.BuildEvent)
	 */
	public void buildStarted(BuildEvent event) {
	}

	/* (non-Javadoc)
	 * @see org.apache.tools.ant.BuildListener#messageLogged(org.apache.tools.ant.BuildEvent)
	 * 
	 * Re-decodes the message bytes from cp1252 as cp850 before display.
	 */
	public void messageLogged(BuildEvent event) {
		// Only info and warning messages reach the terminal; other priorities are dropped.
		if (event.getPriority() == Project.MSG_INFO || event.getPriority() == Project.MSG_WARN) {
			String message = event.getMessage();
			try {
				message = new String(message.getBytes("cp1252"), "cp850");
			} catch (UnsupportedEncodingException e) {
				// If either charset is unavailable, the message is shown as it came.
				e.printStackTrace();
			}
			plugIn.getTerminal().appendText(message + "\n");
		}
	}

	/* (non-Javadoc)
	 * @see org.apache.tools.ant.BuildListener#targetFinished(org.apache.tools.ant.BuildEvent)
	 */
	public void targetFinished(BuildEvent event) {
		// Other targets finishing inside the run print no prompt. Only the first target does, so
		// the prompt appears once.
		if (event.getTarget().getName().equals(targetName)) {
			plugIn.getTerminal().appendText(ParserUtil.toVisibleURL(plugIn.getCurrentLocation()) + ">\n");
		}
	}

	/* (non-Javadoc)
	 * @see org.apache.tools.ant.BuildListener#targetStarted(org.apache.tools.ant.BuildEvent)
	 */
	public void targetStarted(BuildEvent event) {
		// Only the first targetStarted call records a name.
		if (targetName == null) {
			this.targetName = event.getTarget().getName();
		}
	}

	/* (non-Javadoc)
	 * @see org.apache.tools.ant.BuildListener#taskFinished(org.apache.tools.ant.BuildEvent)
	 */
	public void taskFinished(BuildEvent event) {
	}

	/* (non-Javadoc)
	 * @see org.apache.tools.ant.BuildListener#taskStarted(org.apache.tools.ant.BuildEvent)
	 */
	public void taskStarted(BuildEvent event) {
	}

}
