/*
 * VFS selector that picks files in a folder's top level whose lowercased base name ends with a dot
 * plus the extension, so "A.JPG" matches "jpg".
 */
package drarozo.plugins;

import org.apache.commons.vfs.FileSelectInfo;
import org.apache.commons.vfs.FileSelector;

class ExtensionSelector implements FileSelector {
	String extension;
	ExtensionSelector(String ext) {
		this.extension = ext;
	}
	public boolean includeFile(FileSelectInfo info) {
		return info.getFile().getName().getBaseName().toLowerCase().endsWith("." + extension);
	}
	public boolean traverseDescendents(FileSelectInfo info) {
		return info.getDepth() < 1;
	}
}
