/*
 * Forwards each mouse click it receives to the assignment panel's onAssignmentSelected handler.
 */
package ipas.account;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ClickListener extends MouseAdapter {
  AssignmentPanel controller;

  ClickListener(AssignmentPanel controller) {
    this.controller = controller;
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    controller.onAssignmentSelected(e);
  }
}
