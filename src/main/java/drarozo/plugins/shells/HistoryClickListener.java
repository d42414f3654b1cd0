package drarozo.plugins.shells;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * HistoryClickListener picks command from commands double clicked.
 * 
 * 
 */
class HistoryClickListener extends MouseAdapter {
	final HistoryFrameAction frame;

	HistoryClickListener(HistoryFrameAction frame) {
		this.frame = frame;
	}

	public void mouseClicked(MouseEvent event) {
		// A double click replaces the terminal's last line with the selected command.
		if (event.getClickCount() == 2) {
			((ShellPlugIn) frame.getPlugIn()).getTerminal().appendText((String) frame.list.getSelectedValue(), true);
		}
	}
}
