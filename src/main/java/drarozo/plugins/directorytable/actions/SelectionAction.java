package drarozo.plugins.directorytable.actions;

import drarozo.actions.BaseAction;
import drarozo.ant.InputField;
import drarozo.misc.WildcardMatcher;
import drarozo.model.BaseModel;
import drarozo.plugins.ViewPanel;
import drarozo.plugins.directorytable.DirectoryTablePanel;
import drarozo.plugins.directorytable.DirectoryTablePlugIn;
import drarozo.plugins.directorytable.model.FileTableModel;
import drarozo.plugins.directorytable.model.FilteredTableModel;
import drarozo.plugins.viewers.ThumbnailsPanel;
import drarozo.plugins.viewers.ThumbnailsPlugIn;
import drarozo.plugins.viewers.ThumbnailTableModel;
import drarozo.ui.InputTaskDialog;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;

/**
 * Select rows matching the pattern, or filter the view by it.
 */
public class SelectionAction extends BaseAction {

    public static final String SELECTION_PATTERN = "SelectionPattern";
    public static final String IS_FOR_VIEW ="IsForView";
    public static final String ASK_SELECTION ="AskSelection";
    public static final String CLEAR_SELECTION ="ClearSelection";
    public static final String INVERT_SELECTION ="InvertSelection";
    public static final String SELECT_ALL ="SelectAll";
    public static final String COMPARE ="Compare";
    public static final String COMPARE_DIRECTORIES ="CompareDirectories";


    public SelectionAction(BaseModel model) {
        this(model, "");
    }

    public SelectionAction(BaseModel model, String params) {
        super(model);
        init(params);
    }

    @Override
    protected boolean perform(ActionEvent e) {
        // check if plugin is DirectoryTable or Thumbnails
        if (!(getPlugIn() instanceof DirectoryTablePlugIn)
                && !(getPlugIn() instanceof ThumbnailsPlugIn)) {
            JOptionPane.showMessageDialog(
                    getGlobalModel().getMainFrame(), "No folder selected");
            return false;
        }

        // The entered pattern replaces the stored one. Cancelling returns false with the table
        // untouched.
        if (isTrue(ASK_SELECTION)) {
            InputField inputField = new InputField(
                    "Please, enter the selection", "table.selection");
            InputTaskDialog dialog =
                    InputTaskDialog.create(getModel(), "Selection", inputField);
            if (dialog.hasCanceled()) return false;
            putValue(SELECTION_PATTERN, dialog.getString("table.selection"));
        }

        boolean affectFiles = true;
        ViewPanel panel = getPlugIn().getPanel();
        JTable table;
        if (panel instanceof DirectoryTablePanel) {
            table = ((DirectoryTablePanel) panel).getTable();
        } else {
            table = ((ThumbnailsPanel) panel).getImageTable();
            affectFiles = false;
        }

        // Flags are checked in a fixed order: clear, invert, select all, compare, compare
        // directories. The first true one wins, and if none is set, rows are selected by pattern.
        if (!isTrue(IS_FOR_VIEW)) {
            // mark actual selection
            if (isTrue(CLEAR_SELECTION)) {
                table.clearSelection();
            } else if (isTrue(INVERT_SELECTION)) {
                invertSelection(table);
            } else if (isTrue(SELECT_ALL)) {
                table.selectAll();
            } else if (isTrue(COMPARE)) {
                return compareInDirectory(table);
            } else if (isTrue(COMPARE_DIRECTORIES)) {
                return compareBothDirectory(table);
            } else {
                // Pattern selection replaces the current selection, because select only adds rows.
                table.clearSelection();
                select(table);
            }
        } else {
            // set actual view
            String pattern = (String) getValue(SELECTION_PATTERN);
            // In view mode, ClearSelection removes the filter by passing null instead of the
            // pattern.
            if (isTrue(CLEAR_SELECTION)) pattern = null;
            if (affectFiles) {
                FilteredTableModel model = (FilteredTableModel) table.getModel();
                model.setFilter(pattern);
            } else {
                ThumbnailTableModel model = (ThumbnailTableModel) table.getModel();
                model.setFilter(pattern);
            }
        }

        return true;
    }

    /**
     * Return true if filename matches the pattern.
     *
     * @param name    - filename with extension
     * @param pattern - wildcard or regular expression
     * @return true if filename matches the pattern.
     */
    public boolean matchRegEx(String name, String pattern) {
        WildcardMatcher matcher = new WildcardMatcher(pattern);
        return matcher.matches(name);
    }

    public void setSelectionPattern(String pattern) {
        putValue(SELECTION_PATTERN, pattern);
    }

