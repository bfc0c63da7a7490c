package app.util;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Asks for the program password <code>[User] p</code> (set by the
 * PasswordSetupDialog). "Forgot" asks the question <code>q</code>; the right
 * answer <code>a</code> resets the password.
 */
public class PasswordDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private IniFile settings;
	private boolean granted = false;
	JPasswordField passwordField = new JPasswordField(15);
	JButton okButton = new JButton("OK");
	JButton cancelButton = new JButton("Cancel");
	JButton forgotButton = new JButton("Forgot Password");

	public PasswordDialog(Frame parent, IniFile settings) {
		super(parent, "Password", true);
		this.settings = settings;
		JPanel entryPanel = new JPanel();
		entryPanel.add(new JLabel("Enter the password:  "));
		entryPanel.add(passwordField);
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(forgotButton);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		getContentPane().add(entryPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		forgotButton.addActionListener(new ActionForwarder(this));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOk();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		SwingUtils.setDefaultAndEscapeButtons(getRootPane(), okButton, cancelButton);
		pack();
		SwingUtils.centerDialogOnFrame(parent, this);
	}

	public void setForgotVisible(boolean visible) {
		forgotButton.setVisible(visible);
	}

	/** true when no password is set, or when the user gives it */
	public boolean checkAccess() {
		if (settings.getDecodedValue("User", "p", "").length() == 0)
			return true;
		setVisible(true);
		return granted;
	}

	void onOk() {
		granted = new String(passwordField.getPassword()).equals(settings.getDecodedValue("User", "p", ""));
		if (granted)
			setVisible(false);
		else {
			JOptionPane.showMessageDialog(this, "That password is not correct.", "Password", JOptionPane.WARNING_MESSAGE);
			passwordField.setText("");
		}
	}

	void onForgot(ActionEvent e) {
		String answer = JOptionPane.showInputDialog(this, settings.getDecodedValue("User", "q", ""), "Forgot Password",
				JOptionPane.QUESTION_MESSAGE);
		if (answer == null)
			return;
		if (!answer.trim().equalsIgnoreCase(settings.getDecodedValue("User", "a", "").trim())) {
			JOptionPane.showMessageDialog(this, "That answer is not correct.", "Forgot Password", JOptionPane.WARNING_MESSAGE);
			return;
		}
		settings.setEncodedValue("User", "p", "");
		settings.setEncodedValue("User", "q", "");
		settings.setEncodedValue("User", "a", "");
		settings.trySaveIfModified();
		JOptionPane.showMessageDialog(this, "The password has been reset.", "Forgot Password", JOptionPane.INFORMATION_MESSAGE);
		granted = true;
		setVisible(false);
	}
}
