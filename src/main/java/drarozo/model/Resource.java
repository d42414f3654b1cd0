package drarozo.model;

import drarozo.misc.FileIcon;
import drarozo.misc.VectorMap;
import drarozo.misc.VectorProperties;
import drarozo.misc.StringUtils;
import drarozo.plugins.PlugIn;

import java.applet.Applet;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Stores loaded settings and can return images.
 * Settings are loaded from a settings file (i.e. DraroZo.ini) and the command line.
 */
public class Resource
{
	public VectorProperties properties;
	public static boolean noImages = false;

	/** Cache of retrieved images, shared by all Resources */
	private static Hashtable iconCache = new Hashtable();
	private boolean applet = false;
	private Class resourceClass;
	private ResourceBundle bundle;


	public Resource()
	{
		this(null);
	}

	public Resource(String[] args)
	{
		resourceClass = Resource.class;
		// A "-SettingFile=Work" or "-SettingFile:Work" argument selects Work.ini. Without it,
		// DraroZo.ini is used.
		String settingsName = getArgument(args, "-SettingFile");
		if (settingsName == null)
			settingsName = "DraroZo.ini";
		else
			settingsName += ".ini";
		loadSettings(settingsName, args);
	}

	public Resource(String settingsName, String hint, String[] args, Class resClass)
	{
		resourceClass = resClass;
		loadSettings(settingsName, args);
		// The hint names the bundle relative to the package of resClass, e.g. "misc/ACResource".
		try
		{
			String base = resClass.getPackage().getName() + "." + hint.replace('/', '.');
			String locale = properties.getParam("Locale");
			bundle = ResourceBundle.getBundle(base, locale.equals("") ? Locale.getDefault() : new Locale(locale), resClass.getClassLoader());
		}
		catch (Exception e) {}
	}

	/** The text for a key from the resource bundle, else the key made readable by getLabel. */
	public String getString(String key)
	{
		try
		{
			return bundle.getString(key);
		}
		catch (Exception e)
		{
			return getLabel(key);
		}
	}

	/**
	 * Loads Properties from the given settingsFile and also look at any command line arguments.
	 * Order of preference is: from settings file, from jar file, from command line.
	 * <p>A Settings File resides in $Home/DraroZo.ini or $Home/&lt;SettingFile&gt;.ini
	 * attribute. If not in default location must call loadSettings with correct path. </p>
	 * @param settingsFile example: $Home/DraroZo.ini
	 * @param args can be null, format -param=value
	 */
	public void loadSettings(String settingsFile, String[] args)
	{
		properties = new VectorProperties();
		// Any exception ends loading at that point. Properties read so far are kept, and the
		// command-line arguments are not applied.
		try
		{
			InputStream in = null;
			// The file in the user's home directory is tried first. It is skipped while the applet
			// flag is set.
			File f = new File(System.getProperty("user.home") + File.separator + settingsFile);
			if (f.exists() && !isApplet())
				in = new FileInputStream(f);
			if (in == null && PlugIn.class.isAssignableFrom(this.resourceClass))
			{
				try // see if the properties file is in the lib folder
				{
					// Only the part after the last '/' is kept, so "conf/X.ini" is looked for as
					// lib/X.ini. A name without '/' is kept whole because lastIndexOf returns -1.
					String libFile = settingsFile.substring(settingsFile.lastIndexOf("/")+1);
					File f2 = VfsFileHelper.resolveAppFile("lib" + File.separator + libFile).getAbsoluteFile();
					in = new FileInputStream(f2);
				}
				catch (Exception e) {}
			}
			if (in == null)
				in = openStream(settingsFile);
			properties.load(in);
			in.close();
			// if setting file not already loaded (default or what was specified on command line) load it
			if (!properties.getParam("SettingFile").equals("Default") && !properties.getParam("SettingFile").equals("DraroZo")
				&& settingsFile.equals("DraroZo.ini"))
			{
				// A second settings file is read only when the default DraroZo.ini was loaded
				// and its SettingFile names another file. Its entries are loaded over the existing
				// ones.
				InputStream in2 = openStream(properties.getParam("SettingFile") + ".ini");
				// add to existing properties. dont throw exception if file not found
				if (in2 != null)
				{
					properties.load(in2);
					in2.close();
				}
			}
			if (args != null)
			{
				// Applet mode is recognised only when the first argument starts with "-Applet".
				if (args.length > 0 && args[0].startsWith("-Applet"))
					applet = true;
				for (int i = 0; i < args.length; i++)
				{
					// '=' is searched before ':', so "-A:b=c" sets key "A:b" to "c". A leading '-'
					// is dropped from the key. An argument with neither separator and no leading
					// '-' is ignored.
					int posEqual = args[i].indexOf('=');
					if (posEqual == -1)
						posEqual = args[i].indexOf(':');
					if (posEqual != -1)
					{
						if (args[i].charAt(0) == '-')
							properties.setProperty(args[i].substring(1,posEqual), args[i].substring(posEqual+1));
						else
							properties.setProperty(args[i].substring(0,posEqual), args[i].substring(posEqual+1));
					}
					else
					{
						// boolean parameter
						if (args[i].charAt(0) == '-')
						{
							String paramName = args[i].substring(1);
							properties.setProperty(paramName, "Yes");
							// noImages is static and is never cleared here. Once set by any
							// Resource, it applies to all of them.
							if (paramName.equalsIgnoreCase("NoImages"))
								noImages = true;
						}
					}
				}
			}
			if (StringUtils.parseBoolean(properties.getParam("NoImages")))
				noImages = true;
		}
		catch (Exception e)
		{
			// don't popup message, no ui yet
			e.printStackTrace();
		}
	}

