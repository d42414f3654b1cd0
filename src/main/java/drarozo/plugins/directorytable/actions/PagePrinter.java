package drarozo.plugins.directorytable.actions;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 * Prints the table across pages. The layout state lives in fields of PrintAction that this method
 * reads and updates.
 */
class PagePrinter implements Printable {
    final PrintAction printAction;

    PagePrinter(PrintAction printAction) {
        this.printAction = printAction;
    }

    @Override
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
        Graphics2D g2d = (Graphics2D) g;
        int partPageIndex;

        // Page info is computed on the first call, because it needs the printer Graphics.
        if (!printAction.pageInfoReady) {
            printAction.getPageInfo(g, pageFormat);
        }

        g2d.setColor(Color.black);
        if (pageIndex >= printAction.pageCount) {
            return NO_SUCH_PAGE;
        }

        // The column index is set only when pageIndex differs from the last printed page, so
        // repeated calls for the same page draw the same part. It follows from pageIndex, so the
        // pages of a page range also get their own part.
        if (printAction.pageRowIndex != pageIndex) {
            printAction.pageColumnIndex = pageIndex % (printAction.pageColumns - 1);
        }

        // Moves the origin to the printable area, so table parts are drawn from its corner.
        g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        partPageIndex = pageIndex / (printAction.pageColumns - 1);
        printAction.printTablePart(g2d, pageFormat, partPageIndex, printAction.pageColumnIndex);

        printAction.pageRowIndex = pageIndex;

        return PAGE_EXISTS;
    }
}
