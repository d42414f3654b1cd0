package drarozo.actions;

import drarozo.misc.StringUtils;
import drarozo.model.BaseModel;

import java.awt.event.ActionEvent;

/**
 * An action for setting a simple property in GlobalModel.
 */
public class PropertyAction extends BaseAction
{
	/** String used to store option on type. */
	public static final String TYPE = "Type";

	/** String used to store option on key. */
	public static final String KEY = "Key";

	/** String used to store option on value. */
	public static final String VALUE = "Value";

	/** String used to store option on value range. */
	public static final String VALUE_RANGE = "Range";

	/** String used to store option on separator. */
	public static final String SEPARATOR = "Separator";

	/** String used to store option on plug-in. */
	public static final String PLUG_IN = "PlugIn";

	// Type of property actions

	/** Global direct constant. */
	public static final String DIRECT = "Direct";

	/** Global direct constant. */
	public static final String DIRECT_AS_NUMBERS = "DirectAsNumbers";

	/** Global Yes-No constant. */
	public static final String YESNO = "YesNo";

	/** Global underlined separator. */
	public static final String UNDERLINED = "Underlined";

	/**
	 * Create an action that modifies a property.
	 * 
	 * @param key
	 *        Name of property to modify
	 * @param type
	 *        The type of the action.
	 * @param model
	 *        Base model to modify.
	 */
	public PropertyAction(final String key, final String type,
			final BaseModel model)
	{
		// No range of values.
		this(key, new Object[] {}, type, model);
	}

	/**
	 * Create an action that modifies a property.
	 * 
	 * @param key
	 *        Name of key to modify
	 * @param range
	 *        The range of possible values for the property.
	 * @param type
	 *        The type of the action.
	 * @param model
	 *        Base model to modify.
	 */
	public PropertyAction(final String key, final Object[] range,
			final String type, final BaseModel model)
	{
		super(model);
		this.putValue(KEY, key);
		// The range is stored as a vector under "Range".
		this.putValue(VALUE_RANGE, StringUtils.toVector(range));
		this.putValue(TYPE, type);

		// The action name defaults to the property key.
		this.init("Default=" + key);
	}

	/**
	 * Used to default intialization.
	 * 
	 * @param model
	 *        The parent model of this action.
	 * @param arguments
	 *        List of options.
	 */
	public PropertyAction(final BaseModel model, final String arguments)
	{
		super(model);
		init(arguments);
	}

	/**
	 * Return the type of the action.
	 * 
	 * @return The type of the action, Direct by default.
	 */
	public String getType()
	{
		final String type = (String) this.getValue(TYPE);
		// Without a Type the action behaves as Direct.
		return type == null ? DIRECT : type;
	}

	/**
	 * Get the property value for this action.
	 * 
	 * @return The value of the property.
	 */

	public String getPropValue()
	{
		return this.getModel().getParam((String) this.getValue(KEY));
	}

	/**
	 * Set the value of the property.
	 * 
	 * @param value
	 *        Value to set.
	 */
	public void setPropValue(final String value)
	{
		this.getModel().setParam((String) this.getValue(KEY), value);
	}

	/**
	 * Set the value of the property based on input.
	 * 
	 * @param event
	 *        The event that triggered the action.
	 */
	@Override
	protected boolean perform(final ActionEvent event)
	{
		// Perform a simple set of the parameter
		final String key = (String) this.getValue(KEY);
		if (this.getType().equals(YESNO))
		{
			// Toggle: "Yes" becomes "No", and any other value becomes "Yes". YesNo writes to this
			// action's model.
			if (this.getPropValue().equals("Yes"))
			{
				this.getModel().setParam(key, "No");
			}
			else
			{
				this.getModel().setParam(key, "Yes");
			}
		}
		else if (this.getType().equals(DIRECT)
				|| this.getType().equals(DIRECT_AS_NUMBERS))
		{
			// A direct property does not need to create a dialog box. Just
			// take the command of the event when no value is given
			String value = (String) this.getValue(VALUE);
			// A fixed Value argument wins; otherwise the event's action command is the value.
			if (value == null)
			{
				value = event.getActionCommand();
			}
			
			// Direct and DirectAsNumbers are handled the same here. They write to the global
			// model, or to the event's plug-in model when PlugIn is true.
			BaseModel directModel =  this.getModel().getGlobalModel();
			if(this.isTrue(PLUG_IN))
			{
				directModel = this.getPlugIn(event);
			}
			directModel.setParam(key, value);
		}
		// Any other type changes nothing but still reports success.
		return true;
	}
}
