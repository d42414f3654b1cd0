package drarozo.plugins.shells;

import drarozo.actions.BaseAction;
import drarozo.model.VfsFileHelper;
import drarozo.plugins.PlugIn;
import drarozo.ui.WindowUtils;

import java.awt.event.ActionEvent;

import javax.swing.DefaultListModel;

import org.apache.commons.vfs.FileObject;

/**
 * ExecutionAction.
 * 
 * 
 */
public class ExecutionAction extends BaseAction {

	/**
	 * Most recent command first; each command appears once.
	 */
	DefaultListModel execHistory = new DefaultListModel();

	public ExecutionAction(PlugIn plugIn, String params) {
		super(plugIn);
		init(params);
	}

	protected boolean perform(ActionEvent event) {
		ShellPlugIn plugIn = (ShellPlugIn) getPlugIn();
		String lastLine = plugIn.getTerminal().getLastLine();
		// The newline is written before the command runs so output starts on a fresh line; an
		// empty line still gets it.
		plugIn.getTerminal().appendText("\n");
		if (lastLine.equals("")) {
			return false;
		}

		if (lastLine.length() == 2 && lastLine.charAt(1) == ':') {
			cd("file:///" + lastLine.toUpperCase() + "/");
		} else if (lastLine.startsWith("cd ")) {
			cd(lastLine.substring(3));
		} else if (lastLine.equals("cls")) {
			plugIn.getTerminal().clearScreen();
		} else {
			plugIn.getInterpreter().execute(lastLine);
		}
		// Removing first, then inserting at 0, moves a repeated command to the front.
		execHistory.removeElement(lastLine);
		execHistory.add(0, lastLine);
		return true;
	}

	public void cd(String location) {
		FileObject currLocation = getPlugIn().getCurrentLocation();
		try {
			// Tries the path relative to the current location first, then VfsFileHelper's
			// resolution; if neither exists, the location is unchanged.
			FileObject newLocation = currLocation.resolveFile(location);
			if (newLocation.exists()) {
				getPlugIn().setNewLocation(newLocation);
			} else {
				newLocation = VfsFileHelper.resolveLocation(location, getPlugIn());
				if (newLocation.exists()) {
					getPlugIn().setNewLocation(newLocation);
				}
			}
		} catch (Exception ex) {
			WindowUtils.showError(ex, getModel());
		}
	}

	/**
	 * @return Returns the execHistory.
	 */
	public DefaultListModel getExecHistory() {
		return execHistory;
	}
}
