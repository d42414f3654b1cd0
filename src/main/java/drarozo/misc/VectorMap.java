/*
 * Builds a named tree of plain strings and child maps, in which each child stores its parent's
 * full name so that paths like "root>a>b" can be resolved or created. Adding a map equal to one
 * already held merges its elements into the held one. When the property flag is set, each
 * "name=value" string added is also indexed in a Properties table, and removal keeps that index in
 * step.
 */
package drarozo.misc;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * A Vector containing String and VectorMap objects.
 * Adding a VectorMap equal to a contained one merges its elements into the contained map of the same name.
 * Stores properties of type name=value in addition by method addElement().
 * Supports storage of Properties as a tree whose full names are joined by the separator '>'.
 * 
 */
public class VectorMap extends Vector {
    private String name;
    /**
     * Full name of the enclosing map; empty or null for a root.
     */
    private String parent;

    public static final char separator = '>';
    private boolean property; // stores entries of type 'name=value'

    /**
     * Filled by addElement and emptied by removeElement and clear, and only for strings added
     * while the property flag is set.
     */
    Properties properties = new Properties();

    public VectorMap(String key) {
        this(key, false);
    }

    public VectorMap(String key, boolean property) {
        this(key, "", property);
    }

    public VectorMap(String key, String parent) {
        this(key, parent, false);
    }

    public VectorMap(String key, String parent, boolean property) {
        super();
        name = key;
        this.parent = parent;
        this.property = property;
    }

    public String getName() {
        return name;
    }

    public void setName(String key) {
        name = key;
        // Children store this map's full name, so a rename must push the new full name down to
        // each child map; setParent recurses the same way through all descendants.
        for (int i = 0; i < size(); i++) {
            if (elementAt(i) instanceof VectorMap) {
                ((VectorMap) elementAt(i)).setParent(getFullName());
            }
        }
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
        for (int i = 0; i < size(); i++) {
            if (elementAt(i) instanceof VectorMap) {
                ((VectorMap) elementAt(i)).setParent(getFullName());
            }
        }
    }

    public boolean isProperty() {
        return property;
    }

    public String getFullName() {
        // With parent "root>a" and name "b", the full name is "root>a>b"; an empty parent gives
        // just the name.
        if ((parent != null) && !parent.equals("")) {
            return parent + separator + name;
        } else {
            return name;
        }
    }

    /**
     * Returns VectorMap by full name, creating missing ones
     * @param full the name relative to this map, parts joined by '>'
     * @return the map for the name
     */
    public VectorMap getVectorMapForFull(String full) {
        // Descends one path part at a time, creating missing maps that inherit this map's full
        // name and property flag; "a>b" finds or makes a, then resolves "b" inside it.
        if (full.equals("")) {
            return this;
        }
        VectorMap vm;
        int pos = full.indexOf(separator);
        if (pos == -1) { // név separátor nélkül
            vm = getVectorMapFor(full);
            if (vm == null) {
                vm = new VectorMap(full, getFullName(), property);
                addElement(vm);
            }
            return vm;
        } else {
            vm = getVectorMapForFull(full.substring(0, full
                    .indexOf(separator))); // akkor az elsõ ">" elõtti résznek
            // The map returned above was already added when it was created, so this check keeps it
            // from going through addElement again and taking the merge path.
            if (!containsElement(vm)) {
                addElement(vm);
            }
            return vm.getVectorMapForFull(full.substring(full
                    .indexOf(separator) + 1));
        }
    }

    /**
     * Returns VectorMap by short name 
     * @param key the short name
     * @return the contained map with that name, or null
     */
    public VectorMap getVectorMapFor(String key) {
        VectorMap vm;

        // Linear search that returns the first child map with that name; strings are skipped.
        for (int i = 0; i < this.size(); i++) {
            Object o = this.elementAt(i);
            if (o instanceof VectorMap) {
                vm = (VectorMap) o;
                if (vm.getName().equals(key)) {
                    return vm;
                }
            }
        }
        return null;
    }

