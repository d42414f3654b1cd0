package drarozo.actions;

import drarozo.ant.InputField;
import drarozo.misc.StringUtils;
import drarozo.model.BaseModel;
import drarozo.ui.InputTaskDialog;
import drarozo.ui.WindowUtils;

import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.swing.UIManager;

/**
 * An action for the application of a look and feel. The list of Look and
 * feels is found on the Classpath and in the skins installed.
 */
public class LookAndFeelAction extends BaseAction
{
	/** Look and Feel descriptor. */
	public static final String LOOK_AND_FEEL = "LookAndFeel";

	/** File separator. */
	public static final String slash = File.separator;

	/**
	 * Set only in initLookAndFeels when SkinLookAndFeel is on the classpath; applySkin and
	 * applyThemePack build their paths from it.
	 */
	private String baseSkinDir;

	/**
	 * Parallel to lookAndFeelClassNames: entry i of one belongs to entry i of the other. Several
	 * names can share one class (skins, Slaf themes). null until initLookAndFeels runs.
	 */
	private Vector lookAndFeelNames; 

	// Class names, in the same order as the names

	private Vector lookAndFeelClassNames;

	/**
	 * Create an action that allows to define what should be the look and feel
	 * to use. This action will create a dialog box listing all the possible
	 * look and feel.
	 * 
	 * @param model
	 *        The parent model of this action.
	 */
	public LookAndFeelAction(final BaseModel model)
	{
		this(model, "Default=LookAndFeel");
	}

	/**
	 * Create an action that allows to define what should be the look and feel
	 * to use. This action will create a dialog box listing all the possible
	 * look and feel.
	 * 
	 * @param model
	 *        The parent model of this action.
	 * @param arguments
	 *        The arguments that define how this action shall be used.
	 */
	public LookAndFeelAction(final BaseModel model, final String arguments)
	{
		super(model);

		init(arguments);
	}

	/**
	 * This action collects the list of existing Look and Feels.
	 */
	private void initLookAndFeels()
	{
		// Both lists are rebuilt together, and every step adds one entry to each so their indexes
		// stay aligned.
		this.lookAndFeelNames = new Vector();
		this.lookAndFeelClassNames = new Vector();
		
		// Add open source looks
		addLookAndFeel("com.incors.plaf.kunststoff.KunststoffLookAndFeel");
		addLookAndFeel("com.shfarr.ui.plaf.fh.FhLookAndFeel");
		addLookAndFeel("org.compiere.plaf.CompiereLookAndFeel");
		addLookAndFeel("com.jgoodies.plaf.windows.ExtWindowsLookAndFeel");
		addLookAndFeel("com.jgoodies.plaf.plastic.PlasticLookAndFeel");
		addLookAndFeel("com.jgoodies.plaf.plastic.Plastic3DLookAndFeel"); 
		addLookAndFeel("com.birosoft.liquid.LiquidLookAndFeel");
		addLookAndFeel("net.sourceforge.mlf.metouia.MetouiaLookAndFeel");
		addLookAndFeel("de.muntjak.tinylookandfeel.TinyLookAndFeel");
		addLookAndFeel("my.client.plnf.wp.wood.WoodLookAndFeel");
		addLookAndFeel("com.pagosoft.plaf.PgsLookAndFeel");
		addLookAndFeel("com.digitprop.tonic.TonicLookAndFeel");
		addLookAndFeel("com.incors.plaf.alloy.AlloyLookAndFeel");
		
		// Add the installed system looks
		UIManager.LookAndFeelInfo[] installed = UIManager
				.getInstalledLookAndFeels();
		
		// List order: third-party looks on the classpath, installed system looks, gtk skins, theme
		// packs, Slaf themes. indexOf returns the first match, so a repeated name resolves to the
		// earlier entry.
		for (int i = 0; i < installed.length; i++)
		{
			// On Linux, the Windows look is skipped
			if (System.getProperty("os.name").equalsIgnoreCase("linux")
					&& installed[i].getName().equalsIgnoreCase("windows"))
			{
				continue;
			}
			this.lookAndFeelNames.addElement(installed[i].getName());
			this.lookAndFeelClassNames.addElement(installed[i].getClassName());
		}

		// Look the skins available
		try
		{
			// If the Look and Feel skin is available, use it!
			// If skin is not available, an exception is thrown
			 Class.forName("com.l2fprod.gui.plaf.skin.SkinLookAndFeel");
			// An unset or empty BaseSkinDir falls back to the working directory.
			this.baseSkinDir = this.getModel().getParam("BaseSkinDir");
			if ((this.baseSkinDir == null) || this.baseSkinDir.equals(""))
			{
				this.baseSkinDir = System.getProperty("user.dir");
			}
			final File gtkDir = new File(this.baseSkinDir + slash + "skin"
					+ slash + "themes" + slash + "gtk");
			// Each folder under skin/themes/gtk is offered as a skin name. A missing folder yields
			// null and adds nothing.
			final String[] dirNames = gtkDir.list();
			if (dirNames != null)
			{
				for (int i = 0; i < dirNames.length; i++)
				{
					this.lookAndFeelNames.addElement(dirNames[i]);
					this.lookAndFeelClassNames
							.addElement("com.l2fprod.gui.plaf.skin.SkinLookAndFeel");
				}
			}
			final File skinDir = new File(this.baseSkinDir + slash + "skin");
			final String[] packNames = skinDir
					.list(new ThemePackFilter(this));
			if (packNames != null)
			{
				for (int i = 0; i < packNames.length; i++)
				{
					// Strip the 13-character suffix that applyThemePack appends again, then tag
					// the name: "aquathemepack.zip" becomes "aqua - Theme Pack".
					this.lookAndFeelNames.addElement(packNames[i].substring(0,
							packNames[i].length() - 13)
							+ " - Theme Pack");
					this.lookAndFeelClassNames
							.addElement("com.l2fprod.gui.plaf.skin.SkinLookAndFeel");
				}
			}
		}
		catch (final ClassNotFoundException cnfExc)
		{
			// Silently ignore as this is normal
		}
		
		// Add the Slaf themes when available
		try{
			Class.forName("com.memoire.slaf.SlafLookAndFeel");
			// All these themes share one class; the name selects the theme later through
			// setSlafTheme.
			final String[] LAFS = new String[]{"Aqua"
					,"BeOS"
					,"Pilot"
					,"Redmond00"
					,"Redmond31"
					,"Default"
					,"Gnome"
					,"Gtk"
					,"Kde"
					,"Alien"
					,"Animated"
					,"Children"
					,"Clown"
					,"Ecologic"
					,"Mondrian"
					,"Sand"
					,"Shadow"
					,"Tx"
					,"X11"
					};
			
			for (int i =0; i<LAFS.length; i++)
			{
				this.lookAndFeelNames.addElement(LAFS[i]);
				this.lookAndFeelClassNames.addElement("com.memoire.slaf.SlafLookAndFeel");	
			}
		}catch(final ClassNotFoundException cnfExc)
		{
			// Silently ignore as this is normal
		}		
	}

