/*
 * Forwards each action event it receives to the owning PasswordDialog's onForgot handler,
 * unchanged.
 */
package app.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarder implements ActionListener {
	PasswordDialog owner;
	ActionForwarder(PasswordDialog owner) {
		this.owner = owner;
	}
	public void actionPerformed(ActionEvent ev) {
		owner.onForgot(ev);
	}
}
