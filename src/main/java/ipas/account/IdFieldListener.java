/*
 * Re-checks the account dialog's Save button state after each key release in the account ID field.
 */
package ipas.account;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class IdFieldListener extends KeyAdapter {
  AccountDialog dialog;

  IdFieldListener(AccountDialog adaptee) {
    this.dialog = adaptee;
  }

  @Override
  public void keyReleased(KeyEvent e) {
    dialog.updateSaveButton2(e);
  }
}