    /**
     * Adds every row whose name matches the pattern to the selection. Column 0 holds the name and
     * column 1 the extension. "readme" and "txt" match as "readme.txt", while "Makefile" with ""
     * matches as "Makefile".
     */
    public void select(JTable table) {
        String pattern = (String) getValue(SELECTION_PATTERN);
        WildcardMatcher matcher = new WildcardMatcher(pattern);
        for (int row = 0; row < table.getRowCount(); row++) {
            String fullname = (String) table.getValueAt(row, 0);
            if (!table.getValueAt(row, 1).equals(""))
                fullname += "." + table.getValueAt(row, 1);
            if (matcher.matches(fullname))
                table.addRowSelectionInterval(row, row);
        }
    }

     /**
      * Toggles each row on its own, so an empty selection becomes all rows.
      */
     public void invertSelection(JTable table) {
         for (int row = 0; row < table.getRowCount(); row++) {
             if (table.isRowSelected(row)) table.removeRowSelectionInterval(row, row);
             else table.addRowSelectionInterval(row, row);
         }

     }

    /**
     * Compare files of the current folder by size. Applies only if the
     * current location is a folder.
     *
     * @param table
     * @return true if ready
     */
    public boolean compareInDirectory(JTable table) {
        try {

            // Only folders are compared. A FileSystemException while reading the type also gives
            // false.
            if (getPlugIn().getCurrentLocation().getType() != FileType.FOLDER)
                return false;

            compareBySize(table);
            return true;
        } catch (FileSystemException e) {
            return false;
        }
    }


    /**
     * Compare by file size.
     * Every row whose size was already seen in an earlier row is selected.
     *
     * @param table
     * @return true if ready
     */
    public boolean compareBySize(JTable table) throws FileSystemException {
        // The first row with a given size stays unselected, and each later row of the same size is
        // selected. Sizes 10, 20, 10, 10 select rows 2 and 3. Only map keys are checked; the
        // stored names are not read.
        table.clearSelection();
        Map<Long, String> fileSizes = new HashMap<Long, String>();
        Map<FileObject, Long> objs = new HashMap<FileObject, Long>();
        long size;
        String filename;

        for (int i = 0; i < table.getRowCount(); i++) {
            FileObject fo = ((FileTableModel) table.getModel()).getFileObject(i);
            filename = fo.getName().getBaseName();

            size = sizeOf(fo);
            if (fileSizes.containsKey(size)) {
                table.addRowSelectionInterval(i, i);
            } else {
                fileSizes.put(size, filename);
            }
        }
        return true;
    }

    /**
     * The size of a file; -1 for a folder, so folders match folders.
     */
    private long sizeOf(FileObject fo) throws FileSystemException {
        return fo.getType().hasContent() ? fo.getContent().getSize() : -1;
    }

    /**
     * Compare the files of this panel with those of the other panel by size.
     * Applies only if both locations are folders.
     *
     * @param table
     * @return true if ready
     */
    public boolean compareBothDirectory(JTable table) {
        // determine inactive panel
        FileObject loc = getGlobalModel().getUi().getPluginManager()
                .getNeighbor(getPlugIn().getPanel()).getPlugIn().getCurrentLocation();
        try {
            if (loc.getType() != FileType.FOLDER)
                return false;
            if (getPlugIn().getCurrentLocation().getType() != FileType.FOLDER)
                return false;

            compareDirectories(table, loc);
            return true;
        } catch (FileSystemException e) {
            return false;
        }
    }

    /**
     * Compare files by file size.
     * Rows whose size also occurs in the other folder are selected.
     *
     * @param table - table showing current directory
     * @param other - second  file object
     */
    public void compareDirectories(JTable table, FileObject other) throws FileSystemException {
        // Collects the sizes of the other folder's direct children only. A row is selected when
        // its size occurs there. If the other folder has sizes 5 and 7, and this one has 7 and 9,
        // only the 7 row is selected.
        table.clearSelection();
        FileObject[] objs = other.getChildren();
        Map<Long, String> fileSizes = new HashMap<Long, String>();
        String filename;

        for (FileObject fo : objs) {
            filename = fo.getName().getBaseName();
            fileSizes.put(sizeOf(fo), filename);
        }

        long size;
        for (int i = 0; i < table.getRowCount(); i++) {
            FileObject fo = ((FileTableModel) table.getModel()).getFileObject(i);
            filename = fo.getName().getBaseName();

            size = sizeOf(fo);
            if (fileSizes.containsKey(size)) {
                table.addRowSelectionInterval(i, i);
            }
        }
    }
}