	/**
	 * This action changes the look and feel to the one chosen by the user.
	 * 
	 * @param event
	 *        The event that triggered the action.
	 */
	
	@Override
	protected boolean perform(final ActionEvent event)
	{
		// The list is built lazily on first use.
		if (this.lookAndFeelNames == null)
		{
			this.initLookAndFeels();
		}
		
		// Create the field with the possible values
		final InputField field = new InputField("Choose a Look and Feel",
				LOOK_AND_FEEL, "combo", null);
		field.setPossibilities(StringUtils.join(this.lookAndFeelNames, ","));

		final InputTaskDialog dialog = InputTaskDialog.create(this.getModel(),
				"Choose a Look and Feel", field);
		if (dialog.hasCanceled())
		{
			// If cancel, return
			return false;
		}

		// Change the look and feel based on what the user gave
		final String lookAndFeelName = dialog
				.getString(LookAndFeelAction.LOOK_AND_FEEL);
		// The chosen name is mapped to its class by its position in the parallel lists.
		final int index = this.lookAndFeelNames.indexOf(lookAndFeelName);
		final String lookAndFeelClassName = (String) this.lookAndFeelClassNames
				.elementAt(index);

		// Store the old name for the case something goes wrong
		final String oldName = this.getModel().getGlobalModel().getParam(
				"LookAndFeel");
		// For the system look, "System" is stored instead of its display name; changeLookAndFeel
		// maps "System" back to the system class.
		if (lookAndFeelClassName.equals(UIManager
				.getSystemLookAndFeelClassName()))
		{
			// Consider lack of name as a system look and feel
			this.getModel().getGlobalModel().setParam("LookAndFeel",
					"System");
		}
		else
		{
			this.getModel().getGlobalModel().setParam("LookAndFeel",
					lookAndFeelName);
		}
		// The parameter is set before applying and restored to oldName on false. Choosing the look
		// already in use also returns false, so the parameter is reset and nothing is refreshed.
		final boolean result = this.changeLookAndFeel(lookAndFeelName);

		// Notify the change of look and feel
		if (result)
		{
			// The desktop is refreshed only after a successful change.
			this.getGlobalModel().getUi().rebuild(true);
		}
		else
		{
			// Reset the old name if change of look and feel did not work
			this.getModel().getGlobalModel().setParam("LookAndFeel",
					oldName);
		}
		return result;
	}

