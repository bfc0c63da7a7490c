package app.util;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SearchKeyHandler extends KeyAdapter {
	PasswordSetupDialog panel;

	SearchKeyHandler(PasswordSetupDialog panel) {
		this.panel = panel;
	}

	public void keyReleased(KeyEvent e) {
		panel.onConfirmKeyReleased(e);
	}
}
