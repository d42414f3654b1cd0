package drarozo.plugins.shells;

import drarozo.actions.BaseAction;

import java.awt.event.ActionEvent;
import java.io.File;

import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSelector;
import org.apache.commons.vfs.FileType;

/**
 * Completion Action. Autocompletes current command with open name matching.
 * 
 */
public class CompletionAction extends BaseAction {

	public CompletionAction(ShellPlugIn plugIn, String params) {
		super(plugIn);
		init(params);
	}

	public boolean perform(ActionEvent event) throws FileSystemException {
		ShellPlugIn plugIn = (ShellPlugIn) getPlugIn();
		String lastLine = plugIn.getTerminal().getLastLine();
		String matchPattern = lastLine;
		// Only the word after the last space is completed; a line without spaces is taken whole.
		int pos = lastLine.lastIndexOf(' ');
		if (pos != -1) {
			matchPattern = lastLine.substring(pos + 1);
		}
		FileObject currLocation = getPlugIn().getCurrentLocation();

		// A name not starting with the file system root's base name is treated as relative and
		// prefixed with the current path.
		if (!matchPattern.startsWith(currLocation.getFileSystem().getRoot().getName().getBaseName())) {
			matchPattern = currLocation.getName().getPath() + matchPattern;
		}
		// Splits at the last slash, or the separator appended to a completed folder: "/home/us"
		// gives folder "/home/" and prefix "us". With no slash the folder part is empty.
		pos = Math.max(matchPattern.lastIndexOf("/"), matchPattern.lastIndexOf(File.separator));
		String locationString = matchPattern.substring(0, pos + 1);
		String lastName = matchPattern.substring(pos + 1);

		FileSelector selector = new CompletionSelector(this, lastName);
		FileObject folder = currLocation.resolveFile(locationString);
		// Only the first match is used; nothing is appended when none match.
		FileObject[] files = folder.findFiles(selector);
		if (files.length > 0) {
			FileObject selected = files[0];
			// Appends just the untyped rest of the name.
			String completion = selected.getName().getBaseName().substring(lastName.length());
			plugIn.getTerminal().appendText(completion);
			if (selected.getType() == FileType.FOLDER) {
				plugIn.getTerminal().appendText(File.separator);
			}
		}
		return files.length > 0;
	}
}
