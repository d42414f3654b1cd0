package drarozo.actions;

import drarozo.misc.FileComparator;
import drarozo.misc.PatternFileSelector;
import drarozo.model.BaseModel;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Random;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSelector;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;

/**
 * This action allows to move forward or backward inside a directory.
 */
public class NavigateDirectoryAction extends BaseAction
{
	/** Identifier of direction of action. */
	public static final String DIRECTION = "Direction";

	/** Identifier of filter of action. */
	public static final String FILTER = "Filter";

	/** Pick random number. */
	private static final Random random = new Random();

	/** Identifier of sorting of action. */
	public static final String SORT = "Sort";

	/** Current index in the sibling files. */
	private int currentIndex;

	/** Last location of action. */
	private FileObject lastLocation;

	/** Sibling file objects of action. */
	private FileObject[] siblingFiles;

	/**
	 * Constructor.
	 * 
	 * @param model
	 *        The parent model of this action.
	 */
	public NavigateDirectoryAction(final BaseModel model)
	{
		this(model, "Default=Forward,Direction=1");
	}

	/**
	 * Create an action to move around files in the current folder.
	 * 
	 * @param model
	 *        The parent model of this action.
	 * @param arguments
	 *        The arguments that define how this action shall be used.
	 */
	public NavigateDirectoryAction(final BaseModel model,
			final String arguments)
	{
		super(model);
		// Cache between calls: the sibling list of the parent folder, the position in it, and the
		// file navigated to last.
		this.lastLocation = null;
		this.siblingFiles = null;
		this.currentIndex = -1;

		// Get the direction to move in the folder
		this.parseArguments(arguments);
		final int direction = this.getDirection();

		if (direction < -1)
		{
			this.putValue("IconName", "Rewind");
		}
		else if (direction < 0)
		{
			this.putValue("IconName", "Back");
		}
		else if (direction > 1)
		{
			this.putValue("IconName", "FastForward");
		}
		else if (direction > 0)
		{
			this.putValue("IconName", "Forward");
		}

		this.init(arguments);
	}

	/**
	 * Go to another file of the folder of the current location.
	 * 
	 * @param event
	 *        The event that triggered the action.
	 */
	@Override
	protected boolean perform(final ActionEvent event) throws FileSystemException
	{
		final FileObject currentLocation = this.getPlugIn(event).getCurrentLocation();
		// Compared by reference, so any FileObject other than the one this action set counts as a
		// new location and triggers the index search.
		if ((this.siblingFiles == null)
				|| (currentLocation != this.lastLocation))
		{
			// Cache the sibling files as going through the files is
			// rather expensive
			final FileObject currentParent = currentLocation.getParent();
			// If files were already obtained, do not get them again
			if ((this.lastLocation == null)
					|| (currentParent != this.lastLocation.getParent()))
			{
				// The sibling list is reloaded only when the parent differs by reference from the
				// last location's parent; otherwise the cached list is reused.
				FileSelector filter;

				// If no filter is given, create a selector based on current
				// extension
				if (this.getValue(FILTER) != null)
				{
					filter = new PatternFileSelector((String) this
							.getValue(FILTER));
				}
				else
				{
					// Get the extension of the current file
					final String pattern = getExtension(currentLocation);
					// Without a Filter argument, siblings are matched by the extension group of
					// the current file.
					filter = new PatternFileSelector(pattern);
				}

				// Get the files that are of the appropriate type
				this.siblingFiles = currentParent.findFiles(filter);
				this.currentIndex = -1;

				// Sort the files if sorting is wanted
				if (this.getValue(SORT) != null)
				{
					// Sorting happens once per reload; "Random" shuffles instead.
					sort((String) this.getValue(SORT), this.siblingFiles);
				}
			}
			this.lastLocation = currentLocation;

			// Get the index of this file in the list of sibling files
			for (int i = 0; i < this.siblingFiles.length; i++)
			{
				// If the current location is not among the siblings, currentIndex keeps its
				// previous value, or -1 after a reload.
				if (this.siblingFiles[i] == this.lastLocation)
				{
					this.currentIndex = i;
					break;
				}
			}
		}

		// Move in the list of sibling files by direction
		final int direction = this.getDirection();
		// Wrap example with 5 files: index 4 and direction 1 give 5, then 0. Index 0 and direction
		// -2 give -2, then 3.
		this.currentIndex += direction;

		// Wrap around at both ends, with a beep
		if (this.currentIndex < 0)
		{
			Toolkit.getDefaultToolkit().beep();
			this.currentIndex = (this.siblingFiles.length + this.currentIndex
					% this.siblingFiles.length) % this.siblingFiles.length;
		}
		else if (this.currentIndex >= this.siblingFiles.length)
		{
			Toolkit.getDefaultToolkit().beep();
			this.currentIndex %= this.siblingFiles.length;
		}

		// lastLocation becomes the new target, so if the panel stays there the next call skips the
		// search.
		this.lastLocation = this.siblingFiles[this.currentIndex];

		this.getPlugIn(event).setNewLocation(
				this.lastLocation);

		return true;
	}

	/**
	 * Convenience function for getting the direction of the NavigateDirection
	 * action.
	 * 
	 * @return Direction of the action.
	 */
	protected int getDirection()
	{
		return Integer.parseInt((String) this.getValue(DIRECTION));
	}

	/**
	 * Get the full extension of a file, whether it is a folder or a recognized
	 * type file where some common file extensions are put together. A file with
	 * a jpeg, gif or png extension should not be put with other file type.
	 * 
	 * @param location
	 *        The name of the file that should be matched
	 * @return The extension or a pattern made of a couple of extensions if
	 *         possible.
	 */
	public String getExtension(FileObject location) throws FileSystemException
	{
		// Folders match "<dir>". Images are grouped together, txt with anything ending in "ini",
		// and other files by their lowercased extension.
		if (location.getType() == FileType.FOLDER)
		{
			// Folders are matched with other folders
			return "<dir>";
		}
		else
		{
			final String extension = location.getName().getExtension()
					.toLowerCase();
			if (extension.equals("gif") || extension.equals("jpg")
					|| extension.equals("png") || extension.equals("jpeg"))
			{
				return "*.gif, *.jpg, *.png; *.jpeg";
			}
			else if (extension.equals("txt") || extension.endsWith("ini"))
			{
				// If it is a configuration file, show only txt and ini files
				return "*.ini, *.txt";
			}
			return extension;
		}
	}

	/**
	 * Sort table based on user criterion.
	 * 
	 * @param sortBy
	 *        The criterion used for sorting.
	 * @param table
	 *        The table to sort.
	 * @return The sorted tables.
	 */
	public static FileObject[] sort(final String sortBy,
			final FileObject[] table)
	{
		// Sorts in place and returns the same array. "Random" swaps each position with a random
		// position anywhere in the array.
		if (sortBy.equals("Random"))
		{
			// If random sort, generate randomly
			for (int i = 0; i < table.length; i++)
			{
				final int index = random.nextInt(table.length);
				final FileObject temp = table[i];
				table[i] = table[index];
				table[index] = temp;
			}
		}
		else
		{
			// Sort with a file comparator on the given criterion
			final FileComparator fileComparator = new FileComparator(sortBy);
			// Any other value is passed to FileComparator as the sort criterion.
			Arrays.sort(table, fileComparator);
		}
		return table;
	}
}
