/*
 * A Commons VFS file selector that accepts files by a wildcard base name, a lower bound on
 * modification time and a contained text, and can also look inside archives. One constructor takes
 * parsed criteria; the other parses string parameters, where null or empty leaves a criterion
 * unset. To search an archive, includeFile runs findFiles inside it with a fresh selector carrying
 * the same criteria. IO errors are shown through the search action's model rather than thrown.
 */
package drarozo.plugins.directorytable.actions;

import drarozo.misc.WildcardMatcher;
import drarozo.model.VfsFileHelper;
import drarozo.ui.WindowUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSelectInfo;
import org.apache.commons.vfs.FileSelector;
import org.apache.commons.vfs.FileUtil;

class SearchFileSelector implements FileSelector {
    private WildcardMatcher namePattern;
    private Date modifiedSince;
    private String contentText;
    private boolean recursive;
    private boolean searchArchives;
    final SearchFileAction searchAction;

    SearchFileSelector(SearchFileAction searchAction, WildcardMatcher namePattern, Date modifiedSince,
                       String contentText, boolean recursive, boolean archives) {
        this.searchAction = searchAction;
        this.namePattern = namePattern;
        this.modifiedSince = modifiedSince;
        this.contentText = contentText;
        this.recursive = recursive;
        this.searchArchives = archives;
    }

    SearchFileSelector(SearchFileAction searchAction, String namePat, String modSince, String contText,
                       String recurse, String inArch) {
        this.searchAction = searchAction;
        DateFormat format;

        if (namePat != null && !namePat.equals(""))
            this.namePattern = new WildcardMatcher(namePat);

        // The short date format is tried first and the short time format second. If both fail, the
        // error is shown and modifiedSince stays null, so no time test is applied.
        if (modSince != null && !modSince.equals("")) {
            // accept either a short date or a short time
            try {
                format = DateFormat.getDateInstance(DateFormat.SHORT);
                this.modifiedSince = format.parse(modSince);
            } catch (Exception ex) {
                try {
                    // A time alone is taken as that time today.
                    format = DateFormat.getTimeInstance(DateFormat.SHORT);
                    Calendar since = Calendar.getInstance();
                    Calendar today = Calendar.getInstance();
                    since.setTime(format.parse(modSince));
                    // The parsed time comes with a default date, which is replaced by today's
                    // year, month and day while the parsed hour and minute are kept.
                    since.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));
                    this.modifiedSince = since.getTime();
                } catch (Exception ex2) {
                    WindowUtils.showError(ex2, searchAction.getModel());
                }
            }
        }

        if (contText != null && !contText.equals(""))
            this.contentText = contText;

        // Only the exact string "true" enables recursion or archive search; null or any other
        // value means false.
        this.recursive = "true".equals(recurse);
        this.searchArchives = "true".equals(inArch);
    }

    public boolean includeFile(FileSelectInfo info) {
        FileObject[] result;

        // An archive counts as a match as soon as anything inside it matches, even if its own name
        // fails the pattern. Otherwise it falls through and is tested as an ordinary file.
        if (searchArchives && VfsFileHelper.getArchiveType(info.getFile()) != null) {
            try {
                FileObject resFile = VfsFileHelper.toArchiveLocation(info.getFile());
                result = resFile.findFiles(new SearchFileSelector(searchAction,
                        namePattern, modifiedSince, contentText, recursive, searchArchives));
                if (result != null && result.length > 0) return true;
            } catch (IOException e) {
                WindowUtils.showError(e, searchAction.getModel());
            }
        }

        // With no pattern every name passes. The match is against the base name including its
        // extension.
        if (namePattern != null && !namePattern.matches(info.getFile().getName().getBaseName())) {
            return false;
        }

        try {
            // Only files modified strictly after modifiedSince pass. An equal timestamp is
            // excluded. Like the content, it is tested on files only: an archive's root has none.
            if (modifiedSince != null && info.getFile().getType().hasContent()
                    && !(info.getFile().getContent().getLastModifiedTime()
                    > modifiedSince.getTime()))
                return false;

            // The whole file is read into memory and decoded with the platform default charset.
            if (contentText != null && info.getFile().getType().hasContent()) {
                byte[] content = FileUtil.getContent(info.getFile());
                String contentStr = new String(content);
                // The test is a case-sensitive substring search.
                if (contentStr.indexOf(contentText) == -1)
                    return false;
            }
        } catch (IOException ex) {
            // After a read error the file is still accepted, because control falls through to
            // return true.
            WindowUtils.showError(ex, searchAction.getModel());
        }
        return true;
    }


    /**
     * When not recursive, only the base folder at depth 0 is descended into, so its direct
     * children are tested but not their contents.
     */
    public boolean traverseDescendents(FileSelectInfo info) {
        if (recursive)
            return true;

        return (info.getDepth() < 1);
    }
}
