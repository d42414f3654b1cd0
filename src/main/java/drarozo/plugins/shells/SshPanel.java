package drarozo.plugins.shells;

import drarozo.plugins.PlugIn;
import drarozo.plugins.ViewPanel;

import java.awt.BorderLayout;

import com.jcraft.jcterm.JCTermSwingFrame;

/**
 * SshPanel integrates a Secure Shell terminal. Uses JCTermSwingFrame.
 * 
 */
public class SshPanel extends ViewPanel {

	public static final String USER_HOST = "UserHost";

	private JCTermSwingFrame term;

	/**
	 * Constructor
	 */
	public SshPanel(PlugIn plugin) {
		super(plugin);
	}

	/**
	 * Initialize panel and external Term Window.
	 */
	public void initUI() {
		term = new JCTermSwingFrame();
		// The terminal frame's menu bar is shown at the top of this panel.
		add(term.getJMenuBar(), BorderLayout.NORTH);
		add(term, BorderLayout.CENTER);
		String userHost = getPlugIn().getParam("UserHost");
		// A session opens at start only when UserHost is set; otherwise the terminal is left
		// without one.
		if (userHost != null && !userHost.equals("")) {
			term.setUserHost(userHost);
			term.openSession();
		}
	}

	/**
	 * @return Returns the term.
	 */
	public JCTermSwingFrame getTerm() {
		return term;
	}

}