	/**
	 * Changes the look and feel based on the name given in input.
	 * 
	 * @param lookAndFeelName
	 *        The name of the look and feel to apply.
	 * @return True if the Look and Feel could be successfully applied.
	 */
	public boolean changeLookAndFeel(final String lookAndFeelName)
	{
		try
		{
			// If no name was provided, do nothing
			String className = "";
			// Returns false for an empty name, for "Default" before the lists exist, for the look
			// already active, or for a name not in the lists.
			if ((lookAndFeelName == null) || lookAndFeelName.equals(""))
			{
				return false;
			}

			// Without a list of names, the default cannot be resolved
			if (lookAndFeelName.equals("Default")
					&& (this.lookAndFeelNames == null ))
			{
				return false;
			}
				
			// Compared with the display name of the installed look.
			if (lookAndFeelName.equals(javax.swing.UIManager.getLookAndFeel().getName()))
			{
				// If name is the same as name used, exit as there are no changes.
				return false;
			}

			// Compute the fully qualified name of the look and feel
			if (lookAndFeelName.equals("System")
					|| lookAndFeelName.equals("Native"))
			{
				// "System"/"Native" and "Metal"/"CrossPlatform" resolve through UIManager without
				// building the lists.
				className = UIManager.getSystemLookAndFeelClassName();
			}
			else if (lookAndFeelName.equals("Metal")
					|| lookAndFeelName.equals("CrossPlatform"))
			{
				className = UIManager.getCrossPlatformLookAndFeelClassName();
			}
			else
			{
				if (this.lookAndFeelNames == null)
				{
					this.initLookAndFeels();
				}
				final int index = this.lookAndFeelNames
						.indexOf(lookAndFeelName);
				if (index == -1)
				{
					return false;
				}
				className = (String) this.lookAndFeelClassNames
						.elementAt(index);
			}
			// The skin or Slaf theme is set up before UIManager installs the class.
			if (className
					.equals("com.l2fprod.gui.plaf.skin.SkinLookAndFeel"))
			{
				// This is a skin
				this.applySkin(lookAndFeelName);
			}
			else if (className.equals("com.memoire.slaf.SlafLookAndFeel"))
			{
				// This is a Slaf Look and Feel
				this.setSlafTheme(lookAndFeelName);
			}
			// Errors inside applySkin and setSlafTheme are shown there and do not stop this call;
			// the class is still installed and true returned.
			UIManager.setLookAndFeel(className);
			return true;
		}
		catch (final Exception exc)
		{
			// Any exception is shown to the user and reported as false.
			WindowUtils.showError(exc, this.getModel());
		}
		return false;
	}

	/**
	 * Sets the theme of the Slaf look and feel by reflection.
	 * 
	 * @param lookAndFeelName
	 *        The name of look and feel of the Slaf type.
	 */
	private void setSlafTheme(final String lookAndFeelName)
	{
		try{
			final Class slaf = Class.forName("com.memoire.slaf.SlafLookAndFeel");
			// Invoked with a null target, so setCurrentTheme is static. The name is lowercased:
			// "Redmond00" becomes "redmond00".
			Method setCurrentTheme = slaf.getMethod("setCurrentTheme",new Class[]{String.class});
			setCurrentTheme.invoke(null, new Object[]{ lookAndFeelName.toLowerCase() });
		}catch (final Exception e)
		{
			WindowUtils.showError(e, this.getModel());
		}
	}
	
