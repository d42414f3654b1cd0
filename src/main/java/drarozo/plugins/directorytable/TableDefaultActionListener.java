/*
 * Runs the action named by the "DefaultAction" param, which is looked up once at construction. It
 * runs on a double-click, or on an Alt+single-click, that is not a popup trigger.
 */
package drarozo.plugins.directorytable;

import drarozo.actions.BaseAction;
import drarozo.model.BaseModel;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTable;

/**
 * MouseListener used to fire the configured DefaultAction on the row that was
 * double-clicked, or clicked once while Alt is held down.
 */
public class TableDefaultActionListener implements MouseListener {
	private BaseModel model;
	private JTable table;
	private BaseAction defaultAction;

	public TableDefaultActionListener(JTable table, BaseModel model) {
		this.table = table;
		this.model = model;
		defaultAction = model.getActions().getAction(model.getParam("DefaultAction"));
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
		if (!e.isPopupTrigger() && ((e.getClickCount() == 1 && e.isAltDown()) || (e.getClickCount() == 2))) {
			Point point = e.getPoint();
			int currentRow = table.rowAtPoint(point);
			// Without Ctrl the clicked row replaces the selection; with Ctrl it is added, so the
			// action sees the earlier rows as well.
			if (!e.isControlDown()) {
				table.getSelectionModel().clearSelection();
			}
			table.getSelectionModel().addSelectionInterval(currentRow, currentRow);
			defaultAction.actionPerformed(null);
			// Marks the click as handled for any later listeners that check isConsumed.
			e.consume();
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}
}
