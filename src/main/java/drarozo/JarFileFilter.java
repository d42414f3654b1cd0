package drarozo;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the jar files of a library directory.
 */
public class JarFileFilter implements FilenameFilter {

    public boolean accept(File dir, String name) {
        return name.endsWith(".jar");
    }
}
