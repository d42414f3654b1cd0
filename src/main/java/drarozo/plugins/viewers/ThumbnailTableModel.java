package drarozo.plugins.viewers;

import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.vfs.FileObject;

import drarozo.misc.WildcardMatcher;

/**
 * The thumbnail preview table model
 * 
 */
public class ThumbnailTableModel extends AbstractTableModel
{
   private FileObject files[];
   private ThumbnailsPanel thumbnailsPanel;
   private int columnCount = 0;
   private int[] filteredIndexes;
   private String filter;

   /**
    * Ctor
    * @param files The files array to show
    * @param panel The thumbnails panel 
    */
   ThumbnailTableModel(FileObject[] files, ThumbnailsPanel panel)
   {
      this.files = files;
      this.thumbnailsPanel = panel;
   }

   /*
    * (non-Javadoc)
    * 
    * @see javax.swing.table.TableModel#getColumnCount()
    */
   public int getColumnCount()
   {
      // The column count is computed once, on the first call, from the panel width. Later resizes
      // do not change it. Each thumbnail takes its width plus 10 px, so a panel 800 wide with
      // thumbnails 150 wide gives 800 / 160 = 5 columns.
      if (columnCount == 0)
      {
         columnCount = thumbnailsPanel.getWidth() / 
                  (thumbnailsPanel.getThumbnailWidth() + 10);
                  
         // This clamps the count to at least 1, so row and index arithmetic never divides by zero.
         if (columnCount == 0)
            columnCount++;
      } 
            
      return columnCount;
   }

   /*
    * (non-Javadoc)
    * 
    * @see javax.swing.table.TableModel#getRowCount()
    */
   public int getRowCount()
   {
      if (files == null)
         return 0;
      
      int w = this.getColumnCount();
      int rc = 0;

      if (filteredIndexes != null)
      {
         // Rows are the item count divided by columns, rounded up: 11 files in 5 columns gives 3
         // rows.
         rc = filteredIndexes.length / w;

         if (filteredIndexes.length % w > 0)
            rc++;
      } else
      {
         rc = files.length / w;

         if (files.length % w > 0)
            rc++;
      }

      return rc;
   }

   /**
    * Returns the value at the specified table coordinates
    * 
    * @param row row index (starts at 0)
    * @param column column index (starts at 0)
    * @return Object instance of FileObject
    */
   public Object getValueAt(int row, int column)
   {
      FileObject file = null;
      // Cells are filled row by row: with 5 columns, row 2, column 1 is index 11. Indexes past the
      // end return null.
      int index = row * this.getColumnCount() + column;

      // When a filter is set, filteredIndexes maps positions in the table to indexes into files.
      if (filteredIndexes != null && index < filteredIndexes.length)
         file = files[filteredIndexes[index]];
      else if (filteredIndexes == null && index < files.length)
         file = files[index];

      return file;
   }

   /**
    * Filters the files to show
    * 
    * @param filter wildcard pattern, null or empty to show all files
    */
   public void setFilter(String filter)
   {
      this.filter = filter;

      // A null or empty filter shows all files again.
      if (filter == null || filter.equals(""))
      {
         filteredIndexes = null;
         fireTableChanged(new TableModelEvent(this));
         return;
      }

      WildcardMatcher w = new WildcardMatcher(filter);
      Vector indexes = new Vector();
      for (int i = 0; i < files.length; i++)
      {
         if (w.matches(files[i].getName().getBaseName()))
            indexes.addElement(new Integer(i));
      }
      // Matching indexes are copied into an int array, keeping the original file order.
      filteredIndexes = new int[indexes.size()];
      for (int i = 0; i < indexes.size(); i++)
         filteredIndexes[i] = ((Integer) indexes.elementAt(i)).intValue();
      fireTableChanged(new TableModelEvent(this));
   }

   /**
    * Returns the filter string
    * 
    * @return filter
    */
   public String getFilter()
   {
      return filter;
   }

}
