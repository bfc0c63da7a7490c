package app.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForgotActionListener implements ActionListener {
	PasswordSetupDialog target;

	ForgotActionListener(PasswordSetupDialog t) {
		target = t;
	}

	public void actionPerformed(ActionEvent e) {
		target.onNoToggled(e);
	}
}
