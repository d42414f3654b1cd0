package drarozo.actions;

import drarozo.ant.InputField;
import drarozo.model.BaseModel;
import drarozo.model.MacroRecorder;
import drarozo.ui.InputTaskDialog;

import java.awt.event.ActionEvent;

/**
 * An action that controls the recording of arbitrary sets of events.
 */
public class RecordMacroAction extends BaseAction
{
	/** Storage for the is recording. */
	public static final String IS_RECORDING = "IsRecording";

	/**
	 * Constructor.
	 * 
	 * @param model
	 *        The parent model of this action.
	 */
	public RecordMacroAction(final BaseModel model)
	{
		this(model, "Default=Record Macro...");
	}

	/**
	 * Create an action to record the macro.
	 * 
	 * @param model
	 *        The parent model of this action.
	 * @param arguments
	 *        The arguments that define how this action shall be used.
	 */
	public RecordMacroAction(final BaseModel model,
			final String arguments)
	{
		super(model);
		this.putValue("IconName", "Movie");
		init(arguments);
	}

	/**
	 * Empty override, so the base class's steps before and after perform are not run for this
	 * action.
	 */
	@Override
	protected void beforeAction()
	{

	}

	/**
	 * Start or stop the recording of a macro.
	 * 
	 * @param event
	 *        The event that triggered the action.
	 */
	@Override
	protected boolean perform(final ActionEvent event)
	{
		// One action toggles: the first call starts recording, the next stops it. The state is
		// kept as the string value of IsRecording.
		if (!this.isTrue(IS_RECORDING))
		{
			// Ask for the name of the macro
			final InputField field = new InputField(
					"Please, enter the name of the macro", "macro.name");
			final InputTaskDialog dialog = InputTaskDialog.create(this.getModel(),
					"Starting macro", field);

			if (dialog.hasCanceled())
			{
				// In this case, do nothing!
				return false;
			}

			// Set recording
			final String macroName = dialog.getString("macro.name");
			// An empty or null name leaves recording off and reports failure.
			if ((macroName != null) && !macroName.equals(""))
			{
				// The label shows "Stop Recording" while a macro is recorded; init("") reapplies
				// the action values.
				this.putValue("Name", "Stop Recording");
				this.init("");

				// Add the recorder
				final MacroRecorder recorder = new MacroRecorder(
						macroName);
				this.getGlobalModel().setMacroRecorder(recorder);
				this.putValue(RecordMacroAction.IS_RECORDING, "true");

			}
			else
			{
				return false;
			}
		}
		else
		{
			// Stop the recording
			final MacroRecorder recorder = this.getGlobalModel().getMacroRecorder();
			// The macro is saved before it is registered. For the name "demo" it is added under
			// Macros as an AntAction with AntFile=macros/demo.xml and Target=demo; the Arguments
			// value is quoted because it contains commas.
			recorder.saveMacro();

			this.putValue(RecordMacroAction.IS_RECORDING, "false");

			// Invoke directly the action that adds this macro to the list of
			// installed macro.
			final AddActionAction addAction = new AddActionAction(this
					.getModel(), "ActionCategory=Macros,ActionName=" + recorder.getMacroName()
					+ ",Action=drarozo.ant.AntAction,Arguments"
					+ "=\"Name=" + recorder.getMacroName()
					+ ",AntFile=macros/" + recorder.getMacroName() + ".xml,Target="
					+ recorder.getMacroName() + "\"");
			addAction.actionPerformed(event);

			// Reset the action so that it can record other macros
			this.putValue("Name", "Record Macro...");
			this.init("");
			// Clearing the recorder and restoring the label lets the next call start a new macro.
			this.getGlobalModel().setMacroRecorder(null);
		}
		return true;
	}

	@Override
	protected void afterAction()
	{

	}

	/**
	 * Help function to determine what is the recording state.
	 * 
	 * @return true if recording is in progress.
	 */
	public boolean isRecording()
	{
		return this.isTrue(IS_RECORDING);
	}
}
