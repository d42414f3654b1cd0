/*
 * Forwards every focus loss, spinner change and combo-box action of ChooseLocationDialog's part
 * fields to updateUrl, so the URL text follows each edit.
 */
package drarozo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class LocationUpdateListener extends FocusAdapter implements ActionListener, ChangeListener {
   final ChooseLocationDialog owner;
   
   LocationUpdateListener(ChooseLocationDialog owner) {
      this.owner = owner;
   }
   
   @Override
   public void focusLost(FocusEvent e) {
      owner.updateUrl();
   }
   
   @Override
   public void stateChanged(ChangeEvent e) {
      owner.updateUrl();
   }
   
   @Override
   public void actionPerformed(ActionEvent e) {
      owner.updateUrl();
   }
}
