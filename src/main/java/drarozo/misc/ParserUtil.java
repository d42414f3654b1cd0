/*
 * Converts between text forms and structured values: comma-separated key=value argument strings to
 * and from VectorProperties, command lines to token arrays, and URLs to display strings or
 * component Properties. parseArguments and unparseArguments are paired: values holding a separator
 * are quoted on the way out and unquoted on the way in, and both pass the "Location" value through
 * UrlPasswordMasker. The display helpers replace a URL password with "***" and turn file URLs into
 * local paths.
 */
package drarozo.misc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.Selectors;
import org.apache.commons.vfs.provider.UriParser;

public class ParserUtil {

    /** Parses instruction String to Properties
     * The separator of parameters is "," 
     */
    public static VectorProperties parseArguments(String args) {
        VectorProperties result = new VectorProperties();

        if (args != null && !args.equals("")) {

            try {

                StringReader sr = new StringReader(args);
                // With '=' and ',' treated as whitespace and both quote characters grouping text,
                // tokens alternate key and value; "a=1,b='x,y'" yields a=1 and b=x,y.
                StreamTokenizer st = new StreamTokenizer(sr);
                st.resetSyntax();
                st.eolIsSignificant(true);
                st.wordChars(32, 255);
                st.quoteChar(39);
                st.quoteChar(34);
                st.whitespaceChars('=', '=');
                st.whitespaceChars(',', ',');

                String key;
                String value;
                while (st.nextToken() != StreamTokenizer.TT_EOF) {
                    key = st.sval;
                    // An odd number of tokens leaves the last key with a null value, and
                    // setProperty with null removes that key instead of storing it.
                    st.nextToken();
                    value = st.sval;
                    // "Location" is matched case-sensitively, while "LoadFile" below ignores case.
                    if (key.equals("Location")) {
                        value = UrlPasswordMasker.unmaskPassword(value);
                    }
                    result.setProperty(key, value);
                    // The named file is resolved against the working directory and its entries are
                    // loaded into the same result; a read failure is printed and parsing
                    // continues.
                    if (key.equalsIgnoreCase("LoadFile")) {
                        try {
                            File f = new File(value);
                            f = f.getAbsoluteFile();
                            FileInputStream fis = new FileInputStream(f);
                            result.load(fis);
                            fis.close();
                        } catch (IOException io) {
                            io.printStackTrace();
                        }
                    }
                }

                sr.close();

            } catch (IOException io) {
                io.printStackTrace();
            }
        }

        return result;
    }

    /** Parses Properties to instruction String 
     * The separator of parameters is "," 
     */
    public static String unparseArguments(VectorProperties properties,
            boolean masked) {
        StringBuffer sb = new StringBuffer();
        // VectorProperties.keys enumerates in insertion order, so the output keeps the order in
        // which the arguments were set.
        Enumeration keys = properties.keys();

        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();

            sb.append(key);
            sb.append("=");

            String s = properties.getProperty(key);
            if (key.equals("Location")) {
                s = UrlPasswordMasker.maskPassword(s, masked);
            }
            // A value containing a quote, '=' or ',' is wrapped in double quotes so parseArguments
            // reads it back as one token; for example, a,b becomes "a,b".
            if ((s.indexOf('\'') != -1) || (s.indexOf('"') != -1)
                || (s.indexOf('=') != -1) || (s.indexOf(',') != -1)) {

                s = '"' + s + '"';
            }
            sb.append(s);
            sb.append(",");
        }
        // Drops the trailing comma; an empty map yields an empty string.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    public static String[] parseCommandLine(String in) {
        String[] result;

        Vector vector = new Vector();
        try {
            StringReader sr = new StringReader(in);
            StreamTokenizer st = new StreamTokenizer(sr);
            st.resetSyntax();
            st.eolIsSignificant(true);
            st.wordChars(32, 255);
            // Only space and tab separate tokens, and quotes keep spaces inside one token: copy "a
            // b" c gives copy, a b and c.
            st.whitespaceChars(32, 32);
            st.whitespaceChars(9, 9);
            st.quoteChar(39);
            st.quoteChar(34);

            while (st.nextToken() != StreamTokenizer.TT_EOF) {
                vector.addElement(st.sval);
            }
            sr.close();
        } catch (IOException io) {
            io.printStackTrace();
        }

        result = StringUtils.toStringArray(vector);

        return result;
    }

    public static String toVisibleURL(String url) {
        if (url == null) {
            return null;
        }

        int p1 = url.indexOf("://");
        if (p1 == -1) {
            return url;
        }

        int p2 = url.indexOf(':', p1 + 3);
        int p3 = url.indexOf('@');

        if ((p2 != -1) && (p3 != -1) && (p2 < p3)) {
            return (url.substring(0, p2) + ":***" + url.substring(p3));
        }

        if (url.startsWith("file:///")
            && System.getProperty("os.name").startsWith("Windows")) {
            // Windows path without leading slash
            return url.substring(8).replace('/', File.separatorChar);

        } else if (url.startsWith("file:///")) {
            // Unix path with leading slash
            return url.substring(7);

        } else {
            return url;
        }
    }

    public static String toVisibleURL(FileObject fo) {
        if (fo == null) {
            return null;
        }
        String root =
            fo.getName().getRootURI().substring(fo.getName().getScheme()
                    .length());
        int p1 = root.indexOf(':', 1);
        int p2 = root.indexOf('@');
        if ((p1 != -1) && (p2 != -1) && (p1 < p2)) {
            return (fo.getName().getScheme() + root.substring(0, p1) + ":***"
                    + root.substring(p2) + fo.getName().getPath().substring(1));
        }
        if (fo.getName().getScheme().equals("file")) {
            try {
                // Asks the file system for a local File for this object and shows its absolute
                // path.
                return fo.getFileSystem().replicateFile(fo,
                        Selectors.SELECT_SELF).getAbsolutePath();
            } catch (IOException io) {
                // build the local path from the URI
                String uri = fo.getName().getURI().substring(8);
                if (!System.getProperty("os.name").startsWith("Windows")
                    && !uri.startsWith("/")) {
                    uri = '/' + uri;
                }
                String result = uri.replace('/', File.separatorChar);
                try {
                    // Percent escapes are decoded last; if decoding fails, the undecoded path is
                    // returned.
                    return UriParser.decode(result);
                } catch (IOException e1) {
                    return result;
                }
            }
        } else {
            return fo.getName().getURI();
        }
    }

    /**
     * Parse an url and determine the components.
     * 
     * @param url The url to parse.
     * @return the properties holding host, port, remote directory, type and user info
     */
    public static Properties parseURL(URL url) {
        Properties result = new Properties();

        if (url.getHost() != null) {
            result.setProperty("host", url.getHost());

            if (url.getPort() != -1) {
                result.setProperty("port", String.valueOf(url.getPort()));
            } else {
                result
                        .setProperty("port", String.valueOf(url
                                .getDefaultPort()));
            }
        }
        result.setProperty("remotedir", url.getPath());
        result.setProperty("type", url.getProtocol());

        String userInfo = url.getUserInfo();
        if (userInfo != null) {
            // User info splits at its first colon, so "u:p:q" gives username u and password p:q;
            // with no colon, only the username is set.
            int index = userInfo.indexOf(':');
            if (index != -1) {
                result.setProperty("username", userInfo.substring(0, index));
                result.setProperty("password", userInfo.substring(index + 1));
            } else {
                result.setProperty("username", userInfo);
            }
        }
        return result;
    }

}
