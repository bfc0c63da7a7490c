/*
 * Routes each action event it receives into the assignment panel's printReport method.
 */
package ipas.account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ControllerActionListener implements ActionListener {
  AssignmentPanel controller;

  ControllerActionListener(AssignmentPanel controller) {
    this.controller = controller;
  }

  public void actionPerformed(ActionEvent e) {
    controller.printReport(e);
  }
}
