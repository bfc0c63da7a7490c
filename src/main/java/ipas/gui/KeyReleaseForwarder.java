/*
 * Forwards each key-release event to the owning LoginPanel through its onPasswordKey method.
 */
package ipas.gui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyReleaseForwarder extends KeyAdapter {
  LoginPanel owner;

  KeyReleaseForwarder(LoginPanel adaptee) {
    owner = adaptee;
  }

  @Override
  public void keyReleased(KeyEvent e) {
    owner.onPasswordKey(e);
  }
}
