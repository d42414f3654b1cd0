package drarozo.ui;

import drarozo.model.BaseModel;

/**
 * General tab of OptionsDialog. Four text parameters come first, followed by boolean check boxes;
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
		// SaveSettings takes OnExit (or empty), AutoSave or any other value for never.
		add(createTextFieldPanel("SaveSettings"));
		add(createCheckBox("ShowLargeIcon"));
		add(createCheckBox("ShowTextInToolbar"));
		add(createCheckBox("SavePasswords"));
		add(createCheckBox("ScrollTabLayout"));
		add(createCheckBox("UseInterneBrowser"));
	}
}
