package app.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NextActionListener implements ActionListener {
	PasswordSetupDialog target;

	NextActionListener(PasswordSetupDialog t) {
		target = t;
	}

	public void actionPerformed(ActionEvent e) {
		target.onNextClicked(e);
	}
}