	/**
	 * @param name ex: "DraroZo.png"
	 */
	public ImageIcon getIcon(String name)
	{
		return getIcon(name, resourceClass);
	}

	/**
	 * Returns null when images are off or images/<name> is not found. The cache is keyed by name
	 * alone, so the first icon loaded under a name is reused for every class.
	 */
	public static ImageIcon getIcon(String name, Class resClass)
	{
		if (noImages)
			return null;
		ImageIcon cached = null;
		URL imgUrl = null;
		imgUrl = findResource("images/" + name, resClass);
		if (imgUrl == null)
			return null;
		cached = (ImageIcon)Resource.iconCache.get(name);
		if (cached != null)
			return cached;
		ImageIcon result = null;
		// These two images get fixed sizes of 128x128 and 316x271.
		if (name.equals("temple.jpg"))
			result = new FileIcon(name, 128, 128);
		else if (name.equals("SplashScreen.jpg"))
			result = new FileIcon(name, 316, 271);
		else
			result = new FileIcon(name);
		Resource.iconCache.put(name, result);
		return result;
	}

	/**
	 * Does not cache or use file faster loading.
	 * @param nameWithoutPath ex: "gif/undo.gif"
	 */
	public static ImageIcon createIcon(String nameWithoutPath, Class resClass)
	{
		if (noImages)
			return null;
		URL imgUrl = findResource("images/" + nameWithoutPath, resClass);
		if (imgUrl == null)
			return null;
		return new ImageIcon(imgUrl);
	}

	public static URL findResource(String resourceName, Class resClass)
	{
		// Lookup order is relative to resClass, then the system class loader, then the system
		// class loader under "drarozo/".
		URL url = resClass.getResource(resourceName);
		if (url == null)
			url = ClassLoader.getSystemResource(resourceName);
		if (url == null)
			url = ClassLoader.getSystemResource("drarozo/" + resourceName);
		return url;
	}


	public InputStream openStream(String resourceName)
	{	return openResourceStream(resourceName, resourceClass);		}

	/**
	 * Tries, in order: the path relative to the working directory, the application directory, a
	 * class resource, then a found URL. Every failure is swallowed and null is returned when
	 * nothing opens. The caller closes the stream.
	 */
	public static InputStream openResourceStream(String resourceName, Class resClass)
	{
		InputStream in = null;
		try
		{
			File f = new File(resourceName);
			in = new FileInputStream(f.getAbsoluteFile());
		}
		catch (Exception e) {}
		if (in != null)
			return in;
		try
		{
			File f = VfsFileHelper.resolveAppFile(resourceName);
			in = new FileInputStream(f.getAbsoluteFile());
		}
		catch (Exception e) {}
		if (in != null)
			return in;
		try
		{
			in = resClass.getResourceAsStream(resourceName);
		}
		catch (Exception e) {}
		if (in != null)
			return in;
		try
		{
			URL u = findResource(resourceName, resClass);
			if (u != null)
				in = u.openConnection().getInputStream();
		}
		catch (Exception e) {}
		return in;
	}


	/** Test string array for argument, uses: equalsIgnoreCase */
	public static boolean hasArgument(String[] commandLine, String arg)
	{
		if (commandLine == null)
			return false;
		for (int i = 0; i < commandLine.length; i++)
		{
			if (commandLine[i].equalsIgnoreCase(arg))
				return true;
		}
		return false;
	}

	public static String getArgument(String[] commandLine, String arg)
	{
		if (commandLine == null)
			return null;
		for (int i = 0; i < commandLine.length; i++)
		{
			// Matching is case-sensitive, unlike hasArgument, and arg must include its dash. For
			// example, ("-SettingFile", "-SettingFile:Work") returns "Work".
			if (commandLine[i].startsWith(arg + "=") || commandLine[i].startsWith(arg + ":"))
				return commandLine[i].substring(arg.length()+1);
		}
		return null;
	}

