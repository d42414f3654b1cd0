package drarozo.plugins.shells;

import drarozo.plugins.PlugIn;
import drarozo.plugins.ViewPanel;

import java.awt.BorderLayout;

import bsh.Interpreter;
import bsh.util.JConsole;

/**
 * Support for BeanShell terminal 
 */
public class BeanShellPanel extends ViewPanel {
	/**
	 * Runs the interpreter; close() stops it.
	 */
	private Thread thread;

	public BeanShellPanel(PlugIn plugin) {
		super(plugin);
	}

	public void initUI() {
		JConsole console = new JConsole();
		add(console, BorderLayout.CENTER);
		Interpreter interpreter = new Interpreter(console);
		// The interpreter gets its own thread so its console loop does not block the caller.
		thread = new Thread(interpreter);
		thread.start();
	}

	public void close() {
		thread.stop();
	}
}
