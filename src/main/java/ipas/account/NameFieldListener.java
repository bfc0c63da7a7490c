/*
 * Re-checks the account dialog's Save button state after each key release in the account name
 * field.
 */
package ipas.account;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class NameFieldListener extends KeyAdapter {
  AccountDialog dialog;

  NameFieldListener(AccountDialog adaptee) {
    this.dialog = adaptee;
  }

  @Override
  public void keyReleased(KeyEvent e) {
    dialog.updateSaveButton(e);
  }
}
