/*
 * Forwards clicks on the details button to the account dialog's openDetails method.
 */
package ipas.account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DetailsListener implements ActionListener {
  AccountDialog dialog;

  DetailsListener(AccountDialog adaptee) {
    this.dialog = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    dialog.openDetails(e);
  }
}
