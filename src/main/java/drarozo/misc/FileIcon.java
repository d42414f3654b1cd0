/*
 * Icon that loads its image lazily, on first paint or getImage(). The image comes either from a
 * bundled resource found through Resource.createIcon or from the platform's system icon for a
 * file. Width and height are fixed at construction and are reported without loading anything.
 */
package drarozo.misc;

import drarozo.DraroZo;
import drarozo.model.Resource;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

public class FileIcon extends ImageIcon {
    private static FileSystemView fsv = FileSystemView.getFileSystemView();
    private Icon icon;
    private String resourceName;
    private int width;
    private int height;
    private File file;

    public FileIcon(String resourceName) {
        this(resourceName, 16, 16);
        // this() has already set 16x16; only names ending in "24.gif" are raised to 24x24, so
        // "open24.gif" reports 24 and "open.gif" reports 16.
        if (resourceName.endsWith("24.gif")) { // icons named *24.gif are 24x24
            width = 24;
            height = 24;
        }
    }

    public FileIcon(String resourceName, int width, int height) {
            this.resourceName = resourceName;
        this.width = width;
        this.height = height;
    }

    public FileIcon(File file) {
        this.file = file;
        width = 16;
        height = 16;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        loadIcon();
        if (icon != null) {
            icon.paintIcon(c, g, x, y);
        }
    }

    public int getIconWidth() {
        return width;
    }

    public int getIconHeight() {
        return height;
    }

    public Image getImage() {
        loadIcon();
        if (icon instanceof ImageIcon) {
            return ((ImageIcon) icon).getImage();
        }
        return null;
    }

    /**
     * icon stays null when the file is missing or no system icon can be had, so each later paint
     * tries again and draws nothing until one loads.
     */
    private void loadIcon() {
        if (icon == null) {
            if (file != null) {
                try {
                    if (!file.exists()) {
                        return;
                    }
                    icon = fsv.getSystemIcon(file);
                } catch (Exception exception) {
                    // no system icon available; nothing is painted
                }
            } else {
                icon = Resource.createIcon(resourceName, DraroZo.class);
            }
        }
    }

}
