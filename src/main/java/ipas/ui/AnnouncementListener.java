/*
 * Forwards the check box's action events to the dialog's package-private onHideChanged handler.
 */
package ipas.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnnouncementListener implements ActionListener {
  AnnouncementDialog dialog;
  AnnouncementListener(AnnouncementDialog dialog) {
    this.dialog = dialog;
  }
  public void actionPerformed(ActionEvent action) {
    dialog.onHideChanged (action);
  }
}
