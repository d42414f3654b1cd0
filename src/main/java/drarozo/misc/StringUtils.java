/*
 * Static helpers for array swaps, lenient booleans, and converting between strings, Vectors and
 * arrays by splitting and joining on one separator. split feeds parseIntArray and splitToArray.
 * The join methods strip their trailing separator through removeRange. verifyChecksum records its
 * outcome in the shared static tampered flag.
 */
package drarozo.misc;

import java.util.Enumeration;
import java.util.Vector;

public class StringUtils {

    public static void swap(int[] array, int index1, int index2) {
        int temporary = array[index1];
        array[index1] = array[index2];
        array[index2] = temporary;
    }

    /**
     * Accepts "true", "yes" or "on" in any case; null and anything else give false.
     */
    public static boolean parseBoolean(String value) {
        return value != null && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("on"));
    }

    public static int[] parseIntArray(String input) {
        return parseIntArray(input, "_");
    }

    /**
     * Each piece goes to Integer.parseInt, so "3_7" gives {3, 7}. An empty input or a doubled
     * separator ("1__2" splits to "1", "", "2") throws NumberFormatException.
     */
    public static int[] parseIntArray(String input, String separator) {
        Vector elements = split(input, separator);
        int[] output = new int[elements.size()];
        for (int c = 0; c < elements.size(); c++) {
            output[c] = Integer.parseInt((String) elements.elementAt(c));
        }
        return output;
    }

    /**
     * Only the first character of separator is used. Each separator closes a piece and the
     * remainder is always added, so "a_b_" gives "a", "b", "". An empty input gives one empty
     * piece and a null input an empty Vector.
     */
    public static Vector split(String input, String separator) {
        Vector output = new Vector();
        if (input == null) {
            return output;
        }
        StringBuffer line = new StringBuffer();
        char separatorChar = separator.charAt(0);
        int stringLength = input.length();
        for (int index = 0; index < stringLength; index++) {
            char chr = input.charAt(index);
            if (chr != separatorChar) {
                line.append(chr);
            } else {
                output.addElement(line.toString());
                line = new StringBuffer();
            }
        }
        output.addElement(line.toString());
        return output;
    }

    public static String join(int[] array) {
        return join(array, '_');
    }

    /**
     * The last element is written after the loop so no separator trails: {1, 2, 3} gives "1_2_3"
     * and an empty array gives "".
     */
    public static String join(int[] array, char separator) {
        StringBuffer output = new StringBuffer();
        for (int index = 0; index < array.length - 1; index++) {
            output.append(array[index]);
            output.append(separator);
        }
        if (array.length > 0)
            output.append(array[array.length - 1]);
        return output.toString();
    }

    public static String join(String[] array, String joiningString) {
        StringBuffer output = new StringBuffer();
        for (int c = 0; c < array.length; c++) {
            output.append(array[c].equals("") ? " " : array[c]); // empty elements become a single space
            output.append(joiningString);
        }
        // The loop leaves one joiningString at the end, which is cut off here. An empty array
        // skips this step and gives "".
        if (output.length() > 0) {
            output = StringUtils.removeRange(output, output.length() - joiningString.length(), joiningString.length());
        }
        return output.toString();
    }

    public static Vector toVector(Object[] array) {
        Vector output = new Vector();
        for (int c = 0; c < array.length; c++) {
            output.addElement(array[c]);
        }
        return output;
    }

    public static String join(Vector vector, String joiningString) {
        StringBuffer output = new StringBuffer();
        Enumeration enumeration = vector.elements();
        while (enumeration.hasMoreElements()) {
            output.append(enumeration.nextElement());
            output.append(joiningString);
        }
        if (output.length() > 0) {
            output = removeRange(output, output.length() - joiningString.length(), joiningString.length());
        }
        return output.toString();
    }

    public static String[] toStringArray(Vector vector) {
        String[] output = new String[vector.size()];
        for (int c = 0; c < vector.size(); c++) {
            output[c] = (String) vector.elementAt(c);
        }
        return output;
    }

    public static String[] splitToArray(String input, String separator) {
        return toStringArray(split(input, separator));
    }

    /**
     * Removes a range of characters.
     * <p>
     * Arguments:
     * string The source string.
     * index The element number at which to remove elements.
     * qty The number of elements to remove.
     */
    public static StringBuffer removeRange(StringBuffer string, int index, int qty) {
        StringBuffer output;
        Object[] array = null;
        String stringValue = string.toString();
        // When the range reaches the end, only the head is kept; otherwise head and tail are
        // rejoined. Removing 2 characters at index 4 of "a, b, " leaves "a, b".
        if (string.length() - qty == index) {
            output = new StringBuffer(stringValue.substring(0, index));
        } else {
            output = new StringBuffer(stringValue.substring(0, index) + stringValue.substring(index + qty));
        }
        return output;
    }

    public static boolean tampered = false; // set when the last checksum check failed

    /**
     * Checks the hash of a string against the given checksum.
     */
    public static final boolean verifyChecksum(String str, int checksum) {
        // Compares five times the hash plus a fixed offset with the expected value. The outcome is
        // left in the static tampered flag, which each later call overwrites.
        StringUtils.tampered = (StringUtils.polynomialHash(str) * 5 + 13255 != checksum);
        return !StringUtils.tampered;
    }

    /**
     * Sums each char times 31 raised to the number of characters after it, so "ab" gives 97*31 +
     * 98 = 3105. int overflow wraps, which yields the same value as String.hashCode().
     */
    private static int polynomialHash(String str) {
        int result = 0;
        for (int i = 0; i < str.length(); i++) {
            int factor = 1;
            for (int k = 1; k < str.length() - i; k++) {
                factor = 31 * factor;
            }
            result += str.charAt(i) * factor;
        }
        return result;
    }

}
