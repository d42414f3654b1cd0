package drarozo.actions;

import drarozo.model.BaseModel;

import java.awt.event.ActionEvent;

/**
 * This action will perform a list of actions, either one after another in the
 * same Thread or each in its own Thread.
 */
public class MultiActionAction extends BaseAction
{
	/** Flag to perform the actions in parallel. */
	public static final String PARALLEL = "Parallel";

	/** Action name. */
	public static final String ACTION = "Action";

	/**
	 * Constructor.
	 * 
	 * @param model
	 *        The parent model of this action.
	 */
	public MultiActionAction(final BaseModel model)
	{
		this(model, "");
	}

	/**
	 * Creates a multi action. The number of actions is defined in the
	 * arguments.
	 * 
	 * @param model
	 *        The parent model of this action.
	 * @param arguments
	 *        The arguments that define how this action shall be used.
	 */
	public MultiActionAction(final BaseModel model, final String arguments)
	{
		super(model);
		init(arguments);
	}

	/**
	 * Perform the actions, one after another or in parallel Threads.
	 * 
	 * @param event
	 *        The event that triggered the action.
	 */
	@Override
	protected boolean perform(final ActionEvent event)
	{
		// Actions are read as Action1, Action2 and so on until the first missing number, so a gap
		// ends the list: with Action1, Action2 and Action4, only the first two run.
		if (this.getValue("Action1") == null)
		{
			return false;
		}

		if (!this.isTrue(PARALLEL))
		{
			// Perform the actions one by one in turn
			for (int number = 1; this.getValue("Action" + number) != null; number++)
			{
				final String actionName = (String) this.getValue("Action"
						+ number);
				final BaseAction directAction = this.getGlobalModel()
						.getActions().getAction(actionName);

				// Unknown actions are skipped
				if (directAction != null)
				{
					// In order on the calling thread, each with the same event. Unknown names are
					// skipped.
					directAction.actionPerformed(event);
				}
			}
			return true;
		}

		for (int number = 1; this.getValue("Action" + number) != null; number++)
		{
			// Perform in multiple Threads
			final String actionName = (String) this.getValue("Action"
					+ number);
			// One thread per name. The method returns true without waiting for the threads to
			// finish.
			final ActionThread thread = new ActionThread(this, actionName,
					event);
			thread.start();
		}
		return true;
	}
}
