package drarozo.plugins.directorytree;

import drarozo.model.AppModel;
import drarozo.plugins.PlugIn;
import drarozo.plugins.PluginException;

import javax.swing.tree.TreePath;

import org.apache.commons.vfs.FileObject;

/**
 * A plugin containing a directory tree.
 */
public class DirectoryTreePlugIn extends PlugIn {
   /**
    * Creates a new DirectoryTreePlugIn.
    *
    * @param app the model of the application.
    * @param plugInName the name of the plugin, which also names its settings and resources.
    * @param arguments the arguments of the plugin.
    */
   public DirectoryTreePlugIn(AppModel app, String plugInName, String arguments)
                       throws PluginException {
      super(app, plugInName, arguments);
   }

   /**
    * {@inheritDoc}.
    */
   public FileObject[] getSelectedFiles(boolean forceFile) {
      TreePath[] paths = ((DirectoryTreePanel)getPanel()).getTree().getSelectionPaths();

      // With no tree selection, a forceFile request falls back to the base plugin, and any other
      // gets an empty array.
      if ((paths == null) || (paths.length == 0)) {
         if (forceFile) {
            return super.getSelectedFiles(forceFile);
         }
         return new FileObject[0];
      }
      FileObject[] fos = new FileObject[paths.length];

      for (int i = 0; i < paths.length; i++) {
         // Every tree node is a FileObject, because the model only returns FileObjects.
         fos[i] = (FileObject)paths[i].getLastPathComponent();
      }
      return fos;
   }
}
