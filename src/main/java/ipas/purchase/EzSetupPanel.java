/*
 * Takes an EZ setup code, checks it with LicenseKey, and runs a TransferJob on the shared
 * FtpTaskManager that opens the account named after the code and fetches its information. When the
 * list step starts, DeferredStart copies the account and group credentials into the local
 * preferences, installs the settings archive and resumes the session. setContext must run before
 * onShow, which registers sessionListener; onHide removes it and stops the blink timer. A failed
 * or skipped task is reported as "continue", and a missing serial as "cancelled", through
 * PanelState property changes.
 */
package ipas.purchase;

import app.account.Account;
import app.auth.errors.FtpCommand;
import app.auth.errors.FtpEventAdapter;
import app.auth.errors.FtpStatusEvent;
import app.auth.errors.FtpTaskManager;
import app.auth.errors.LicenseSettings;
import app.auth.errors.TokenException;
import app.auth.errors.TransferJob;
import app.auth.errors.TransferListener;
import app.ui.ActionButton;
import app.ui.StatusLabel;
import app.util.LicenseKey;
import ipas.AppConstants;
import ipas.licensing.AnalyzerSession;
import ipas.core.Preferences;
import ipas.licensing.SkinDecorator;
import ui.layout.AlignedLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class EzSetupPanel extends BasePanel {
	private Frame parentFrame;
	private AnalyzerSession host;
	private FtpTaskManager session;

	/**
	 * Tags this panel's jobs. The listener ignores events with any other session id, so other
	 * users of the shared session do not affect this panel.
	 */
	private long groupId = hashCode();
	/**
	 * Stays -1 until startActivation stores the list task's id; a started event matching it
	 * triggers DeferredStart.
	 */
	private long requestId = -1;

	private LicenseKey activationCode;

	private JLabel titleLabel = new JLabel();
	private JPanel inputPanel = new JPanel();
	private JTextField codeField = new JTextField();
	private JPanel buttonPanel = new JPanel();
	private AlignedLayout flowLayout = new AlignedLayout();
	private JLabel formatHint = new JLabel();
	private JLabel exampleLabel = new JLabel();
	private Border buttonPanelBorder = BorderFactory.createEmptyBorder(20, 0,
			30, 0);

	private StatusLabel statusLabel = new StatusLabel();
	private Border inputBorder = BorderFactory.createEmptyBorder(5, 0, 5, 0);

	private ActionButton setupButton = new ActionButton();
	private JPanel buttonHolder = new JPanel();
	private BorderLayout buttonHolderLayout = new BorderLayout();
	private Border holderBorder = BorderFactory.createCompoundBorder(
			BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.white,
					Color.white, new Color(109, 109, 110), new Color(156, 156,
							158)), BorderFactory.createEmptyBorder(5, 5, 5, 5));

	private JPanel noticePanel = new JPanel();
	private JTextArea noticeText = new JTextArea();
	private BorderLayout noticeLayout = new BorderLayout();
	private Border noticeBorder = BorderFactory.createCompoundBorder(BorderFactory
			.createBevelBorder(BevelBorder.RAISED, Color.white, Color.white,
					new Color(109, 109, 110), new Color(156, 156, 158)),
			BorderFactory.createEmptyBorder(5, 5, 5, 5));

	private JPanel titlePanel = new JPanel();
	private BorderLayout titleLayout = new BorderLayout();
	private Border titleBorder = BorderFactory.createEmptyBorder(15, 0, 0, 0);

	private JPanel noticeWrapper = new JPanel();

	/**
	 * Every 500 ms flips the status label and the setup button between red and black; the label
	 * starts red, so the first tick turns both black.
	 */
	private Timer blinkTimer = new Timer(500, new ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent e) {
			if (statusLabel.getForeground() == Color.black) {
				setupButton.setForeground(Color.red);
				statusLabel.setForeground(Color.red);
			} else {
				setupButton.setForeground(Color.black);
				statusLabel.setForeground(Color.black);
			}
		}
	});

	public EzSetupPanel() {
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void applyTheme(SkinDecorator decorator) {
	}

	/**
	 * Here the panel itself uses the AlignedLayout, so the notice, title, input, hints, button and
	 * status are stacked directly on it in the order they are added.
	 */
	private void jbInit() throws Exception {

		setOpaque(false);
		this.setOpaque(false);
		this.setLayout(flowLayout);

		titleLabel.setFont(new java.awt.Font("Dialog", 1, 14));
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titleLabel.setText("Enter your EZ PPT Setup Code");

		codeField.setFont(new java.awt.Font("Monospaced", 1, 14));
		codeField.setPreferredSize(new Dimension(250, 25));
		// Updates the button after every keystroke so it follows the field's contents.
		codeField.addKeyListener(new java.awt.event.KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateButtonState();
			}
		});

		setupButton.setFont(new java.awt.Font("Dialog", 1, 14));
		setupButton.setOpaque(true);
		setupButton.setFocusPainted(false);
		setupButton.setText("EZ Setup");
		setupButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onSubmit(e);
			}
		});

		inputPanel.setBorder(inputBorder);
		inputPanel.setOpaque(false);

		buttonPanel.setBorder(buttonPanelBorder);
		buttonPanel.setOpaque(false);

		flowLayout.setAlignment(1);
		flowLayout.setHgap(0);
		flowLayout.setVgap(0);

		formatHint.setFont(new java.awt.Font("Dialog", 2, 11));
		formatHint.setHorizontalAlignment(SwingConstants.CENTER);
		formatHint.setText("Your code should look similar to this:");

		exampleLabel.setFont(new java.awt.Font("Dialog", 2, 11));
		exampleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		exampleLabel.setText("EZ00000-000");

		statusLabel.setFont(new java.awt.Font("Dialog", 1, 12));
		statusLabel.setForeground(Color.red);
		statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
		statusLabel.setText(" ");

		buttonHolder.setBorder(holderBorder);
		buttonHolder.setPreferredSize(new Dimension(150, 44));
		buttonHolder.setLayout(buttonHolderLayout);

		noticeText.setFont(new java.awt.Font("Dialog", 1, 12));
		noticeText.setOpaque(false);
		noticeText.setEditable(false);
		noticeText
				.setText("Your director or drill designer may provide you with an Easy PPT Setup Code for setting up your program's online account information.  If you don't have this information right now, you can enter it later.");
		noticeText.setLineWrap(true);
		noticeText.setWrapStyleWord(true);

		noticePanel.setLayout(noticeLayout);
		noticePanel.setBorder(noticeBorder);
		noticePanel.setPreferredSize(new Dimension(420, 65));

		titlePanel.setLayout(titleLayout);
		titlePanel.setBorder(titleBorder);
		titlePanel.setOpaque(false);

		noticeWrapper.setOpaque(false);

		buttonPanel.add(buttonHolder);
		inputPanel.add(codeField);
		buttonHolder.add(setupButton, BorderLayout.CENTER);
		titlePanel.add(titleLabel, BorderLayout.CENTER);

		this.add(noticeWrapper);
		this.add(titlePanel);
		this.add(inputPanel);
		this.add(formatHint);
		this.add(exampleLabel);
		this.add(buttonPanel);
		this.add(statusLabel);
		noticeWrapper.add(noticePanel);
		noticePanel.add(noticeText, BorderLayout.CENTER);
	}

	/**
	 * The length is taken before trimming, so a field holding only spaces still enables the
	 * button.
	 */
	private void updateButtonState() {
		setupButton.setEnabled(codeField.getText().length() > 0);
	}

	/**
	 * Strips the "EZ" prefix from the first key segment, matched case-insensitively. A segment
	 * shorter than three characters, or one without the prefix, gives null. Example: "EZ123" gives
	 * "123", while "EZ" alone gives null because its length is 2.
	 */
	private String extractCode() {
		String s = activationCode.getFirstSegment();
		if (s.length() < 3) {
			return null;
		} else {
			return s.toUpperCase().startsWith("EZ") ? s.substring(2) : null;
		}
	}

	/**
	 * Queues five tasks under groupId: connect, download system, open the account, download
	 * account, and list. There is no upload-account step. The account is serial + ".noname". A
	 * null serial fires "cancelled" and queues nothing.
	 */
	private void startActivation() {
		String serial = extractCode();
		if (serial == null) {
			this.firePropertyChange("PanelState", "", "cancelled");
			return;
		}
		Account ciTest = new Account(serial + ".noname", "home");

		TransferJob job = new TransferJob(groupId, session);
		job.addTask(FtpCommand.createWithFlag(session,
				"Connecting to a Pyware server...", true));
		job.addTask(FtpCommand.createDownloadSystem(session));
		job.addTask(FtpCommand.createForItem(session, ciTest, true, false,
				"Opening account..."));
		job.addTask(FtpCommand.createDownloadAccount(session));
		requestId = job.addTask(FtpCommand
				.createList("Getting account information..."));
		// If start throws TokenException, the user sees a busy message and no PanelState event is
		// fired.
		try {
			job.start();
		} catch (TokenException e1) {
			JOptionPane
					.showMessageDialog(parentFrame,
							"Currently busy.... Try again in a few minutes.");
			e1.printStackTrace();
		}
	}

	/**
	 * Unlike the group install, it checks no group validity, counts no use, and sets no expiry or
	 * serial. It always writes the group name and detail as user and password with auto-fill on,
	 * and saves the preferences before installing the settings archive. It returns true on every
	 * path.
	 */
	private boolean applyInstallSettings() {
		LicenseSettings prefs = session.getAccountPrefs();

		Preferences settings = host.getSettingsStore();

		settings.setFtpAccount(session.getAccount().getPrefix(), session
				.getAccount().getSuffix(), true /* encrypted */);
		settings.setFtpUser(prefs.getGroupName(activationCode.getCode()));
		settings.setFtpPassword(prefs.getGroupDetail(activationCode.getCode()));
		settings.setFtpAutoFillPassword(true);
		settings.savePreferences();

		settings.installSettingsFile(AppConstants.pptLessonsArchive);
		return true;
	}

	/**
	 * Example: " ez-123 " becomes "EZ-123" and then "EZ123". No prefix routing happens here: any
	 * valid, unexpired key goes online.
	 */
	private void onSubmit(ActionEvent event) {
		String code = codeField.getText().trim().toUpperCase();
		if (code.startsWith("EZ-")) {
			code = "EZ" + code.substring(3);
		}
		activationCode = new LicenseKey("", code, "", false);

		if (!activationCode.isValid()) {
			JOptionPane.showMessageDialog(this, "Invalid Code.  \n"
					+ "Check your entry and try again.", "iPAS PlugIn Manager",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		if (activationCode.hasSubscription()
				&& activationCode.isSubscriptionExpiredNow()) {
			JOptionPane.showMessageDialog(this,
					"This installation has expired.  \n"
							+ "Check your entry and try again.",
					"iPAS PlugIn Manager", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Disabling both controls before the job starts prevents a second submit while it runs.
		codeField.setEnabled(false);
		setupButton.setEnabled(false);

		startActivation();
	}

	/**
	 * Uses the session from setContext, which is null until that call. Each showing re-enables the
	 * field, clears the status, refreshes the button and starts blinking.
	 */
	@Override
	public synchronized void onShow() {
		session.addListener(sessionListener);

		codeField.requestFocus();
		codeField.setEnabled(true);
		statusLabel.setMessage(" ");

		updateButtonState();
		blinkTimer.start();
	}

	@Override
	public synchronized void onHide() {
		blinkTimer.stop();
		session.removeListener(sessionListener);
	}

	/**
	 * Filters on groupId. Each started task shows its message, and the start of the requestId task
	 * schedules DeferredStart. A failed or skipped task re-enables the field, clears the status
	 * and fires "continue".
	 */
	private TransferListener sessionListener = new FtpEventAdapter() {
		@Override
		public void onStarted(FtpStatusEvent event) {
			if (event.isSessionId(groupId)) {
				statusLabel.setMessage("One moment. " + event.getMessage());
				if (event.isSize(requestId)) {
					new DeferredStart();
				}
			}
		}

		@Override
		public void onFailed(FtpStatusEvent event) {
			if (event.isSessionId(groupId)) {
				codeField.setEnabled(true);
				statusLabel.setMessage(" ");
				firePropertyChange("PanelState", "",
						"continue");
			}
		}

		@Override
		public void onSkipped(FtpStatusEvent event) {
			if (event.isSessionId(groupId)) {
				codeField.setEnabled(true);
				statusLabel.setMessage(" ");
				firePropertyChange("PanelState", "",
						"continue");
			}
		}
	};

	/**
	 * Caches the frame used for the busy dialog, the host whose settings store is written, and the
	 * host's FTP cache as the session for jobs and the listener.
	 */
	@Override
	public void setContext(ActivationPanel2 context) throws Exception {
		super.setContext(context);
		parentFrame = context.getParentFrame();
		host = context.getHost();
		session = host.getFtpCache();
	}

	public LicenseKey getActivationCode() {
		return activationCode;
	}

	// Applies the downloaded settings once, shortly after the account information arrived.
	private class DeferredStart {
		/**
		 * Uses a one-shot 2 ms Swing timer, so the settings are written on the event dispatch
		 * thread after the listener callback has returned, and then the session resumes.
		 */
		private Timer timer = new Timer(2, new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (applyInstallSettings()) {
					session.resumeIfPending();
				} else {
					session.logoffNow();
				}
			}
		});

		public DeferredStart() {
			timer.setRepeats(false);
			timer.start();
		}
	}
}
