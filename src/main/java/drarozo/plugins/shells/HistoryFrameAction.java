package drarozo.plugins.shells;

import drarozo.actions.BaseAction;
import drarozo.misc.StringUtils;
import drarozo.plugins.PlugIn;
import drarozo.ui.WindowUtils;

import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Frame controller for Command History.
 *  
 */
public class HistoryFrameAction extends BaseAction {
	private JInternalFrame frame;

	private DefaultListModel commands;

	JList list;

	/**
	 * With a null model the list is filled from the comma-separated FavoritesCommands parameter;
	 * otherwise the given model is shared, so later history changes show up in the list.
	 */
	public HistoryFrameAction(PlugIn plugIn, String params, DefaultListModel model) {
		super(plugIn);
		init(params);
		if (model == null) {
			Vector favoriteCommands = StringUtils.split(getModel().getParam(ShellPlugIn.FAVORITES_COMMANDS), ",");
			commands = new DefaultListModel();
			Enumeration en = favoriteCommands.elements();
			while (en.hasMoreElements()) {
				commands.addElement(en.nextElement());
			}
		} else {
			commands = model;
		}
	}

	protected boolean perform(ActionEvent event) {
		// The frame is built on first use only; later calls show it again.
		if (frame == null) {
			list = new JList();
			list.setModel(commands);
			list.setRequestFocusEnabled(false);
			list.setFocusable(false);
			HistoryClickListener clickListener = new HistoryClickListener(this);
			list.addMouseListener(clickListener);
			frame = WindowUtils.createInternalFrame(new JScrollPane(list), getPlugIn().getPanel());
		} else {
			frame.setVisible(true);
		}
		return true;
	}

}
