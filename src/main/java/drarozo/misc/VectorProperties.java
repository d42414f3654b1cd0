package drarozo.misc;

import drarozo.actions.AddBookmarkAction;

import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Properties extension warrants the sequence of keys in the internal Vector.
 * Stores entries with same format (key=value) as Properties.
 * Comment lines begin with '#'
 */
public class VectorProperties extends Hashtable {
	/**
	 * Keys in insertion order plus lines kept verbatim, such as comments; keys, store and toString
	 * follow this order.
	 */
	protected Vector keyOrder;
	public PropertyChangeSupport propSupport;

	public VectorProperties() {
		super(1, 3);
        keyOrder = new Vector(1,3);
        propSupport = new PropertyChangeSupport(this);
    }

    /**
     * Sets a property and keeps its key in order. A null value removes the key.
     */
    public Object setProperty(String key, String value) {
        // Only a new key is appended, so changing a value keeps its position.
        if (getProperty(key) == null && value!=null)
        	keyOrder.addElement(key);
        if (value == null) {
        	// If the value = null, remove key
        	keyOrder.remove(key);
        	remove(key);
        	return null;
        }
        return super.put(key, value);
    }

    /**
     * Insert new key/value pair
     */
    public Object setPropertyAt(String key, String value, int index) {
        if (getProperty(key) != null) {
			// index counts positions before the key is removed; taking out an earlier key shifts
			// the rest down by one. Order a,b,c with a moved to 2 gives b,a,c.
			if (keyOrder.indexOf(key) < index)
				index --;
        	keyOrder.remove(key);
        }
    	keyOrder.insertElementAt(key, index);
        return super.put(key, value);
    }

    /**
     * Returns the value for the key.  Calls the get method.
     */
    public String getProperty(String key) {
    	return (String) super.get(key);
    }
    
    /**
     * Adds a line that is stored as it is, e.g. a comment
     * @param s the line
     */
    public void addComment(String s) {
    	keyOrder.addElement(s);
    }
    
    public void load(InputStream ins) {
        keyOrder = new Vector();
    	String s; 
        String key;
        String value;
    	int pos;
    	
    	try {
			BufferedReader br = new BufferedReader(new InputStreamReader(ins));
			s = br.readLine();
			while (s != null) {
				pos = s.indexOf("=");
				// Split at the first '='; '#' lines and lines without '=' stay verbatim in the
				// order so store writes them back.
				if (!s.startsWith("#") && (pos != -1)) {
					key = s.substring(0, pos);
					value = s.substring(pos+1, s.length());
					// Unmasked here, masked again by store.
					if (AddBookmarkAction.isBookmarkKey(key)) {
						value = UrlPasswordMasker.unmaskPassword(value);
					}
					put(key, value);
					keyOrder.addElement(key);
				} else {
					keyOrder.addElement(s);
				}
				s = br.readLine();
			}
			br.close();
    		
    	} catch (Throwable th) {
    		// Rethrows the original exception, checked ones included, though load declares none.
    		throw VectorProperties.<RuntimeException>sneakyThrow(th);
    	}
    }
    
