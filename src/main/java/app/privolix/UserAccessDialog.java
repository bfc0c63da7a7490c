/*
 * Runs a modal editor in which an account administrator views and changes per-user file access,
 * then uploads the result. Once the window opens, a chain of session jobs runs in order: connect
 * and list accounts, let the user pick an account, sign on as an administrator, download file
 * information, and fill the table. Each job carries an id, and onFailed uses that id to choose the
 * next step, so the ids and the order of calls are what join the chain together. Edits change the
 * shared userList in memory and set the editing flag. Save then uploads the account.
 */
package app.privolix;

import ui.layout.AlignedLayout;

import app.account.Account;
import app.account.OnlineMonitorPanel;
import app.account.ProfileList;
import app.account.UserEntry;
import app.auth.errors.FtpCommand;
import app.auth.errors.FtpStatusEvent;
import app.auth.errors.FtpTaskManager;
import app.auth.errors.LicenseSettings;
import app.auth.errors.RemoteFile;
import app.auth.errors.TokenException;
import app.auth.errors.TransferJob;
import app.auth.errors.TransferListener;
import app.auth.signon.SignOnDialog;
import app.ui.CheckBoxField;
import app.ui.InfoTextArea;
import app.ui.TypingLabel;
import app.ui.dialog.AccountPickerDialog;
import app.util.SwingUtils;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

public class UserAccessDialog extends JDialog implements TransferListener
{

	private static final long serialVersionUID = 1L;
	/**
	 * Job ids: CONNECT is 20, OPEN is 21, LOAD is 22, and SAVE is 23. REFRESH is 22 as well, so a
	 * refresh upload is routed through onFailed exactly like a load and calls loadFiles again.
	 */
	private static long TASK_CONNECT = 20;
	private static long TASK_OPEN = TASK_CONNECT + 1;
	private static long TASK_LOAD = TASK_OPEN + 1;
	private static long TASK_REFRESH = TASK_LOAD;
	private static long TASK_SAVE = TASK_REFRESH + 1;
	private Frame parentFrame;
	private FtpTaskManager session;
	private PrivilegeTableModel accessModel;
	/**
	 * Becomes true once a change is accepted and false after a save is reported. It decides
	 * whether onSave uploads anything and whether onCancel offers to save first.
	 */
	private boolean editing = false;
	private LicenseSettings accountSettings;
	private ProfileList userList;
	private RemoteFile[] fileInfos;
	private UserEntry adminUser;
	/**
	 * This text is put back as the status line whenever the dialog returns to its idle state.
	 */
	private String helpText = "This editor is used to set the access privileges for users "
			+ "logging on to your account." + "\n"
			+ "Click on a user whose access privileges you want to change and click \"Edit User\".";;
	private Account account = null;
	private UserEntry signedOnUser = null;
	private JPanel mainPanel = new JPanel();
	private JTable accountTable = new JTable();
	private JScrollPane tableScroll = new JScrollPane();
	private JPanel topPanel = new JPanel();
	private InfoTextArea messageLabel = new InfoTextArea();
	private JButton newButton = new JButton();
	private JButton editButton = new JButton();
	private JButton deleteButton = new JButton();
	private JButton saveButton = new JButton();
	private BorderLayout topLayout = new BorderLayout();
	private OnlineMonitorPanel accountList = new OnlineMonitorPanel();
	private JButton cancelButton = new JButton();
	private TypingLabel countLabel = new TypingLabel();
	private CheckBoxField anonymousCheck = new CheckBoxField();
	private JPanel southPanel = new JPanel();
	private BorderLayout southLayout = new BorderLayout();
	private JPanel eastPanel = new JPanel();
	private AlignedLayout eastLayout = new AlignedLayout();
	private JPanel centerPanel = new JPanel();
	private JPanel tablePanel = new JPanel();
	private BorderLayout mainLayout = new BorderLayout();
	private BorderLayout tableLayout = new BorderLayout();
	private Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
	private JPanel buttonPanel = new JPanel();
	private JPanel newPanel = new JPanel();
	private GridLayout buttonLayout = new GridLayout();
	private GridLayout newLayout = new GridLayout();
	private JPanel accessPanel = new JPanel();
	private AlignedLayout accessLayout = new AlignedLayout();

