package drarozo.ui;

import drarozo.model.BaseModel;
import drarozo.ui.component.DialogPanel;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

/**
 * Tabbed options dialog: a general tab, an Ant tab, the file colours and the installed panels.
 */
public class OptionsDialog extends DialogPanel {
	private GeneralOptionsPanel generalPanel;
	private AntOptionsPanel antPanel;
	private FileColorPanel fileColorPanel;
	private AddPluginPanel pluginPanel;

	public OptionsDialog(BaseModel model) {
		super(model, "Options");
	}
	
	@Override
	public void initUI() {
		generalPanel = new GeneralOptionsPanel(this, getModel());
		antPanel = new AntOptionsPanel(this, getModel());
		
		// Each panel builds its controls before being placed in a tab.
		generalPanel.initUI();
		antPanel.initUI();
		// The file colour rules are a page of their own; the dialog's OK applies them.
		fileColorPanel = new FileColorPanel(getModel());
		fileColorPanel.initUI();
		fileColorPanel.initData();
		// So is the list of installed panels, whose Edit changes a panel's parameters.
		pluginPanel = new AddPluginPanel(getModel(), true);
		pluginPanel.initUI();
		
		generalPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		antPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		setLayout(new BorderLayout());
		JTabbedPane pane = new JTabbedPane();
		pane.addTab("General", generalPanel);
		pane.add("Ant", antPanel);
		pane.add("File Colors", fileColorPanel);
		pane.add("Panels", pluginPanel);
		add(pane, BorderLayout.CENTER);
		// The pages' own Enter and Escape keys belong to this dialog, which applies all pages.
		for (int i = 0; i < pane.getTabCount(); i++) {
			((JComponent) pane.getComponentAt(i)).unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
			((JComponent) pane.getComponentAt(i)).unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
		}
		
		add(getOKCancelPanel(null), BorderLayout.SOUTH);
	}
	
	@Override
	protected void ok() {
		// Every tab applies its values before the dialog's own OK handling runs.
		generalPanel.ok();
		antPanel.ok();
		fileColorPanel.ok();
		pluginPanel.ok();
		super.ok();
	}
}
