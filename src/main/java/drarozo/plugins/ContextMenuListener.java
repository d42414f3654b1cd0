package drarozo.plugins;

import drarozo.ant.AntAction;
import drarozo.ant.BuildFileAnalyzer;
import drarozo.misc.VectorMap;
import drarozo.model.BaseModel;
import drarozo.plugins.directorytable.model.FileTableModel;
import drarozo.ui.component.MapMenuFactory;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTree;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileType;

/**
 * Context menu implementation for table/tree components.
 *
 */
public class ContextMenuListener implements MouseListener {
	private BaseModel model;
	private String popupKey;
	private VectorMap paramMap;
	private JComponent component;
	private JPopupMenu popupMenu;
	private boolean showOnTrigger = true;
	private Point lastPoint;

	/**
	 * Constructor.
	 *
	 * @param model      the application model used to configure the action
	 * @param component  the component this listener is attached to
	 * @param key        the key of the parameter holding the menu definition
	 * @param showOnTrigger  if true, the menu will be shown as soon as it is ready.
	 */
	public ContextMenuListener(BaseModel model, JComponent component, String key, boolean showOnTrigger) {
		// The four-argument form prefixes the key with "Popup." and registers itself on the
		// component, so dispose() must be called to detach it.
		this.model = model;
		this.component = component;
		this.popupKey = "Popup." + key;
		this.showOnTrigger = showOnTrigger;
		component.addMouseListener(this);
	}

	/**
	 * This form uses the key as given, keeps showOnTrigger true and does not register itself; the
	 * caller attaches it as a mouse listener.
	 */
	public ContextMenuListener(BaseModel model, JComponent component, String popupKey) {
		this.model = model;
		this.component = component;
		this.popupKey = popupKey;
	}

	public JPopupMenu buildPopupMenu() {
		return buildPopupMenu(popupKey);
	}

	private JPopupMenu buildPopupMenu(String key) {
		// The menu definition is looked up on every call, from the plug-in config first and then
		// from the global config.
		paramMap = model.getRsc().getProperties().getParamMap(key, false);
		if (paramMap == null || paramMap.size() <= 0) {
			paramMap = model.getGlobalModel().getRsc().getProperties().getParamMap(key, false);
		}
		popupMenu = new MapMenuFactory(model, paramMap).getPopupMenu();
		return popupMenu;
	}

	/**
	 * The popup trigger arrives on press on some platforms and on release on others, so clicked,
	 * pressed and released all check it.
	 */
	public void mouseClicked(MouseEvent inE) {
		handlePopupTrigger(inE);
	}

	private void handlePopupTrigger(MouseEvent e) {
		if (!e.isPopupTrigger()) {
			return;
		}
		// A right-click does not select, so the row (or, in a table of cells, the cell) under the
		// mouse becomes the selection, unless it is selected already.
		int row = component instanceof JTable ? ((JTable) component).rowAtPoint(e.getPoint()) : -1;
		int column = component instanceof JTable ? ((JTable) component).columnAtPoint(e.getPoint()) : -1;
		if (row != -1 && !((JTable) component).isCellSelected(row, column)) {
			((JTable) component).changeSelection(row, column, false, false);
		}
		FileObject f = getSelectedFile(component);
		String key = popupKey;
		try {
			// Only a listener using the "Popup.File" key shows the directory menu when a folder
			// is selected; a read error keeps the file menu.
			if (f != null && f.getType() == FileType.FOLDER && popupKey.equals("Popup.File")) {
				key = "Popup.Directory";
			}
		} catch (IOException ignore) {
		}
		buildPopupMenu(key);
		// Holding Ctrl adds ParseXML=false to each target; holding Shift adds ShowConsole=true.
		JMenu targetMenu = createTargetsMenu(f, !e.isControlDown(), e.isShiftDown());
		if (targetMenu != null) {
			popupMenu.add(targetMenu);
		}

		this.lastPoint = e.getPoint();
		// display popup if at least one menu item
		// has been loaded
		if (this.showOnTrigger && popupMenu.getSubElements().length > 0) {
			popupMenu.show(this.component, e.getX(), e.getY());
		}
	}

	/**
	 * For a tree the selected node must be a FileObject; for a table without a FileTableModel the
	 * selected cell's value must be one. A tree or such a table without a selection gives null.
	 */
	public FileObject getSelectedFile(JComponent c) {
		FileObject f = null;

		if (c instanceof JTree && ((JTree) c).getSelectionPath() != null) {
			f = (FileObject) ((JTree) c).getSelectionPath().getLastPathComponent();
		} else if (c instanceof JTable && ((JTable) c).getModel() instanceof FileTableModel) {
			JTable table = (JTable) c;
			f = ((FileTableModel) table.getModel()).getFileObject(table.getSelectedRow());
		} else if (c instanceof JTable && ((JTable) c).getSelectedRow() != -1 && ((JTable) c).getSelectedColumn() != -1) {
			JTable table = (JTable) c;
			f = (FileObject) table.getValueAt(table.getSelectedRow(), table.getSelectedColumn());
		}

		return f;
	}

	/**
	 * Returns null unless the extension is exactly "xml" and the file lists at least one target.
	 */
	public JMenu createTargetsMenu(FileObject xml, boolean forceParse, boolean showConsole) {
		if (xml != null && xml.getName().getExtension().equals("xml")) {
			String[] targets = BuildFileAnalyzer.listTargets(xml);
			if (targets.length == 0) {
				return null;
			} else {
				JMenu targetMenu = new JMenu("Run targets");
				targetMenu.setIcon(model.getImageIcon("Play16.gif"));
				for (int i = 0; i < targets.length; i++) {
					String param = "Target=" + targets[i];
					if (!forceParse) {
						param += ",ParseXML=false";
					}
					if (showConsole) {
						param += ",ShowConsole=true";
					}
					param += ",AntFile=" + xml.getName().getURI().substring(7);
					Action action = new AntAction(model, param);
					targetMenu.add(action);
				}
				return targetMenu;
			}
		} else {
			return null;
		}
	}

	public void mousePressed(MouseEvent inE) {
		// Hides a menu left open from an earlier press before a new one is built.
		if (popupMenu != null) {
			popupMenu.setVisible(false);
			popupMenu = null;
		}
		handlePopupTrigger(inE);
	}

	public void mouseReleased(MouseEvent inE) {
		handlePopupTrigger(inE);
	}

	public void mouseEntered(MouseEvent inE) {
	}

	public void mouseExited(MouseEvent inE) {
	}

	public void dispose() {
		if (popupMenu != null) {
			popupMenu.setVisible(false);
			popupMenu = null;
		}
		component.removeMouseListener(this);
	}
}
