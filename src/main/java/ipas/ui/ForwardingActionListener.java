/*
 * Relays each action event it receives, unchanged, to the onExit method of the AnnouncementDialog
 * given to its constructor.
 */
package ipas.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardingActionListener implements ActionListener {
  AnnouncementDialog owner;

  ForwardingActionListener(AnnouncementDialog owner) {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent event){
    owner.onExit( event );
  }
  
}
