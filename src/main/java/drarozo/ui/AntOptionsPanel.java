/*
 * Builds the Ant page of the options dialog from check boxes for the ShowAntConsole, AutoRefresh,
 * ParseXML and Parallel parameters, the last three with visible labels.
 */
package drarozo.ui;

import drarozo.model.BaseModel;

class AntOptionsPanel extends ParamPanel {
	final OptionsDialog owner;
	
	public AntOptionsPanel(OptionsDialog owner, BaseModel model) {
		super(model, "Options", "options");
		this.owner = owner;
	}
		
	@Override
	public void initUI() {
		
		add(createCheckBox("ShowAntConsole"));
		add(createBoolCheckBox("Refresh directories after command", "AutoRefresh"));
		add(createBoolCheckBox("Ask values for unset properties", "ParseXML"));
		add(createBoolCheckBox("Execute as background task", "Parallel"));
	}
}
