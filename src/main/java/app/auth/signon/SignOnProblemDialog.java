/*
 * A modal notice shown after a failed sign-on. It explains whether the password was wrong or the
 * user is not registered and lists the default user's contact details. The caller constructs it,
 * picks one of the two problem texts, optionally relabels the button for a retry, and then calls
 * setVisible(true). That call blocks until Okay hides the dialog.
 */
package app.auth.signon;

import ui.layout.AlignedLayout;

import app.util.SwingUtils;
import app.ui.TypingLabel;
import app.account.UserEntry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.border.Border;

public class SignOnProblemDialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	private JPanel contentPanel = new JPanel();
	private TypingLabel titleLabel = new TypingLabel();
	private TypingLabel adviceLabel = new TypingLabel();
	private TypingLabel nameLabel = new TypingLabel();
	private TypingLabel emailLabel = new TypingLabel();
	private TypingLabel phoneLabel = new TypingLabel();
	private JButton okButton = new JButton();
	private TypingLabel problemLabel = new TypingLabel();
	private JTextPane solutionsText = new JTextPane();
	private JPanel textPanel = new JPanel();
	private AlignedLayout textLayout = new AlignedLayout();
	private JPanel detailsPanel = new JPanel();
	private AlignedLayout detailsLayout = new AlignedLayout();
	private JPanel buttonPanel = new JPanel();
	private JPanel centerPanel = new JPanel();
	private BorderLayout mainLayout = new BorderLayout();
	private BorderLayout southLayout = new BorderLayout();
	private AlignedLayout centerLayout = new AlignedLayout();
	private Border emptyBorder = BorderFactory.createEmptyBorder(3,3,3,3);



	/**
	 * Enter and Escape are both bound to the Okay button, so either key closes the dialog.
	 */
	public SignOnProblemDialog(Frame frame,String title,boolean modal)
	{
		super(frame,title,modal);

		try
		{
			buildLayout();
			SwingUtils.centerDialogOnFrame(frame,this);
			SwingUtils.setDefaultAndEscapeButtons(getRootPane(),okButton,okButton);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}



	public SignOnProblemDialog()
	{
		this(null,"",false);
	}



	/**
	 * Always modal, which is what makes the caller's setVisible wait. defaultUser must be
	 * non-null, since its name, email and phone fill the contact labels and replace the bare ones
	 * set in buildLayout.
	 */
	public SignOnProblemDialog(Frame parentFrame,UserEntry defaultUser,UserEntry user)
	{
		this(parentFrame,"Sign On Problem",true);
		nameLabel.setText("Name: " + defaultUser.getName());
		emailLabel.setText("EMail: " + defaultUser.getEMail());
		phoneLabel.setText("Phone: " + defaultUser.getPhone());
	}



	private void buildLayout() throws Exception
	{
		setResizable(false);
		setSize(new Dimension(346,264));
		contentPanel.setLayout(mainLayout);
		titleLabel.setText("Problem Signing On:");
		adviceLabel.setText("For help, contact the account administrator.");
		nameLabel.setText("Name:");
		emailLabel.setText("eMail:");
		phoneLabel.setText("Phone:");
		okButton.setFocusPainted(false);
		okButton.setText("Okay");
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onOkay(e);
			}
		});
		problemLabel.setForeground(Color.red);
		problemLabel.setText("Your password is incorrect.");
		solutionsText.setFont(new Font("SansSerif",0,12));
		solutionsText.setOpaque(false);
		solutionsText.setEditable(false);
		solutionsText.setText("solutions here...");
		textPanel.setLayout(textLayout);
		detailsPanel.setLayout(detailsLayout);
		buttonPanel.setLayout(southLayout);
		centerPanel.setLayout(centerLayout);
		textPanel.setPreferredSize(new Dimension(147,140));
		contentPanel.setBorder(emptyBorder);

		getContentPane().add(contentPanel);
		textPanel.add(titleLabel);
		textPanel.add(problemLabel);
		textPanel.add(solutionsText);
		detailsPanel.add(adviceLabel);
		detailsPanel.add(nameLabel);
		detailsPanel.add(emailLabel);
		detailsPanel.add(phoneLabel);
		centerPanel.add(textPanel);
		centerPanel.add(detailsPanel);
		contentPanel.add(centerPanel,BorderLayout.CENTER);
		contentPanel.add(buttonPanel,BorderLayout.SOUTH);
		buttonPanel.add(okButton,BorderLayout.EAST);
	}



	/**
	 * Only hides the dialog, which returns control to the blocked setVisible call in the caller.
	 */
	private void onOkay(ActionEvent e)
	{
		setVisible(false);
	}



	/**
	 * Replaces both the problem line and the suggestion text. Calling showNotRegisteredProblem
	 * afterwards overwrites them again.
	 */
	public void showPasswordProblem()
	{
		problemLabel.setText("Your password is incorrect.");
		solutionsText.setText(
				"Try re-entering your password.\n" +
				"Try signing on as an \"Unregistered User or Group.\"\n" +
				"Try contacting the account administrator.");
	}



	public void showNotRegisteredProblem()
	{
		problemLabel.setText("You are not registered in this account.");
		solutionsText.setText(
				"Try re-entering your user or group name.\n" +
				"Try signing on as an \"Unregistered User or Group.\"\n" +
				"Try contacting the account administrator.");
	}



	/**
	 * Only changes the caption. The button still just hides the dialog, and whether another
	 * attempt is allowed is decided by the caller.
	 */
	public void setRetryLabel()
	{
		okButton.setText("Try Again");
	}
}
