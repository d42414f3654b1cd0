package drarozo.misc;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter used to select files by their filename extensions. It can be used with JFileChooser
 * or as a java.io.FileFilter.
 */
public class ExtensionFileFilter extends FileFilter implements java.io.FileFilter {
	private String extension;

	public ExtensionFileFilter(String extension) {
		this.extension = extension;
	}

	public boolean accept(File f) {
			return f.getName().endsWith("." + extension) || f.isDirectory();
	}

	public String getDescription() {
		 return extension + " files (*." + extension + ")";
	}

}
