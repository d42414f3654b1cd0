package drarozo.ui;

import drarozo.model.BaseModel;
import drarozo.ui.component.DialogPanel;

import java.io.File;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileSystemView;

/**
 * Lets the user choose one of the file system roots, e.g. a drive.
 */
public class RootsPanel extends DialogPanel
{
   /**
    * Gives the icons and display names of SystemFileCellRenderer.
    */
   final FileSystemView fileSystemView = FileSystemView.getFileSystemView();
   private JList rootList;

   public RootsPanel(BaseModel model)
   {
      super(model, "Roots");
   }

   @Override
   public void initUI()
   {
      rootList = new JList(File.listRoots());
      rootList.setCellRenderer(new SystemFileCellRenderer(this));
      rootList.setSelectedIndex(0);
      add(new JScrollPane(rootList));
      add(getOKCancelPanel(null));
   }

   /**
    * @return The selected root, or null when none is selected
    */
   public File getSelectedFile()
   {
      return (File)rootList.getSelectedValue();
   }
}
