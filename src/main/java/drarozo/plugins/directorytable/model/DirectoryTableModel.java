package drarozo.plugins.directorytable.model;

import drarozo.model.VfsFileHelper;
import drarozo.ui.AntConsole;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.filechooser.FileSystemView;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSelector;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.Selectors;
import org.apache.commons.vfs.VFS;
import org.apache.commons.vfs.provider.UriParser;

/**
 * Lists either the children of one directory or the files a selector finds beneath it. Sizes and
 * modification times are cached per file name the first time they are read.
 */
public class DirectoryTableModel extends FileTableModel
{
	/** 
	 * Used when the size of a file cannot be found by the getSize() method.
	 */
	public static final Long UNKNOWN_SIZE = new Long(-1);

	/** The directory whose files are listed */
	private FileObject directory;

	/** The underlying array of FileObjects that are listed in the model */
	private FileObject[] files;

	/** FileSystemView object, used to get information about files */
	private FileSystemView fileSystemView;

	/**
	 * Maps a file name to its last modified time in milliseconds. Column 3 fills it lazily.
	 */
	private Hashtable modifiedTimes = new Hashtable();

	/**
	 * Maps a file name to its content size, filled lazily by column 2. A failed read stores
	 * UNKNOWN_SIZE, so that file is not read again.
	 */
	private Hashtable sizes = new Hashtable();

	/** Creates a new instance of DirectoryTableModel */
	public DirectoryTableModel() throws FileSystemException
	{
		this(System.getProperty("user.home"));
	}

	/** Create a new directory table model that uses the specified file.
	 * @param path the location to list.
	 */
	public DirectoryTableModel(String path) throws FileSystemException
	{
		this(VFS.getManager().resolveFile(path), (FileSelector) null);
	}

	/** Create a new directory table model that lists the contents of the specified directory. */
	public DirectoryTableModel(FileObject directory)
	{
		this(directory, (FileSelector) null);
	}
	/** Create a new DirectoryTableModel that lists the files in the specified directory.
	 * @param directory the directory to list. */

	public DirectoryTableModel(FileObject directory, FileSelector selector)
	{

		try
		{
			modifiedTimes.clear();
			sizes.clear();

			// With no selector only direct children are listed. A selector can return deeper
			// files, which is why names are shown relative to the directory.
			if (selector == null)
			{
				this.files = directory.getChildren();
			}
			else
			{
				this.files = directory.findFiles(selector);
			}

			// Descriptions come from the platform file system view, so only the "file" scheme
			// fills column 4. Other schemes show "" there.
			if (directory.getName().getScheme().equals("file"))
			{
				fileSystemView = FileSystemView.getFileSystemView();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			AntConsole.getInstance().print(e);
		}

		// Set even after a failed listing, because getValueAt needs it to build relative names.
		this.directory = directory;
	}

	/**
	 * Create a new DirectoryTableModel that lists the specified contents.
	 * 
	 * @param directory the location that the files are in.
	 * @param files the files that are in the model.
	 */
	public DirectoryTableModel(FileObject directory, FileObject[] files)
	{
		this.directory = directory;
		this.files = files;
	}

	/** The number of rows equals the number of files in the model. */
	public int getRowCount()
	{
		if (files == null)
		{
			return 0;
		}
		return files.length;
	}

	/** Get the value at the specified position in the table */
	public Object getValueAt(int row, int column)
	{

		try
		{
			FileObject file = files[row];

			if (column == 0 || column == 1)
			{
				// The relative name keeps any subfolder parts for search results and is
				// URI-decoded for display.
				String name = UriParser.decode(directory.getName().getRelativeName(file.getName()));
				// A dot at position 0 or at the end means there is no extension. Then column 0
				// holds the whole name and column 1 falls through to "". For example,
				// "report.tar.gz" splits into "report.tar" and "gz".
				int dotIndex = name.lastIndexOf('.');

				// If a directory or file does not have an ext, then use the full name.
				if (VfsFileHelper.isFolder(file) || dotIndex <= 0 || dotIndex == (name.length() - 1))
				{

					if (column == 0)
					{
						return name;
					}
				}
				else
				{
					if (column == 0)
					{
						return name.substring(0, dotIndex);
					}
					else if (column == 1)
					{
						return name.substring(dotIndex + 1);
					}
				}
			}

			if (column == 2)
			{
				if (VfsFileHelper.isFolder(file))
				{
					// Folders always report UNKNOWN_SIZE (-1), so in an ascending size sort they
					// come before every file.
					return UNKNOWN_SIZE;
				}
				if (sizes.get(file.getName()) == null)
				{
					Long size = UNKNOWN_SIZE;
					try
					{
						size = new Long(file.getContent().getSize());
					}
					catch (FileSystemException ex)
					{
					}
					sizes.put(file.getName(), size);
				}
				return new Long(((Long) sizes.get(file.getName())).longValue());
			}

			if (column == 3)
			{
				try
				{
					if (modifiedTimes.get(file.getName()) == null)
					{
						modifiedTimes.put(file.getName(), new Long(file.getContent().getLastModifiedTime()));
					}
					return new Date(((Long) modifiedTimes.get(file.getName())).longValue());
				}
				catch (Exception ex)
				{
					// Any failure shows the current time instead, and nothing is cached for that
					// file.
					return new Date();
				}
			}

			if (column == 4 && fileSystemView != null)
			{
				try
				{
					// replicateFile gives a local java.io.File, which FileSystemView needs to
					// describe the file.
					return fileSystemView.getSystemTypeDescription(file.getFileSystem().replicateFile(file, Selectors.SELECT_SELF));
				}
				catch (Exception e)
				{
				}
				return "Unknown";
			}

			// A file that is neither readable nor writeable falls through to "".
			if (column == 5)
			{
				if (file.isReadable() && file.isWriteable())
				{
					return "Editable";
				}
				if (file.isReadable())
				{
					return "Read-only";
				}
				if (file.isWriteable())
				{
					return "Removable";
				}
			}
		}
		catch (IOException ex)
		{
			// A failed cell is logged with its position and shown as "".
			AntConsole.getInstance().println("Error at row " + row + "; column " + column);
			AntConsole.getInstance().print(ex);
		}

		return "";

	}

	/** Return the file that is at the specified row. */
	public FileObject getFileObject(int row)
	{
		return files[row];
	}

}