    public void printContent() {
        System.out.println("Name: " + getFullName());
        for (int i = 0; i < size(); i++) {
            if (elementAt(i) instanceof String) {
                System.out.print(elementAt(i) + " ");
            } else
                ((VectorMap) elementAt(i)).printContent();
        }
    }

    public String toString() {
        return getName();
    }

    public boolean add(Object o) {
        addElement(o);
        return true;
    }

    public void addElement(Object o) {
        // containsElement uses equals, which compares name and elements, so merging happens only
        // for a map equal to a held one; a same-named map with different elements is added as a
        // new element.
        if ((o instanceof VectorMap) && containsElement(o)) {
            VectorMap vm = (VectorMap) o;
            VectorMap vm2 = getVectorMapFor(vm.getName());
            for (Enumeration e = vm.elements(); e.hasMoreElements();) {
                vm2.addElement(e.nextElement());
            }
        } else {
            super.addElement(o);
        }
        // Strings without '=' stay only in the vector; for "k=v" the string is split at the first
        // '='.
        if (property && (o instanceof String)) {
            String s = (String) o;
            int pos = s.indexOf('=');
            if (pos != -1) {
                properties.setProperty(s.substring(0, pos), s
                        .substring(pos + 1));
            }
        }
    }

    public boolean containsElement(Object o) {
        return super.contains(o);
    }

    public boolean removeElement(Object o) {
        boolean removed = super.removeElement(o);
        // Only a string actually removed from the vector clears its key from the index.
        if (removed && property && (o instanceof String)) {
            String s = (String) o;
            int pos = s.indexOf('=');
            if (pos != -1) {
                String key = s.substring(0, pos);
                properties.remove(key);
            }
        }
        return removed;
    }

    public void clear() {
        // Child maps are cleared recursively before this map drops them.
        for (int i = 0; i < size(); i++) {
            if (elementAt(i) instanceof VectorMap) {
                ((VectorMap) elementAt(i)).clear();
            }
        }
        properties.clear();
        super.clear();
    }

    public String getValueForFullName(String full) {
        // Walks child maps by name for each part before the last '>', then reads the last part
        // from that map's index; "a>b>k" reads k in child b of child a, and a missing child yields
        // null.
        int pos = full.indexOf(separator);
        if (pos == -1) {
            return getValue(full);
        }
        VectorMap vm = getVectorMapFor(full.substring(0, pos));
        if (vm == null) {
            return null;
        } else {
            return vm.getValueForFullName(full.substring(pos + 1));
        }
    }

    public Vector getAllKeys() {
        Vector result = new Vector();
        // Flattens the tree into full key paths: a map "root" holding "x=1" and a child "c"
        // holding "y" gives "root>x" and "root>c>y".
        for (Enumeration e = elements(); e.hasMoreElements();) {
            Object o = e.nextElement();
            if (o instanceof VectorMap) {
                result.addAll(((VectorMap) o).getAllKeys());
            } else {
                String s = (String) o;
                int pos = s.indexOf('=');
                if (pos != -1) {
                    result.addElement(getFullName() + separator
                            + s.substring(0, pos));
                } else {
                    result.addElement(getFullName() + separator + s);
                }
            }
        }
        return result;
    }

    public String getValue(String key) {
        return properties.getProperty(key);
    }

    /**
     * Enumerates the property index, not the vector elements.
     */
    public Enumeration keys() {
        return properties.keys();
    }

    public Collection values() {
        return properties.values();
    }

    /** Compares the elements and names of two maps. 
     */
    public boolean equals(Object obj) {
        if (obj instanceof VectorMap) {
            VectorMap vmap = (VectorMap) obj;
            // Parents are not compared, so maps with the same name and elements under different
            // parents are equal; hashCode combines the same two parts.
            return (super.equals(obj) && vmap.getName().equals(name));
        } else {
            return false;
        }
    }
    
    public int hashCode() {
        return super.hashCode() + name.hashCode();
    }

}
