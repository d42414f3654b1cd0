/*
 * Filename filter that accepts names ending in ".xml". The check is case-sensitive, so "macro.XML"
 * is rejected.
 */
package drarozo.actions;

import java.io.File;
import java.io.FilenameFilter;

class XmlFileFilter implements FilenameFilter {
    final MacroAction macroAction;

    XmlFileFilter(MacroAction macroAction) {
        this.macroAction = macroAction;
    }

    public boolean accept(File dir, String name) {
        if (name.endsWith(".xml")) {
            return true;
        }
        return false;
    }
}
