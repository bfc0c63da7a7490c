/*
 * Forwards Save button clicks to the account dialog's onSaveClicked handler.
 */
package ipas.account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveListener implements ActionListener {
  AccountDialog dialog;

  SaveListener(AccountDialog adaptee) {
    this.dialog = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    dialog.onSaveClicked(e);
  }
}