    public void store(OutputStream outs, String s) throws IOException{
    	BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(outs));
    	// A line break follows the header only when it is not empty. Closing the writer also
    	// closes outs.
    	if (s != null && !s.equals("")) {
	    	bw.write(s);
	    	bw.newLine();
    	}
    	s = null;
    	for (Enumeration e = keyOrder.elements(); e.hasMoreElements(); ) {
    		s = (String) e.nextElement();
    		if (s.startsWith("#")) {
    			bw.write(s);
    		} else {
        		String value=getProperty(s);
	    		if (value!=null) {
					if (AddBookmarkAction.isBookmarkKey(s)) {
						value = UrlPasswordMasker.maskPassword(value);
					}
					bw.write(s + "=" + value);
	    		} else {
	    			bw.write(s);
	    		}
    		}
    		bw.newLine();
    	}
    	bw.close();
    }

    /**
     * Overrides the Hashtable.clear method.  Calls the Hashtable.clear method,
     * then recreates Vector.
     */
    public void clear() {
        super.clear();
        keyOrder = new Vector();
    }

    /**
     * Overrides Hashtable.remove.  Calls the get method to check that the
     * value is not <CODE>null</CODE>.  If not <CODE>null</CODE>, the key
     * is removed from the <CODE>Vector</CODE>.
     */
    public Object remove(Object key) {
		String s=(String)key;
        if (getProperty(s) != null) {
            keyOrder.removeElement(s);
        }
        return super.remove(s);
    }

    /**
     * Overrides Hashtable.keys() calling elements() on the vector.
     */
    public Enumeration keys() {
        // Also yields verbatim lines such as comments; getProperty returns null for them.
        return keyOrder.elements();
    }

	/**
	 * Gets the parameters with complex structure from the Hashtable
	 * @param f full name of the map
	 * @param indexed index or separator is used
	 * @return the map built from the entries
	 */
	public VectorMap getParamMap(String f, boolean indexed) {
		return getParamMap(f, indexed, false);
	}
	
	/**
	 * Gets the parameters with complex structure from the Hashtable
	 * @param f full name of the map
	 * @param indexed index or separator is used
	 * @param property VectorMap stores 'property=value' entries
	 * @return the map built from the entries
	 */
	public VectorMap getParamMap(String f, boolean indexed, boolean property) {
		
		// check splitter, if available use the last occurence
	    int nameIndex = f.lastIndexOf(VectorMap.separator);
	
	    String parent = "";
	    String name = f;
		if (nameIndex != -1) {
			parent = f.substring(0, nameIndex);
	    	name = f.substring(nameIndex + 1);
	    }
	    
		VectorMap result = new VectorMap(name, parent, property);
    	String tempEntry;

    	// Each direct child f>n holds a leaf or a child name v, which becomes a nested map when
    	// f>v>0 exists. f>0=a, f>1=b, f>b>0=x gives a and map b holding x, in stored order.
    	if (indexed) {
    		//names>0=LastName;names>1=Hans;names>1>0=LastName
			Enumeration childKeys = getKeys(f);
			while (childKeys.hasMoreElements()) {
	    		tempEntry = getProperty((String)childKeys.nextElement());
	    		if (containsKey(f + VectorMap.separator + tempEntry + VectorMap.separator + "0" )) {
	    			result.addElement(getParamMap(f + VectorMap.separator + tempEntry, indexed, property));
	    		} else {
	    			result.addElement(tempEntry);
	    		}
			}
    		
    	} else {
    		//names=0,1,2;names>0=name=LastName;names>1=name=LastName;names>1=test 
    		if (getParam(f) == null || getParam(f).equals("")) {
    			return result;
    		}
	    	// f lists its children: f=a,b with f>b=x gives a and map b holding x.
	    	Vector elements = StringUtils.split(getParam(f), ",");
	    	for (Enumeration e = elements.elements(); e.hasMoreElements(); ) {
	    		tempEntry = (String)e.nextElement();
	    		String t = f + VectorMap.separator + tempEntry;
	    		if (getProperty(t) == null) {
	    			result.addElement(tempEntry);
	    		} else {
	    			result.addElement(getParamMap(t, indexed, property));
	    		}
	    	}
    	}
		
		return result;
	}

	public Enumeration getKeys(String prefix) {
		Vector v = new Vector();
		for (Enumeration e = keys(); e.hasMoreElements(); ) {
			String key = (String)e.nextElement();
			key.indexOf(prefix + VectorMap.separator);
			// Matches keys exactly one level below prefix: for m, m>0 matches but m>0>1 does not.
			if (key.startsWith(prefix) && (key.lastIndexOf(VectorMap.separator) == prefix.length())) {
    			v.addElement(key);
			}
		}
		return v.elements();
	}

	/**
	 * Gets definitive parameters without an index from the Hashtable
	 */
	public String getParam(String name) {
		// Never returns null; a missing name or key gives an empty string.
		if (name == null)
			return "";
		if (getProperty(name) == null)
			return "";
		return getProperty(name);
	}

	public void setParam(String name, String value) {
		String oldValue = getParam(name);
		setProperty(name, value);
		// An absent key reports "" as old value; no event fires when old and new are equal and
		// non-null.
		propSupport.firePropertyChange(name, oldValue, value);
	}

	public void setParamMap(VectorMap map, boolean indexed) {
    	int firstIndex;
    	String key;
    	VectorMap vm = getParamMap(map.getFullName(), indexed);

		// position of the first entry of the map
		if (indexed) {
			// Taken before the old entries are removed, so the rewritten block starts where the
			// old one did; a map never stored is appended.
			firstIndex = indexOf(map.getFullName() + VectorMap.separator + "0");
		} else {
			firstIndex = indexOf(map.getFullName());
		}
		if (firstIndex == -1) {
			// VectorMap-Entries have not been stored yet
			firstIndex = keyOrder.size();
		}

		// remove all entries of the map
		for (int i=keyOrder.size()-1; i>=0; i--) {
		    key = (String)keyOrder.elementAt(i);
    		if (key.startsWith(map.getFullName() + VectorMap.separator)) {
	    		remove(key);
    		}
		}

		// add the entries of the map at the old position
		addMapEntries(map, indexed, firstIndex);
		propSupport.firePropertyChange(map.getFullName(), vm, map);
	}

	private void addMapEntries(VectorMap map, boolean indexed, int index) {
		int i=0;
		Object obj;
		String parent = map.getFullName();
		if (!indexed) {
			// Joins the elements' toString values, so child maps contribute their names.
			setPropertyAt(parent, StringUtils.join(map, ","), index++);
		}

		for (i=0; i<map.size(); i++) {
			obj = map.elementAt(i);
			if (obj instanceof VectorMap) {
				VectorMap vm2 = (VectorMap)obj;
				if (indexed) {
					setPropertyAt(parent + VectorMap.separator + i, vm2.getName(), index++);
				}
				addMapEntries(vm2, indexed, index);  
			} else if (indexed) {
				setPropertyAt(parent + VectorMap.separator + i, (String)obj, index++);
			}
		}
		for (i=map.size()-1; i>=0; i--) {
			obj = map.elementAt(i);
			if (obj instanceof VectorMap) {
				addMapEntries((VectorMap)obj, indexed, index);  
			}
		}
	}

    public PropertyChangeSupport getPropSupport() {
    	return propSupport;
    }
	public Object clone() {
		// Hashtable.clone is shallow; keyOrder is copied so orders can differ, while propSupport
		// stays shared with the original.
		VectorProperties result = (VectorProperties) super.clone();
		result.keyOrder = (Vector)keyOrder.clone();
		return result;
	}

	public int indexOf(String key) {
		return keyOrder.indexOf(key);
	}

	public String getElementAt(int index) {
		String result = getProperty((String)keyOrder.elementAt(index));
		if (result == null) {
			result = "";
		}
		return result;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		String key;
		for (Enumeration e = keyOrder.elements(); e.hasMoreElements(); ) {
			key = (String)e.nextElement();
			// Gives a=1,b=2; verbatim lines appear as line=null.
			sb.append("," + key + "=" + getProperty(key));
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(0);
		}
		return sb.toString();
	}

	// rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
