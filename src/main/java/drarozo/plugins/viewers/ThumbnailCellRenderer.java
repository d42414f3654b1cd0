/*
 * Renders each table cell as a file thumbnail, reusing one label for every cell. A null cell is
 * left blank. A file with no cached item that is also absent from the panel's loaded-files list is
 * shown by its base name and queued on the panel's loader. Any other file is passed to the panel's
 * showThumbnail. paintComponent draws a rounded gradient behind the label before the label itself
 * paints.
 */
package drarozo.plugins.viewers;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.vfs.FileObject;

/**
 * Component renderer for the JTable.
 *
 */
class ThumbnailCellRenderer extends DefaultTableCellRenderer
{
   /**
    * Gives access to the thumbnail cache, the loaded-files list, the loader and showThumbnail.
    */
   final ThumbnailsPanel panel;
   
   /**
    * Ctor
    * @param panel the thumbnails panel that owns this renderer
    */
   public ThumbnailCellRenderer(ThumbnailsPanel panel)
   {
      super();
      
      this.panel = panel;
   }  
   
   /*
    * (non-Javadoc)
    * 
    * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
    *      java.lang.Object, boolean, boolean, int, int)
    */
   public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row,
            int column)
   {
      // The super call applies the selection and focus colours; the text it sets is replaced
      // below.
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
               row, column);
      
      setHorizontalAlignment(SwingConstants.CENTER);
      setHorizontalTextPosition(SwingConstants.CENTER);
      setVerticalAlignment(SwingConstants.CENTER);
      // The icon is centred and the caption sits underneath it.
      setVerticalTextPosition(SwingConstants.BOTTOM);
      
      if (value == null)
      {
         setText("");
         setToolTipText(null);
         setIcon(null);
      }
      else  
      {
         FileObject file = (FileObject)value;
         ThumbnailItem item = (ThumbnailItem)panel.thumbnailCache.get(file);
         
         // If the item is null but the file is already in loadedFiles, the else branch runs and
         // showThumbnail receives a null item.
         if (item == null && panel.loadedFiles.indexOf(file) == -1)
         {
            setText(file.getName().getBaseName());
            setToolTipText("<html><body><b>Name:</b> " + 
                     file.getName().getBaseName() + "</body></html>");
            // The shared renderer may still hold another cell's icon.
            setIcon(null);
            
            // The row and column go with the request, so the loader knows which cell the file
            // belongs to.
            panel.loader.enqueue(file, this, row, column);
         }
         else  
         {
            panel.showThumbnail(item, this);
         }
      }
      
      return this;
   }
   
   protected void paintComponent(Graphics graphics)
   {
      Graphics2D g2 = (Graphics2D) graphics;
      Color backgroundColor = this.getBackground();
      
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
               RenderingHints.VALUE_ANTIALIAS_ON);
      Paint oldPaint = g2.getPaint();

      Color bottomColor = backgroundColor.brighter();
      // Dark backgrounds get a darker bottom colour and the rest a brighter one: RGB (40,40,60)
      // sums to 140 and goes darker, while (200,200,200) goes brighter.
      if (backgroundColor.getRed() + backgroundColor.getBlue() +
          backgroundColor.getGreen() < 150)
         bottomColor = backgroundColor.darker();
      
      // The gradient runs vertically over the full cell height, from the background colour at the
      // top to bottomColor at the bottom.
      GradientPaint paint = new GradientPaint(0, 0, backgroundColor, 0, 
               this.getHeight() + 0.1f, bottomColor);
               
      g2.setPaint(paint);
      // Corner arcs are 25 wide and 30 high.
      g2.fill(new RoundRectangle2D.Float(0, 0, this.getWidth(), this.getHeight(), 25, 30));

      // The old paint is restored before the label draws its text and icon.
      g2.setPaint(oldPaint);
      // The renderer is made non-opaque so the label's own painting does not fill a rectangle over
      // the gradient.
      this.setOpaque(false);
      super.paintComponent(graphics);
   }
   
}
