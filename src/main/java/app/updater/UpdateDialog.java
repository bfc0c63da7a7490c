/*
 * Runs a three-step update wizard whose Search, Download and Install tabs are switched only by
 * code. A check starts a transfer job on the shared FtpTaskManager, and the job's events come back
 * through the TransferListener methods. A CheckTimer then either matches the fetched system
 * preferences against the UpdateCriteria through UpdateCatalog, or, for the download job, renames
 * the downloaded file and moves toward installing. Job start times double as session ids that tell
 * the two jobs apart. StepTimer and ProgressListener carry status text, progress and tab changes
 * onto the event thread, and closeDialog releases the listener registration made by the full
 * constructor.
 */
package app.updater;

import ui.layout.AlignedLayout;

import app.browser.BrowserLauncher;
import app.browser.UriOpener;
import app.account.Account;
import app.auth.errors.FtpCommand;
import app.auth.errors.FtpStatusEvent;
import app.auth.errors.FtpTaskManager;
import app.auth.errors.TokenException;
import app.auth.errors.TransferJob;
import app.auth.errors.TransferListener;
import app.ui.InfoTextArea;
import app.ui.TypingLabel;
import app.util.FileUtil;
import app.util.SwingUtils;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;

/**
 * This dialog is used to display and manage updates for the program.
 */
public class UpdateDialog extends JDialog implements TransferListener 
{
	// constants
	private static final long serialVersionUID = 1L;

	// members
	private long checkStartTime = -1;
	/**
	 * Like checkStartTime, this start time serves as the download job's session id. It stays -1
	 * until a download begins, and the handlers' positive test keeps that value from matching.
	 */
	private long downloadStartTime = -1;
	/**
	 * These are tab indices handed to setState. They must follow the order in which searchPanel,
	 * downloadPanel and installPanel are added to tabs in initComponents.
	 */
	private static int STATE_SEARCH = 0;
	private static int STATE_DOWNLOAD = 1;
	private static int STATE_INSTALL = 2;
	/**
	 * Shared task manager that runs the transfer jobs, sends their events to this listener and
	 * supplies the system preferences searched for updates.
	 */
	private FtpTaskManager context;
	private Frame owner;
	private Account account;
	/**
	 * Joined to file names by plain concatenation, so it must end with a path separator for the
	 * paths in prepareInstall to resolve inside it.
	 */
	private String installDir;
	/**
	 * Path of the renamed .exe. It is set only on the non-mac branch of prepareInstall and is run
	 * by onInstallClick.
	 */
	private String installerPath;
	private UpdateCriteria criteria;
	/**
	 * Set by showDownloadError; once true, the download button closes the dialog instead of
	 * starting another download.
	 */
	private boolean downloadFailed = false;
	private boolean downloadRequested = false;
	/**
	 * Set by showWebsiteButton; it switches the website button from opening the site to closing
	 * the dialog with exitRequested set.
	 */
	private boolean websiteEnabled = false;
	private boolean exitRequested = false;
	private boolean updateFound = false;
	/**
	 * Name of the chosen entry's file; prepareInstall expects the download at installDir plus this
	 * name.
	 */
	private String updateFile;
	// controls	
	private Timer simpleTimer = new Timer(20000, new ActionListener()
	{
		// Fires once, 20 seconds after prepareInstall opens the mac zip, and moves to the install
		// tab; setRepeats(false) is applied in the full constructor, and closeDialog stops it if
		// the dialog closes first.
		public void actionPerformed(ActionEvent e)
		{
			setState(STATE_INSTALL);
		}
	});
	private JPanel mainPanel = new JPanel();
	private BorderLayout mainLayout = new BorderLayout();
	private JPanel buttonPanel = new JPanel();
	private JPanel centerPanel = new JPanel();
	private JPanel searchPanel = new JPanel();
	private JPanel headerPanel = new JPanel();
	private InfoTextArea descriptionArea = new InfoTextArea();
	private JPanel contentPanel = new JPanel();
	private JButton checkButton = new JButton();
	private JPanel cancelPanel = new JPanel();
	private JButton cancelButton = new JButton();
	private BorderLayout buttonLayout = new BorderLayout();
	private JPanel downloadPanel = new JPanel();
	private JPanel detailPanel = new JPanel();
	private InfoTextArea descriptionText = new InfoTextArea();
	private TypingLabel titleLabel = new TypingLabel();
	private JPanel progressPanel = new JPanel();
	private JButton downloadButton = new JButton();
	private JPanel installPanel = new JPanel();
	private AlignedLayout installLayout = new AlignedLayout();
	private TypingLabel installLabel = new TypingLabel();
	private JPanel installButtonPanel = new JPanel();
	private JButton installButton = new JButton();
	private TypingLabel searchLabel = new TypingLabel();
	private JTabbedPane tabs = new JTabbedPane();
	private BorderLayout tabLayout = new BorderLayout();
	private BorderLayout searchLayout = new BorderLayout();
	private JPanel searchInnerPanel = new JPanel();
	private AlignedLayout flowLayout = new AlignedLayout();
	private BorderLayout headerLayout = new BorderLayout();
	private Border emptyBorder = BorderFactory.createEmptyBorder(10,10,10,10);
	private BorderLayout downloadLayout = new BorderLayout();
	private BorderLayout detailLayout = new BorderLayout();
	private JPanel downloadInnerPanel = new JPanel();
	private BorderLayout downloadInnerLayout = new BorderLayout();
	private Border downloadBorder = BorderFactory.createEmptyBorder(10,10,10,10);
	private JPanel progressRowPanel = new JPanel();
	private AlignedLayout progressLayout = new AlignedLayout();
	private JProgressBar progressBar = new JProgressBar();
	private JPanel downloadButtonRow = new JPanel();
	private TypingLabel progressLabel = new TypingLabel();
	private TypingLabel installNote = new TypingLabel();
	private Border bevelBorder = BorderFactory.createCompoundBorder(
			BorderFactory.createBevelBorder(1, Color.white, Color.white, new Color(93,93,93), new Color(134,134,134)),
			BorderFactory.createEmptyBorder(5,5,5,5)
		);
	private JPanel websitePanel = new JPanel();
	private JButton websiteButton = new JButton();
	private JScrollPane scrollPane = new JScrollPane();
	