	/**
	 * This method creates the skin that is going to be applied to the look and 
	 * feel. If the name corresponds to a theme pack, it is used instead of 
	 * creating one. Otherwise, define the locations for the gtk and kde files 
	 * and create the skin.
	 * <p>
	 * Due to the exception catching of this class, if <tt>SkinLookAndFeel</tt> 
	 * is not found on the classpath, the exception thrown by Class.forName is 
	 * caught and the user is notified that the class was not found. This method 
	 * should never be called in this case and the user will not be querying the 
	 * system for available skins.
	 * 
	 * @param lookAndFeelName
	 *        The name of the Look and Feel to apply.
	 */
	private void applySkin(final String lookAndFeelName)
	{
		// Skin has the form xxx - Theme Pack
		if (lookAndFeelName.endsWith(" - Theme Pack"))
		{
			// "aqua - Theme Pack" becomes "aqua", loaded from skin/aquathemepack.zip under
			// baseSkinDir.
			final String themePackName = lookAndFeelName.substring(0,
					lookAndFeelName.length() - 13);
			applyThemePack(themePackName);
			return;
		}

		// Normally, the name of skin should be found in the local
		// directory
		final String skinDir = baseSkinDir + slash + "skin" + slash + "themes"
				+ slash;
		// For example skin/themes/gtk/<name>/gtk/gtkrc under baseSkinDir. Without a readable gtkrc
		// no skin is applied.
		final String gtkPath = skinDir + "gtk" + slash + lookAndFeelName
				+ slash + "gtk" + slash + "gtkrc";
		final File gtkrcFile = new File(gtkPath);

		// If the file cannot be found or read, return
		if (!gtkrcFile.exists() || !gtkrcFile.canRead())
		{
			System.err.println("Wrong file " + gtkPath);
			return;
		}

		// Try to find a KDE skin but as most skin do not offer it, this
		// part is optional from the user standpoint
		final String kdePath = skinDir + "kde" + slash + "k"
				+ lookAndFeelName + slash + "k" + lookAndFeelName + ".themerc";
		// The KDE file skin/themes/kde/k<name>/k<name>.themerc is optional; the gtk skin is used
		// alone when it is absent.
		boolean foundKdePath = false;

		final File kdercFile = new File(kdePath);
		if (kdercFile.exists() && kdercFile.canRead())
		{
			foundKdePath = true;
		}

		// Load the skin by using methods in the SkinLookAndFeel class and
		// Skin class
		try
		{
			final Class skinLookAndFeel = Class
					.forName("com.l2fprod.gui.plaf.skin.SkinLookAndFeel");
			final Class skin = Class.forName("com.l2fprod.gui.plaf.skin.Skin");

			Method loadSkin = skinLookAndFeel.getDeclaredMethod("loadSkin",
					new Class[] { String.class });
			// Reflection keeps the skin library a runtime-only dependency. The class is passed as
			// target, which is ignored for a static method.
			Object myskin = loadSkin.invoke(skinLookAndFeel, new Object[] { gtkPath });
			if (foundKdePath)
			{
				// Now, we have two skins!
                Constructor cpSkin = Class.forName("com.l2fprod.gui.plaf.skin.CompoundSkin").
            		getConstructor(new Class[] {skin, skin});
				Object kdeSkin = loadSkin.invoke(skinLookAndFeel, new Object[] { kdePath });
				// With both files present, the gtk and KDE skins are merged into a CompoundSkin.
				myskin = cpSkin.newInstance(new Object[] { myskin, kdeSkin });
			}
			Method setSkin = skinLookAndFeel.getMethod("setSkin", new Class[] { skin });
			setSkin.invoke(skinLookAndFeel, new Object[] { myskin });
		}
		catch (final Exception exc)
		{
			WindowUtils.showError(exc, this.getModel());
		}
	}

	/**
	 * Loads the theme pack using reflection.
	 * 
	 * @param themePackName
	 *        The name of the theme to apply.
	 */
	private void applyThemePack(final String themePackName)
	{
		try
		{
			final Class skinLookAndFeel = Class
					.forName("com.l2fprod.gui.plaf.skin.SkinLookAndFeel");
			final Class skin = Class.forName("com.l2fprod.gui.plaf.skin.Skin");
			Method loadThemePack = skinLookAndFeel.getDeclaredMethod("loadThemePack",
					new Class[] { String.class });
			final String themePackPath = baseSkinDir + slash + "skin" + slash
					+ themePackName + "themepack.zip";
			final Object myskin = loadThemePack.invoke(skinLookAndFeel,
					new Object[] { themePackPath });
			Method setSkin = skinLookAndFeel.getMethod("setSkin", new Class[] { skin });
			setSkin.invoke(skinLookAndFeel, new Object[] { myskin });
		}
		catch (final Exception exc)
		{
			WindowUtils.showError(exc, this.getModel());
		}
	}

	/**
	 * Adds a look and feel to the list of possible look and feels if its class
	 * can be loaded.
	 * 
	 * @param className
	 *        The fully qualified name of the Look And Feel
	 */
	private void addLookAndFeel(final String className)
	{
		try
		{
			// A class that cannot be loaded throws, and the look is skipped, so only looks on the
			// classpath are listed.
			Class.forName(className);
			final String shortName;
			// The short name is the text between the last dot and "LookAndFeel":
			// "com.jgoodies.plaf.plastic.Plastic3DLookAndFeel" gives "Plastic3D". Without
			// "LookAndFeel" in the name, the simple class name is used.
			final int index = className.indexOf("LookAndFeel");
			final int dotIndex = className.lastIndexOf('.');
			if (index != -1)
			{
				shortName = className.substring(dotIndex + 1, index);
			}
			else
			{
				shortName = className.substring(dotIndex + 1);
			}
			this.lookAndFeelNames.addElement(shortName);
			this.lookAndFeelClassNames.addElement(className);
		}
		catch (final Exception exc)
		{
			// Silent Catch as this happens when not in classpath
		}
	}
}
