package app.ui.dialog;

import app.ui.TypingLabel;
import app.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks for the two parts of an account name, "<name part>.<domain part>".
 */
public class AddAccountDialog extends JDialog {
	private static final long serialId = 1L;
	private boolean confirmed = false;
	private JTextField nameField = new JTextField(20);
	private JTextField domainField = new JTextField(20);
	private JButton okButton = new JButton("OK");
	private JButton cancelButton = new JButton("Cancel");

	public AddAccountDialog(Frame owner) {
		super(owner, "Add Account", true);
		JPanel fieldsPanel = new JPanel(new GridLayout(2, 2, 5, 5));
		fieldsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		fieldsPanel.add(new TypingLabel("Account ID: "));
		fieldsPanel.add(nameField);
		fieldsPanel.add(new TypingLabel("Account Name: "));
		fieldsPanel.add(domainField);
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		okButton.setFont(new Font("Dialog", Font.BOLD, 11));
		cancelButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				confirmed = getNamePart().length() > 0 && getDomainPart().length() > 0;
				setVisible(false);
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		getContentPane().add(fieldsPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		pack();
		SwingUtils.centerDialogOnFrame(owner, this);
		SwingUtils.setDefaultAndEscapeButtons(getRootPane(), okButton, cancelButton);
	}

	public boolean wasConfirmed() {
		return confirmed;
	}

	public String getNamePart() {
		return nameField.getText().trim();
	}

	public String getDomainPart() {
		return domainField.getText().trim();
	}
}
