package drarozo.plugins.directorytable.actions;

import drarozo.actions.BaseAction;
import drarozo.misc.FileObjectTransferable;
import drarozo.model.BaseModel;
import drarozo.plugins.directorytable.DirectoryTablePanel;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

/**
 * Handles the Edit>Cut, Edit>Copy and Edit>Paste actions.
 */
public class ClipboardAction extends BaseAction
{
	public static final String CUT_ACTION = "Cut";
	public static final String COPY_ACTION = "Copy";
	public static final String PASTE_ACTION = "Paste";

	/** The files of the last Cut, while they are on the clipboard; pasting them moves them. */
	private static List cutFiles;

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


	protected boolean perform(ActionEvent event) throws IOException
	{
		// The "Default" value from the command selects the operation. Any other value does nothing
		// and returns false.
		boolean cut = getValue("Default").equals(CUT_ACTION);
		boolean copy = getValue("Default").equals(COPY_ACTION);
		boolean paste = getValue("Default").equals(PASTE_ACTION);

		// Cut and copy both place the selected files on the system clipboard in the same way; a
		// cut is remembered, so that pasting moves the files.
		if (cut | copy)
		{
			List files = Arrays.asList(getPlugIn().getSelectedFiles(false));

			Transferable transferable = new FileObjectTransferable(files);

			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			// No owner is passed, so nothing is notified when another application replaces the
			// contents.
			clipboard.setContents(transferable, null);
			cutFiles = cut ? files : null;
		}

		if (paste)
		{
			JTable table = ((DirectoryTablePanel) getPlugIn().getPanel()).getTable();

			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

			// Cut files are moved by the panel's drop, as a moving drag and drop. Other pasting
			// goes through the table's transfer handler, the same import path that a drop uses.
			Object files = null;
			try
			{
				files = clipboard.getData(FileObjectTransferable.localObjectFlavor);
			}
			catch (UnsupportedFlavorException noFiles)
			{
			}
			if (files != null && files == cutFiles)
			{
				cutFiles = null;
				getPlugIn().getPanel().drop((List) files, false);
			}
			else
			{
				table.getTransferHandler().importData(table, clipboard.getContents(table));
			}
		}

		return cut | copy | paste;
	}

}
