/*
 * Forwards each key-release event to the dialog given at construction, through its
 * onPasswordKeyReleased method.
 */
package app.util;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyReleaseAdapter extends KeyAdapter {
	PasswordSetupDialog panel;

	KeyReleaseAdapter(PasswordSetupDialog panel) {
		this.panel = panel;
	}

	public void keyReleased(KeyEvent e) {
		panel.onPasswordKeyReleased(e);
	}
}
