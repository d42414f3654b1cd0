/*
 * Scales the image shown by an ImagePanel and provides the resampling helpers that ThumbnailsPanel
 * also uses for its thumbnails. The action takes its zoom mode and scaling name from its own
 * values and applies them to the ImagePanel through zoom. It then stores both in that plugin's
 * local parameters under the ZOOM_FACTOR and SCALE keys, which ImagePanel.setNewLocation reads
 * when it zooms a newly loaded image. zoom turns the mode into a target size and resamples the
 * original image through getFitScaledInstance or getResampledInstance, which choose a resize op
 * from the image-scaling library.
 */
package drarozo.plugins.viewers;

import com.mortennobel.imagescaling.AdvancedResizeOp;
import com.mortennobel.imagescaling.ResampleFilters;
import com.mortennobel.imagescaling.ResampleOp;
import com.mortennobel.imagescaling.ThumpnailRescaleOp;

import drarozo.actions.BaseAction;
import drarozo.model.BaseModel;
import drarozo.plugins.ViewPanel;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

public class ZoomAction extends BaseAction {
    /**
     * Zoom values: Fit fills the viewport, FitLarge fits the screen only for images larger than
     * it, and anything else is read as a ratio such as "1:1" or "1/2".
     */
    public static final String ZOOM_FACTOR = "Zoom";
    public static final String SCALE = "Scale";
    public static final String FIT = "Fit";
    public static final String ZOOM1 = "1:1";
    public static final String FIT_LARGE = "FitLarge";
    
    // Scaling methods
    public static final String SMOOTH = "Smooth";
    public static final String FAST = "Fast";
    public static final String AREA_AVERAGING = "AreaAverage";
    
    public ZoomAction(BaseModel model, String args) {
        super(model);
        
        parseArguments(args);
        putValue("Default", (String) getValue(ZOOM_FACTOR));
        
        init(args);
    }

    protected boolean perform(ActionEvent evt) {
        ViewPanel panel = getPlugIn().getPanel();
        // From another panel, e.g. the thumbnails, the image panel beside it is zoomed.
        if (!(panel instanceof ImagePanel)) {
            panel = getGlobalModel().getUi().getPluginManager().getNeighbor(panel);
        }
        ImagePanel imagePanel = (ImagePanel) panel;

        String scale = (String) getValue(SCALE);
        String zoom = (String) getValue(ZOOM_FACTOR);

        boolean retVal = zoom(imagePanel, scale, zoom);

        // Remember the last zoom setting
        imagePanel.getPlugIn().getLocalProps().setParam(ZOOM_FACTOR, zoom);
        imagePanel.getPlugIn().getLocalProps().setParam(SCALE, scale);

        return retVal;
    }

    public static boolean zoom(ImagePanel imagePanel, String scale, String zoom) {
        JLabel imageLabel = imagePanel.getImageLabel();
        BufferedImage image = imagePanel.getImage();

        // Relative ratios start from the current icon size, so "1/2" applied twice to an
        // 800-pixel-wide image gives 400 and then 200. ImagePanel clears the icon before zooming a
        // new image, so a new image starts from its original size.
        int w = image.getWidth();
        int h = image.getHeight();

        // Get current dimensions
        Icon icon = imageLabel.getIcon();

        if (icon != null) {
            w = icon.getIconWidth();
            h = icon.getIconHeight();
        }

        int interpolationQuality = Image.SCALE_DEFAULT;
        Object interpolationType = RenderingHints.VALUE_INTERPOLATION_BILINEAR;

        // Get interpolation parameters
        if (scale != null) {
            if (scale.equals(SMOOTH)) {
                interpolationQuality = Image.SCALE_SMOOTH;
                interpolationType = RenderingHints.VALUE_INTERPOLATION_BICUBIC;
            }
            if (scale.equals(FAST)) {
                interpolationQuality = Image.SCALE_FAST;
                interpolationType = RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR;
            }
            if (scale.equals(AREA_AVERAGING)) {
                interpolationQuality = Image.SCALE_AREA_AVERAGING;
                interpolationType = RenderingHints.VALUE_INTERPOLATION_BILINEAR;
            }
        }

        // Create image with new dimensions
        BufferedImage zImage = image;

        // Query screen dimensions
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension d = tk.getScreenSize();

        boolean isFitMode = false;

        // FitLarge only shrinks: an image no larger than the screen keeps isFitMode false, skips
        // every branch below and is shown at full size.
        if (zoom.equals(FIT_LARGE) && (image.getWidth() > d.width || image.getHeight() > d.height)) {
            isFitMode = true;
        }

        if (isFitMode) {
            // The box is the screen less 20 pixels across and 115 down, e.g. 1920 x 1080 gives
            // 1900 x 965.
            zImage = getFitScaledInstance(image, d.width - 20, d.height - 115);
        } else {
            if (!zoom.equals(FIT_LARGE)) {
                if (zoom.equals(FIT)) {
                    // Find viewport dimensions
                    JScrollPane scrollImage = imagePanel.getScrollImage();
                    int viewWidth = scrollImage.getViewport().getExtentSize().width;
                    int viewHeight = scrollImage.getViewport().getExtentSize().height;

                    // Check if window is larger than viewport
                    if (scrollImage.getVerticalScrollBar().isVisible()) {
                        viewWidth += scrollImage.getVerticalScrollBar().getWidth();
                    }

                    if (scrollImage.getHorizontalScrollBar().isVisible()) {
                        viewHeight += scrollImage.getHorizontalScrollBar().getHeight();
                    }

                    // Before layout the viewport has no size yet: the image is shown unscaled.
                    if (viewWidth > 0 && viewHeight > 0) {
                        zImage = getFitScaledInstance(image, viewWidth, viewHeight);
                    }
                } else {
                    // Calculate zoom factors
                    boolean absZoom = zoom.charAt(1) == ':';
                    // Only one digit is read for the numerator, and everything after the separator
                    // for the denominator, e.g. "3:4" gives 3/4 = 0.75.
                    int numer = zoom.charAt(0) - '0';
                    int denom = Integer.parseInt(zoom.substring(2));

                    // A colon makes the ratio absolute, measured from the original image; any
                    // other separator scales the current icon size.
                    if (absZoom) {
                        w = image.getWidth();
                        h = image.getHeight();
                    }

                    double factor = ((double) numer) / denom;

                    // A factor of exactly 1 shows the original image, whatever the current zoom.
                    if (factor != 1) {
                        // Sizes truncate, e.g. 801 x 0.5 gives 400, but not below 1.
                        zImage = getResampledInstance(image, Math.max(1, (int) (w * factor)),
                                                      Math.max(1, (int) (h * factor)));
                    }
                }
            }
        }

        imageLabel.setIcon(new ImageIcon(zImage));

        return true;
    }
    
