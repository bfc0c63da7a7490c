/*
 * Routes each action event it receives to the assignment panel's syncWithServer method.
 */
package ipas.account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReportActionListener implements ActionListener {
  AssignmentPanel controller;

  ReportActionListener(AssignmentPanel controller) {
    this.controller = controller;
  }

  public void actionPerformed(ActionEvent e) {
    controller.syncWithServer(e);
  }
}
