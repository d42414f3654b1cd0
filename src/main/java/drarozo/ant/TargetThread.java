package drarozo.ant;

import drarozo.plugins.PlugIn;
import drarozo.ui.WindowUtils;

import java.io.IOException;

import javax.swing.JDialog;

/**
* Runs targets.
*/
class TargetThread extends Thread {
  final JDialog dialog;
  final PlugIn plugIn;
  final AntActionDelegate delegate;

  TargetThread(AntActionDelegate aad, JDialog d, PlugIn plugIn) {
    // A group of its own holds the threads the target starts, such as <get>'s, so Cancel stops them too.
    super(new ThreadGroup("target"), "target");
    delegate = aad;
    dialog = d;
    this.plugIn = plugIn;
  }
  @Override
  public void run() {
    try {
      delegate.project.executeTarget((String) delegate.getValue("Target"));
    } catch (Exception ex) {
      WindowUtils.showError(ex, delegate.getModel());
    } finally {
      // The finally block closes the progress dialog even when the target throws.
      dialog.setVisible(false);
      dialog.dispose();
    }
    // update the current directory listing to show the new/renamed/deleted 
    // files
    try {
      // The listing is refreshed after the dialog closes, also when the target failed.
      delegate.refreshListprovider(plugIn, true);
    } catch (IOException ioe) {
      WindowUtils.showError(ioe, delegate.getModel());
    }
  }
}
