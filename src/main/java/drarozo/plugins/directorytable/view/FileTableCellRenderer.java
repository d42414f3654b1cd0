/*
 * Renders each directory table cell on one reused label: it can stripe rows, colors text by
 * per-file rules, puts a file icon in the first column, and turns Long sizes and Date values into
 * formatted, right-aligned text. The constructor reads every display option from the model once.
 * Each paint call first lets the Swing default set text, colors and selection, then changes parts
 * of that state in order, and later steps win, so a Long cell's alignment and tooltip replace
 * those set earlier for its column.
 */
package drarozo.plugins.directorytable.view;

import drarozo.model.BaseModel;
import drarozo.model.VfsFileHelper;
import drarozo.plugins.FileColorMap;
import drarozo.plugins.IconCache;
import drarozo.plugins.directorytable.model.FileTableModel;

import java.awt.Color;
import java.awt.Component;
import java.text.DateFormat;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.vfs.FileObject;

/** The FileTableCellRenderer interprets and renders the cell content. */
public class FileTableCellRenderer extends DefaultTableCellRenderer {

    /**
     * Background of odd rows; it stays null unless TableBackground is "color" or starts with "#",
     * and null turns striping off.
     */
    private Color stripeColor;
    private boolean hideFileIcon;
    private FileColorMap colorRules;
    private IconCache iconProvider;
    private DateFormat dateFormat;
    private boolean preciseBytes;
    private NumberFormat numberFormat;
    
    public FileTableCellRenderer(BaseModel model) {

        /* Background option: "image" leaves the cells transparent, "color"
         * derives a stripe color from the table background and "#rrggbb"
         * uses that color for the stripes.
         */
        String background = model.getParam("TableBackground");
        if (background.equalsIgnoreCase("image")) setOpaque(false);
        if (background.equalsIgnoreCase("color")) {
            Color color = UIManager.getColor("Table.background");
            // Subtracts 4, 4 and 22 from red, green and blue, so a white background (255,255,255)
            // gives stripes of (251,251,233); Math.abs keeps a channel below its offset in range,
            // e.g. blue 10 becomes 12.
            this.stripeColor = new Color(
                Math.abs(color.getRed()-4),
                Math.abs(color.getGreen()-4),
                Math.abs(color.getBlue()-22),
                color.getAlpha() );
        } else if (background.startsWith("#")) {
            // Color.decode parses the hex text and throws NumberFormatException on a malformed
            // value.
            this.stripeColor = Color.decode(background);
        }

        this.hideFileIcon = model.getBoolParam("HideFileIcon");
        this.dateFormat = DateFormat.getInstance();
        this.preciseBytes = model.getBoolParam("PreciseByte");
        this.numberFormat = NumberFormat.getInstance();
        this.colorRules = FileColorMap.getInstance(model, true);
        this.iconProvider = IconCache.getInstance(
            true, model.getImageIcon("File16.gif") );
    }  

    @Override
    public Component getTableCellRendererComponent(
        JTable jTable, Object object, boolean selected, boolean hasFocus,
        int row, int column ) {

        super.getTableCellRendererComponent(
            jTable, object, selected, hasFocus, row, column );

        // Striping touches only cells that are neither selected nor focused, so the selection
        // colors set by the superclass stay; even rows get white, odd rows the stripe color.
        if ( stripeColor != null && !selected && !hasFocus ) {
            if ( row % 2 == 1 )
                setBackground( stripeColor );
            else
                setBackground( Color.white );
        }

        // The table's model must be a FileTableModel or the cast throws ClassCastException; the
        // row index is passed to it as given.
        FileObject file = ( (FileTableModel)jTable.getModel() )
            .getFileObject( row );

        if ( !selected && !hasFocus ) {
            // A null rule color keeps the foreground already set.
            Color color = colorRules.getColor( file );
            if (color != null) setForeground( color );
        }

        // Set the table icons (null is permitted)
        if ( hideFileIcon || column != 0 ) {
            setIcon( null );
        } else {
            setIcon( iconProvider.getIcon( file ) );
        }

        // Alignment
        if ( column == 0 || column == 1 ) {
            setHorizontalAlignment( SwingConstants.LEADING );
        }
        // Only first-column text longer than 20 characters gets a tooltip showing it in full;
        // object must be non-null here because toString() is called on it.
        if ( column == 0 && object.toString().length() > 20 ) {
            setToolTipText( object.toString() );
        } else {
            setToolTipText( null );
        }

        /* Manually format Byte and Date objects. */
        if ( object instanceof Long ) {
            String text = null;
            long size = ( (Long)object ).longValue();
            // -1 marks a directory; otherwise, with preciseBytes off, a size such as 1536 is shown
            // through formatSize with the exact count, e.g. "1,536 B" in an English locale, as
            // tooltip.
            if ( size == -1 ) {
                text = "<DIR>";
                setToolTipText(null);
            } else if (preciseBytes) {
                text = numberFormat.format(size) + " B";
                setToolTipText(null);
            } else {
                text = VfsFileHelper.formatSize(size);
                setToolTipText( numberFormat.format(size) + " B" );
            }
            setText(text);
            setHorizontalAlignment( SwingConstants.TRAILING );
        }
        if ( object instanceof java.util.Date ) {
            setText( dateFormat.format( (java.util.Date)object ) );
            setHorizontalAlignment( SwingConstants.TRAILING );
        }
        
        return this;
    }
} // class FileTableCellRenderer
