package app.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PreviousActionForwarder implements ActionListener {
	PasswordSetupDialog target;

	PreviousActionForwarder(PasswordSetupDialog t) {
		target = t;
	}

	public void actionPerformed(ActionEvent e) {
		target.onPreviousClicked(e);
	}
}
