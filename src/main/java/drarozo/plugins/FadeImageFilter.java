/*
 * RGB filter that lightens each pixel toward white for a positive alpha and darkens it toward
 * black for a negative one, keeping the pixel's alpha channel.
 */
package drarozo.plugins;

import java.awt.image.RGBImageFilter;

class FadeImageFilter extends RGBImageFilter {
	float alpha;
	
	public FadeImageFilter(float a) {
		super();
		canFilterIndexColorModel = true;
		this.alpha = a;
	}
    public int filterRGB(int x, int y, int rgb) {
        int red = (rgb & 0x00ff0000) >> 16;
        int green = (rgb & 0x0000ff00) >> 8;
        int blue = (rgb & 0x000000ff);
        if (alpha > 0) {
        	// Example: with alpha 0.5, a red of 100 becomes 100 + 156 × 0.5 = 178.
        	return (rgb & 0xff000000) | ((int) (red + (256 - red) * alpha) << 16) | ((int) (green + (256 - green) * alpha) << 8) | ((int) (blue + (256 - blue) * alpha));
        }
        else {
        	// Example: with alpha -0.5, a red of 100 becomes 50.
        	return (rgb & 0xff000000) | ((int) (red + (red * alpha)) << 16) | ((int) (green + (green * alpha)) << 8) | ((int) (blue + (blue * alpha)));
        }
    }
}
