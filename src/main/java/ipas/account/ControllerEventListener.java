/*
 * Routes each action event it receives to the assignment panel's onStartClick handler, passing the
 * event on unchanged.
 */
package ipas.account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ControllerEventListener implements ActionListener {
  AssignmentPanel controller;

  ControllerEventListener(AssignmentPanel controller) {
    this.controller = controller;
  }

  public void actionPerformed(ActionEvent e) {
    controller.onStartClick(e);
  }
}
