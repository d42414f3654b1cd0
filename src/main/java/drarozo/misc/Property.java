/*
 * Holds a key/value pair whose string form is the key alone, since toString returns only the key.
 */
package drarozo.misc;

/**
 * A key/value pair, parsed from 'key=value' if given as one string
 */
public class Property {
    String key;
    String value;
    
    public Property(String key, String value) {
        this.key = key;
        this.value = value;
    }
    public Property(String str) {
        // Splits at the first '=': "a=b=c" gives key a and value b=c; without '=', the whole text
        // is both key and value.
        int pos = str.indexOf('=');
        if (pos != -1) {
            key = str.substring(0, pos);
            value = str.substring(pos + 1);
        } else {
            key = str;
            value = str;
        }
    }
    public String getKey() {
        return key;
    }
    public String getValue() {
        return value;
    }
    public String toString() {return key;}

}
