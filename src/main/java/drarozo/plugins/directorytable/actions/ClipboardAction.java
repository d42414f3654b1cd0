package drarozo.plugins.directorytable.actions;

import drarozo.actions.BaseAction;
import drarozo.misc.FileObjectTransferable;
import drarozo.model.BaseModel;
import drarozo.plugins.directorytable.DirectoryTablePanel;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.JTable;

import org.apache.commons.vfs.FileObject;

/**
 * Handles the Edit>Cut, Edit>Copy and Edit>Paste actions.
 */
public class ClipboardAction extends BaseAction
{
	public static final String CUT_ACTION = "Cut";
	public static final String COPY_ACTION = "Copy";
	public static final String PASTE_ACTION = "Paste";

	/**
	 * Constructor.
	 * @param model The model that this action works on.
	 * @param command The settings of this action.
	 */
	public ClipboardAction(BaseModel model, String command)
	{
		super(model);
		init(command);
	}


	protected boolean perform(ActionEvent event)
	{
		// The "Default" value from the command selects the operation. Any other value does nothing
		// and returns false.
		boolean cut = getValue("Default").equals(CUT_ACTION);
		boolean copy = getValue("Default").equals(COPY_ACTION);
		boolean paste = getValue("Default").equals(PASTE_ACTION);

		// Cut and copy both place the selected files on the system clipboard in the same way.
		if (cut | copy)
		{
			FileObject[] files = getPlugIn().getSelectedFiles(false);

			Transferable transferable = new FileObjectTransferable(files);

			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			// No owner is passed, so nothing is notified when another application replaces the
			// contents.
			clipboard.setContents(transferable, null);
		}

		if (paste)
		{
			JTable table = ((DirectoryTablePanel) getPlugIn().getPanel()).getTable();

			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

			// Pasting goes through the table's transfer handler, the same import path that a drop
			// uses.
			table.getTransferHandler().importData(table, clipboard.getContents(table));
		}

		return cut | copy | paste;
	}

}