    /**
     * Fits the image into a width x height box keeping its aspect ratio, and enlarges it when it
     * is smaller than the box. The side with the tighter ratio takes the box size. E.g. 600 x 800
     * into 100 x 100: boxRatio 1 is not below 0.75, so fitWidth = 600 / (800 / 100) = 75, giving
     * 75 x 100.
     */
    public static BufferedImage getFitScaledInstance(BufferedImage image, int width, int height) {
        int imageWidth  = image.getWidth();
        int imageHeight = image.getHeight();
    
        double imageRatio = ((double) imageWidth / imageHeight);
        double boxRatio = ((double) width / height);
     
        int fitWidth = width;
        int fitHeight = height;
        
        if(boxRatio < imageRatio) {
            // Each computed side is kept at least 1, so a very thin image never yields a zero
            // size.
            fitHeight = Math.max(1, (int) ((double) imageHeight / ((double) imageWidth / width)));
        } else {
            fitWidth = Math.max(1, (int) ((double) imageWidth / ((double) imageHeight / height)));
        }
        
        return getResampledInstance(image, fitWidth, fitHeight);
    }
    
    /**
     * Uses the thumbnail op for big reductions to small sizes and for sizes under 3 pixels,
     * otherwise a Hermite-filtered resample.
     */
    public static BufferedImage getResampledInstance(BufferedImage image, int width, int height) {
        AdvancedResizeOp resizeOp = null;
        
        // if the shrinkage is big and width-height is small, then it's a good candidate
        // for a thumbnail; so is a size under the 3 x 3 pixels that the resample op needs
        int ratioX = image.getWidth() / width;
        int ratioY = image.getHeight() / height;
        boolean isThumpnail = ratioX > 6 && ratioY > 6 && width < 200 && height < 200
                              || width < 3 || height < 3;
        
        if(isThumpnail) {
            resizeOp = new ThumpnailRescaleOp(width, height);
        } else {
            resizeOp = new ResampleOp(width, height);
            ((ResampleOp)resizeOp).setFilter(ResampleFilters.getHermiteFilter());
        }

        // A null destination lets the op create the output image.
        return resizeOp.filter(image, null);
    }
    
    /**
     * Draws the image into ARGB images using the given interpolation hint. Without stepping there
     * is one pass at the target size. With stepping, each pass halves the sides still above the
     * target, never going below it, e.g. 1000 x 400 to 300 x 300 draws 500 x 300 and then 300 x
     * 300.
     */
    @Deprecated
    public static BufferedImage getScaledInstance(
            BufferedImage image,
            int width, int height,
            Object interpolationType,
            boolean useStepping) {
        BufferedImage tempImage = image;

        int w, h;

        if (useStepping) {
            w = image.getWidth();
            h = image.getHeight();
        }
        else {
            w = width;
            h = height;
        }

        do {
            if (useStepping && w > width) {
                w /= 2;

                if (w < width) {
                    w = width;
                }
            }

            if (useStepping && h > height) {
                h /= 2;

                if (h < height) {
                    h = height;
                }
            }

            BufferedImage zoomImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

            Graphics2D g = zoomImage.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                               interpolationType);
            g.drawImage(tempImage, 0, 0, w, h, null);
            g.dispose();

            tempImage = zoomImage;
        }
        while (w != width || h != height);

        return tempImage;
    }
}
