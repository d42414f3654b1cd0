/*
 * Filename filter that accepts names ending in ".ini". The check is case-sensitive, so "setup.ini"
 * passes but "setup.INI" is rejected.
 */
package drarozo.actions;

import java.io.File;
import java.io.FilenameFilter;

class IniFileFilter implements FilenameFilter {
    final LoadPreferencesAction loadAction;

    IniFileFilter(LoadPreferencesAction loadAction) {
        this.loadAction = loadAction;
    }

    public boolean accept(File dir, String name) {
        if (name.endsWith(".ini")) {
            return true;
        }
        return false;
    }
}
