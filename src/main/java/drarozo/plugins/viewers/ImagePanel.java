package drarozo.plugins.viewers;

import drarozo.plugins.PlugIn;
import drarozo.plugins.ViewPanel;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileUtil;

/**
 * Viewer that shows one image in a scroll pane, zoomed according to the plugin's saved zoom and
 * scale parameters.
 */
public class ImagePanel extends ViewPanel {
  private JLabel imageLabel;
  private BufferedImage image;
  private JScrollPane scrollPane;

  public ImagePanel(PlugIn plugin) {
    super(plugin);
  }

  public void initUI() {
    imageLabel = new JLabel();
    imageLabel.setHorizontalAlignment(SwingConstants.CENTER);

    scrollPane = createScrollPane(imageLabel);
    add(scrollPane, BorderLayout.CENTER);

    // Loads the current location at once, so imageLabel and scrollPane must already exist.
    setNewLocation(getPlugIn().getCurrentLocation());
  }

  public void setNewLocation(FileObject file) {
    // Nothing to show without a location
    if (file == null)
      return;

    byte[] buf = null;
    BufferedImage read = null;

    // Try url method first
    try {
      read = ImageIO.read(getPlugIn().getURLLocation());
    } catch (Exception e) {
      // Method didn't work, try stream method now
      try {
        buf = FileUtil.getContent(file);
        read = ImageIO.read(new ByteArrayInputStream(buf));
      } catch (IOException ex) {
      }
    }

    // Get out, if we couldn't resolve the image
    if (read == null) {
      // Without a decodable image the panel keeps its old image and icon and its location is not
      // updated.
      return;
    }
    image = read;

    // Clearing the icon first makes zoom() measure from the original image size, not the previous
    // zoomed icon.
    imageLabel.setIcon(null);

    String zoom = getPlugIn().getParam(ZoomAction.ZOOM_FACTOR);
    // An absent or empty zoom parameter shows the image at its natural size.
    if (zoom != null && ! zoom.equals("")) {
      ZoomAction.zoom(this, getPlugIn().getParam(ZoomAction.SCALE), zoom);
    } else {
      imageLabel.setIcon(new ImageIcon(image));
    }

    super.setNewLocation(file);
  }

  public BufferedImage getImage() {
    return image;
  }


  public JLabel getImageLabel() {
    return imageLabel;
  }

  public JScrollPane getScrollImage() {
    return scrollPane;
  }
}
