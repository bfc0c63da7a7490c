package app.util;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class TypeKeyHandler extends KeyAdapter {
	PasswordSetupDialog panel;

	TypeKeyHandler(PasswordSetupDialog panel) {
		this.panel = panel;
	}

	public void keyReleased(KeyEvent e) {
		panel.onAnswerKeyReleased(e);
	}
}
