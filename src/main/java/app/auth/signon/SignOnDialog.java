/*
 * A sign-on window for one account. The user picks either anonymous guest or registered user and,
 * for a registered user, enters a name, password and location. The three-argument session
 * constructor builds the layout and then reads defaults from the session's settings and parameter
 * file in loadAccountValues. Sign On checks the entered user against the session's profile list: a
 * match is stored, while a mismatch opens a modal SignOnProblemDialog, and the third mismatch ends
 * the sign-on as failed. Every outcome goes through finish, which hides the dialog or, once
 * setResultListener has been called, reports a status string to that listener instead. Save
 * Settings writes the name, password choice and location back to AppSettings.
 */
package app.auth.signon;

import ui.layout.FormLayout;
import ui.layout.AlignedLayout;

import app.util.SwingUtils;
import app.ui.RadioButton;
import app.ui.TypingLabel;
import app.account.Account;
import app.account.AppSettings;
import app.account.ProfileList;
import app.account.UserEntry;
import app.auth.errors.FtpTaskManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class SignOnDialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	/**
	 * Owner frame for the problem dialog that onSignOn opens. It is set only by the session
	 * constructor.
	 */
	private Frame parentFrame;
	private boolean signedOn = false;
	/**
	 * Counts mismatched sign-on attempts. loadAccountValues resets it, and onSignOn ends the
	 * dialog when it reaches 3.
	 */
	private int failedAttempts = 0;
	private FtpTaskManager session;
	/**
	 * The profile entry that matched in onSignOn. It stays null unless a sign-on passed.
	 */
	private UserEntry authenticatedUser = null;
	private AppSettings accountStore;
	private Account account;
	/**
	 * When non-null, finish reports through this listener and leaves the dialog visible.
	 */
	private ActionListener resultListener = null;
	private final JPanel contentPanel = new JPanel();
	private final JButton signOnButton = new JButton();
	private final TypingLabel signOnAsLabel = new TypingLabel();
	private final TypingLabel passwordLabel = new TypingLabel();
	private final JPasswordField passwordField = new JPasswordField();
	private final TypingLabel locationLabel = new TypingLabel();
	private final JComboBox locationCombo = new JComboBox();
	private final JButton saveSettingsButton = new JButton();
	private final RadioButton anonymousRadio = new RadioButton();
	private final RadioButton registeredRadio = new RadioButton();
	private final JTextField nameField = new JTextField();
	private final TypingLabel nameLabel = new TypingLabel();
	private final JButton cancelButton = new JButton();

	private final JPanel bottomPanel = new JPanel();
	private final JPanel actionButtonPanel = new JPanel();
	private final JPanel savePanel = new JPanel();
	private final BorderLayout bottomLayout = new BorderLayout();

	private final JPanel formPanel = new JPanel();
	private final AlignedLayout formLayout = new AlignedLayout();

	private final JPanel locationPanel = new JPanel();
	private final JPanel passwordPanel = new JPanel();
	private final JPanel namePanel = new JPanel();
	private final JPanel registeredPanel = new JPanel();
	private final JPanel anonymousPanel = new JPanel();

	private final FormLayout locationLayout = new FormLayout();
	private final FormLayout passwordLayout = new FormLayout();
	private final FormLayout nameLayout = new FormLayout();
	private final FormLayout radioLayout = new FormLayout();
	private final FormLayout anonymousLayout = new FormLayout();
	private final BorderLayout mainLayout = new BorderLayout();
	/**
	 * Every 500 ms swaps the Sign On text colour between red and white. The test compares by
	 * identity with the Color.red constant, which holds because this class only ever assigns the
	 * red, white and black constants to the button. After setBlinking(false) sets black, the next
	 * tick goes to red.
	 */
	private final Timer blinkTimer = new Timer(500,new ActionListener()
	{
		public void actionPerformed(ActionEvent event)
		{
			if(signOnButton.getForeground() == Color.red)
			{
				signOnButton.setForeground(Color.white);
			}
			else
			{
				signOnButton.setForeground(Color.red);
			}
		}
	});



	/**
	 * Builds the widgets, centres the dialog on the frame and binds Enter to Sign On and Escape to
	 * Cancel. Exceptions are only printed, so a failure leaves the dialog partly built.
	 */
	public SignOnDialog(Frame frame,String title,boolean modal)
	{
		super(frame,title,modal);
		try
		{
			buildLayout();
			SwingUtils.centerDialogOnFrame(frame,this);
			SwingUtils.setDefaultAndEscapeButtons(getRootPane(),signOnButton,cancelButton);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}



	public SignOnDialog()
	{
		this(null,"",false);
		try
		{
			buildLayout();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}



	/**
	 * The assignments must come before loadAccountValues, which reads both session and account.
	 * The account suffix ends up in the title, for example "Signing on to Account: " followed by
	 * the suffix.
	 */
	public SignOnDialog(Frame parentFrame,FtpTaskManager session,Account account)
	{
		this(parentFrame,"",true);
		this.parentFrame = parentFrame;
		this.session = session;
		this.account = account;

		setTitle("Signing on to Account: " + account.getSuffix());

		loadAccountValues();

		nameField.requestFocus();
	}



	private void buildLayout() throws Exception
	{
		setSize(new Dimension(475,230));
		contentPanel.setLayout(mainLayout);
		locationLabel.setFont(new Font("Dialog",Font.PLAIN,11));
		locationLabel.setPreferredSize(new Dimension(130,15));
		locationLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		saveSettingsButton.setEnabled(false);
		saveSettingsButton.setFont(new Font("Dialog",Font.PLAIN,11));
		saveSettingsButton.setFont(new Font("Dialog",Font.PLAIN,10));
		saveSettingsButton.setFocusPainted(false);
		saveSettingsButton.setText("Save Settings");
		saveSettingsButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				onSaveSettings(event);
			}
		});
		anonymousRadio.setFont(new Font("Dialog",Font.BOLD,12));
		anonymousRadio.setOpaque(false);
		anonymousRadio.setActionCommand("Anonymous Guest");
		anonymousRadio.setFocusPainted(false);
		anonymousRadio.setText("Unregistered User or Group (Anonymous Guest)");
		anonymousRadio.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent event)
			{
				onAnonymousDoubleClick(event);
			}
		});
		anonymousRadio.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				onAnonymousSelected(event);
			}
		});
		registeredRadio.setFont(new Font("Dialog",Font.BOLD,12));
		registeredRadio.setOpaque(false);
		registeredRadio.setFocusPainted(false);
		registeredRadio.setText("Registered User or Group:");
		registeredRadio.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent event)
			{
				onRegisteredDoubleClick(event);
			}
		});
		registeredRadio.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				onRegisteredSelected(event);
			}
		});
		nameLabel.setFont(new Font("Dialog",Font.PLAIN,11));
		nameLabel.setPreferredSize(new Dimension(130,15));
		nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		nameLabel.setText("User or Group Name: ");
		signOnButton.setFont(new Font("Dialog",Font.BOLD,12));
		// Starts red, matching the first colour the blink timer checks for.
		signOnButton.setForeground(Color.red);
		signOnButton.setFocusPainted(false);
		signOnButton.setText("Sign On");
		signOnButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				onSignOn(event);
			}
		});
		signOnAsLabel.setFont(new Font("Dialog",Font.BOLD,12));
		signOnAsLabel.setHorizontalAlignment(SwingConstants.LEFT);
		signOnAsLabel.setText("Sign on as:");
		passwordLabel.setFont(new Font("Dialog",Font.PLAIN,11));
		passwordLabel.setPreferredSize(new Dimension(130,15));
		passwordLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		passwordLabel.setText("Password: ");
		locationLabel.setText("Location: ");
		locationCombo.setFont(new Font("Dialog",Font.PLAIN,11));
		locationCombo.setEditable(true);
		locationCombo.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent event)
			{
				onLocationChanged(event);
			}
		});
		locationCombo.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent event)
			{
				onLocationTyped(event);
			}
		});
		nameField.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent event)
			{
				onNameTyped(event);
			}
		});
		passwordField.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent event)
			{
				onPasswordTyped(event);
			}
		});
		setResizable(false);
		cancelButton.setFont(new Font("Dialog",Font.PLAIN,12));
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				onCancel(event);
			}
		});
		bottomPanel.setLayout(bottomLayout);
		formPanel.setLayout(formLayout);
		locationPanel.setLayout(locationLayout);
		passwordPanel.setLayout(passwordLayout);
		namePanel.setLayout(nameLayout);
		registeredPanel.setLayout(radioLayout);
		anonymousPanel.setLayout(anonymousLayout);
		formPanel.setBorder(null);
		formPanel.setOpaque(false);
		contentPanel.setOpaque(true);
		bottomPanel.setOpaque(false);
		anonymousPanel.setOpaque(false);
		registeredPanel.setOpaque(false);
		namePanel.setOpaque(false);
		passwordPanel.setOpaque(false);
		locationPanel.setOpaque(false);
		savePanel.setOpaque(false);
		actionButtonPanel.setOpaque(false);
		actionButtonPanel.setRequestFocusEnabled(false);
		nameField.setFont(new Font("Dialog",Font.PLAIN,12));
		nameField.setPreferredSize(new Dimension(120,20));
		passwordField.setFont(new Font("Dialog",Font.PLAIN,12));

		// Each add call places a row in its container in this sequence, so reordering them changes
		// the form.
		getContentPane().add(contentPanel,BorderLayout.CENTER);
		savePanel.add(saveSettingsButton);
		actionButtonPanel.add(signOnButton);
		actionButtonPanel.add(cancelButton);
		formPanel.add(signOnAsLabel);
		formPanel.add(anonymousPanel);
		formPanel.add(registeredPanel);
		formPanel.add(namePanel);
		formPanel.add(passwordPanel);
		formPanel.add(locationPanel);
		anonymousPanel.add(anonymousRadio);
		registeredPanel.add(registeredRadio);
		namePanel.add(nameLabel);
		namePanel.add(nameField);
		passwordPanel.add(passwordLabel);
		passwordPanel.add(passwordField);
		locationPanel.add(locationLabel);
		locationPanel.add(locationCombo);
		bottomPanel.add(savePanel,BorderLayout.WEST);
		bottomPanel.add(actionButtonPanel,BorderLayout.EAST);
		contentPanel.add(formPanel,BorderLayout.CENTER);
		contentPanel.add(bottomPanel,BorderLayout.SOUTH);
	}



	/**
	 * Picks the default radio button from the account and session settings and fills the fields.
	 * getSignOnUser must not return null, since its length is read below.
	 */
	private void loadAccountValues()
	{
		boolean autoLoadParameters = session.getParameterFile().guestAccess;
		boolean hasEnabledProfile = session.getAccountPrefs().getSettingsStore().hasEnabled();

		accountStore = session.getSettings();
		nameField.setText(accountStore.getSignOnUser(account));

		if(accountStore.getSignOnShow(account))
		{
			passwordField.setText(accountStore.getSignOnPassword(account));
		}

		// The first item added to an empty combo becomes selected and fires an item event. That
		// enables the save button through onLocationChanged, which the disable further down
		// undoes.
		locationCombo.addItem(accountStore.getFtpLocation());
		locationCombo.addItem("Office");
		locationCombo.addItem("Home");
		locationCombo.addItem("Laptop");

		//-- default to a registered user when a home account already has a saved sign-on user name
		if(account.isHome() && accountStore.getSignOnUser(account).length() > 0)
		{
			registeredRadio.setSelected(true);
		}
		else if(!hasEnabledProfile | !autoLoadParameters)
		{
			anonymousRadio.setEnabled(false);
			registeredRadio.setSelected(true);
		}
		else if(!accountStore.hasFtpUser() && hasEnabledProfile)
		{
			anonymousRadio.setSelected(true);
		}
		else
		{
			registeredRadio.setSelected(true);
		}

		// Overrides the choice above. If anonymous had already been disabled, both radios end up
		// disabled, and the check below then disables Sign On too.
		if(accountStore.isBlockDateZero())
		{
			registeredRadio.setEnabled(false);
			registeredRadio.setSelected(false);
			anonymousRadio.setSelected(true);
		}

		// setSelected fires no action event, so the radio handlers have not run and the fields
		// must be synced here.
		updateFieldStates();
		saveSettingsButton.setEnabled(false);
		signedOn = false;
		failedAttempts = 0;

		if(!registeredRadio.isEnabled() && !anonymousRadio.isEnabled())
		{
			signOnButton.setEnabled(false);
		}
	}



	/**
	 * Starting repeats the timer every 500 ms. Stopping leaves the text black.
	 */
	private void setBlinking(boolean blinking)
	{
		if(blinking)
		{
			blinkTimer.setRepeats(true);
			blinkTimer.start();
		}
		else
		{
			blinkTimer.stop();
			signOnButton.setForeground(Color.black);
		}
	}



	/**
	 * The status becomes the action command of an event with id 0, so a listener can tell
	 * "Passed", "Failed" and "Cancelled" apart.
	 */
	private void finish(boolean signedOn,String status)
	{
		this.signedOn = signedOn;

		setBlinking(false);

		if(resultListener != null)
		{
			resultListener.actionPerformed(new ActionEvent(this,0,status));
		}
		else
		{
			setVisible(false);
		}
	}



	/**
	 * Joins the password characters into a String without trimming, unlike getNameText.
	 */
	private String getPasswordText()
	{
		char[] _array = passwordField.getPassword();
		StringBuffer buf = new StringBuffer();

		buf.append(_array);

		return buf.toString();
	}



	private String getNameText()
	{
		return nameField.getText().trim();
	}



	private void onCancel(ActionEvent e)
	{
		finish(false,"SignOnDialog Cancelled");
	}



	/**
	 * Anonymous sign-on uses UserEntry.anonymous(). Otherwise the entry is built from the fields,
	 * with the selected or typed location stored as the home page. A match from findMatch that
	 * sameUser accepts counts as success.
	 */
	private void onSignOn(ActionEvent e)
	{
		UserEntry fieldsUser = null;

		if(anonymousRadio.isSelected())
		{
			fieldsUser = UserEntry.anonymous();
		}
		else
		{
			fieldsUser = new UserEntry();
			// The name is taken untrimmed here, unlike getNameText, which is used when saving.
			fieldsUser.setName(nameField.getText());
			fieldsUser.setPassword(getPasswordText());
			fieldsUser.setHomePage((String)locationCombo.getSelectedItem());
		}

		ProfileList profiles = session.getAccountPrefs().getSettingsStore();
		UserEntry profileEntry = profiles.findMatch(fieldsUser);
		// A found entry that sameUser rejects is reported as a wrong password. No entry at all is
		// reported as "not registered".
		boolean userFound = (profileEntry != null);

		if(fieldsUser.sameUser(profileEntry))
		{
			authenticatedUser = profileEntry;
			finish(true,"SignOnDialog Passed");
			return;
		}

		failedAttempts++;

		SignOnProblemDialog dialog =
			new SignOnProblemDialog(parentFrame,profiles.findDefault(),fieldsUser);

		if(userFound)
		{
			dialog.showPasswordProblem();
		}
		else
		{
			dialog.showNotRegisteredProblem();
		}

		if(failedAttempts < 3)
		{
			dialog.setRetryLabel();
		}

		// Blocks until the problem dialog closes, because that dialog is modal. Traced: attempts 1
		// and 2 show "Try Again" and leave this dialog open. Attempt 3 shows "Okay" and then
		// finishes with "SignOnDialog Failed".
		dialog.setVisible(true);

		if(failedAttempts < 3)
		{
			//-- give them a second chance
		}
		else
		{
			//-- exceeded the number of tries allowed
			finish(false,"SignOnDialog Failed");
		}
	}



	/**
	 * Anonymous greys out the password, labels and location, but only makes the name field
	 * non-editable, so it still receives typed keys. For a registered user, the location combo
	 * follows the parameter file's locationEditable flag.
	 */
	private void updateFieldStates()
	{
		if(anonymousRadio.isSelected())
		{
			nameField.setEditable(false);
			passwordField.setEnabled(false);
			passwordLabel.setEnabled(false);
			passwordField.setEditable(false);
			passwordField.setBackground(Color.lightGray);
			locationLabel.setEnabled(false);
			nameLabel.setEnabled(false);
			locationCombo.setEnabled(false);
			locationCombo.setEditable(false);
		}
		else //-- registered user
		{
			nameField.setEditable(true);
			passwordField.setEnabled(true);
			passwordField.setBackground(Color.white);
			passwordField.setEditable(true);
			nameLabel.setEnabled(true);
			passwordLabel.setEnabled(true);
			locationLabel.setEnabled(true);

			boolean locationEditable = session.getParameterFile().locationEditable;

			if(locationEditable)
			{
				locationCombo.setEnabled(true);
				locationCombo.setEditable(true);
			}
			else
			{
				locationCombo.setEnabled(false);
				locationCombo.setEditable(false);
			}

			// Focus ends on the name field because it grabs focus last.
			passwordField.grabFocus();
			nameField.grabFocus();
		}
	}



	/**
	 * No ButtonGroup links the radios in this class, so each handler clears the other radio
	 * itself.
	 */
	private void onAnonymousSelected(ActionEvent e)
	{
		anonymousRadio.setSelected(true);
		registeredRadio.setSelected(false);
		updateFieldStates();
	}



	private void onRegisteredSelected(ActionEvent e)
	{
		registeredRadio.setSelected(true);
		anonymousRadio.setSelected(false);
		updateFieldStates();
	}



	/**
	 * The user's answer decides only whether the password is remembered. The name is trimmed, and
	 * the location is whatever the combo currently shows, typed or chosen.
	 */
	private void onSaveSettings(ActionEvent e)
	{
		int confirm = JOptionPane.showConfirmDialog(
			this,
			"Do you want your password remembered?",
			"Save Settings",
			JOptionPane.YES_NO_OPTION);

		AppSettings settings = session.getSettings();

		settings.setSignOn(account,getNameText(),getPasswordText(),(confirm == JOptionPane.YES_OPTION));
		settings.setFtpLocation((String)locationCombo.getSelectedItem());
		settings.save();
	}



	/**
	 * Typing in the name field while anonymous is selected switches to registered. It uses doClick
	 * so the action listener runs and the fields are re-enabled.
	 */
	private void onNameTyped(KeyEvent e)
	{
		saveSettingsButton.setEnabled(true);

		if(!registeredRadio.isSelected())
		{
			registeredRadio.doClick();
		}
	}



	private void onPasswordTyped(KeyEvent e)
	{
		saveSettingsButton.setEnabled(true);
	}



	private void onLocationTyped(KeyEvent e)
	{
		saveSettingsButton.setEnabled(true);
	}



	private void onLocationChanged(ItemEvent e)
	{
		saveSettingsButton.setEnabled(true);
	}



	/**
	 * The first click of a double-click already selected the radio through its action listener, so
	 * the second click signs on with that choice.
	 */
	private void onAnonymousDoubleClick(MouseEvent e)
	{
		if(e.getClickCount() == 2)
		{
			signOnButton.doClick();
		}
	}



	private void onRegisteredDoubleClick(MouseEvent e)
	{
		if(e.getClickCount() == 2)
		{
			signOnButton.doClick();
		}
	}



	public UserEntry getAuthenticatedUser()
	{
		return authenticatedUser;
	}



	public boolean isSignedOn()
	{
		return signedOn;
	}



	/**
	 * doClick does nothing on a disabled button. If the blocked state has already disabled
	 * registered, both radios are off and Sign On is disabled.
	 */
	public void forceRegisteredLogin()
	{
		anonymousRadio.setEnabled(false);
		registeredRadio.doClick();

		if(!registeredRadio.isEnabled() && !anonymousRadio.isEnabled())
		{
			signOnButton.setEnabled(false);
		}
	}



	public JPanel getContentPanel()
	{
		return contentPanel;
	}



	/**
	 * Makes finish report to the listener rather than hide the dialog. It also removes Cancel and
	 * starts the Sign On button blinking.
	 */
	public void setResultListener(ActionListener listener)
	{
		resultListener = listener;
		cancelButton.setVisible(false);
		setBlinking(true);
	}
}