	// timer used to continue once a transfer job has finished
	private class CheckTimer
	{
		/**
		 * Event that triggered this check; its session id decides which step runs next.
		 */
		private FtpStatusEvent event;
		private Timer checkTimer = new Timer(500, new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				// Re-enabled for either job, so a failed check can be retried from the search tab.
				checkButton.setEnabled(true);
				// The positive test skips the -1 default, so no step runs for a job this dialog
				// never started. An event from neither job only re-enables the button.
				if (event.isSessionId(checkStartTime) && checkStartTime > 0) 
				{
					searchUpdates();
				}
				else if (event.isSessionId(downloadStartTime) && downloadStartTime > 0)
				{
					prepareInstall();
				}
			}
		});
		
		// constructor
		public CheckTimer(FtpStatusEvent event)
		{
			this.event = event;
			// Fires once, 500 ms later, so the search or install step runs on the event thread.
			checkTimer.setRepeats(false);
			checkTimer.start();
		}
	}
	
	// brings state and status from another thread onto the event thread
	private class StepTimer
	{
		Timer timer;
		String message = null;
		FtpStatusEvent event = null;
		/**
		 * -1 marks no tab change, since the valid states are 0 to 2.
		 */
		int state = -1;
		
		// create status message
		public StepTimer(String message)
		{
			// A 2 ms one-shot timer hands this StepTimer to a ProgressListener, which applies it
			// on the event thread. Each constructor fills only one of message, event or state and
			// leaves the others at null or -1, so only that change is applied.
			timer = new Timer(2, new ProgressListener(this));
			this.message = message;
			timer.setRepeats(false);
			timer.start();
		}
		
		// create status message
		public StepTimer(FtpStatusEvent event)
		{
			timer = new Timer(2, new ProgressListener(this));
			this.event = event;
			timer.setRepeats(false);
			timer.start();
		}
		
		// create state message
		public StepTimer(int state)
		{
			timer = new Timer(2, new ProgressListener(this));
			this.state = state;
			timer.setRepeats(false);
			timer.start();
		}
	}
	
	// private class to assist with timer
	private class ProgressListener implements ActionListener
	{
		StepTimer step;
		public ProgressListener(StepTimer step)
		{
			this.step = step;
		}
		public void actionPerformed(ActionEvent e)
		{
			// Status text goes to both the search and the download labels, so it shows on
			// whichever tab is selected.
			if (step.message != null)
			{
				searchLabel.setText(step.message);
				progressLabel.setText(step.message);
			}
			if (step.event != null)
			{
				// The percent goes straight into the bar, whose maximum initComponents sets to
				// 100.
				progressBar.setValue(step.event.getPercent());
				// This schedules a further StepTimer, so the label changes in a later timer event
				// than the bar.
				showStatus("Downloading Update " + step.event.getPercent() + "%");
			}
			if (step.state != -1)
			{
				// state is a tab index from the STATE_ constants.
				tabs.setSelectedIndex(step.state);
			}
		}
	}
	
	// constructor
	public UpdateDialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		try {
			// Disposes on close; processWindowEvent releases the task listener on the same closing
			// event.
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			initComponents();
			pack();
			// Overrides the size that pack computed; pack still lays out the dialog and makes it
			// displayable first.
			setSize(new Dimension(450, 400));
			SwingUtils.centerDialogOnFrame(frame, this);
			SwingUtils.setDefaultAndEscapeButtons(getRootPane(), checkButton, cancelButton);
		}
		catch (Exception ex) {
			// Setup failures are only printed, which can leave a partly built dialog.
			ex.printStackTrace();
		}
	}

	// contructor
	public UpdateDialog() {
		this(new Frame(), "Updater", false);
		try {
			initComponents();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	// constructor with account and install directory
	public UpdateDialog(Frame owner, FtpTaskManager context, Account account, String installDir, UpdateCriteria criteria)
	{
		// Modal, so setVisible(true) in showUpdate and showSearch blocks until the dialog is
		// hidden.
		this(owner, "Online Fieldplan Updater", true);
		// Needed for processWindowEvent to receive WINDOW_CLOSING and release the listener.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		this.owner = owner;
		this.criteria = criteria;
		this.account = account;
		this.installDir = installDir;
		this.context = context;
		// One-shot, so the install tab is selected a single time after the mac zip opens.
		simpleTimer.setRepeats(false);
		// Queues selection of the search tab through a StepTimer rather than selecting it
		// directly.
		setState(STATE_SEARCH);
		// Registered last. The cancel, failed-download, website and window-closing paths remove it
		// again through closeDialog.
		this.context.addListener(this);
	}

	// component initialization
	private void initComponents() throws Exception 
	{
		mainPanel.setLayout(mainLayout);
		centerPanel.setLayout(tabLayout);
		searchPanel.setLayout(searchLayout);
		descriptionArea.setBackground(Color.lightGray);
		descriptionArea.setFont(new java.awt.Font("Dialog", 1, 12));
		descriptionArea.setBorder(bevelBorder);
		descriptionArea.setPreferredSize(new Dimension(300, 65));
		descriptionArea.setEditable(false);
		descriptionArea.setMargin(new Insets(5, 5, 5, 5));
		descriptionArea.setText(
			"The Online Fieldplan Updater checks online for any free maintenance " +
			"updates that are available.  For major update releases, watch your " +
			"Fieldplan Messages or go to www.fieldplan.example."
		);
		descriptionArea.setLineWrap(true);
		descriptionArea.setWrapStyleWord(true);
		checkButton.setFont(new java.awt.Font("Dialog", 1, 11));
		checkButton.setText(" Check for Updates ");
		checkButton.setFocusPainted(false);
		checkButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				onCheckClick(e);
			}
		});
		cancelButton.setFont(new java.awt.Font("Dialog", 0, 11));
		cancelButton.setPreferredSize(new Dimension(80, 23));
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				onCancelClick(e);
			}
		});
		buttonPanel.setLayout(buttonLayout);
		downloadPanel.setLayout(downloadLayout);
		descriptionText.setFont(new java.awt.Font("Dialog", 0, 12));
		descriptionText.setOpaque(false);
		descriptionText.setEditable(false);
		descriptionText.setMargin(new Insets(5, 5, 5, 5));
		descriptionText.setText("Update Description");
		descriptionText.setLineWrap(true);
		descriptionText.setWrapStyleWord(true);
		titleLabel.setBackground(Color.white);
		titleLabel.setFont(new java.awt.Font("Dialog", 1, 14));
		titleLabel.setOpaque(false);
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titleLabel.setText("Update Title");
		downloadButton.setFont(new java.awt.Font("Dialog", 1, 11));
		downloadButton.setFocusPainted(false);
		downloadButton.setText(" Download Free Update ");
		downloadButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				onDownloadClick(e);
			}
		});
		installPanel.setLayout(installLayout);
		installLabel.setFont(new java.awt.Font("Dialog", 1, 12));
		installLabel.setHorizontalAlignment(SwingConstants.CENTER);
		installLabel.setText("Download is complete and ready to install.");
		installButton.setFont(new java.awt.Font("Dialog", 1, 11));
		installButton.setFocusPainted(false);
		installButton.setText("Install the Update");
		installButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				onInstallClick(e);
			}
		});
		installLayout.setAlignment(FlowLayout.CENTER);
		searchLabel.setFont(new java.awt.Font("Dialog", 1, 12));
		searchLabel.setForeground(Color.red);
		searchLabel.setHorizontalAlignment(SwingConstants.CENTER);
		tabs.setTabPlacement(JTabbedPane.LEFT);
		// Disabled so the user cannot pick a tab; only setState moves between Search, Download and
		// Install.
		tabs.setEnabled(false);
		tabs.setFont(new java.awt.Font("Dialog", 0, 11));
		contentPanel.setLayout(flowLayout);
		flowLayout.setAlignment(FlowLayout.CENTER);
		headerPanel.setBorder(emptyBorder);
		headerPanel.setPreferredSize(new Dimension(310, 100));
		headerPanel.setLayout(headerLayout);
		detailPanel.setLayout(detailLayout);
		downloadInnerPanel.setLayout(downloadInnerLayout);
		downloadInnerPanel.setBorder(downloadBorder);
		downloadInnerPanel.setOpaque(false);
		downloadInnerPanel.setPreferredSize(new Dimension(332, 175));
		detailPanel.setBackground(Color.lightGray);
		detailPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		progressPanel.setLayout(progressLayout);
		progressLayout.setAlignment(FlowLayout.CENTER);
		progressBar.setPreferredSize(new Dimension(250, 18));
		progressLabel.setFont(new java.awt.Font("Dialog", 1, 12));
		progressLabel.setForeground(Color.red);
		progressLabel.setHorizontalAlignment(SwingConstants.CENTER);
		progressLabel.setText(" ");
		progressPanel.setPreferredSize(new Dimension(270, 100));
		installNote.setFont(new java.awt.Font("Dialog", 0, 11));
		installNote.setHorizontalAlignment(SwingConstants.CENTER);
		installNote.setText("Clicking \"Install...\" will exit the program and launch the update installer.");
		websiteButton.setFont(new java.awt.Font("Dialog", 0, 11));
		websiteButton.setText(" Go To www.fieldplan.example ");
		websiteButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				onWebsiteClick(e);
			}
		});
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.getViewport().setBackground(Color.lightGray);
		scrollPane.setOpaque(false);
		getContentPane().add(mainPanel);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		cancelPanel.add(cancelButton);
		mainPanel.add(centerPanel, BorderLayout.CENTER);
		contentPanel.add(searchInnerPanel);
		searchInnerPanel.add(checkButton);
		contentPanel.add(searchLabel);
		installPanel.add(installLabel);
		installPanel.add(installButtonPanel);
		installPanel.add(installNote);
		installButtonPanel.add(installButton);
		centerPanel.add(tabs, BorderLayout.CENTER);
		searchPanel.add(headerPanel, BorderLayout.NORTH);
		searchPanel.add(contentPanel, BorderLayout.CENTER);
		buttonPanel.add(cancelPanel, BorderLayout.EAST);
		headerPanel.add(descriptionArea, BorderLayout.CENTER);
		downloadInnerPanel.add(detailPanel, BorderLayout.CENTER);
		progressPanel.add(downloadButtonRow);
		downloadButtonRow.add(downloadButton);
		progressPanel.add(progressRowPanel, null);
		progressPanel.add(progressLabel);
		progressRowPanel.add(progressBar);
		// The add order makes indices 0, 1 and 2 match STATE_SEARCH, STATE_DOWNLOAD and
		// STATE_INSTALL.
		tabs.add(searchPanel, "Search");
		tabs.add(downloadPanel, "Download");
		tabs.add(installPanel, "Install");
		detailPanel.add(titleLabel, BorderLayout.NORTH);
		// descriptionText sits in the scroll viewport, so long descriptions scroll vertically.
		// Horizontal scrolling is off and the text wraps by word.
		scrollPane.getViewport().add(descriptionText);
		downloadPanel.add(progressPanel, BorderLayout.SOUTH);
		downloadPanel.add(downloadInnerPanel, BorderLayout.CENTER);
		buttonPanel.add(websitePanel, BorderLayout.WEST);
		websitePanel.add(websiteButton);
		detailPanel.add(scrollPane, BorderLayout.CENTER);
		// Percent values from download events map directly onto the bar.
		progressBar.setMaximum(100);
	}

	// for ftp task events
	public void onStarted(FtpStatusEvent event)
	{
		// The status text comes from the event and reaches the labels through a StepTimer on the
		// event thread.
		showStatus(event.getMessage());
	}
	public void onProgress(FtpStatusEvent event)
	{
		// not used
	}
	public void onCompleted(FtpStatusEvent event)
	{
		// not used
	}
	public void onFailed(FtpStatusEvent event)
	{
		// Both follow-up steps start here; the CheckTimer reads the event's session id to choose
		// searchUpdates or prepareInstall.
		new CheckTimer(event);
	}
	public void onSkipped(FtpStatusEvent event)
	{
		// Shows why a task was skipped, using the event's exception message.
		showStatus(event.getExceptionMessage());
	}
	public void onRetry(FtpStatusEvent event)
	{
		// process if mine
		if (event.isSessionId(downloadStartTime) && downloadStartTime > 0) 
		{
			new StepTimer(event);
		}
	}
	public void onCancelled(FtpStatusEvent event)
	{
		// not used
	}
	public void onPaused(FtpStatusEvent event)
	{
		// not used
	}
	public void onResumed(FtpStatusEvent event)
	{
		// not used
	}
	public void onQueued(FtpStatusEvent event)
	{
		// not used
	}
	
	// set the state of the code
	private void setState(int state)
	{
		// The tab change and the status clear travel in separate StepTimers.
		new StepTimer(state);
		showStatus(" ");
	}
	
	// display a status message
	private void showStatus(String message)
	{
		// Works from listener threads too, because the label update happens in the timer's event
		// on the event thread.
		new StepTimer(message);
	}
	
	// send a message to the server
	private boolean connectToServer()
	{
		// update state
		try
		{
			// build a job to process
			checkStartTime = System.currentTimeMillis();
			// The start time becomes this job's session id, which CheckTimer later compares
			// against the failing event.
			TransferJob job = new TransferJob(checkStartTime, context);
			// The job queues these three tasks in this order before start is called.
			job.addTask(FtpCommand.createDownload(context, "Connecting to a Fieldplan server..."));
			job.addTask(FtpCommand.createDownloadSystem(context));
			job.addTask(FtpCommand.createClose("Checking for available updates..."));
			
			// start job
			job.start();
			return true;
		}
		catch (TokenException ex)
		{
			// When busy, the user is told, the status is cleared and the check button is
			// re-enabled for a retry. Any other token error is only printed and leaves the button
			// disabled.
			if (ex.getCode() == TokenException.BUSY)
			{
				JOptionPane.showMessageDialog(owner, "The 3D is currently busy performing another task\nonline, wait a few minutes and try again.");
				showStatus(" ");
				checkButton.setEnabled(true);
			}
			else
			{
				ex.printStackTrace();
			}
			// false means no job was started.
			return false;
		}
	}
	
	// search for any updates
	private boolean searchUpdates()
	{
		// load up a new catalog
		UpdateCatalog catalog = new UpdateCatalog(context.getSystemPrefs());
		// findEntry returns the first entry in catalog order that passes every criterion the entry
		// sets, or null.
		ProductEntry entry = catalog.findEntry(criteria);
		if (entry == null)
		{
			JOptionPane.showMessageDialog(owner, "There are no updates found.", "Fieldplan Update Manager", JOptionPane.INFORMATION_MESSAGE);
			// Clicking cancel hides the dialog and releases the task listener, which ends the
			// session.
			cancelButton.doClick();
			return false;
		}
		
		// show update information
		updateFile = entry.file;
		// The stored updateFile names what downloadUpdate fetches; the title and description fill
		// the download tab.
		titleLabel.setText(entry.title);
		descriptionText.setText(entry.description);
		// Lets the caller of the modal dialog tell a found update from none through isUpdateFound.
		updateFound = true;
		setState(STATE_DOWNLOAD);
		return true;
	}
	
	// download the selected update
	private boolean downloadUpdate()
	{
		try
		{
			// build a job to process
			downloadStartTime = System.currentTimeMillis();
			// downloadStartTime becomes this job's session id, which onRetry and CheckTimer match
			// events against.
			TransferJob job = new TransferJob(downloadStartTime, context);
			job.addTask(FtpCommand.createForItem(context, account, false, true, "Connecting to Fieldplan Online Resources..."));
			// The update file is fetched into installDir, where prepareInstall looks for it by the
			// same name.
			job.addTask(FtpCommand.createRaw(updateFile, installDir, false, "Downloading update...", true));
			job.addTask(FtpCommand.createClose("Copying installers to \"Updates\" folder..."));
			
			// start job
			job.start();
			return true;
		}
		catch (TokenException ex)
		{
			ex.printStackTrace();
			// On failure the download button stays disabled.
			return false;
		}
	}
	
	// prepare to show the install page
	private void prepareInstall()
	{
		try
		{
			// check for mac.upd
			if (FileUtil.matchesFile(updateFile, "mac.upd"))
			{	
				// rename mac.upd to mac.zip
				String newZipName = updateFile + ".zip";
				// Paths are installDir plus name; for example, installDir "/apps/fp/" and file
				// "mac.upd" give "/apps/fp/mac.upd", renamed to "/apps/fp/mac.upd.zip".
				String oldPath = installDir + updateFile;
				String newPath = installDir + newZipName;
				File oldFile = new File(oldPath);
				File newFile = new File(newPath);
				// An older target is deleted first, because File.renameTo can fail when the target
				// already exists.
				if (oldFile.exists() && newFile.exists()) newFile.delete();
				oldFile.renameTo(newFile);
				
				// now create an "Updates" directory if needed
				FileUtil.ensureDirectory("Updates/install.app");
				
				// and now open the zip file in the Updates folder
				String updateDir = FileUtil.getInstallDir() + "/Updates/";
				// The zip is opened through a file URI built from FileUtil.getInstallDir() plus
				// "/Updates/", not from installDir.
				UriOpener opener = new UriOpener(owner);
				opener.openUri(UriOpener.fileUri(updateDir, newZipName));
				
				// getting close to the end
				simpleTimer.start();
			}
			
			// no, its not, so do what we normally do
			else
			{
				// rename the update to an .exe
				String newZipName = updateFile + ".exe";
				// Same rename as the mac branch but with .exe; for example, "update01" becomes
				// "update01.exe" inside installDir.
				String oldPath = installDir + updateFile;
				String newPath = installDir + newZipName;
				File oldFile = new File(oldPath);
				File newFile = new File(newPath);
				if (oldFile.exists() && newFile.exists()) newFile.delete();
				oldFile.renameTo(newFile);
				
				// all done, display the final page
				installerPath = newPath;
				// installerPath now points at the .exe that onInstallClick runs.
				setState(STATE_INSTALL);
			}
		}
		catch (Exception e)
		{
			// Any failure stays on the download tab and shows the exception message as status.
			showStatus(e.getMessage());
			e.printStackTrace();
		}
	}
	
	// release local resources
	private void closeDialog()
	{
		// Stops a pending mac timer and unregisters from the task manager; callers hide the dialog
		// or the close operation disposes it.
		simpleTimer.stop();
		context.removeListener(this);
	}
	
	// release resources when the window is closing
	@Override
	protected void processWindowEvent(WindowEvent e)
	{
		// Default close handling runs first, and then the listener is released on closing.
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
		{
			closeDialog();
		}
	}

	// handle a click of the check button
	private void onCheckClick(ActionEvent e)
	{
		// Disabled until CheckTimer or a busy error re-enables it, so a second check does not
		// start while one is pending.
		checkButton.setEnabled(false);
		connectToServer();
	}
	
	// handle a click of the cancel button
	private void onCancelClick(ActionEvent e) 
	{
		setVisible(false);
		closeDialog();
	}
	
	// handle a click of the download button
	private void onDownloadClick(ActionEvent e)
	{
		// Recorded before the failure check, so isDownloadRequested is true even when the click
		// only closes the dialog.
		downloadRequested = true;
		if (downloadFailed)
		{
			setVisible(false);
			closeDialog();
			return;
		}
		// Stays disabled once the job starts; the next step comes from CheckTimer.
		downloadButton.setEnabled(false);
		downloadUpdate();
	}
	
	// handle a click of the install button
	private void onInstallClick(ActionEvent e)
	{
		try
		{
			// check if running on mac
			if (SwingUtils.isMacOs())
			{
				String updateDir = installDir;
				UriOpener opener = new UriOpener(owner);
				opener.openUri(UriOpener.fileUri(updateDir, "install.app/Contents/MacOS/install"));
				// The program exits right after launching, as installNote tells the user.
				System.exit(0);
			}
			
			// otherwise, running on pc
			else
			{			
				// pass the path as a single argument so spaces are not split
				Runtime.getRuntime().exec(new String[] { installerPath });
				System.exit(0);
			}
		}
		catch (Exception ex)
		{
			// A launch failure keeps the program running and reports the exception message.
			JOptionPane.showMessageDialog(owner, "Unable to launch update.  \nerror:" + ex.getMessage(), "Update Manager", JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
		}
	}
	
	// handle a click of the website button
	private void onWebsiteClick(ActionEvent e)
	{
		// In website mode, set by showWebsiteButton, the button closes the dialog and records
		// exitRequested for the caller instead of opening the browser.
		if (websiteEnabled)
		{
			setVisible(false);
			closeDialog();
			exitRequested = true;
		}
		else {
			BrowserLauncher browser = new BrowserLauncher(owner);
			browser.launch("http://www.fieldplan.example");
		}
	}
	
	// set an update event into play
	public void showUpdate(ProductEntry entry)
	{
		// For a caller that already holds a matching entry, this skips the search tab and leaves
		// updateFound unchanged. With the modal constructor, setVisible blocks until the dialog is
		// hidden.
		updateFile = entry.file;
		titleLabel.setText(entry.title);
		descriptionText.setText(entry.description);
		setState(STATE_DOWNLOAD);
		setVisible(true);
	}
	
	// show the search status
	public void showSearch()
	{
		// Starts on the search tab; the user must click Check for Updates to begin.
		setState(STATE_SEARCH);
		setVisible(true);
	}
	
	// show an error message from a file download
	public void showDownloadError(String message)
	{
		// The button now shows the error text, and its next click closes the dialog through
		// onDownloadClick.
		downloadButton.setText(message);
		progressBar.setVisible(false);
		downloadFailed = true;
	}
	
	// indicates if a download was requested
	public boolean isDownloadRequested()
	{
		// True once the download button was clicked, including clicks after a download error.
		return downloadRequested;
	}
	
	// show the website button
	public void showWebsiteButton(String text)
	{
		websiteButton.setText(text);
		websiteEnabled = true;
	}
	
	// indicates if a shutdown was requested
	public boolean isExitRequested()
	{
		// True only after the website button was clicked in website mode.
		return exitRequested;
	}
	
	// indicates if an update was found
	public boolean isUpdateFound()
	{
		// Set only by searchUpdates when the catalog held a matching entry.
		return updateFound;
	}
	
}
