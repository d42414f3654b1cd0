/*
 * Browse button action for path and file input fields. It turns the field type and the field's
 * current text into a directory-tree command, shows a browse dialog, and writes the chosen
 * locations back into the text field. The type strings "path", "paths", "file", "files", "file
 * <filter>" and "files <filter>" decide the filter, whether several items may be picked, and
 * whether the text is replaced or extended.
 */
package drarozo.ui;

import drarozo.actions.BaseAction;
import drarozo.misc.ParserUtil;
import drarozo.model.BaseModel;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

import org.apache.commons.vfs.FileObject;

class FileBrowseAction extends BaseAction {

    JTextComponent textField;
    String fieldType;
    final InputTaskDialog owner;

    public FileBrowseAction(InputTaskDialog owner, JTextComponent textField, BaseModel model, String fieldType) {
        super(model);
        this.owner = owner;
        this.textField = textField;
        this.fieldType = fieldType;
        init("Default=Browse...");
    }

    @Override
    protected boolean perform(ActionEvent e) {
        return chooseFiles(textField.getText());
    }

    /**
     * An empty field opens at the working directory. Options are appended comma-separated: "file
     * *.xml" adds ",Filter=*.xml", and paths or files (with a filter or not) add
     * ",MultipleSelection=true".
     */
    public boolean chooseFiles(String fieldValue) {
        String rootPath = fieldValue;
        if (rootPath.equals(""))
            rootPath = System.getProperty("user.dir");

        if (fieldType.equals("file") || fieldType.equals("files"))
            rootPath += ",Filter=*";

        // The filter is everything after the first space; for example, "files *.java" appends
        // ",Filter=*.java" and then ",MultipleSelection=true".
        if (fieldType.startsWith("file ") || fieldType.startsWith("files "))
            rootPath += ",Filter=" + fieldType.substring(fieldType.indexOf(' ') + 1);

        if (fieldType.equals("paths") || fieldType.equals("files") || fieldType.startsWith("files "))
            rootPath += ",MultipleSelection=true";

        DirectoryBrowseDialog dlg = new DirectoryBrowseDialog(owner, getModel(), rootPath);

        WindowUtils.createDialog(dlg, getModel().getMainFrame());

        // On cancel the field is left as it was and the action counts as not performed.
        if (dlg.hasCanceled()) return false;

        FileObject[] files = dlg.getViewPanel().getPlugIn().getSelectedFiles(false);
        // Single-value types take only the first selected item and replace the whole field text.
        if ((fieldType.equals("path") || fieldType.equals("file") || fieldType.startsWith("file ")) && files.length > 0) {
            textField.setText(ParserUtil.toVisibleURL(files[0]));
        } else if ((fieldType.equals("paths") || fieldType.equals("files") || fieldType.startsWith("files ")) && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                // Multi-value types append each pick after a space to the text already in the
                // field; for example, text "a" with picks x and y becomes "a x y".
                textField.setText(textField.getText() + " " + ParserUtil.toVisibleURL(files[i]));
            }

        }
        return true;
    }
}
