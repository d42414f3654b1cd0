package drarozo.ant;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
* Listens to cancel operations on the dialog to stop the target.
*/
class CancelListener implements ActionListener {
  final Thread thread;
  final JDialog dialog;
  final AntActionDelegate delegate;

  CancelListener(AntActionDelegate aad, Thread t, JDialog d) {
    delegate = aad;
    thread = t;
    dialog = d;
  }
  @Override
  public void actionPerformed(ActionEvent event) {
    // we have to stop the thread and the threads it started
    thread.getThreadGroup().stop();

    // The dialog is closed here directly instead of relying on the stopped thread's finally block.
    dialog.setVisible(false);
    dialog.dispose();
  }
}
