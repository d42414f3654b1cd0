/*
 * Viewport that paints an image tiled across its whole area behind its view. The image comes from
 * a file, or from a random jpg in a folder. When the folder has no jpg, it comes from a random zip
 * in that folder opened as an archive. The second constructor first passes the image through
 * FadeImageFilter. A load failure is printed and leaves no image, so nothing is tiled.
 */
package drarozo.plugins;

import drarozo.misc.ParserUtil;
import drarozo.model.VfsFileHelper;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Random;

import javax.swing.ImageIcon;
import javax.swing.JViewport;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileType;
import org.apache.commons.vfs.FileUtil;

public class ImageBackgroundViewport extends JViewport {
    
	private ImageIcon image;
    private Random random = new Random();

	public ImageBackgroundViewport(FileObject file) {
		try {
            byte[] data = null;
            if (file.getType() == FileType.FOLDER) {
                data = loadRandomImage(file);
            }
            else {
                data = FileUtil.getContent(file);
            }
            image = new ImageIcon(data);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

	}
    
    public ImageBackgroundViewport(FileObject file, float fade) {
		try {
            byte[] data = null;
            if (file.getType() == FileType.FOLDER) {
                data = loadRandomImage(file);
            }
            else {
                data = FileUtil.getContent(file);
            }
            ImageIcon fadeImage = new ImageIcon(data);
            Image img = fadeImage.getImage();
            // Values beyond ±1 are read as percentages, so 50 becomes 0.5 and -30 becomes -0.3; 1
            // and -1 stay as they are.
            if (fade > 1.0f || fade < -1.0f) fade /= 100.0f;
            FadeImageFilter filter = new FadeImageFilter(fade);
            ImageProducer prod = new FilteredImageSource(img.getSource(), filter);
            // The filtered source is turned into an image by this component before it is wrapped.
            image = new ImageIcon(this.createImage(prod));
		}
		catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Pick random jpg and load into memory
	 */
	byte[] loadRandomImage(FileObject dir) throws IOException {
        FileObject[] files = dir.findFiles(new ExtensionSelector("jpg"));
        
        // Zips are searched only when the folder's own top level holds no jpg.
        if (files.length == 0) {
            //check if has zip files in it
            files = dir.findFiles(new ExtensionSelector("zip"));
            if (files.length == 0) {
                throw new FileNotFoundException("No files found in " 
                    + ParserUtil.toVisibleURL(dir));
            }
            FileObject imageFile = files[random.nextInt(files.length)];
            
            // the zip is opened as a folder
            files = VfsFileHelper.toArchiveLocation(imageFile).findFiles(new ExtensionSelector("jpg"));
        }
        FileObject imageFile = files[random.nextInt(files.length)];
        return FileUtil.getContent(imageFile);
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		Dimension d = this.getSize();

		// an image that failed to load has no positive size and cannot be tiled
		if (image != null && image.getIconWidth() > 0 && image.getIconHeight() > 0) {

			// Tiles start at the top left and repeat by the image size until past the edge, so a
			// 100 by 50 image fills a 250 by 120 area with three columns and three rows.
			for (int y=0;y<d.height;y+=image.getIconHeight()) {
				for (int x=0;x<d.width;x+=image.getIconWidth()) {
					image.paintIcon(this, g, x, y);
				}
			}
		}

	}
}
