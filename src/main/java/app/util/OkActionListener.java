package app.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkActionListener implements ActionListener {
	PasswordSetupDialog target;

	OkActionListener(PasswordSetupDialog t) {
		target = t;
	}

	public void actionPerformed(ActionEvent e) {
		target.onCancelClicked(e);
	}
}
