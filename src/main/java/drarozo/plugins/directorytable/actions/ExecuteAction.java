/*
 * Opens the selected entries. A single folder, or a single archive, becomes the plug-in's new
 * location, and anything else is handed to the Files>Execute action.
 */
package drarozo.plugins.directorytable.actions;

import drarozo.actions.BaseAction;
import drarozo.model.BaseModel;
import drarozo.model.VfsFileHelper;

import java.awt.event.ActionEvent;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;

public class ExecuteAction extends BaseAction
{

	public ExecuteAction(BaseModel model, String command)
	{
		super(model);
		init(command);
	}


	protected boolean perform(ActionEvent event) throws FileSystemException
	{

		FileObject[] files = getPlugIn().getSelectedFiles(false);

		// With nothing selected the action does nothing and returns false.
		if (files.length == 0)
		{
			return false;
		}

		if (files.length == 1 && files[0].getType().hasChildren())
		{
			//this location is a directory, so switch to that location:
			getModel().getPlugIn().setNewLocation(files[0]);
		}
		else if (files.length == 1 && VfsFileHelper.getArchiveType(files[0]) != null)
		{
			FileObject archive = VfsFileHelper.toArchiveLocation(files[0]);

			// The plain file object is closed once the archive location has been resolved from it,
			// before switching there.
			files[0].close();

			getModel().getPlugIn().setNewLocation(archive);
		}
		else
		{
			// Several files, or one that is neither a folder nor an archive, go to the
			// Files>Execute action, which is called with a null event.
			getModel().getActions().getAction("Files>Execute").actionPerformed(null);
		}

		return true;
	}

}