	public UserAccessDialog(JFrame frame, String title, boolean modal)
	{
		// An exception thrown while building the layout or sizing the dialog is printed, and
		// construction still finishes.
		super(frame, title, modal);
		try
		{
			buildLayout();
			setSize(frame.getSize());
			setLocation(frame.getLocation());
			// Save becomes the default button and Cancel becomes the escape button.
			SwingUtils.setDefaultAndEscapeButtons(this.getRootPane(), saveButton, cancelButton);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public UserAccessDialog()
	{
		this(null, "", false);
	}

	public UserAccessDialog(JFrame frame, FtpTaskManager session)
	{
		this(frame, "Online User File Access & Passwords", true);
		// Window events must be enabled so that processWindowEvent receives WINDOW_OPENED, which
		// is what starts the connection chain.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		this.session = session;
		this.parentFrame = frame;
		// The monitor panel is bound to this session here and released again in close().
		this.accountList.attach(parentFrame, session);
		accountTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				onSelectionChanged(e);
			}
		});
		accountTable.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent me)
			{
				onTableClick(me);
			}
		});

		// Only columns whose class is Integer use the access renderer, so the permission cells are
		// drawn as labels.
		this.accountTable.setDefaultRenderer(Integer.class, new CellRenderer());
	}

	private void buildLayout() throws Exception
	{
		mainPanel.setLayout(mainLayout);
		topPanel.setLayout(topLayout);
		messageLabel.setFont(new java.awt.Font("Dialog", 1, 12));
		messageLabel.setForeground(Color.red);
		messageLabel.setOpaque(false);
		messageLabel.setEditable(false);
		messageLabel.setMargin(new java.awt.Insets(5, 5, 5, 5));
		messageLabel.setText("");
		// Each action button starts disabled. They become usable only in refreshButtons, once
		// files are loaded and the session is online.
		newButton.setEnabled(false);
		newButton.setFont(new java.awt.Font("Dialog", 0, 11));
		newButton.setFocusPainted(false);
		newButton.setText("New Registered User or Group");
		newButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onNewUser(e);
			}
		});
		editButton.setEnabled(false);
		editButton.setFont(new java.awt.Font("Dialog", 0, 11));
		editButton.setFocusPainted(false);
		editButton.setText("Edit User");
		editButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onEditUser(e);
			}
		});
		deleteButton.setEnabled(false);
		deleteButton.setFont(new java.awt.Font("Dialog", 0, 11));
		deleteButton.setFocusPainted(false);
		deleteButton.setText("Delete User");
		deleteButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onDeleteUser(e);
			}
		});
		saveButton.setEnabled(false);
		saveButton.setFont(new java.awt.Font("Dialog", 0, 11));
		saveButton.setFocusPainted(false);
		saveButton.setText("Save");
		saveButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onSave(e);
			}
		});
		tableScroll.setFont(new java.awt.Font("Dialog", 0, 9));
		tableScroll.setBorder(BorderFactory.createEtchedBorder());
		cancelButton.setFont(new java.awt.Font("Dialog", 0, 11));
		cancelButton.setFocusPainted(false);
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onCancel(e);
			}
		});
		accountTable.setFont(new java.awt.Font("Dialog", 0, 11));
		accountTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		countLabel.setFont(new java.awt.Font("Dialog", 0, 10));
		countLabel.setForeground(Color.red);
		countLabel.setPreferredSize(new Dimension(10, 20));
		countLabel.setText("...");
		anonymousCheck.setEnabled(false);
		anonymousCheck.setFont(new java.awt.Font("Dialog", 0, 11));
		anonymousCheck.setFocusPainted(false);
		anonymousCheck.setHorizontalAlignment(SwingConstants.CENTER);
		anonymousCheck.setText("Grant access to Unregistered Users & Groups as Anonymous Guest");
		anonymousCheck.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onAccessToggle(e);
			}
		});
		southPanel.setLayout(southLayout);
		eastPanel.setLayout(eastLayout);
		eastLayout.setAlignment(2);
		topPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		topPanel.setPreferredSize(new Dimension(10, 48));
		tablePanel.setLayout(tableLayout);
		tablePanel.setBorder(BorderFactory.createLoweredBevelBorder());
		southPanel.setBackground(Color.lightGray);
		southPanel.setPreferredSize(new Dimension(715, 120));
		centerPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		eastPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		mainPanel.setBackground(Color.lightGray);
		mainPanel.setBorder(emptyBorder);
		accountList.setPreferredSize(new Dimension(320, 230));
		// newPanel is given buttonLayout, which has three columns, and buttonPanel is given
		// newLayout. The names are swapped relative to the panels they lay out.
		newPanel.setLayout(buttonLayout);
		buttonLayout.setColumns(3);
		buttonPanel.setLayout(newLayout);
		accessPanel.setLayout(accessLayout);
		accessLayout.setAlignment(1);
		accessLayout.setVgap(3);
		this.getContentPane().add(mainPanel);
		topPanel.add(messageLabel, BorderLayout.CENTER);
		southPanel.add(accountList, BorderLayout.WEST);
		southPanel.add(eastPanel, BorderLayout.EAST);
		eastPanel.add(saveButton);
		eastPanel.add(cancelButton);
		southPanel.add(centerPanel, BorderLayout.CENTER);
		centerPanel.add(accessPanel);
		accessPanel.add(anonymousCheck);
		accessPanel.add(newPanel);
		accessPanel.add(buttonPanel);
		newPanel.add(newButton, null);
		southPanel.add(countLabel, BorderLayout.NORTH);
		tableScroll.getViewport().add(accountTable, null);
		mainPanel.add(topPanel, BorderLayout.NORTH);
		mainPanel.add(tablePanel, BorderLayout.CENTER);
		mainPanel.add(southPanel, BorderLayout.SOUTH);
		tablePanel.add(tableScroll, BorderLayout.CENTER);
		buttonPanel.add(deleteButton, null);
		buttonPanel.add(editButton, null);
	}

	public void onCompleted(FtpStatusEvent evt)
	{
	}

	public void onFailed(FtpStatusEvent evt)
	{
		// Steps move forward on onFailed and not on onCompleted, with the choice made from the job
		// id. For example, when the connect job (20) ends, the account picker opens. When the open
		// job (21) ends, sign-on follows. When the load job (22) ends, the table fills.
		if (evt.isSessionId(TASK_CONNECT))
			openAccount();
		else
			if (evt.isSessionId(TASK_OPEN))
				signOn();
			else
				if (evt.isSessionId(TASK_LOAD))
					loadFiles();
				else
					if (evt.isSessionId(TASK_SAVE))
					{
						// The save job (23) reaches this branch, and it is reported to the user as
						// a successful save.
						String message = "Your changes are saved." + "\n"
								+ "You can make more changes, or click \"Done\" to exit.";
						JOptionPane.showMessageDialog(this.parentFrame, message, "Privilege Editor",
								JOptionPane.INFORMATION_MESSAGE);
						this.setStatus(helpText);
						this.setEditing(false);
					}
	}

	public void onSkipped(FtpStatusEvent evt)
	{
		this.setStatus(evt.getExceptionMessage() + "\nClick \"Cancel\" and try again.");
		// A skipped task ends the session, and the user has to cancel and start again.
		this.session.logoffNow();
	}

	public void onStarted(FtpStatusEvent evt)
	{
		setStatus(evt.getMessage());
	}

	public void onProgress(FtpStatusEvent evt)
	{
	}

	public void onRetry(FtpStatusEvent evt)
	{
	}

	public void onCancelled(FtpStatusEvent evt)
	{
		setStatus(session.getStateName(evt.getState()));
	}

	public void onQueued(FtpStatusEvent evt)
	{
	}

	public void onPaused(FtpStatusEvent evt)
	{
	}

	public void onResumed(FtpStatusEvent evt)
	{
	}

	private void setEditing(boolean flag)
	{
		if (flag)
		{
			this.editing = true;
			this.saveButton.setEnabled(true);
			this.cancelButton.setText("Cancel");
			this.cancelButton.setEnabled(true);
			setStatus(this.helpText);
			// The table is refreshed so that changes made to userList in the dialogs appear at
			// once.
			this.accessModel.fireTableDataChanged();
		}
		else
		{
			this.saveButton.setEnabled(false);
			this.cancelButton.setEnabled(true);
			// With no pending edits, Cancel is relabelled Done because closing will lose nothing.
			this.cancelButton.setText("Done");
			this.editing = false;
		}
	}

	private void setStatus(String msg)
	{
		// A leading space is added so the text does not touch the edge of the message area.
		messageLabel.setText(' ' + msg);
	}

	/**
	 * Disables every action, then starts the connect job. A BUSY token error means the session is
	 * already working, so the user is told to wait; any other error is only printed.
	 */
	private void connect()
	{
		newButton.setEnabled(false);
		editButton.setEnabled(false);
		deleteButton.setEnabled(false);
		tableScroll.setEnabled(false);
		saveButton.setEnabled(false);
		this.accountList.setStatus(session.getState());
		try
		{
			loadAccounts();
		}
		catch (TokenException tx)
		{
			if (tx.hasCode(TokenException.BUSY))
			{
				JOptionPane.showMessageDialog(parentFrame,
						"Currently performing online operations.  Wait a few minutes and click \"Log On\".",
						getTitle(), JOptionPane.INFORMATION_MESSAGE);
			}
			else
			{
				tx.printStackTrace();
			}
		}
	}

	/**
	 * Logs off, releases the monitor panel, and removes this listener, undoing what WINDOW_OPENED
	 * and the constructor set up.
	 */
	private void close()
	{
		session.logoffNow();
		accountList.detach();
		session.removeListener(this);
	}

	private void refreshButtons()
	{
		// The checkbox is ticked when userList contains an entry that findEnabled returns. The
		// checkbox and the New button are usable only while the session is online.
		anonymousCheck.setSelected(this.userList.findEnabled() != null);
		anonymousCheck.setEnabled(session.isState(FtpTaskManager.STATE_ONLINE));
		newButton.setEnabled(session.isState(FtpTaskManager.STATE_ONLINE));
		tableScroll.setEnabled(session.isState(FtpTaskManager.STATE_ONLINE));
		// Edit and Delete need a selected row.
		editButton.setEnabled(accountTable.getSelectedRowCount() > 0);
		deleteButton.setEnabled(accountTable.getSelectedRowCount() > 0);
		int quota = this.accountSettings.getMaximumEditors();
		// A quota of 0 is shown as unlimited guests. Otherwise the word is pluralised: 1 gives "1
		// editor" and 3 gives "3 editors".
		if (quota == 0)
		{
			this.countLabel.setText("This account can have one administrator and an unlimited number of guests.");
		}
		else
		{
			String od = "";
			if (quota > 1)
				od = "s";
			this.countLabel.setText("This account can have a maximum of " + quota + " editor" + od
					+ " and one administrator.");
		}
		this.setStatus(this.helpText);
		repaint();
	}

	/**
	 * Uploads the account settings as a single-task job under the given id, so that onFailed can
	 * tell which operation has ended.
	 */
	private void runTask(long id)
	{
		TransferJob job = new TransferJob(id);
		job.addTask(FtpCommand.createUploadAccount(session));
		try
		{
			this.session.startWithTaskList(job, true);
		}
		catch (TokenException tx)
		{
			tx.printStackTrace();
		}
	}

	private void showPasswordDialog()
	{
		// The prompt appears only when the default user taken from the list is an administrator.
		// Confirming it turns Save off and uploads under the refresh id, which then reloads the
		// files.
		if (adminUser.isAdmin())
		{
			AdminProfileDialog pd = new AdminProfileDialog(this.parentFrame, this.adminUser);
			pd.setVisible(true);
			if (pd.isConfirmed())
			{
				this.saveButton.setEnabled(false);
				runTask(TASK_REFRESH);
			}
		}
	}

	/**
	 * Needs fileInfos, which loadFiles sets. A user counts as checked out if any file's local
	 * descriptor names them, with case ignored.
	 */
	private boolean isUserCheckedOut(UserEntry u)
	{
		for (int i = 0; i < fileInfos.length; i++)
		{
			if (fileInfos[i].getLocalDescriptor().getUser().equalsIgnoreCase(u.getName()))
			{
				return true;
			}
		}
		return false;
	}

	private void loadAccounts() throws TokenException
	{
		// This job downloads the account list and then closes the session, leaving the next step
		// to openAccount.
		TransferJob job = new TransferJob(TASK_CONNECT);
		job.addTask(FtpCommand.createDownload(this.session, "Connecting to a Northwind server."));
		job.addTask(FtpCommand.createDownloadSystem(this.session));
		job.addTask(FtpCommand.createClose("Waiting for you to select an account..."));
		this.session.startWithTaskList(job, true);
	}

	private void openAccount()
	{
		AccountPickerDialog pd = new AccountPickerDialog(parentFrame, this.session);
		// If the picker is cancelled, the session logs off and the chain stops here.
		if (!pd.showDialog())
		{
			session.logoffNow();
			return;
		}
		account = pd.getSelectedAccount();
		this.accountList.showAccount(account);
		TransferJob job = new TransferJob(TASK_OPEN);
		// Opens the chosen account and downloads its settings. The final close hands control to
		// signOn.
		job.addTask(FtpCommand.createForItem(session, account, false, true,
				"Opening account:  " + account.getFullName()));
		job.addTask(FtpCommand.createDownloadAccount(session));
		job.addTask(FtpCommand.createClose("Waiting for you to sign on..."));

		try
		{
			this.session.startWithTaskList(job, true);
		}
		catch (TokenException tx)
		{
			tx.printStackTrace();
		}
	}

	private void signOn()
	{
		SignOnDialog so = new SignOnDialog(this.parentFrame, session, account);
		// Only registered logins are accepted, because the checks below need a real user with a
		// level.
		so.forceRegisteredLogin();
		so.setVisible(true);
		if (!so.isSignedOn())
		{
			session.logoffNow();
			return;
		}
		signedOnUser = so.getAuthenticatedUser();
		// A user below admin level is logged off. Answering Yes (0) calls connect(), which
		// restarts the whole chain from the account list.
		if (!signedOnUser.isAdminLevel())
		{
			this.setStatus("Disconnected.");
			session.logoffNow();
			String w = "You must be an Administrator to the account [" + account.getSuffix() + "] \n"
					+ "in order to use this editor. \n\n" + "Try again?";
			if (JOptionPane.showConfirmDialog(parentFrame, w, this.getTitle(), JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE) == 0)
			{
				connect();
			}
			return;
		}
		// admin is signed on, request details
		TransferJob job = new TransferJob(TASK_LOAD);
		// One download task is queued per file this admin may see, with progress text such as
		// "Downloading file information 2 of 5." If there are no files, the job has no tasks.
		RemoteFile[] files = this.session.getFileList().filterItems(signedOnUser, true, true);
		for (int i = 0; i < files.length; i++)
		{
			String m = "Downloading file information " + (i + 1) + " of " + files.length + ".";
			job.addTask(FtpCommand.createForEntry(session, files[i], true, m));
		}
		try
		{
			this.session.startWithTaskList(job, true);
		}
		catch (TokenException tx)
		{
			tx.printStackTrace();
		}
	}

	private void loadFiles()
	{
		// Everything edited later comes from the settings fetched here: the user list, the default
		// admin, and the uploaded file list.
		this.accountSettings = session.getAccountPrefs();
		this.accountList.showUser(signedOnUser);
		userList = this.accountSettings.getSettingsStore();
		adminUser = this.userList.findDefault();
		this.fileInfos = this.session.getFileList().getUploadedItems();
		this.accessModel = new PrivilegeTableModel(this.fileInfos, this.userList);
		this.accountTable.setModel(this.accessModel);
		// Each column's preferred and minimum widths come from the model. Auto-resize is off, so
		// these widths are kept.
		for (int i = 0; i < accessModel.getColumnCount(); i++)
		{
			javax.swing.table.TableColumn tc = this.accountTable.getColumnModel().getColumn(i);
			tc.setPreferredWidth(accessModel.getColumnWidth(i));
			tc.setMinWidth(accessModel.getColumnWidth(i));
		}
		this.showPasswordDialog();
		refreshButtons();
	}

	private void editUser(UserEntry u)
	{
		boolean allow = true;
		// A user with checked-out files can still be opened, but the dialog is made read-only, so
		// their name cannot change while files are out.
		if (isUserCheckedOut(u))
		{
			JOptionPane
					.showMessageDialog(
							this.parentFrame,
							"Unable to change this users name until the files that they have currently checked out are checked back in.");
			allow = false;
		}
		if (u.getLevel() == UserEntry.ADMIN_LEVEL)
		{
			AdminProfileDialog pd = new AdminProfileDialog(this.parentFrame, u);
			pd.setEditable(allow);
			pd.setVisible(true);
			if (pd.isConfirmed())
			{
				setEditing(true);
			}
		}
		else
		{
			// More editors are allowed only while the count is below the maximum. For example,
			// with a maximum of 3 and 3 editors already present, the flag is false. A maximum of 0
			// always gives false.
			boolean quota = userList.countByType() < this.accountSettings.getMaximumEditors();
			UserPrivilegesDialog pd = new UserPrivilegesDialog(this.parentFrame, u, session, allow, quota, fileInfos);
			pd.setVisible(true);
			if (pd.isConfirmed())
			{
				setEditing(true);
			}
		}
	}

	protected void processWindowEvent(WindowEvent e)
	{
		// Normal window handling runs first. After that, opening registers the listener and
		// closing tears it down.
		super.processWindowEvent(e);

		if (e.getID() == WindowEvent.WINDOW_OPENED)
		{
			this.session.addListener(this);
			// connect once, shortly after the window has opened
			Timer timer = new Timer(1000, new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					connect();
				}
			});
			timer.setRepeats(false);
			timer.start();
		}
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
		{
			close();
		}
	}

	@SuppressWarnings("unused")
	private void onRightsChange(int nv)
	{
		int ov = FtpTaskManager.STATE_OFFLINE;
		if (nv == FtpTaskManager.STATE_ONLINE)
		{
			this.saveButton.setEnabled(this.editing);
		}
	}

	private void onTableClick(MouseEvent me)
	{
		// A double-click on a selected row works like the Edit button.
		if (me.getClickCount() == 2)
		{
			if (this.accountTable.getSelectedRowCount() > 0)
			{
				onEditUser(null);
			}
		}
	}

	private void onSelectionChanged(ListSelectionEvent e)
	{
		// Events sent while the selection is still changing are ignored, so the buttons update
		// only once the selection has settled.
		if (e.getValueIsAdjusting())
		{
			return;
		}
		ListSelectionModel m = (ListSelectionModel) e.getSource();
		editButton.setEnabled(!m.isSelectionEmpty() && session.isState(FtpTaskManager.STATE_ONLINE));
		deleteButton.setEnabled(!m.isSelectionEmpty() && session.isState(FtpTaskManager.STATE_ONLINE));
	}

	void onAccessToggle(ActionEvent e)
	{
		// When no anonymous entry exists, one is added and edited at once. Otherwise, removal is
		// confirmed first, with 0 meaning Yes.
		UserEntry u = userList.findEnabled();
		if (u == null)
		{
			// open anonymous access
			UserEntry b = UserEntry.anonymous();
			userList.addItem(b);
			editUser(b);
		}
		else
		{
			// decide to remove anonymous
			String h = "Are you sure you want to remove access for unregistered users and groups (anonymous guests)?";
			if (JOptionPane.showConfirmDialog(parentFrame, h, "User Editor", JOptionPane.YES_NO_OPTION) == 0)
			{
				userList.removeItem(u);
				setEditing(true);
			}
		}
		// Clicking has already toggled the checkbox, so its tick is reset from the list; answering
		// No leaves it as it was.
		accessModel.fireTableDataChanged();
		anonymousCheck.setSelected(userList.findEnabled() != null);
	}

	void onEditUser(ActionEvent e)
	{
		int ix = accountTable.getSelectedRow();
		if (ix == -1)
		{
			return;
		}
		// get the pointer to user
		UserEntry u = userList.itemAt(ix);

		editUser(u);
	}

	void onNewUser(ActionEvent e)
	{
		// create a new user
		UserEntry u = new UserEntry();
		// The new entry is added to the list only if the dialog is confirmed. Cancelling throws it
		// away.
		boolean quota = userList.countByType() < this.accountSettings.getMaximumEditors();
		UserPrivilegesDialog pd = new UserPrivilegesDialog(this.parentFrame, u, session, true, quota, fileInfos);

		pd.setVisible(true);
		if (pd.isConfirmed())
		{
			userList.addItem(u);
			setEditing(true);
		}
	}

	void onDeleteUser(ActionEvent e)
	{
		int ix = accountTable.getSelectedRow();
		if (ix == -1)
		{
			return;
		}
		// get the pointer to user
		UserEntry u = userList.itemAt(ix);

		// The administrator row can never be deleted. Any other user is removed only when the user
		// answers Yes (0).
		if (u.getLevel() == UserEntry.ADMIN_LEVEL)
		{
			String w = "Deleting the administrator is not allowed.";
			JOptionPane.showMessageDialog(parentFrame, w, "Remove User", JOptionPane.ERROR_MESSAGE);
			return;
		}
		String m = "Okay to remove [" + u.getName() + "] from the user list.";
		if (JOptionPane.showConfirmDialog(parentFrame, m, "Remove User", JOptionPane.YES_NO_OPTION) == 0)
		{
			userList.removeAt(ix);
			setEditing(true);
		}
	}

	void onSave(ActionEvent e)
	{
		if (this.editing)
		{
			// With no pending edits, Save does nothing.
			runTask(TASK_SAVE);
		}

	}

	void onCancel(ActionEvent e)
	{
		if (this.editing)
		{
			String m = "Do you want to save your changes first.";
			// Answering Yes runs the save and keeps the dialog open. Answering No, or having no
			// edits, drops the settings in memory, logs off and hides the dialog.
			if (JOptionPane.showConfirmDialog(this.parentFrame, m, this.getTitle(), JOptionPane.YES_NO_OPTION) == 0)
			{
				saveButton.doClick();
				return;
			}
		}
		this.session.clearAccountPrefs();
		close();
		setVisible(false);
	}

	public class CellRenderer extends TypingLabel implements TableCellRenderer
	{

		private static final long serialVersionUID = 1L;

		public CellRenderer()
		{
			super();
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column)
		{
			// The renderer must be opaque, or the coloured background would not be painted.
			setOpaque(true);
			// Expects the cell value to be a non-null Integer. LIST_MATCH is shown as green READ,
			// FULL_ACCESS as red Read/Write, and any other value as white hide.
			int intValue = (Integer) value;
			if (intValue == UserEntry.LIST_MATCH)
			{
				setText(" READ");
				setBackground(Color.green);
			}
			else
				if (intValue == UserEntry.FULL_ACCESS)
				{
					setText(" Read/Write");
					setBackground(Color.red);
				}
				else
				{
					setText(" hide");
					setBackground(Color.white);
				}
			setHorizontalAlignment(SwingConstants.CENTER);
			// The same label instance is returned for every cell, as Swing renderers normally do.
			return this;
		}
	}
}
