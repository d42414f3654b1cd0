/*
 * Sorts lowercased patterns into buckets by where their star is, then tests a name against each
 * bucket in turn. Patterns prefixed with "^" go to a nested WildcardMatcher. Its hits veto every
 * other match, including the match-all case set by "*" or "*.*".
 */
package drarozo.misc;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Matches a set of wildcard filename patterns. Each of the following is the same:
 * <pre>
 * *.exe|*.dll
 * *.txt,*.csv;*.xml
 * *.doc;*.gif;*.ascii,*.mp3
 * </pre>
 * <p/>
 * WildcardMatcher is not restricted to filter "*.*" patterns; a single '*' anywhere in a pattern will work:
 * <pre>
 * foo*.txt
 * *abc*
 * </pre>
 * A pattern starting with '^' excludes the names it matches.
 */
public class WildcardMatcher {
    private Vector prefixes = new Vector();
    private Vector suffixes = new Vector();
    private Vector substrings = new Vector();
    private Vector middlePatterns = new Vector();
    private Vector exactNames = new Vector();
    /**
     * Built on the first "^" pattern; null means nothing is excluded.
     */
    private WildcardMatcher exclusions;

    private boolean matchAll = false;

    public WildcardMatcher() {
    }

    public WildcardMatcher(String patterns) {
        addPatterns(patterns);
    }

    public void addPatterns(String patternSet) {
        StringTokenizer tokenizer;
        // Tokens are not trimmed. In "*.txt, *.csv" the second pattern keeps its leading space and
        // lands among the middle patterns with head " ".
        tokenizer = new StringTokenizer(patternSet, "|,;");
        while (tokenizer.hasMoreTokens()) {
            String pattern = toLowerAscii(tokenizer.nextToken());
            if (pattern.equals("")) {
                continue;
            }
            if (pattern.equals("*") || pattern.equals("*.*")) {
                matchAll = true;
                continue;
            } else if (pattern.startsWith("^")) {
                if (exclusions == null) {
                    exclusions = new WildcardMatcher();
                }
                // The rest of the pattern is parsed by the nested matcher, so "^*.tmp" excludes
                // every name ending in ".tmp".
                exclusions.addPatterns(pattern.substring(1));
                continue;
            } else if (pattern.indexOf("*") == -1) {
                exactNames.add(pattern);
            } else if (pattern.startsWith("*") && pattern.endsWith("*")) {
                String justTheSubstring = pattern.substring(1, pattern.length() - 1);
                substrings.add(justTheSubstring);
            } else if (pattern.startsWith("*")) {
                String withoutFirstWildcard = pattern.substring(1);
                suffixes.add(withoutFirstWildcard);
            } else if (pattern.endsWith("*")) {
                String withoutLastWildcard = pattern.substring(0, pattern.length() - 1);
                prefixes.add(withoutLastWildcard);
            } else if (pattern.indexOf("*") != -1) {
                middlePatterns.add(pattern);
            }
        }
    }

    public boolean matches(String name) {
        // Exclusions get the raw name; the nested matcher lowercases it itself.
        if (exclusions != null && exclusions.matches(name)) {
            return false;
        } else if (matchAll) {
            return true;
        }
        // Patterns were lowercased when added, so lowering the name makes matching ignore ASCII
        // case.
        name = toLowerAscii(name);
        Enumeration enumeration = suffixes.elements();
        while (enumeration.hasMoreElements()) {
            if (name.endsWith((String) enumeration.nextElement())) {
                return true;
            }
        }
        enumeration = prefixes.elements();
        while (enumeration.hasMoreElements()) {
            if (name.startsWith((String) enumeration.nextElement())) {
                return true;
            }
        }
        enumeration = exactNames.elements();
        while (enumeration.hasMoreElements()) {
            if (name.equals((String) enumeration.nextElement())) {
                return true;
            }
        }
        enumeration = substrings.elements();
        while (enumeration.hasMoreElements()) {
            if (name.indexOf((String) enumeration.nextElement()) != -1) {
                return true;
            }
        }
        enumeration = this.middlePatterns.elements();
        while (enumeration.hasMoreElements()) {
            String pattern = (String) enumeration.nextElement();
            // Only the first star is a wildcard: in "a*b*c" the head is "a" and the tail "b*c"
            // must appear literally.
            int location = pattern.indexOf("*");
            String head = pattern.substring(0, location);
            String tail = pattern.substring(location + 1);
            if (name.startsWith(head) && name.endsWith(tail)) {
                return true;
            }
        }
        return false;
    }

    // Lowercases ASCII letters only; returns the same string if nothing changed.
    public static String toLowerAscii(String value) {
        boolean changed = false;
        char[] input = value.toCharArray();
        char[] output = new char[input.length];
        for (int c = 0; c < input.length; c++) {
            char x = input[c];
            // Codes 65 to 90 are 'A' to 'Z', and adding 32 gives the lowercase letter. Non-ASCII
            // capitals are left as they are.
            if (x < 91 && x > 64) {
                x += 32;
                changed = true;
                output[c] = x;
            } else {
                output[c] = input[c];
            }
        }
        if (changed) {
            return new String(output);
        } else {
            return value;
        }
    }

}