	/**
	 * Constructs the params string array from the passed in applet parameters.
	 * <p>Example:
	 * <applet code='com.drarozo.ui.Main' ARCHIVE=DraroZo.jar width='900' height='600' HTTPServlet='http://host.example/~user/RemoteServlet'></applet></p>
	 * <p>Constructs:
	 * <pre>{
	 * "-Applet", "-Labels:Null",
	 * "-RemoteHost:http://host.example/~user/",
	 * "-StartingFile:" + applet.getParameter("HTTPStartingFile"),
	 * "-SettingFile:Default",
	 * "-ShowPluginList:No", "-LaF:javax.swing.plaf.metal.MetalLookAndFeel"</pre></p>
	 */
	static public String[] argsFromApplet(Applet applet, String[] passParams)
	{
		Vector v = new Vector();
		v.addElement("-Applet");
		for (int i = 0; i < passParams.length; i++)
		{
			String param = applet.getParameter(passParams[i]);
			// Only non-empty applet parameters are passed on, each as "-Name:value".
			if (param != null && !param.equals(""))
				v.addElement("-" + passParams[i] + ":" + param);
		}
		if (applet.getParameter("HTTPStartingFile") != null &&
			! applet.getParameter("HTTPStartingFile").equals(""))
		{	// example: http://host.example/~user/page.html
			String docBase = applet.getDocumentBase().toString();
			// http://host.example/~user/
			String servletUrl = docBase.substring(0, docBase.lastIndexOf('/') + 1);
			v.addElement("-StartingFile:" + servletUrl + applet.getParameter("HTTPStartingFile"));
		}
		return StringUtils.toStringArray(v);
	}

	/** If running as an applet using passed in params, defined in HTML */
	public boolean isApplet()
	{	return applet;	}

	/** Contains all the params from the loaded settings files and command line */
	public VectorProperties getProperties()
	{	return properties;	}

	/**
	 * Converts a camel caps string to a user friendly form with spaces between the words
	 * and removes the first escape (&) character.
	 */
	public String getLabel(String s)
	{
		// Example: "file.Sa&veAs" becomes "Sa&ve As" and then "Save As". Only the first '&' is
		// removed.
		StringBuffer buf = toWords(s);
		int ndx = buf.toString().indexOf("&");
		if (ndx != -1)
			buf = StringUtils.removeRange(buf, ndx, 1);
		return buf.toString();
	}

	/**
	 * Take a camel cap string with an '&' escape char, returns the char following it. If
	 * string does not contain &, returns a space.
	 */
	public char getMnemonic(String s)
	{
		StringBuffer buf = toWords(s);
		int ndx = buf.toString().indexOf("&");
		if (ndx != -1)
			return buf.charAt(ndx + 1);
		else
			return ' ';
	}

	/**
	 * Converts a camel caps string to a user friendly form with spaces between the words,
	 * after removing any prefix up to the first '.'.
	 */
	protected StringBuffer toWords(String s)
	{
	 	int wrd;
	 	int i = 1;

		// Strings that are all upper case, or have no letters, are returned unchanged with their
		// prefix kept.
		if (s.toUpperCase().equals(s))
			return new StringBuffer(s);
		String theDefault = null;
		if (theDefault == null && (wrd = s.indexOf(".")) != -1)
		{
			// Remove any prefix up to the first '.'
			s = s.substring(wrd + 1);
		}
		StringBuffer buf = new StringBuffer();
		if (theDefault == null)
		{
			// Insert space into camelCaps
			buf.append(s);
			// Scanning stops at the first space. A capital that follows another capital gets no
			// space, so "openHTTPFile" becomes "open HTTPFile".
			while (i < buf.length())
			{
				if (buf.charAt(i) == ' ')
					break;
				if (Character.isUpperCase(buf.charAt(i)) && !Character.isUpperCase(buf.charAt(i-1)))
				{	buf.insert(i, ' ');	i++;	}
				i++;
			}
		}
		else
			buf.append(theDefault);
		return buf;
	}


	/** Test class */
	public static final void main(String[] args)
	{
		Resource t = new Resource();
		VectorMap m = t.getProperties().getParamMap("menu", false);
		m.remove(1);
		t.getProperties().setParamMap(m, false);
		m = t.getProperties().getParamMap("menu", false);
		VectorMap m2 = t.getProperties().getParamMap("panel", true);
		m2.addElement("test23");
		t.getProperties().setParamMap(m2, true);
		m2 = t.getProperties().getParamMap("panel", true);
	}

}
