package ipas.gui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class IdKeyForwarder extends KeyAdapter {
  LoginPanel owner;

  IdKeyForwarder(LoginPanel adaptee) {
    owner = adaptee;
  }

  @Override
  public void keyReleased(KeyEvent e) {
    owner.onIdKey(e);
  }
}
