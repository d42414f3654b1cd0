package drarozo.ui;

import drarozo.model.BaseModel;

/**
 * General tab of OptionsDialog. Three text parameters come first, followed by boolean check boxes;
 * OptionsDialog.ok() applies them through ok().
 */
class GeneralOptionsPanel extends ParamPanel {
	final OptionsDialog owner;
	
	public GeneralOptionsPanel(OptionsDialog owner, BaseModel model) {
		super(model, "Options", "options");
		this.owner = owner;
	}
		
	@Override
	public void initUI() {
		add(createTextFieldPanel("CopySeparator"));
		add(createTextFieldPanel("HistoryLength"));
		add(createTextFieldPanel("ExternalTextEditor"));
		add(createCheckBox("ShowLargeIcon"));
		add(createCheckBox("ShowTextInToolbar"));
		add(createCheckBox("SavePasswords"));
		add(createCheckBox("SavePreferences"));
		add(createCheckBox("ScrollTabLayout"));
		add(createCheckBox("UseInterneBrowser"));
	}
}
