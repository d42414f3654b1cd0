/*
 * A Commons VFS file selector that accepts the direct children of the searched folder whose base
 * names start with a given prefix, ignoring case, optionally only folders.
 */
package drarozo.ui.component;

import java.io.IOException;

import org.apache.commons.vfs.FileSelectInfo;
import org.apache.commons.vfs.FileSelector;
import org.apache.commons.vfs.FileType;

class CompletionFileSelector implements FileSelector
{
    private String prefix;
    private boolean foldersOnly;

    public CompletionFileSelector(CompletionAction action, String prefix, boolean foldersOnly)
    {
        this.action = action;
        this.prefix = prefix.toLowerCase();
        this.foldersOnly = foldersOnly;
    }

    public boolean includeFile(FileSelectInfo info)
    {
        // Depth 0 is the searched folder itself, which is never offered.
        if (info.getDepth() == 0)
        {
            return false;
        }
        String currentName = info.getFile().getName().getBaseName().toLowerCase();

        if (foldersOnly)
        {
            try
            {
                // If reading the type fails, the catch falls through and the name test alone
                // decides.
                return currentName.startsWith(prefix) && info.getFile().getType() == FileType.FOLDER;
            }
            catch (IOException e)
            {
            }
        }
        return currentName.startsWith(prefix);
    }

    public boolean traverseDescendents(FileSelectInfo info)
    {
        return info.getDepth() == 0;
    }

    final CompletionAction action;

}
