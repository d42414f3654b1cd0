/*
 * Supplies icons for VFS files, with one shared instance for folder views and one for file views.
 * Local files get a FileIcon built from the file itself. Remote files share the icon of an empty
 * temporary file with the same extension. Remote folders get the tree's closed-folder icon or
 * nothing. Icons are kept in a single static map keyed by file name that both instances share.
 */
package drarozo.plugins;

import drarozo.misc.FileIcon;
import drarozo.model.VfsFileHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.UIManager;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.Selectors;

public class IconCache
{
	private Icon fallbackIcon,closedIcon;
	private boolean showClosedFolderIcon;
	private File tempDir;
	private static IconCache folderInstance,fileInstance;
	private static Map iconCache = new HashMap();
	
	public IconCache(boolean isFolder, Icon fallback)
	{
		showClosedFolderIcon = isFolder;
		fallbackIcon = fallback;
		closedIcon = UIManager.getIcon("Tree.closedIcon");
		this.tempDir = new File(System.getProperty("java.io.tmpdir"));
	}
	/**
	 * The fallback icon from the first call for each kind is kept; later arguments are ignored.
	 */
	public static IconCache getInstance(boolean isFolder, Icon fallback)
	{
		if (isFolder)
		{
			if (folderInstance == null)
			{
				folderInstance = new IconCache(true,fallback);
			}
			return folderInstance;
		}
		else
			if (fileInstance == null)
		{
			fileInstance = new IconCache(false,fallback);
		}
		return fileInstance;
	}
    public Icon getIcon(FileObject fi) {
        try {
            Icon icon = (Icon) iconCache.get(fi.getName());
            if (icon != null) return icon;
            if (fi.getName().getScheme().equals("file")) {
                // Replicating a local file yields a java.io.File from which the icon is built.
                File file = fi.getFileSystem().replicateFile(fi, Selectors.SELECT_SELF);
                FileIcon fileIcon = new FileIcon(file);
                // The map is emptied once it holds more than 2500 icons, which bounds its size
                // without evicting single entries.
                if (iconCache.size() > 2500) {
                    iconCache.clear();
                }
                iconCache.put(fi.getName(),fileIcon);
                return fileIcon;
            }
            else if (VfsFileHelper.isFolder(fi)) {
                if (showClosedFolderIcon) {
                    return closedIcon;
                }
                else {
                    return null;
                }
            }
            else {
                try {
                    // remote files get the icon of an empty local file with the same extension
                    File file = new File(tempDir, "ACicon." + fi.getName().getExtension());
                    // The temporary file is created once per extension and removed when the JVM
                    // exits.
                    if (! file.exists()) {
                        file.createNewFile();
                        file.deleteOnExit();
                    }
                    FileIcon fileIcon = new FileIcon(file);
                    iconCache.put(fi.getName(),fileIcon);
                    return fileIcon;
                }
                catch (IOException ie) {
                    return fallbackIcon;
                }
            }

        }
        catch (Exception e) {
        }
        // Reached when any step above throws, giving no icon.
        return null;
    }
}
