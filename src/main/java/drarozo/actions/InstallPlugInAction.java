package drarozo.actions;

import drarozo.model.BaseModel;
import drarozo.plugins.PlugInRegistry;
import drarozo.ui.PlugInInstallPanel;
import drarozo.ui.WindowUtils;

import java.awt.event.ActionEvent;
import java.io.IOException;

/**
 * Shows the dialog for installing plug-ins.
 */
public class InstallPlugInAction extends BaseAction
{
	/** Name used to set if no user interaction is required. */
	public static final String INSTALL_ALL = "InstallAll";

	/**
	 * Constructor.
	 * 
	 * @param model
	 *        The parent model of this action.
	 */
	public InstallPlugInAction(final BaseModel model)
	{
		// The applet check sits only in this constructor, so actions built with explicit arguments
		// stay enabled in an applet.
		this(model, "Default=Install Plug-In");
		if (model.getRsc().isApplet())
		{
			// In applet version, this is disabled
			this.setEnabled(false);
		}
	}

	/**
	 * Create a action for the installation of plug-ins.
	 * 
	 * @param model
	 *        The parent model of this action.
	 * @param arguments
	 *        The arguments that define how this action shall be used.
	 */
	public InstallPlugInAction(final BaseModel model, final String arguments)
	{
		super(model);
		this.putValue("IconName", "BeanAdd");
		init(arguments);
	}

	/**
	 * Installs the plug-ins, either all at once or through a user dialog.
	 * 
	 * @param event
	 *        The event that triggered the action. it contains information on
	 *        the action name.
	 */
	@Override
	protected boolean perform(final ActionEvent event) throws IOException
	{
		// A new registry is built on every activation.
		final PlugInRegistry registry = new PlugInRegistry(
				this.getModel().getGlobalModel());

		// Install everything right away, no window
		if (this.isTrue(INSTALL_ALL))
		{
			// With InstallAll true, every entry of the plug-in map is installed without showing a
			// dialog.
			registry.installEntries(registry.getPlugInMap());
			return true;
		}

		final PlugInInstallPanel plugInPanel = new PlugInInstallPanel(this
				.getModel(), registry);
		// Show the panel in a new window
		WindowUtils.createFrame(plugInPanel);

		// Success is reported unless the install panel was cancelled.
		return !plugInPanel.hasCanceled();
	}
}
