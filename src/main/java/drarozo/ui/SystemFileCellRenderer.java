/*
 * List renderer for File values that shows each file with its system icon and display name, both
 * taken from the owner's FileSystemView.
 */
package drarozo.ui;

import java.awt.Component;
import java.io.File;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Renderer for system file panel
 */
class SystemFileCellRenderer extends DefaultListCellRenderer 
{
   final RootsPanel owner;

   SystemFileCellRenderer(RootsPanel owner)
   {
      super();

      this.owner = owner;
   }

   public Component getListCellRendererComponent(JList list, Object value, 
            int index, boolean isSelected, boolean cellHasFocus) 
   {
      // The list must hold File objects, or this cast fails.
      File f = (File)value;

      JLabel label = (JLabel)super.getListCellRendererComponent(list, value, 
               index, isSelected, cellHasFocus);

      label.setIcon(owner.fileSystemView.getSystemIcon(f));
      String displayName = owner.fileSystemView.getSystemDisplayName(f);
      // The fallback order is display name, then file name, then absolute path; new File("/") has
      // an empty name, so "/" is shown.
      if (displayName == null || displayName.equals(""))
      {
         displayName = f.getName();
         if (displayName.equals(""))
            displayName = f.getAbsolutePath();
      }
      
      label.setText(displayName);

      return label;
   }
}
