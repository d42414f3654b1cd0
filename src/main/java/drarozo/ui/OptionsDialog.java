package drarozo.ui;

import drarozo.model.BaseModel;
import drarozo.ui.component.DialogPanel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JTabbedPane;

/**
 * Tabbed options dialog combining a general tab and an Ant tab.
 */
public class OptionsDialog extends DialogPanel {
	private GeneralOptionsPanel generalPanel;
	private AntOptionsPanel antPanel;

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
		
		generalPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		antPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		setLayout(new BorderLayout());
		JTabbedPane pane = new JTabbedPane();
		pane.addTab("General", generalPanel);
		pane.add("Ant", antPanel);
		add(pane, BorderLayout.CENTER);
		
		add(getOKCancelPanel(null), BorderLayout.SOUTH);
	}
	
	@Override
	protected void ok() {
		// Both tabs apply their values before the dialog's own OK handling runs.
		generalPanel.ok();
		antPanel.ok();
		super.ok();
	}
}
