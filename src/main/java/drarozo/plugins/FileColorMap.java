/*
 * Maps file names to display colors through wildcard patterns read from the global model's
 * FileColor parameters, falling back to a foreground color. One shared map exists for tables and
 * one for trees, each built on first request. Each map listens to the global property support and
 * rebuilds its patterns whenever a FileColor property changes.
 */
package drarozo.plugins;

import drarozo.misc.Property;
import drarozo.misc.VectorMap;
import drarozo.misc.WildcardMatcher;
import drarozo.model.BaseModel;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.regex.PatternSyntaxException;

import javax.swing.UIManager;

import org.apache.commons.vfs.FileObject;

public class FileColorMap implements PropertyChangeListener
{
	private Hashtable patternColors = new Hashtable();
	private Color defaultColor;
	private static FileColorMap tableInstance,treeInstance;

	public FileColorMap(BaseModel model, Color foreground) {
		this.defaultColor = foreground;
		loadColors(model.getGlobalModel().getRsc().getProperties().getParamMap("FileColor", true));
		model.getGlobalModel().getPropSupport().addPropertyChangeListener(this);
	}
	
	/**
	 * The model and colors from the first call for each kind are kept; later calls return the same
	 * map whatever model they pass.
	 */
	public static FileColorMap getInstance(BaseModel model, boolean isTable) {
		if (isTable) {
			if (tableInstance == null) {
				Color color = getForegroundColor(model, "Table");
				tableInstance = new FileColorMap(model,color);
			}
			return tableInstance;
		}
		else {
			if (treeInstance == null) {
				Color color = getForegroundColor(model, "Tree");
				treeInstance = new FileColorMap(model,color);
			}
			return treeInstance;
		}
	}
	
	public static Color getForegroundColor(BaseModel model, String uiObject) {
		Color c = UIManager.getColor(uiObject + ".foreground");
		// A non-empty ForegroundColor parameter overrides the look-and-feel color; if it cannot be
		// decoded, the look-and-feel color stays.
		if (!"".equals(model.getParam("ForegroundColor"))) {
			try {
				c = Color.decode(model.getParam("ForegroundColor"));
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return c;
	}

	private void loadColors(VectorMap map) {
		//file colors
		for (int a=0;a<map.size();a++) {
			Object o = map.elementAt(a);
			if (o instanceof String) {
				Property p = new Property((String) o);
				// Each entry's key is the color number, read by Integer.decode so that 0xFF0000
				// and 16711680 both give red; its value is the pattern. Entries that are not
				// Strings are skipped.
				int i = Integer.decode(p.getKey()).intValue();
				Color c = new Color(i);
				String pattern = p.getValue();
				try {
					WildcardMatcher wildcardPattern = new WildcardMatcher(pattern);
					patternColors.put(wildcardPattern,c);
				}
				catch (PatternSyntaxException pe) {
					System.err.println("Error with " + pattern);
				}
			}
		}

	}
	public Color getColor(FileObject file) {
		String filename = file.getName().getBaseName();
		// Hashtable enumeration order is not load order, so when several patterns match a name,
		// the parameter order does not decide which color is returned.
		Enumeration i = patternColors.keys();
		while (i.hasMoreElements()) {
			WildcardMatcher wildcardPattern = (WildcardMatcher) i.nextElement();
			if (wildcardPattern.matches(filename)) {
				return (Color) patternColors.get(wildcardPattern);
			}
		}
		return defaultColor;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (! evt.getPropertyName().startsWith("FileColor")) return;
		VectorMap map = (VectorMap) evt.getNewValue();
		patternColors.clear();
		loadColors(map);
	}
}
