/*
 * Replaces, or reversibly scrambles, the password part of a URL. The password is taken as the text
 * between the first colon after "://" and the last "@". Scrambled passwords are padded with random
 * letters and passed through rot13 then rot47, and unmaskPassword undoes that.
 */
package drarozo.misc;

import java.util.Random;

/**
 * Masks the password in a URL.
 */
public class UrlPasswordMasker {
	private static Random rnd = new Random();

	/**
	 * Substitutes the password in a URL with a mask. A typical URL is of the format:
	 * protocol://user:password@ip_address/path/
	 */
	public static String maskPassword(String url) {
	    return maskPassword(url, false);
	}

	/**
	 * Obfuscates or substitutes the password in a URL with a mask. A typical URL is of the format:
	 * protocol://user:password@ip_address/path/
	 */
	public static String maskPassword(String url, boolean encrypt) {
	    int location1 = url.indexOf("://");
		int location2 = url.indexOf(":", location1 + 1);
		int location3 = url.lastIndexOf("@");
		if (location1 == -1 || location2 == -1 || location3 < location2) {
			return url;
		}
		String password = url.substring(location2 + 1, location3);
		String result;
		// An existing mask is never scrambled, and without encrypt every password becomes "***".
		if (password.equals("***") || !encrypt) {
			result = "***";
		} else {
			result = scramble(password);
		}
		return url.substring(0, location2 + 1) + result + url.substring(location3);
	}

    public static String unmaskPassword(String url) {
        int location1 = url.indexOf("://");
        int location2 = url.indexOf(":", location1 + 1);
        int location3 = url.lastIndexOf("@");
        if (location1 == -1 || location2 == -1 || location3 < location2) {
            return url;
        }
        String password = url.substring(location2 + 1, location3);
        String result;
        if (password.equals("***")) {
            result = "***";
        } else {
            result = unscramble(password);
        }
        return url.substring(0, location2 + 1) + result + url.substring(location3);
    }

	public static String scramble(String password) {
		char c1 = (char) (rnd.nextInt(26) + 97);
        char c2 = (char) (rnd.nextInt(26) + 97);
        char c3 = (char) (rnd.nextInt(26) + 97);
		// One random lowercase letter goes before and two go after, so the same password scrambles
		// differently each time; unscramble strips exactly those three.
		password = "" + c1 + password + c2 + c3;
		return rot47(rot13(password));
	}

    public static String unscramble(String password) {
        if (password.length() < 3) {
            return password;
        }
        // rot47 is undone first since it was applied last. rot13 maps letters to letters, so
        // stripping the padding before it gives the same result.
        password = rot47(password);
        return rot13(password.substring(1, password.length() - 2));
    }

    private static String rot13(String source) {
        StringBuilder buffer = new StringBuilder(source.length());
        char[] c = source.toCharArray();
        for (int i = 0; i < c.length; i++) {
            char x = c[i];
            if ((x >= 'A' && x <= 'M') || (x >= 'a' && x <= 'm')) {
                x += 13;
            } else if ((x >= 'N' && x <= 'Z') || (x >= 'n' && x <= 'z')) {
                x -= 13;
            }
            buffer.append(x);
        }
        return buffer.toString();
    }

    private static String rot47(String source) {
        StringBuilder buffer = new StringBuilder(source.length());
        char[] c = source.toCharArray();
        for (int i = 0; i < c.length; i++) {
            char x = c[i];
            // Rotates the 94 characters from '!' (33) to '~' (126) by half their range, so
            // applying it twice restores the input: '!' becomes 'P' and 'P' becomes '!'.
            if (x > 32 && x <= 79) {
                x += 47;
            } else if (x >= 80 && x <= 126) {
                x -= 47;
            }
            buffer.append(x);
        }
        return buffer.toString();
    }

}
