package drarozo.model;

import drarozo.actions.BaseAction;
import drarozo.misc.VectorMap;
import drarozo.misc.VectorProperties;
import drarozo.ui.WindowUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Cache of actions, so actions dont need to be constructed more than once.
 */
public class ActionMap2 extends Hashtable
{
	private BaseModel owner;
	private String fileName;
	/** defaults built-in to DraroZo */
	private VectorMap defaultActions;
	/** custom maps edited by user. takes precedence over defaults */
	private VectorMap customActions;
	private Class[] ownerAndArgsTypes = new Class[] { BaseModel.class, String.class };
	private Class[] ownerTypes = new Class[] { BaseModel.class };

	public ActionMap2(BaseModel owner, String fileName)
	{
		super();
		this.owner = owner;
		// A null or empty file name falls back to Actions.txt.
		if (fileName != null && ! fileName.equals(""))
			this.fileName = fileName;
		else
			this.fileName = "Actions.txt";
		reload();

		// register the keyboard shortcuts of actions that are not visible to the user
		String invisibleActNames = owner.getParam("InvisibleActions");
		// InvisibleActions is a comma-separated list. Names that do not resolve, or that have no
		// accelerator, are skipped.
		StringTokenizer tok = new StringTokenizer(invisibleActNames, ",");
		while (tok.hasMoreTokens())
		{
			BaseAction act = getAction(tok.nextToken());
			if (act == null)
				continue;
			KeyStroke key = (KeyStroke)act.getValue(Action.ACCELERATOR_KEY);
			if (key == null)
				continue;
			// WHEN_IN_FOCUSED_WINDOW lets the shortcut work wherever focus is in the window, even
			// though the action has no visible control.
			owner.getGlobalModel().getUi().registerKeyboardAction(act, key, JComponent.WHEN_IN_FOCUSED_WINDOW);
		}
	}

	public BaseAction getAction(String actionName)
	{
		BaseAction action = (BaseAction) get(actionName);
		if (action != null)
			return action;
		String argList = null;
		String actionClassName = null;
		// "Name[args]" is split into the name "Name" and the argument text "args". The action is
		// cached under the bare name.
		if (actionName.indexOf('[') != -1 && actionName.indexOf(']') > actionName.indexOf('['))
		{
			// optional parameter list in brackets
			argList = actionName.substring(actionName.indexOf('[') + 1, actionName.indexOf(']'));
			actionName = actionName.substring(0, actionName.indexOf('['));
		}
		try
		{
			// createAction
			actionClassName = customActions.getValueForFullName(actionName);
			if (actionClassName == null)
				actionClassName = defaultActions.getValueForFullName(actionName);
			action = createAction(actionClassName);
			put(actionName, action);
			// Arguments are parsed after caching, so if parsing throws, the action stays cached
			// and is still returned.
			if (argList != null)
				action.parseArguments(argList);
		}
		catch (Throwable e)
		{
			System.err.println("No actions found for " + actionName + ":=" + actionClassName);
			e.printStackTrace();
		}
		return action;
	}

	public BaseAction createAction(String actionClassName) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException
	{
		BaseAction action = null;
		// string will not contain a space, if there are no parameters.
		int classNameStop = actionClassName.indexOf(' ');
		if (classNameStop != -1)
		{
			Class actClass = Class.forName(actionClassName.substring(0, classNameStop));
			Constructor ctor = actClass.getConstructor(ownerAndArgsTypes);
			action = (BaseAction)ctor.newInstance(new Object[] { owner, actionClassName.substring(classNameStop + 1)} );
		}
		else
		{
			Class actClass = Class.forName(actionClassName);
			Constructor ctor = actClass.getConstructor(ownerTypes);
			action = (BaseAction)ctor.newInstance(new Object[] { owner });
		}
		return action;
	}

	public VectorMap getAllActions()
	{
		// The defaults are cloned so appending custom entries leaves them untouched. A name
		// present in both maps appears twice.
		VectorMap allActions = (VectorMap)defaultActions.clone();
		Enumeration en = customActions.elements();
		while (en.hasMoreElements())
			allActions.addElement(en.nextElement());
		return allActions;
	}

	public void reload()
	{
		// Dropping cached instances makes the next getAction rebuild them from the reloaded maps.
		clear();

		VectorProperties defaultProps = loadProperties();
		// get CustomAction= sub sections from Settings file
		customActions = owner.getRsc().getProperties().getParamMap("CustomAction", true, true);
		// get Action= sub sections from Actions.txt file
		defaultActions = defaultProps.getParamMap("Action", true, true);
	}

	/** load from bootstrap Actions.txt, or the alternate file given to the constructor */
	private VectorProperties loadProperties()
	{
		VectorProperties props = new VectorProperties();
		try
		{
			// A missing or unreadable file gives empty properties, so the default map comes out
			// empty.
			InputStream actionsIn = owner.getRsc().openStream(fileName);
			if (actionsIn != null)
			{
				props.load(actionsIn);
				actionsIn.close();
			}
		}
		catch (Exception e)
		{	e.getMessage();		}
		return props;
	}

	/**
	 * Puts the actions whose class differs from the default map in the custom collection
	 * and saves them to the settings file.
	 */
	public boolean saveCustomActions(VectorMap allActions)
	{
		VectorProperties defaultProps = loadProperties();
		VectorMap origActions = defaultProps.getParamMap("Action", true, true);

		customActions = new VectorMap("CustomAction", true);
		Enumeration en = allActions.getAllKeys().elements();
		while (en.hasMoreElements())
		{
			String key = (String)en.nextElement();
			// get just key+listName of actionName
			key = key.substring(key.indexOf('>') + 1);
			String newActionClass = allActions.getValueForFullName(key);
			String oldActionClass = origActions.getValueForFullName(key);
			// Only entries whose class differs from the factory default are kept as custom.
			if (newActionClass == null || newActionClass.equals(oldActionClass))
				continue;
			// The text before the last '>' is the sub-map path, and the text after it is the entry
			// name.
			int posLastGt = key.lastIndexOf('>');
			String fullPath = key.substring(0, posLastGt);
			VectorMap actionMap = customActions.getVectorMapForFull(fullPath);
			actionMap.addElement(key.substring(posLastGt + 1) + "=" + newActionClass);
		}
		// The in-memory settings are updated before writing, so they keep the new custom actions
		// even if the write fails.
		owner.getGlobalModel().getSettings().setParamMap(customActions, true);
		try
		{
			// only save the settings file to disk. The \lib\Actions.txt file is a 'factory default'
			// and not meant to be saved out.
			String settingsName = owner.getGlobalModel().getParam("SettingFile");
			// The file is written under the application directory, not the home directory that
			// Resource.loadSettings reads first.
			File propsFile = VfsFileHelper.resolveAppFile(settingsName + ".ini").getAbsoluteFile();
			FileOutputStream fOut = new FileOutputStream(propsFile);
			owner.getGlobalModel().getSettings().store(fOut, "");
			fOut.close();
		}
		catch (IOException ex)
		{	WindowUtils.showError(ex, owner);	return false;		}
		return true;
	}

}
