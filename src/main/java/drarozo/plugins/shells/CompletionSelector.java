package drarozo.plugins.shells;

import org.apache.commons.vfs.FileSelectInfo;
import org.apache.commons.vfs.FileSelector;

/**
 * File selector for completion. 
 * 
 */
class CompletionSelector implements FileSelector {
    String prefix;
    final CompletionAction completionAction;

    public CompletionSelector(CompletionAction completionAction, String prefix) {
        this.completionAction = completionAction;
        this.prefix = prefix;
    }
    public boolean includeFile(FileSelectInfo info) {
        // Matches by base-name prefix; an empty prefix matches every entry. Depth 0 is the folder
        // searched, never a match.
        return info.getDepth() > 0 && info.getFile().getName().getBaseName().startsWith(prefix);
    }

    /**
     * Only direct children of the folder are searched.
     */
    public boolean traverseDescendents(FileSelectInfo info) {
        return info.getDepth() == 0;
    }
}
