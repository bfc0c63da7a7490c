package ipas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The action forwarder.
 */
class ActionForwarder implements ActionListener {
  LoginPanel panel;

  /** Create a forwarder. */
  ActionForwarder(LoginPanel forwardInLogin) {
    panel = forwardInLogin;
  }

  /** Respond by forwarding to toggleMode. */
  public void actionPerformed(ActionEvent event) {
    // Every action this listener receives toggles the login panel's mode, whatever its source.
    panel.toggleMode(event);
  }

}
