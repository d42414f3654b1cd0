/*
 * Calls ChooseLocationDialog.updateEnabled on each scheme selection, which resets the port and
 * toggles the server and account fields.
 */
package drarozo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SchemeChangeListener implements ActionListener {
   final ChooseLocationDialog owner;
   
   SchemeChangeListener(ChooseLocationDialog owner) {
      this.owner = owner;
   }
   
   @Override
   public void actionPerformed(ActionEvent e) {
      owner.updateEnabled();
   }
}
