/*
 * Paints an 11-pixel triangular sort arrow for the header buttons, pointing up for direction 0 and
 * down for direction 1. The constructor picks one of four color triples from the UI defaults by
 * the highlighted and pressed flags and passes them to init, which stores them. paintIcon then
 * hands off to paintUp or paintDown, which draw the triangle as two-pixel bands with a highlight
 * left edge, a mid-color fill and a shadow right edge.
 */
package drarozo.plugins.directorytable.view;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.UIManager;

/** Draws the sort arrow indicator for the header. */
class SortArrowIcon implements javax.swing.Icon {
    private Color highlight;
    private Color shadow;
    private Color midColor;
    /**
     * Width and height in pixels; every constructor branch sets 11, and the band loops take their
     * band count from it.
     */
    private int size;
    private int direction;
    final SortHeaderRenderer owner;

    public SortArrowIcon(
        SortHeaderRenderer owner,
        int direction,
        boolean highlighted,
        boolean pressed) {
        this.owner = owner;

        // Unpressed variants fill with "control" and pressed ones with "controlShadow"; the edge
        // colors also change between pressed and unpressed.
        if (highlighted) {
            if (pressed) {
                init(
                    UIManager.getColor("controlShadow").brighter(),
                    UIManager.getColor("controlDkShadow"),
                    UIManager.getColor("controlShadow"),
                    11,
                    direction);
            }
            else {
                init(
                    UIManager.getColor("controlShadow").darker(),
                    UIManager.getColor("controlShadow"),
                    UIManager.getColor("control"),
                    11,
                    direction);
            }
        }
        else {
            if (pressed) {
                init(
                    UIManager.getColor("controlDkShadow"),
                    UIManager.getColor("controlShadow").brighter(),
                    UIManager.getColor("controlShadow"),
                    11,
                    direction);
            }
            else {
                init(
                    UIManager.getColor("controlShadow"),
                    UIManager.getColor("controlShadow").darker(),
                    UIManager.getColor("control"),
                    11,
                    direction);
            }
        }
    }

    public void paintIcon(java.awt.Component comp, java.awt.Graphics g
      , int x, int y) {
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        // Any direction other than 0 or 1 paints nothing, while the icon still reports its 11 by
        // 11 size.
        switch (direction) {
            case 1:
                paintDown(g, x, y);
                break;
            case 0:
                paintUp(g, x, y);
                break;
        }
    }

    public int getIconWidth() {
        return size;
    }

    public int getIconHeight() {
        return size;
    }

    /**
     * All four constructor branches go through here, so they differ only in the colors passed.
     */
    private void init(
        Color highlight,
        Color shadow,
        Color midColor,
        int size,
        int direction) {
        this.highlight = highlight;
        this.shadow = shadow;
        this.midColor = midColor;
        this.size = size;
        this.direction = direction;
    }

    /**
     * For size 11, rows 0 and 1 form the wide top edge. Bands two pixels tall follow at rows 2, 4,
     * 6 and 8, each starting one pixel further right, with fillWidth going 5, 3, 1, -1.
     * Each band has a highlight on the left, a mid fill when fillWidth is positive, and a shadow on the
     * right. The single tip pixel sits at (x+5, y+10).
     */
    private void paintUp(
        Graphics graphics,
        int startX,
        int startY) {
        int y = startY;
        int x = startX;
        int fillWidth = 0;
        graphics.setColor(highlight);
        // Row 0 is highlight across the full width; row 1 is highlight up to x+size-3, with shadow
        // on its last two pixels.
        graphics.drawLine(x, y, (x + size) - 1, y);
        graphics.drawLine(x, y + 1, ((x + size) - 2) - 1, y + 1);
        graphics.setColor(shadow);
        graphics.drawLine((x + size) - 2, y + 1, (x + size) - 1, y + 1);
        x++;
        y += 2;
        fillWidth = size - 6;
        // Runs while a whole two-row band still fits above the tip row: for size 11, y takes 2, 4,
        // 6 and 8 and stops at 10.
        while( (y + 1) < startY + size) {
            graphics.setColor(highlight);
            graphics.drawLine(x, y, x + 1, y);
            graphics.drawLine(x, y + 1, x + 1, y + 1);
            if (0 < fillWidth) {
                graphics.setColor(midColor);
                graphics.drawLine(x + 2, y, (x + 1) + fillWidth, y);
                graphics.drawLine(x + 2, y + 1, (x + 1) + fillWidth, y + 1);
            }
            graphics.setColor(shadow);
            // The shadow starts two pixels after the fill; in the last band fillWidth is -1, so
            // the shadow starts at x+1 over the right highlight pixel, leaving that band three
            // pixels wide.
            graphics.drawLine( (x + fillWidth) + 2, y,  (x + fillWidth) + 3, y);
            graphics.drawLine( (x + fillWidth) + 2, y + 1,  (x + fillWidth) + 3, y + 1);
            x++;
            y += 2;
            fillWidth -= 2;
        }
        graphics.setColor(highlight);
        // size/2 is 5 for size 11, which puts the tip under the middle of the bands, whose edges
        // close in by one pixel on each side per band.
        graphics.drawLine( (startX + (size / 2)), (startY + size) - 1, (startX + (size / 2)), (startY + size) - 1);
    }

    /**
     * For size 11, the apex pixel is at (x+5, y). Bands at rows 1, 3, 5 and 7 each shift one pixel
     * left while fillWidth grows 0, 2, 4, 6. The base is drawn on rows 8 and 9.
     */
    private void paintDown(
        Graphics graphics,
        int startX,
        int startY) {
        int y = startY;
        int x = (startX + (size / 2));
        int fillWidth = 0;
        graphics.setColor(highlight);
        graphics.drawLine(x, y, x, y);
        x--;
        y++;
        fillWidth = 0;
        // Stops before the base: for size 11, y takes 1, 3, 5 and 7, so the last band covers rows
        // 7 and 8, spanning startX+1 to startX+10.
        while( (y + 3) < (startY + size)) {
            graphics.setColor(highlight);
            graphics.drawLine(x, y, x + 1, y);
            graphics.drawLine(x, y + 1, x + 1, y + 1);
            if (0 < fillWidth) {
                graphics.setColor(midColor);
                graphics.drawLine(x + 2, y, (x + 1) + fillWidth, y);
                graphics.drawLine(x + 2, y + 1, (x + 1) + fillWidth, y + 1);
            }
            graphics.setColor(shadow);
            // In the first band fillWidth is 0, so there is no fill and the shadow sits right
            // after the two highlight pixels, at startX+6 and startX+7.
            graphics.drawLine( (x + fillWidth) + 2, y,  (x + fillWidth) + 3, y);
            graphics.drawLine( (x + fillWidth) + 2, y + 1,  (x + fillWidth) + 3, y + 1);
            x--;
            y += 2;
            fillWidth += 2;
        }

        graphics.setColor(highlight);
        // Row size-3 (8 for size 11) is redrawn as the base over the second row of the last band,
        // highlight on the first two pixels and shadow on the rest; row size-2 is all shadow and
        // the bottom row stays empty.
        graphics.drawLine(startX, (startY + size) - 3, startX + 1, (startY + size) - 3);
        graphics.setColor(shadow);
        graphics.drawLine(startX + 2, (startY + size) - 3, (startX + size) - 1, (startY + size) - 3);
        graphics.drawLine(startX, (startY + size) - 2, (startX + size) - 1, (startY + size) - 2);
    }
} // class SortArrowIcon
