package drarozo.misc;

import java.util.StringTokenizer;

import org.apache.commons.vfs.FileSelectInfo;
import org.apache.commons.vfs.FileSelector;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;

/**
 * A VFS file selector that selects files by the endings of their names; the pattern "&lt;dir&gt;"
 * also selects folders. Only the direct children are traversed.
 */
public class PatternFileSelector implements FileSelector {
    private String[] patterns;

    public PatternFileSelector(String patterns) {
        StringTokenizer patternSet = new StringTokenizer(patterns, ", ;");
        this.patterns = new String[patternSet.countTokens()];
        int c = 0;
        while (patternSet.hasMoreTokens()) {
            String pattern = patternSet.nextToken().trim();
            if (pattern.startsWith("*")) {
                pattern = pattern.substring(1); // a leading star is implied by the suffix match
            }
            this.patterns[c++] = pattern.toLowerCase();
        }
    }

    public boolean includeFile(FileSelectInfo fsi) throws FileSystemException {
        // Depth 0 is the folder being listed, not one of its children.
        if (fsi.getDepth() == 0) {
            return false;
        }
        String fileName = fsi.getFile().getName().getBaseName().toLowerCase();
        for (int c = 0; c < patterns.length; c++) {
            if (patterns[c].equals("<dir>") && fsi.getFile().getType() == FileType.FOLDER) {
                return true;
            }
            if (fileName.endsWith(patterns[c])) {
                return true;
            }
        }
        return false;
    }

    public boolean traverseDescendents(FileSelectInfo fsi) {
        return fsi.getDepth() < 1;
    }

}
