/*
 * Handles the choice of one completion candidate, whose name arrives as the action command. A
 * folder gets the separator appended. A text field is then set to the directory plus the name,
 * while a text area gets only the characters past the typed prefix.
 */
package drarozo.ui.component;

import drarozo.model.VfsFileHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.commons.vfs.FileType;

class CompletionListener implements ActionListener
{
    private String prefix;
    private String directory;

    public CompletionListener(CompletionAction action, String directory, String prefix)
    {
        this.action = action;
        this.directory = directory;
        this.prefix = prefix;
    }

    public void actionPerformed(ActionEvent e)
    {
        String newPrefix = e.getActionCommand();
        try
        {
            // If the lookup fails, the name is used without a separator.
            if (VfsFileHelper.resolveLocation(directory + newPrefix, action.getModel()).getType() == FileType.FOLDER)
            {
                newPrefix += action.separator;
            }
        }
        catch (IOException e1)
        {
        }
        // For a text area, a prefix "do" and a chosen "docs/" append "cs/", since the typed part
        // is already there.
        if (action.component instanceof JTextField)
        {
            String file = directory + newPrefix;
            ((JTextField) action.component).setText(file);
        }
        else if (action.component instanceof JTextArea)
        {
            ((JTextArea) action.component).append(newPrefix.substring(prefix.length()));
        }
    }

    final CompletionAction action;

}
