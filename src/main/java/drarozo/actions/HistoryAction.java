package drarozo.actions;

import drarozo.misc.FileObjectLoader;
import drarozo.model.BaseModel;

import java.awt.event.ActionEvent;

/**
 * Action to perform rewind, fast forward, forward and backward actions in the
 * location history.
 */
public class HistoryAction extends BaseAction
{
	/** Storage for direction of history action. */
	public static final String DIRECTION = "Direction";

	/**
	 * Constructor.
	 * 
	 * @param model
	 *        The parent model of this action.
	 */
	public HistoryAction(final BaseModel model)
	{
		// Default is one step back. Direction is kept as a string and parsed on every use.
		this(model, "Default=Back,Direction=-1");
	}

	/**
	 * Create a history action. This action will allow to move around the history
	 * of locations visited to the current panel.
	 * 
	 * @param model
	 *        The parent model of this action.
	 * @param arguments
	 *        The arguments that define how this action shall be used.
	 */
	public HistoryAction(final BaseModel model, final String arguments)
	{
		super(model);

		// Arguments are parsed before the direction is read. Direction is required: getDirection
		// throws NumberFormatException on a missing or non-integer value.
		parseArguments(arguments);

		final int direction = this.getDirection();
		// The icon follows the step size: -2 or less Rewind, -1 Back, 1 Forward, 2 or more
		// FastForward. A direction of 0 sets no icon.
		if (direction < -1)
		{
			this.putValue("IconName", "Rewind");
		}
		else if (direction < 0)
		{
			this.putValue("IconName", "Back");
		}
		else if (direction > 1)
		{
			this.putValue("IconName", "FastForward");
		}
		else if (direction > 0)
		{
			this.putValue("IconName", "Forward");
		}

		init(arguments);
	}

	/**
	 * Go to an old location in the history of locations inside a panel.
	 * 
	 * @param event
	 *        The event that triggered the action. it contains information on
	 *        the action name.
	 */
	@Override
	protected boolean perform(final ActionEvent event)
	{
		// Get the direction to move in the history
		final int direction = this.getDirection();

		// null means no entry at that offset; the location is left unchanged and failure is
		// reported.
		final String history = this.getPlugIn(event).getHistoryAt(direction);
		if (history != null)
		{
			final FileObjectLoader loader = new FileObjectLoader(getPlugIn(event), history);
			// Loading a history entry must not itself be recorded as a new entry in the history.
			loader.setNoHistory();
			loader.start();
			return true;
		}
		return false;
	}

	/**
	 * Convenience function to get the direction of this action.
	 * 
	 * @return The direction of a positive integer for a "Forward" action and a
	 *         negative integer for a "Back" action.
	 */
	protected int getDirection()
	{
		return Integer.parseInt((String) this.getValue(DIRECTION));
	}
}
