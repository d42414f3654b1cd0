/*
 * Filename filter that accepts names ending in "themepack.zip" in any letter case. The name is
 * lowercased first, so "BlueThemePack.ZIP" passes.
 */
package drarozo.actions;

import java.io.File;
import java.io.FilenameFilter;

class ThemePackFilter implements FilenameFilter {
    final LookAndFeelAction lookAndFeelAction;

    ThemePackFilter(LookAndFeelAction lookAndFeelAction) {
        this.lookAndFeelAction = lookAndFeelAction;
    }

    public boolean accept(File dir, String name) {
        if (name.toLowerCase().endsWith("themepack.zip")) {
            return true;
        }
        return false;
    }
}
