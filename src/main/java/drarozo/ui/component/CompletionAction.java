package drarozo.ui.component;

import drarozo.actions.BaseAction;
import drarozo.model.BaseModel;
import drarozo.model.VfsFileHelper;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.apache.commons.vfs.FileObject;

/**
 * Completes the file name typed in a text field, or in the last word of a shell's text area,
 * against the folder it names. Relative names start at the panel's location. Several matches are
 * offered in a popup menu.
 */
public class CompletionAction extends BaseAction
{
    /**
     * The text field or text area whose name is completed.
     */
    final JComponent component;
    /**
     * The separator typed before the name, appended after a completed folder.
     */
    String separator = File.separator;
    private boolean directoriesOnly;

    public CompletionAction(BaseModel model, String args, JComponent target)
    {
        super(model);
        component = target;
        init(args);
    }

    public void setDirectoriesOnly(boolean directoriesOnly)
    {
        this.directoriesOnly = directoriesOnly;
    }

    protected boolean perform(ActionEvent event) throws IOException
    {
        JTextComponent text = (JTextComponent) component;
        try
        {
            // Read from the document, so a HistoryTextField records no history entry.
            String typed = text.getText(0, text.getDocument().getLength());
            if (component instanceof JTextArea)
            {
                // The shell completes the last word of its last line.
                typed = typed.substring(typed.lastIndexOf('\n') + 1);
                typed = typed.substring(typed.lastIndexOf(' ') + 1);
            }
            // "src/ma" gives folder "src/" and prefix "ma".
            int pos = Math.max(typed.lastIndexOf('/'), typed.lastIndexOf(File.separatorChar));
            separator = pos == -1 ? File.separator : typed.substring(pos, pos + 1);
            String directory = typed.substring(0, pos + 1);
            String prefix = typed.substring(pos + 1);

            FileObject folder = VfsFileHelper.resolveLocation(directory.equals("") ? "." : directory, getModel());
            FileObject[] files = folder.findFiles(new CompletionFileSelector(this, prefix, directoriesOnly));
            if (files == null || files.length == 0)
            {
                return false;
            }
            String[] names = new String[files.length];
            for (int i = 0; i < files.length; i++)
            {
                names[i] = files[i].getName().getBaseName();
            }
            Arrays.sort(names);

            CompletionListener listener = new CompletionListener(this, directory, prefix);
            if (names.length == 1)
            {
                listener.actionPerformed(new ActionEvent(component, ActionEvent.ACTION_PERFORMED, names[0]));
                return true;
            }
            JPopupMenu menu = new JPopupMenu();
            for (int i = 0; i < names.length; i++)
            {
                menu.add(names[i]).addActionListener(listener);
            }
            // The menu opens below the caret.
            Rectangle caret = text.modelToView(text.getCaretPosition());
            menu.show(component, caret.x, caret.y + caret.height);
            return true;
        }
        catch (BadLocationException ex)
        {
            return false;
        }
    }
}
