/*
 * Forwards Skip button clicks to the account dialog, which hides itself.
 */
package ipas.account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SkipListener implements ActionListener {
  AccountDialog dialog;

  SkipListener(AccountDialog adaptee) {
    this.dialog = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    dialog.onSkipClicked(e);
  }
}
