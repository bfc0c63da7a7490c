package app.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class YesActionForwarder implements ActionListener {
	PasswordSetupDialog target;

	YesActionForwarder(PasswordSetupDialog t) {
		target = t;
	}

	public void actionPerformed(ActionEvent e) {
		target.onYesToggled(e);
	}
}
