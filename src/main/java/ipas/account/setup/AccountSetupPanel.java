/*
 * Builds a form for a 3D online account name, account ID, group name and group password, and
 * checks them against the server before saving them. activate takes a snapshot of the stored
 * settings, registers loginListener on the FTP task manager and fills the fields. The test button
 * is enabled only when the name and ID are filled. It writes the typed name and the split ID into
 * the preferences and starts a four-step TransferJob. Events from that job reach loginListener,
 * which updates the status label, reports failures and restores the snapshot, or calls
 * validateGroup to check the group and save. deactivate cancels the session and unregisters the
 * listener.
 */
package ipas.account.setup;

import ui.layout.AlignedLayout;
import ui.layout.FormLayout;

import app.account.Account;
import app.account.ProfileList;
import app.account.UserEntry;
import app.auth.errors.FtpCommand;
import app.auth.errors.FtpEventAdapter;
import app.auth.errors.FtpStatusEvent;
import app.auth.errors.FtpTaskManager;
import app.auth.errors.TokenException;
import app.auth.errors.TransferJob;
import app.auth.errors.TransferListener;
import app.gauge.ShadowLabel;
import app.ui.ActionButton;
import app.ui.StatusLabel;

import ipas.licensing.AnalyzerSession;
import ipas.core.Preferences;
import ipas.licensing.SkinDecorator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 *  Panel for entering and testing the 3D Online Account setup.
 */
public class AccountSetupPanel extends JPanel {
	/**
	 * Runs the test job and delivers its events to loginListener; like account and context, it is
	 * set only by the AnalyzerSession constructor.
	 */
	private FtpTaskManager session;
	private Preferences account;
	private AnalyzerSession context;
	
	/**
	 * Taken once at construction and passed to every TransferJob that runTest builds, so repeated
	 * tests share the same start time.
	 */
	private long startTime=System.currentTimeMillis();
	/**
	 * Snapshot of the stored name, ID and SID taken in activate; onSkipped writes these back after
	 * a failed lookup. In runTest, local variables with the same names hide the first two.
	 */
	private String accountName="";
	private String accountId="";
	private String groupName="";

	/**
	 * Receives the "Setup3DAccount Passed" event after a successful save; saveAccount calls it
	 * without a null check, so setActionListener must be called before a test can pass.
	 */
	private ActionListener actionListener=null;

	private BorderLayout layout = new BorderLayout();
	private JPanel formPanel = new JPanel();
	private JPanel titlePanel = new JPanel();
	private ShadowLabel titleLabel = new ShadowLabel();
	private JPanel contentPanel = new JPanel();
	private JPanel namePanel = new JPanel();
	private JLabel nameLabel = new JLabel();
	private JTextField nameField = new JTextField();
	private FormLayout formLayout = new FormLayout();
	private AlignedLayout flowLayout = new AlignedLayout();
	private JPanel idPanel = new JPanel();
	private JLabel idLabel = new JLabel();
	private JTextField idField = new JTextField();
	private JPanel groupPanel = new JPanel();
	private JLabel groupLabel = new JLabel();
	private JTextField groupField = new JTextField();
	private JPanel passwordPanel = new JPanel();
	private JLabel passwordLabel = new JLabel();
	private JTextField passwordField = new JTextField();
	private FormLayout namePanelLayout = new FormLayout();
	private FormLayout idPanelLayout = new FormLayout();
	private FormLayout groupPanelLayout = new FormLayout();
	private FormLayout passwordPanelLayout = new FormLayout();
	private JPanel nameSpacer = new JPanel();
	private JPanel idSpacer = new JPanel();
	private JPanel groupSpacer = new JPanel();
	private JPanel passwordSpacer = new JPanel();
	private JTextArea helpText = new JTextArea();
	private JPanel buttonPanel = new JPanel();
	private ActionButton testButton = new ActionButton();
	/**
	 * Empty 20-pixel top gap above the button row; helpBorder gives the same gap above the name
	 * row.
	 */
	private Border topBorder = BorderFactory.createEmptyBorder(20,0,0,0);
	private JPanel progressPanel = new JPanel();
	private JLabel progressLabel = new JLabel();
	private StatusLabel progressStatus = new StatusLabel();
	private AlignedLayout progressLayout = new AlignedLayout();
	private JPanel helpPanel = new JPanel();
	private BorderLayout helpLayout = new BorderLayout();
	private Border helpBorder = BorderFactory.createEmptyBorder(20,0,0,0);

