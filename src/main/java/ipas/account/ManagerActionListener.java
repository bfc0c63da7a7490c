/*
 * Routes each action event it receives to the assignment panel's onShowDetails handler.
 */
package ipas.account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ManagerActionListener implements ActionListener {
  AssignmentPanel controller;

  ManagerActionListener(AssignmentPanel controller) {
    this.controller = controller;
  }

  public void actionPerformed(ActionEvent e) {
    controller.onShowDetails(e);
  }
}
