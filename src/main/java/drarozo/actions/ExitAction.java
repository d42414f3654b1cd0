package drarozo.actions;

import drarozo.model.BaseModel;
import drarozo.ui.MainFrame;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

/**
 * This class provides the action to exit the file explorer.
 */
public class ExitAction extends BaseAction
{

	/**
	 * Create an exit action with the default name for the group.
	 * 
	 * @param model
	 *        The parent model of this action.
	 */
	public ExitAction(final BaseModel model)
	{
		this(model, "");
	}

	/**
	 * Create a action to exit DraroZo on activation.
	 * 
	 * @param model
	 *        The parent model of this action.
	 * @param arguments
	 *        The list of arguments. The argument "Default" is the standard name
	 *        to call this action.
	 */
	public ExitAction(final BaseModel model, final String arguments)
	{
		super(model);
		init(arguments);

		if (model.getRsc().isApplet())
		{
			// In applet version, the Exit command should not be called
			this.setEnabled(false);
		}
	}

	/**
	 * Close of main window.
	 * 
	 * @param event
	 *        Callback parameter.
	 */
	@Override
	protected boolean perform(final ActionEvent event)
	{
		final JFrame mainFrame = this.getGlobalModel().getMainFrame();
		// Other windows are still open, so only this frame is disposed and the window count
		// lowered; settings are not saved and the program keeps running.
		if (MainFrame.instanceCount > 1)
		{
			// If it is not the last window, do not shut down DraroZo!
			mainFrame.dispose();
			mainFrame.removeAll();
			MainFrame.instanceCount--;
			return true;
		}

		// Last window: state and settings are written before System.exit, which would otherwise
		// end the program first.
		this.close();
		if (!this.getGlobalModel().getRsc().isApplet())
		{
			System.exit(0);
		}
		return false;
	}

	/**
	 * Close DraroZo.
	 */
	public void close()
	{
		// The active panel state is always saved. Settings are saved only when SaveSettings is
		// OnExit or empty, so an empty value behaves like OnExit.
		this.getGlobalModel().getUi().getPluginManager().closeAll();

		// Do the save of the settings when asked to save
		if ("OnExit".equals(this.getGlobalModel().getParam("SaveSettings"))
				|| "".equals(this.getGlobalModel().getParam("SaveSettings")))
		{
			this.getGlobalModel().saveSettings();
		}
	}
}