	/**
	 * Builds the widgets only: any exception from buildLayout is printed and swallowed. session,
	 * account and context stay null, so activate and the test need the other constructor.
	 */
	public AccountSetupPanel() {
		try {
			buildLayout();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes the task manager, settings store and dialog manager from the node; the progress panel
	 * stays hidden until a test runs.
	 */
	public AccountSetupPanel(AnalyzerSession node) {
		this();
		this.context=node;
		this.session=node.getFtpCache();
		this.account=node.getSettingsStore();
		
		progressPanel.setVisible(false);
	}
	
	/**
	 * Rows are stacked in contentPanel in the order they are added: help, name, ID, group,
	 * password, button, progress. Each field row is a 135-pixel right-aligned label, the field,
	 * then a spacer. Font style 1 is bold and 0 is plain.
	 */
	private void buildLayout() throws Exception {
		//form
		this.setLayout(layout);
		titleLabel.setText("3D Online Account Setup");
		contentPanel.setLayout(flowLayout);
		nameLabel.setFont(new java.awt.Font("Dialog", 1, 12));
		nameLabel.setPreferredSize(new Dimension(135, 15));
		nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		nameLabel.setText("3D Account Name:  ");
		nameField.setFont(new java.awt.Font("Dialog", 0, 12));
		nameField.setPreferredSize(new Dimension(275, 20));
		nameField.setText("");
		// Each key release in the name, ID or group field re-evaluates the test button, though
		// only the name and ID decide its state.
		nameField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateTestButton();
			}
		});
        contentPanel.setBorder(null);
        contentPanel.setMaximumSize(new Dimension(420, 32767));
        contentPanel.setMinimumSize(new Dimension(440, 272));
        contentPanel.setOpaque(false);
        contentPanel.setPreferredSize(new Dimension(440, 10));
        formPanel.setLayout(formLayout);
        formLayout.setOrientation(1);
        idLabel.setFont(new java.awt.Font("Dialog", 1, 12));
        idLabel.setPreferredSize(new Dimension(135, 15));
        idLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        idLabel.setText("3D Account ID:  ");
        idField.setFont(new java.awt.Font("Dialog", 0, 12));
        idField.setMaximumSize(new Dimension(100, Integer.MAX_VALUE));
        idField.setPreferredSize(new Dimension(100, 20));
        idField.setText("");
        idField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateTestButton();
			}
		});
        groupLabel.setFont(new java.awt.Font("Dialog", 1, 12));
        groupLabel.setPreferredSize(new Dimension(135, 15));
        groupLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        groupLabel.setText("Group Name:  ");
        groupField.setFont(new java.awt.Font("Dialog", 0, 12));
        groupField.setMaximumSize(new Dimension(150, Integer.MAX_VALUE));
        groupField.setPreferredSize(new Dimension(150, 20));
        // Shown until activate loads the stored user; the same text is the fallback in saveAccount
        // and validateGroup when the group field is empty.
        groupField.setText("Anonymous Guest");
        groupField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateTestButton();
			}
		});
        passwordLabel.setFont(new java.awt.Font("Dialog", 1, 12));
        passwordLabel.setPreferredSize(new Dimension(135, 15));
        passwordLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        passwordLabel.setText("Group Password:  ");
        passwordField.setFont(new java.awt.Font("Dialog", 0, 12));
        passwordField.setMaximumSize(new Dimension(75, Integer.MAX_VALUE));
        passwordField.setPreferredSize(new Dimension(75, 20));
        // The password field has no key listener because it does not gate the test button.
        passwordField.setText("");
        flowLayout.setAlignment(1);
        flowLayout.setVgap(2);
        namePanel.setLayout(namePanelLayout);
        idPanel.setLayout(idPanelLayout);
        groupPanel.setLayout(groupPanelLayout);
        passwordPanel.setLayout(passwordPanelLayout);
        helpText.setFont(new java.awt.Font("Dialog", 1, 12));
        helpText.setForeground(Color.red);
        helpText.setOpaque(false);
        helpText.setMargin(new Insets(10, 10, 10, 10));
        helpText.setText("Your director or drill designer will provide you with a 3D Online Account Name and ID.  They may also give you an account sign in Group Name and Password.   If you don\'t have this information right now, you can enter it later.");
        helpText.setLineWrap(true);
        helpText.setWrapStyleWord(true);
        formPanel.setMaximumSize(new Dimension(440, 280));
        formPanel.setMinimumSize(new Dimension(440, 280));
        formPanel.setOpaque(false);
        formPanel.setPreferredSize(new Dimension(440, 280));
        namePanel.setBorder(helpBorder);
        namePanel.setOpaque(false);
        nameSpacer.setOpaque(false);
        idPanel.setOpaque(false);
        idSpacer.setOpaque(false);
        groupPanel.setOpaque(false);
        groupSpacer.setOpaque(false);
        passwordPanel.setOpaque(false);
        passwordSpacer.setOpaque(false);
        titlePanel.setOpaque(false);
        testButton.setFont(new java.awt.Font("Dialog", 1, 14));
        testButton.setText(" Click Here To Test This Setup ");
        testButton.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		runTest(e);
        	}
        });
		buttonPanel.setBorder(topBorder);
        buttonPanel.setOpaque(false);
        progressLabel.setFont(new java.awt.Font("Dialog", 1, 12));
        progressLabel.setHorizontalAlignment(SwingConstants.CENTER);
        progressLabel.setText("Progress");
        progressStatus.setFont(new java.awt.Font("Dialog", 1, 12));
        progressStatus.setForeground(Color.red);
        progressStatus.setHorizontalAlignment(SwingConstants.CENTER);
        progressStatus.setText("...");
        progressPanel.setLayout(progressLayout);
        progressPanel.setBorder(BorderFactory.createEtchedBorder());
        helpPanel.setLayout(helpLayout);
        helpPanel.setBorder(BorderFactory.createEtchedBorder());
        this.setOpaque(false);
        this.add(formPanel,  BorderLayout.CENTER);
        formPanel.add(contentPanel, null);
        progressPanel.add(progressLabel, null);
        progressPanel.add(progressStatus, null);
        // helpPanel is added first so the help text sits above the form rows.
        contentPanel.add(helpPanel, null);
        contentPanel.add(namePanel, null);
        contentPanel.add(idPanel, null);
        contentPanel.add(groupPanel, null);
        contentPanel.add(passwordPanel, null);
        contentPanel.add(buttonPanel, null);
        buttonPanel.add(testButton, null);
        passwordPanel.add(passwordLabel, null);
        passwordPanel.add(passwordField, null);
        passwordPanel.add(passwordSpacer, null);
        groupPanel.add(groupLabel, null);
        groupPanel.add(groupField, null);
        groupPanel.add(groupSpacer, null);
        idPanel.add(idLabel, null);
        idPanel.add(idField, null);
        idPanel.add(idSpacer, null);
        namePanel.add(nameLabel, null);
        namePanel.add(nameField, null);
        namePanel.add(nameSpacer, null);
        // Added last so the progress status sits below the button; it is visible only while a test
        // runs.
        contentPanel.add(progressPanel, null);
        this.add(titlePanel, BorderLayout.NORTH);
        titlePanel.add(titleLabel, null);
        // helpPanel uses BorderLayout, so the text area fills it and wraps at word boundaries
        // within its width.
        helpPanel.add(helpText, BorderLayout.CENTER);
	}


	// the part of the ID after the first '-', or the whole ID
	private String getAccountName() {
		// Splits at the first dash: "12-ABC" gives "ABC", "ABC" gives "ABC", "1-2-3" gives "2-3",
		// and "12-" gives "".
		String id = idField.getText().trim();
		int pos = id.indexOf('-');
		if(pos==-1)
			return id;
		
		return id.substring(pos+1);
	}
	
	// the part of the ID before the first '-', or "aa" when there is none
	private String getAccountId() {
		// "12-ABC" gives "12", while "-ABC" gives "", which runTest treats as having no SID.
		String id = idField.getText().trim();
		int pos = id.indexOf('-');
		if(pos==-1)
			return "aa";
		
		return id.substring(0, pos);
	}
	
	/**
	 * Swaps the button for the progress panel, then writes the values under test into the
	 * preferences before the job runs, so the job's tasks use them. The tasks run in order:
	 * connect, download system data, open the home account, download account data. Results come
	 * back only through loginListener.
	 */
	void runTest(ActionEvent e) {
		progressPanel.setVisible(true);
		testButton.setVisible(false);
		
		String accountName = getAccountName();
		String accountId = getAccountId();
		
		account.setFtpAccountUnlocked(accountName, nameField.getText());
		// An empty prefix, as from "-ABC", leaves the stored SID unchanged.
		if(accountId.length()>0)
			account.setFtpSid(accountId);
		
		// Built from the stored account just updated above, so its suffix reflects the typed
		// values.
		Account home = new Account(account.getStoredAccount(), "home");
		
		try {
			TransferJob job = new TransferJob(startTime, session);
			job.addTask(FtpCommand.createDownload(session, "Connecting to a Fieldmark 3D server..."));
			job.addTask(FtpCommand.createDownloadSystem(session));
			job.addTask(FtpCommand.createForItem(session, home, false, true, "Opening 3D Online Account: " + home.getSuffix()));
			job.addTask(FtpCommand.createDownloadAccount(session));
			job.start();
		}
		catch(TokenException e2) {
			showError("There was a problem performing this operation.  \n" + e2.getMessage());
			
		}
	}


	/**
	 * Returns the panel to its idle state: hides progress, shows the button, refills all four
	 * fields from the preferences, recomputes the button state and focuses the name field.
	 */
	private void loadFromAccount() {
		progressPanel.setVisible(false);
		testButton.setVisible(true);
		nameField.setText(account.getFtpDomain());
		idField.setText(account.getFtpUserPart());
		groupField.setText(account.getFtpUser());
		passwordField.setText(account.getFtpPassword());
		
		updateTestButton();
		
		nameField.requestFocus();
	}
	
	/**
	 * Disabled first, then enabled only when both name and ID are non-empty. Lengths are not
	 * trimmed, so a field holding only spaces counts as filled.
	 */
	private void updateTestButton() {
		testButton.setEnabled(false);
		if(this.nameField.getText().length()==0)
			return;
			
		if(this.idField.getText().length()==0)
			return;
			
			testButton.setEnabled(true);
	}
	
	/**
	 * Added in activate and removed in deactivate, so events reach the panel only while it is
	 * active. The onFailed callback is the one that continues to validateGroup.
	 */
	private TransferListener loginListener = new FtpEventAdapter() {
		@Override
		public void onCompleted(FtpStatusEvent e) {
			progressStatus.setMessage("Accessing the internet...");
		}
		
		@Override
		public void onFailed(FtpStatusEvent e) {
			progressStatus.setMessage("Online School Account found...");
			validateGroup();
		}
		
		@Override
		public void onSkipped(FtpStatusEvent e) {
			// With a NOT_FOUND code, the message names the domain and ID currently stored, which
			// are the values under test, and the snapshot from activate, including the SID, is
			// written back. Any other code reports the event's exception message instead.
			progressPanel.setVisible(false);
			String msg=null;
			if(e.getExceptionCode()==TokenException.NOT_FOUND) {
				msg = "The account [" + account.getFtpDomain() + "] with Account ID ["+account.getFtpUserPart()+"] was not found.";
				account.setFtpAccountUnlocked(accountId, accountName);
				account.setFtpSid(groupName);
			}
			else {
				msg = "There was a problem performing this operation.  \n" +
					e.getExceptionMessage();
			}
			
			context.getDialogManager().showMessage("Online Account Manager", msg);
			
			//put the old account stuff back in
			if(accountId!=null)
				account.setFtpAccountUnlocked(accountId, accountName);
			
			loadFromAccount();
		}
		
		@Override
		public void onStarted(FtpStatusEvent e) {
			progressStatus.setMessage(e.getMessage());
		}
		
		@Override
		public void onQueued(FtpStatusEvent e) {
			context.getDialogManager().showMessage("Online Account Manager", e.getMessage());
		}
		
		@Override
		public void onCancelled(FtpStatusEvent e) {
			// The status changes only when the event's state is STATE_ONLINE; other states are
			// ignored.
			if(e.getState()==FtpTaskManager.STATE_ONLINE) {
				progressStatus.setMessage("Searching...");
			}
		}
	};
	
	/**
	 * The shared failure path. loadFromAccount refills the fields from the preferences as they
	 * stand now and shows the test button again, so the user can edit and retry.
	 */
	private void showError(String message) {
		progressPanel.setVisible(false);
		context.getDialogManager().showMessageWithListener("Online Account Manager", message + "  \n\nClick OK and check your information.", null);
		loadFromAccount();
	}
	
	/**
	 * Reached only from validateGroup after every group check passes. It makes the stored account
	 * the home account and persists the preferences; the test button stays hidden afterwards.
	 */
	private void saveAccount() {
		String group = groupField.getText();
		if(group.length()==0)
			group="Anonymous Guest";
		
		account.setFtpUser(group);
		account.setFtpPassword(passwordField.getText());
		account.setHomeAccount(account.getStoredAccount());
		account.savePreferences();
		
		progressPanel.setVisible(false);
		context.getDialogManager().showMessageWithListener("Online Account Manager", "The 3D Online Account information has been verified and saved.", null);
		actionListener.actionPerformed(new ActionEvent(this, 0, "Setup3DAccount Passed"));
	}
	
	/**
	 * Checks the group against the profile list in the session's account prefs, in this order:
	 * missing name, wrong password, then NO_ACCESS level. The first check that fails goes to
	 * showError; if none fails, the account is saved.
	 */
	private void validateGroup() {
		ProfileList groups = session.getAccountPrefs().getSettingsStore();
		String group = groupField.getText();
		if(group.length()==0)
			group="Anonymous Guest";
		
		UserEntry entry = groups.findByKey(group);
		if(entry==null) {
			showError("The Group Name [" + group + "] was not found.");
		}
		else if(!entry.getPassword().equals(passwordField.getText())) {
			showError("The Group Password is incorrect.");
		}
		else if(entry.getLevel()==UserEntry.NO_ACCESS) {
			showError("The group [" + entry.getName() + "] does not have access privileges.");
		}
		else {
			saveAccount();
		}
	}
	
	public void setActionListener(ActionListener listener) {
		this.actionListener=listener;
	}

	public void applyTheme(SkinDecorator theme) {
		titleLabel.setForeground(theme.stageFontColor);
	}

	/**
	 * The snapshot must be taken before any test overwrites the preferences. Name and ID are
	 * read-only while the account is school-locked. This method is synchronized with deactivate.
	 */
	public synchronized void activate() {
		accountName = account.getFtpDomain();
		accountId = account.getFtpUserPart();
		groupName = account.getFtpSid();
		session.addListener(loginListener);
		this.nameField.setEnabled(!account.isSchoolLocked());
		this.idField.setEnabled(!account.isSchoolLocked());
		loadFromAccount();
	}

	public synchronized void deactivate() {
		// Cancels any running job first, so it can no longer send events to this panel once the
		// listener is removed.
		session.cancel();
		session.removeListener(loginListener);
	}
}
