/*
 * Runs a file manager dialog over a shared FTP task session. Once the window opens, it connects,
 * lets the user pick an account and sign on, downloads file information, and then lists the
 * account's files. Each stage is a TransferJob tagged with a TASK_ id; the session reports back
 * through the TransferListener callbacks, which pick the next stage by that id. Saving switches
 * the table to the progress view and runs each file's job in turn, with currentIndex marking the
 * running row. Ready accounts and copied downloads are announced to FileManagerListeners as
 * ManagerEvents.
 */
package app.filemanager;

import ui.layout.AlignedLayout;

import app.util.FileUtil;
import app.util.SwingUtils;
import app.ui.InfoTextArea;
import app.ui.TypingLabel;
import app.account.Account;
import app.account.AppSettings;
import app.account.OnlineMonitorPanel;
import app.account.ServerConfig;
import app.account.SyncedFile;
import app.account.UserEntry;
import app.privolix.AdminProfileDialog;
import app.auth.errors.FtpCommand;
import app.auth.errors.FtpStatusEvent;
import app.auth.errors.FtpTaskManager;
import app.auth.errors.RemoteFile;
import app.auth.errors.TokenException;
import app.auth.errors.TransferJob;
import app.auth.errors.TransferListener;
import app.auth.signon.SignOnDialog;
import app.ui.dialog.AccountPickerDialog;
import app.ui.dialog.FileInfoDialog;
import app.client.filemanager.dialog.FileItem;
import app.client.filemanager.dialog.FileItemList;
import app.client.filemanager.dialog.FileTableModel;
import app.client.filemanager.dialog.ProgressTableModel;
import ipas.gui.BlinkingButton;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class FileManagerDialog extends JDialog implements TransferListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Job ids given to each TransferJob and matched with isSessionId in the callbacks; each id
	 * names one stage of the log-on or save sequence.
	 */
	private static long TASK_CONNECT = 10;
	private static long TASK_OPEN_ACCOUNT = 11;
	private static long TASK_DOWNLOAD_INFO = 12;
	private static int TASK_SAVE = 13;
	private static long TASK_REFRESH = 14;
	/**
	 * Shared by every file item's job and by the table model, so all per-file transfers report
	 * under this one id.
	 */
	private static long TASK_FILE_OPERATION = 3;
	/**
	 * Holds FileManagerListener objects; it is changed only under the dialog's lock and is walked
	 * by fireEvent.
	 */
	private Vector listeners = new Vector();
	private Frame owner;
	/**
	 * Set by signOn to the authenticated user; the list, table and status methods read its level,
	 * so they must run only after sign-on.
	 */
	private UserEntry selectedAccount = null;
	/**
	 * Set by openAccount from the picker; its suffix names the account in the table and in status
	 * messages.
	 */
	private Account account = null;
	private FtpTaskManager session;
	/**
	 * One FileItem per listed file; both table models are built on it, and a selected table row is
	 * used directly as an index into it.
	 */
	private FileItemList fileModel = new FileItemList();
	private ServerConfig accountInfo;
	/**
	 * Row whose job is running during a save, or -1 when none is; reportProgress writes row status
	 * only when this is not -1.
	 */
	private int currentIndex = -1;
	private BlinkingButton saveButton = new BlinkingButton();
	/**
	 * The table model holds the Save button, so it can change the button as the user edits the TO
	 * DO choices.
	 */
	private FileTableModel fileTableModel = new FileTableModel(TASK_FILE_OPERATION, fileModel, saveButton);
	private JTable fileTable = new JTable();
	private ProgressTableModel progressModel = new ProgressTableModel(fileTable, fileModel);
	private JPanel contentPanel = new JPanel();
	private OnlineMonitorPanel monitorPanel = new OnlineMonitorPanel();
	private JPanel topPanel = new JPanel();
	private JScrollPane tableScrollPane = new JScrollPane();
	private BorderLayout topLayout = new BorderLayout();
	private InfoTextArea messageArea = new InfoTextArea();
	private JButton cancelButton = new JButton();
	private JButton showInfoButton = new JButton();
	private InfoTextArea footerArea = new InfoTextArea();
	private JPanel bottomPanel = new JPanel();
	private BorderLayout bottomLayout = new BorderLayout();
	private JPanel buttonPanel = new JPanel();
	private AlignedLayout buttonLayout = new AlignedLayout();
	private JPanel centerPanel = new JPanel();
	private BorderLayout centerLayout = new BorderLayout();
	private BorderLayout rootLayout = new BorderLayout();
	private Border emptyBorder = BorderFactory.createEmptyBorder(5,5,5,5);
	private Border panelBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white,new Color(109, 109, 110),new Color(156, 156, 158)),BorderFactory.createEmptyBorder(0,0,0,0));
	private Border bottomBorder = BorderFactory.createEmptyBorder(5,0,0,0);
	private JPanel filesPanel = new JPanel();
	private JButton logOnButton = new JButton();
	private JPanel logOnRowPanel = new JPanel();
	private BorderLayout filesLayout = new BorderLayout();
	private JPanel logOnPanel = new JPanel();

	/**
	 * Fires once, 500 ms after Save. If the table has pending work, it first uploads the account
	 * through a TASK_REFRESH job, whose end starts runTask(0); otherwise file jobs start at row 0
	 * straight away.
	 */
	Timer startTimer = new Timer(500, new ActionListener()
	{
		public void actionPerformed(ActionEvent e) 
		{
			if (fileTableModel.hasPendingWork())
				sendRefreshTask();
			else
				runTask(0);
		}
	});

	/**
	 * Started when a file job ends. After 500 ms it marks that row Completed and starts the next
	 * one, so each row's job begins only after the previous job has ended.
	 */
	Timer progressTimer = new Timer(500, new ActionListener()
	{
		public void actionPerformed(ActionEvent e) 
		{
			progressModel.setStatus(currentIndex, "Completed");
			runTask(currentIndex + 1);
		}
	});
	
	// ***************************************************************************
	//    Constructors:
	// ***************************************************************************		
	public FileManagerDialog(Frame frame, String title, boolean modal) 
	{
		super(frame, title, modal);
		try 
		{
			initComponents();
			// The dialog covers the owner frame exactly, taking its size and position.
			this.setSize(frame.getSize());
			this.setLocation(frame.getLocation());
		} 
		catch(Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public FileManagerDialog() 
	{
		this(null, "", false);
		try
		{
			initComponents();
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Needs a non-null session. The monitor panel is attached here, but the dialog registers as
	 * the session's listener only when the window opens.
	 */
	public FileManagerDialog(Frame owner, FtpTaskManager session) 
	{
		this(owner, "Pyware Online File Manager", true);
		this.owner = owner;
		this.session = session;
		this.accountInfo = session.getParameterFile();
		this.saveButton.setBlinking(true);
		// Turns on window events so that processWindowEvent receives WINDOW_OPENED and
		// WINDOW_CLOSING.
		this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		this.monitorPanel.attach(this.owner, this.session);
		
		// Applies to the file table's String columns; onSaveClicked later replaces it with
		// ProgressCellRenderer.
		this.fileTable.setDefaultRenderer(String.class, new TextCellRenderer());
		this.fileTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() 
		{
			public void valueChanged(ListSelectionEvent event)
			{
				onRowSelectionChanged(event);
			}
		});
	}

	/**
	 * Builds the layout: the message area on top, the file table in the centre, and along the
	 * bottom the monitor panel, a footer with the Log On button, and the three action buttons.
	 */
	private void initComponents() throws Exception
	{
		contentPanel.setLayout(rootLayout);
		topPanel.setLayout(topLayout);
		// Save starts disabled; it is enabled again from the table model and from the online-state
		// and save-finished handlers.
		saveButton.setEnabled(false);
		saveButton.setFont(new java.awt.Font("Dialog", 0, 11));
		saveButton.setFocusPainted(false);
		saveButton.setText("Save Changes");
		saveButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onSaveClicked(e);
			}
		});
		messageArea.setFont(new java.awt.Font("Dialog", 1, 12));
		messageArea.setForeground(Color.red);
		messageArea.setOpaque(false);
		messageArea.setEditable(false);
		messageArea.setMargin(new Insets(5, 5, 5, 5));
		messageArea.setLineWrap(true);
		messageArea.setWrapStyleWord(true);
		cancelButton.setFont(new java.awt.Font("Dialog", 0, 11));
		cancelButton.setFocusPainted(false);
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onCancelClicked(e);
			}
		});
		fileTable.setRowHeight(21);
		fileTable.addMouseListener(new java.awt.event.MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				onTableClick(e);
			}
		});
		// Enabled only while a table row is selected; see onRowSelectionChanged.
		showInfoButton.setEnabled(false);
		showInfoButton.setFont(new java.awt.Font("Dialog", 0, 11));
		showInfoButton.setFocusPainted(false);
		showInfoButton.setText("Show File Information");
		showInfoButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onShowInfoClicked(e);
			}
		});
		footerArea.setFont(new java.awt.Font("Dialog", 0, 10));
		footerArea.setForeground(Color.red);
		footerArea.setOpaque(false);
		footerArea.setPreferredSize(new Dimension(10, 20));
		footerArea.setEditable(false);
		footerArea.setMargin(new Insets(10, 10, 10, 10));
		footerArea.setLineWrap(true);
		footerArea.setWrapStyleWord(true);
		bottomPanel.setLayout(bottomLayout);
		buttonPanel.setLayout(buttonLayout);
		centerPanel.setLayout(centerLayout);
		topPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		topPanel.setPreferredSize(new Dimension(10, 48));
		bottomPanel.setBackground(Color.lightGray);
		bottomPanel.setBorder(bottomBorder);
		bottomPanel.setPreferredSize(new Dimension(10, 105));
		tableScrollPane.setBorder(null);
		centerPanel.setBorder(panelBorder);
		buttonPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		contentPanel.setBackground(Color.lightGray);
		contentPanel.setBorder(emptyBorder);
		buttonLayout.setAlignment(1);
		buttonLayout.setVgap(3);
		filesPanel.setOpaque(false);
		filesPanel.setLayout(filesLayout);
		logOnButton.setFont(new java.awt.Font("Dialog", 0, 11));
		logOnButton.setText("Log On");
		logOnButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onLogOnClicked(e);
			}
		});
		logOnRowPanel.setOpaque(false);
		logOnPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		logOnPanel.setPreferredSize(new Dimension(200, 37));
		monitorPanel.setPreferredSize(new Dimension(320, 230));
		
		topPanel.add(messageArea, BorderLayout.CENTER);
		fileTable.getTableHeader().setFont(new Font("Dialog", Font.PLAIN, 10));
		fileTable.setFont(new Font("Dialog", Font.PLAIN, 10));
		fileTable.setColumnSelectionAllowed(false);
		fileTable.setCellSelectionEnabled(true);
		fileTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		buttonPanel.add(showInfoButton);
		buttonPanel.add(saveButton);
		buttonPanel.add(cancelButton);
		bottomPanel.add(monitorPanel, BorderLayout.WEST);
		bottomPanel.add(buttonPanel, BorderLayout.EAST);
		contentPanel.add(topPanel, BorderLayout.NORTH);
		contentPanel.add(bottomPanel, BorderLayout.SOUTH);
		contentPanel.add(centerPanel, BorderLayout.CENTER);
		this.getContentPane().add(contentPanel, BorderLayout.CENTER);
		centerPanel.add(tableScrollPane, BorderLayout.CENTER);
		tableScrollPane.getViewport().add(fileTable);
		bottomPanel.add(filesPanel, BorderLayout.CENTER);
		logOnRowPanel.add(logOnPanel);
		logOnPanel.add(logOnButton);
		filesPanel.add(logOnRowPanel, BorderLayout.SOUTH);
		filesPanel.add(footerArea, BorderLayout.CENTER);
	}

	public void onStarted(FtpStatusEvent event)
	{
		// File-operation messages get a "One moment..." prefix, which reportProgress strips again
		// before it writes the text into the progress row.
		if (event.isSessionId(TASK_FILE_OPERATION))
			reportProgress("One moment...\n" + event.getMessage());
		else
			reportProgress(event.getMessage());
	}
	
	public void onProgress(FtpStatusEvent event)
	{
		// Only file jobs are handled here: each progress event for a command of TYPE_RAW_UPLOAD
		// has its file copied by copyDownloadedFile.
		if (event.isSessionId(TASK_FILE_OPERATION))
		{
			FtpCommand command = event.getTask();
			if (command.hasType(FtpCommand.TYPE_RAW_UPLOAD))
				copyDownloadedFile(event);
		}
	}
	
	/**
	 * The stage follow-ups are started from onFailed below, not from here.
	 */
	public void onCompleted(FtpStatusEvent event) 
	{
	}
	
	public void onFailed(FtpStatusEvent event)
	{
		// Chains the stages by the ending job's id. Connect leads to the account choice, opening
		// an account leads to sign-on, file information leads to showing the table, a file job
		// moves to the next row through progressTimer, a save job stores the credentials, and a
		// refresh job starts the file jobs at row 0.
		if (event.isSessionId(TASK_CONNECT))
			openAccount();
		else if (event.isSessionId(TASK_OPEN_ACCOUNT))
			signOn();
		else if (event.isSessionId(TASK_DOWNLOAD_INFO))
			onAccountReady();
		else if (event.isSessionId(TASK_FILE_OPERATION))
		{
			// One-shot, so each ended job advances the row exactly once.
			progressTimer.setRepeats(false);
			progressTimer.start();
		}
		else if (event.isSessionId(TASK_SAVE))
			saveAccountChanges();
		else if (event.isSessionId(TASK_REFRESH))
			runTask(0);
	}
	
	public void onSkipped(FtpStatusEvent event)
	{
		// Allow commands to continue after some errors.
		if (event.isSessionId(TASK_FILE_OPERATION))
		{
			// The failed row is marked and the run goes on to the next row without the 500 ms
			// delay that progressTimer adds.
			progressModel.setStatus(currentIndex, "Failed");
			runTask(currentIndex + 1);
		}
		// Saving the account failed, so log off.
		else if (event.isSessionId(TASK_SAVE))
		{
			session.logoffNow();
		}
		else 
		{
			// Any other stage stops here. The exception text is shown, and a message that names
			// prefs.txt also brings up a dialog explaining write permission.
			showDelayedMessage(event.getExceptionMessage());
			if (event.getExceptionMessage().indexOf("[prefs.txt]") != -1)
			{
				JOptionPane.showMessageDialog(owner, event.getExceptionMessage() + "\n\n" + 
					"This error is often caused by the computer's Administrator (or Technician) \n" + 
					"not granting permission to allow files to be written to the \n" +
					"program's application folder.", "Doesn't Have Permission to Write", JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}
	
	public void onRetry(FtpStatusEvent event)
	{
		if (event.isSessionId(TASK_FILE_OPERATION))
		{
			FtpCommand command = event.getTask();
			String message = command.getMessage();
			// Shows the command's own message with the event's percent; for example, 40 gives "One
			// moment...\n<message>   (40%)".
			reportProgress("One moment...\n" + message + "   (" + event.getPercent() + "%)");
		}
	}

	public void onCancelled(FtpStatusEvent event)
	{
		// Cancelling only refreshes the buttons and message for the session's current state.
		onConnectionStateChanged(event.getState());
	}

	public void onPaused(FtpStatusEvent event)
	{
		// No action needed.
	}

	public void onResumed(FtpStatusEvent event)
	{
		// No action needed.
	}

	public void onQueued(FtpStatusEvent event) 
	{
		// No action needed.
	}

	/**
	 * Post display so that if in the wrong Java thread, it is resolved there.
	 * @param message
	 */
	private void showDelayedMessage(String message)
	{
		// The text is written to the message area by a 2 ms one-shot Swing Timer, which runs on
		// the event dispatch thread.
		new DelayedMessage(message);
	}

	/**
	 * For example, with currentIndex 3 and "One moment...\nUploading", the message area shows the
	 * full text and row 3's status becomes "Uploading".
	 */
	private void reportProgress(String message)
	{
		showDelayedMessage(message);

		if (currentIndex != -1)
		{
			String startText = "One moment...\n";
			if (message.startsWith(startText))
				message = message.substring(startText.length(), message.length());
			progressModel.setStatus(currentIndex, message);
		}
	}

	/**
	 * Adds the mapped group files under the remote root that are not listed yet, and checks all of them.
	 */
	private void addMissingFiles()
	{
		// Each uploadMap entry has the form "group:path"; every entry must contain a colon,
		// because indexOf returns -1 otherwise and substring(0, -1) throws. A listed file in the
		// group is checked if it is already present, or else added as a new checked item built
		// from a local SyncedFile.
		for (int i = 0; i < accountInfo.uploadMap.length; i++)
		{
			String mapping = accountInfo.uploadMap[i];
			int index = mapping.indexOf(":");
			String group = mapping.substring(0, index);
			String fileList = mapping.substring(index + 1);
			// Unlike in markOnlineFiles, the listed path here sits under the session's remote
			// root.
			fileList = session.getRemoteRoot() + fileList;
			String[] files = FileUtil.listFiles(fileList);
			for (int j = 0; j < files.length; j++)
			{
				if (FileUtil.isInGroup(files[j], group))
				{
					// Files are matched by name, so a file that is already listed is checked
					// rather than added a second time.
					FileItem add, item = fileModel.findByName(files[j]);
					if (item == null)
					{
						SyncedFile offline = SyncedFile.createLocal(session, files[j]);
						add = new FileItem(TASK_FILE_OPERATION, offline, session);
						add.checked = true;
						fileModel.add(add);
					}
					else
						item.checked = true;
				}
			}
		}
	}

	/**
	 * Checks the listed files that belong to the mapped groups.
	 */
	private void markOnlineFiles()
	{
		// Uses the same "group:path" parsing, but lists the path as given and adds nothing; only
		// items already in the model are checked.
		for (int i = 0; i < accountInfo.uploadMap.length; i++)
		{
			String mapping = accountInfo.uploadMap[i];
			int index = mapping.indexOf(":");
			String group = mapping.substring(0, index);
			String fileList = mapping.substring(index + 1);
			String[] files = FileUtil.listFiles(fileList);
			for (int j = 0; j < files.length; j++)
			{
				if (FileUtil.isInGroup(files[j], group))
				{
					FileItem item = fileModel.findByName(files[j]);
					if (item != null)
						item.checked = true;
				}
			}
		}
	}
	
	private void reloadFileList()
	{
		// Rebuilds the model from the session's file list, filtered for the signed-on user, with
		// one item per remote file. It then adds or checks group files depending on the user's
		// level.
		RemoteFile[] remoteFiles = session.getFileList().filterItems(selectedAccount, true, true);
		fileModel.removeAllElements();
		for (int i = 0; i < remoteFiles.length; i++)
			fileModel.add(new FileItem(TASK_FILE_OPERATION, remoteFiles[i].getLocalDescriptor(), session));
		
		// Show missing files that have been uploaded by other user categories: admin/editor -or- guest.
		if (accountInfo.showOffline && (selectedAccount.getLevel() == UserEntry.ADMIN_LEVEL) | (selectedAccount.getLevel() == UserEntry.EDITOR_LEVEL))
			addMissingFiles();
		else if (selectedAccount.getLevel() == UserEntry.GUEST_LEVEL)
			markOnlineFiles();
	}

	private void showFileTable()
	{
		// Fills the table from the session for the signed-on user, under the account's suffix.
		fileTableModel.populate(owner, fileTable, session, selectedAccount, account.getSuffix());
		fileTable.setColumnSelectionAllowed(false);
	}

	private void updateStatusText()
	{
		if (selectedAccount.getLevel() != UserEntry.GUEST_LEVEL)
		{
			// Guests get no expiry note. For other users it appears only when the setting is
			// positive; for example, 30 gives "...over 30 days may get deleted."
			int days = session.getAccountPrefs().getUnusedFileExpiration();
			if (0 < days)
				footerArea.setText("Files in this account that have not been modified for over " + days + " days may get deleted. ");
		}
		String name = account.getSuffix();
		// An empty list takes precedence over the level-specific instructions.
		if (fileModel.size() == 0)
			showDelayedMessage("There are currently no files online for your access.");
		else if (selectedAccount.getLevel() == UserEntry.GUEST_LEVEL)
			showDelayedMessage("To get a file from [" + name + "], click the check box in the column 'GET THIS FILE'.");
		else
			showDelayedMessage("To access online files in account [" + name + "], make a change in the TO DO column.");
	}

	private void promptAccountEdit()
	{
		// Only for admin users. If the profile dialog is confirmed, the account is uploaded in a
		// TASK_SAVE job; when that job ends, saveAccountChanges stores the user's credentials.
		if (selectedAccount.isAdmin())
		{
			AdminProfileDialog dialog = new AdminProfileDialog(owner, selectedAccount);
			dialog.setVisible(true);
			if (dialog.isConfirmed())
			{
				// Save stays off while the account upload runs; saveAccountChanges turns it back
				// on if changes remain.
				this.saveButton.setEnabled(false);
				TransferJob tasks = new TransferJob(TASK_SAVE);
				tasks.addTask(FtpCommand.createUploadAccount(session));
				try
				{
					session.startWithTaskList(tasks, true);
				}
				catch (TokenException token)
				{
					token.printStackTrace();
				}
			}
		}
	}
	
	private void saveAccountChanges()
	{
		// Stores the signed-on user's name and password in the session settings, then enables Save
		// only if the table still holds unsaved changes.
		AppSettings settings = session.getSettings();
		settings.setFtpUser(selectedAccount.getName());
		settings.setFtpPassword(selectedAccount.getPassword());
		settings.save();
		this.saveButton.setEnabled(fileTableModel.hasChanges());
	}
	
	/**
	 * Copies a finished download into its destination folder and notifies the listeners.
	 * @param event
	 */
	private void copyDownloadedFile(FtpStatusEvent event)
	{
		FtpCommand command = event.getTask();
		// Commands without an owner are left alone and no event is sent.
		if (!command.hasOwner())
			return;
		
		String fileName = command.getPath();
		// The folder comes from the server config for this remote root and file, and mkdirs
		// creates it if it is missing. The copy keeps the base name: a/b/report.txt copied into
		// folder F becomes F, a separator, then report.txt.
		String folder = accountInfo.getDownloadedFile(session.getRemoteRoot(), fileName) + File.separator;
		String baseName = new File(fileName).getName();
		String destName = folder + baseName;
		
		new File(folder).mkdirs();
		System.out.println("Copying download " + fileName + " to: " + destName);
		FileUtil.copyFile(fileName, destName);
		// Listeners receive a result event whose message is the destination path.
		fireEvent(ManagerEvent.create(this, destName));
	}

	/**
	 * Clears the previous account's rows, pending work and progress before connecting, so a repeat
	 * log-on starts from an empty table with no running row.
	 */
	private void logOn()
	{
		// Remove old account.
		fileModel.removeAllElements();
		fileTableModel.fireTableDataChanged();
		fileTableModel.clearPending();
		progressModel.fireTableDataChanged();
		saveButton.setEnabled(false);
		currentIndex = -1;
		
		// Connect & open the selected account.
		monitorPanel.setStatus(session.getState());
		try
		{
			connect();
		}
		catch (TokenException token)
		{
			// BUSY means the session is already running jobs, so the user is asked to retry; any
			// other code is only printed.
			if (token.hasCode(TokenException.BUSY))
				JOptionPane.showMessageDialog(owner, "Currently performing online operations.  Wait a few minutes and click \"Log On\".", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
			else
				token.printStackTrace();
		}
	}

	private void sendRefreshTask()
	{			
		// Uploads the account before the file jobs run; onFailed starts runTask(0) when this job
		// ends.
		TransferJob tasks = new TransferJob(TASK_REFRESH);
		tasks.addTask(FtpCommand.createUploadAccount(session));
		try
		{
			session.startWithTaskList(tasks, true);
		}
		catch (TokenException token)
		{
			token.printStackTrace();
		}
	}
	
	/**
	 * Starts the job of the given row. Past the last row, it clears currentIndex, reports that the
	 * run has finished and relabels Cancel as Done. A row whose job is null becomes currentIndex,
	 * but nothing is started for it here.
	 */
	private void runTask(int index)
	{
		if (index >= fileModel.size())
		{
			// Set to -1 before reporting, so the closing text does not overwrite a row's status.
			currentIndex = -1;
			reportProgress("Finished.  The results for each change are found in the progress column.  \nTo continue, click \"Done\" or \"Log On\".");
			cancelButton.setText("Done");
			return;
		}
		currentIndex = index;
		
		// Run the task list of the current item.
		try
		{
			TransferJob tasks = fileModel.itemAt(currentIndex).job;
			if (tasks != null)
				session.startWithTaskList(tasks, true);
		}
		catch (TokenException token)
		{
			token.printStackTrace();
		}
	}
	
	/**
	 * Ends the session, detaches the monitor and unregisters this dialog, undoing what opening the
	 * window set up; it runs on window closing and on Cancel or Done.
	 */
	private void logOff()
	{
		session.logoffNow();
		monitorPanel.detach();
		session.removeListener(this);
		this.saveButton.setEnabled(false);
	}
	
	private void connect() throws TokenException
	{
		// First stage: connect, download the system data, then close, leaving the session idle
		// while the user picks an account. Its TokenException, such as BUSY, is handled in logOn.
		TransferJob tasks = new TransferJob(TASK_CONNECT);
		tasks.addTask(FtpCommand.createDownload(session, "Connecting to a Pyware server..."));
		tasks.addTask(FtpCommand.createDownloadSystem(session));
		tasks.addTask(FtpCommand.createClose("Waiting for you to select an account..."));
		session.startWithTaskList(tasks, true);
	}
	
	private void openAccount()
	{					
		// Runs when the connect job ends. Cancelling the picker logs off; otherwise the chosen
		// account is opened and its data downloaded in a TASK_OPEN_ACCOUNT job.
		AccountPickerDialog accountDialog = new AccountPickerDialog(owner, session);
		if (!accountDialog.showDialog())
		{
			session.logoffNow();
			return;
		}
		
		// Log onto an account.
		account = accountDialog.getSelectedAccount();
		monitorPanel.showAccount(account);
		
		TransferJob tasks = new TransferJob(TASK_OPEN_ACCOUNT);
		tasks.addTask(FtpCommand.createForItem(session, account, false, true, "Opening account:  " + account.getFullName()));
		tasks.addTask(FtpCommand.createDownloadAccount(session));
		tasks.addTask(FtpCommand.createClose("Waiting for you to sign on..."));
		try
		{
			session.startWithTaskList(tasks, true);
		}
		catch (TokenException token)
		{
			token.printStackTrace();
		}
	}
	
	private void signOn()
	{
		// Runs when the account job ends. A failed or cancelled sign-on logs off and no further
		// stage is started.
		SignOnDialog signOn = new SignOnDialog(owner, session, account);
		signOn.setVisible(true);
		if (!signOn.isSignedOn())
		{
			session.logoffNow();
			return;
		}
		selectedAccount = signOn.getAuthenticatedUser();
		monitorPanel.showUser(selectedAccount);
		
		TransferJob tasks = new TransferJob(TASK_DOWNLOAD_INFO);
		// One info-download command per remote file visible to the user, numbered from "1 of n"
		// upwards; with no visible files the job holds no commands.
		RemoteFile[] remoteFiles = session.getFileList().filterItems(selectedAccount, true, true);
		for (int i = 0; i < remoteFiles.length; i++)
		{
			String message = "Downloading file information " + (i + 1) + " of " + remoteFiles.length + ".";
			FtpCommand task = FtpCommand.createForEntry(session, remoteFiles[i], true, message);
			tasks.addTask(task);
		}
		try
		{
			session.startWithTaskList(tasks, true);
		}
		catch (TokenException token)
		{
			token.printStackTrace();
		}
	}
	
	/**
	 * Final log-on stage. The order matters: showFileTable and updateStatusText read the list that
	 * reloadFileList builds, and promptAccountEdit may start a TASK_SAVE upload before listeners
	 * get the info event.
	 */
	private void onAccountReady()
	{
		reloadFileList();
		showFileTable();
		promptAccountEdit();
		updateStatusText();
		logOnButton.setText(" Log On to another account ");
		fireEvent(new ManagerEvent(this, ManagerEvent.KIND_INFO));
		// Save becomes the default button and Cancel answers Escape, for the account now shown.
		SwingUtils.setDefaultAndEscapeButtons(this.getRootPane(), saveButton, cancelButton);
	}

	/**
	 * Logs on shortly after the window opens and logs off when it is closing.
	 */
	@Override
	protected void processWindowEvent(WindowEvent e)
	{
		// The base handling runs first, so the window event keeps its normal effect.
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_OPENED)
		{
			// The dialog listens to the session only while it is open, and logOff removes it
			// again. A one-shot timer starts the log-on one second later.
			session.addListener(this);
			Timer timer = new Timer(1000, new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					logOn();
				}
			});
			timer.setRepeats(false);
			timer.start();
		}
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
			logOff();
	}

	private void onConnectionStateChanged(int state)
	{
		// Only the offline, connecting and online states change the display; any other value
		// leaves it as it is.
		if (state == FtpTaskManager.STATE_OFFLINE)
			showDelayedMessage("Disconnected.");
		
		if (state == FtpTaskManager.STATE_CONNECTING)
		{
			showDelayedMessage("Connecting...");
			cancelButton.setText("Cancel");
			// Saving is blocked while connecting and is enabled again once online, if the table
			// has changes.
			this.saveButton.setEnabled(false);
		}
		
		if (state == FtpTaskManager.STATE_ONLINE)
		{			
			cancelButton.setText("Cancel");
			this.saveButton.setEnabled(fileTableModel.hasChanges());
		}
	}

	private void onRowSelectionChanged(ListSelectionEvent event)
	{
		// Intermediate selection events are ignored, so the button is updated only once the
		// selection settles.
		if (event.getValueIsAdjusting())
			return;
		
		ListSelectionModel model = (ListSelectionModel)event.getSource();
		showInfoButton.setEnabled(!model.isSelectionEmpty());
	}
	
	private void onTableClick(MouseEvent event)
	{
		// A double click acts like pressing Show File Information on the selected row.
		if (event.getClickCount() == 2)
			showInfoButton.doClick();
	}
	
	// ------------------------------------------
	//    Button Response:
	// ------------------------------------------
	private void onSaveClicked(ActionEvent e) 
	{
		// Set table headings.
		this.fileTable.setModel(progressModel);
		// From here on, the table shows progress and status cells are coloured by their result.
		this.fileTable.setDefaultRenderer(String.class, new ProgressCellRenderer());
		
		// Set column widths.
		for (int i = 0; i < progressModel.getColumnCount(); i++)
		{
			TableColumn column = this.fileTable.getColumnModel().getColumn(i);
			// The preferred and minimum widths both come from the progress model, so these columns
			// cannot shrink below that width.
			column.setPreferredWidth(progressModel.widthOf(i));
			column.setMinWidth(progressModel.widthOf(i));
		}
		
		// Start first command.
		saveButton.setEnabled(false);
		showDelayedMessage("Please wait.  Performing tasks...   (See the Progress column for details)");
		// One-shot, so Save starts a single run.
		startTimer.setRepeats(false);
		startTimer.start();
	}

	private void onCancelClicked(ActionEvent e) 
	{
		// Both Cancel and Done log off before hiding; hiding alone would leave the session open.
		logOff();
		this.setVisible(false);
	}

	private void onShowInfoClicked(ActionEvent e)
	{
		// The selected table row is used directly as the fileModel index.
		int index = this.fileTable.getSelectedRow();
		if (index != -1)
		{
			FileItem item = fileModel.itemAt(index);
			SyncedFile file = item.file;
			FileInfoDialog dialog = new FileInfoDialog(owner, file, accountInfo);
			dialog.setVisible(true);
		}
	}
	
	private void onLogOnClicked(ActionEvent e) 
	{
		// With unsaved changes and a Yes answer, Save runs and log-on is left to the user.
		// Otherwise log-on starts, and logOn clears the unsaved rows.
		if (saveButton.isEnabled())
		{
			if (JOptionPane.showConfirmDialog(owner, "Do you want to save the changes to this account first.", this.getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			{
				saveButton.doClick();
				return;
			}
		}
		logOn();
	}

	// **********************************************
	//   Message Event Handling:
	// **********************************************
	/**
	 * Passes the event to the listeners according to its kind.
	 * @param event the info or result event
	 */
	private synchronized void fireEvent(ManagerEvent event)
	{
		// Info events go to onInfo and result events to onResult, and any other kind reaches no
		// listener. Being synchronized with add and remove, the loop sees a fixed list.
		int type = event.getKind();
        for (int i = 0; i < listeners.size(); i++)
        {
        	if (type == ManagerEvent.KIND_INFO) 
                ((FileManagerListener)listeners.elementAt(i)).onInfo(event);
        	if (type == ManagerEvent.KIND_RESULT) 
                ((FileManagerListener)listeners.elementAt(i)).onResult(event);
        }
	}
	
	// ***************************************************************************
	//    Methods:
	// ***************************************************************************
	public void setMessage(String message) 
	{
		// Shares the progress path, so when a row is running its status cell gets the text too.
		reportProgress(message);
	}

	public String getMessageText()
	{
		return messageArea.getText();
	}
	
	public void checkTableVisible() 
	{
		fileTable.isVisible();
	}
	
	public void setTableVisible(boolean visible) 
	{
		fileTable.setVisible(visible);
	}
	
	public synchronized void addListener(FileManagerListener listener)
	{
		// Duplicates are not checked, so a listener added twice is called twice for each event.
		listeners.addElement(listener);
	}
	  
	public synchronized void removeListener(FileManagerListener listener) 
	{
		// A null listener is ignored.
		if (listener != null)
			listeners.removeElement(listener);
	}
	
	// ***************************************************************************
	//    Inner Classes:
	// ***************************************************************************
	private class MessageUpdater implements ActionListener
	{
		DelayedMessage message;
		
		public MessageUpdater(DelayedMessage message)
		{
			this.message = message;
		}

		/**
		 * Runs on the event dispatch thread when its DelayedMessage's timer fires.
		 */
		public void actionPerformed(ActionEvent event)
		{
			messageArea.setText(message.text);
		}
	}

	private class DelayedMessage
	{
		String text;
		Timer timer;
		
		public DelayedMessage(String text)
		{
			// Each message owns its own one-shot timer, created before the text is stored but
			// started only after it.
			timer = new Timer(2, new MessageUpdater(this));
			this.text = text;
			timer.setRepeats(false);
			timer.start();
		}
	}

	private class TextCellRenderer extends TypingLabel implements TableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		public TextCellRenderer()
		{
			
		}
		
		public Component getTableCellRendererComponent(JTable table, Object object, boolean isSelected, boolean hasFocus, int rowIndex, int columnIndex)
		{
			// Values are cast to String, so this renderer suits only String columns. Columns 2 and
			// 3 are centred; the others get a leading space and left alignment.
			String message = (String)object;
			setOpaque(true);
			if (isSelected)
				setBackground(Color.lightGray);
			else
				setBackground(Color.white);
			if (columnIndex == 2 | columnIndex == 3)	// Select CheckBox or Status/Progress Shown Here, Centered
			{
				setText(message);
				setHorizontalAlignment(SwingConstants.CENTER);
			}
			else										// File name column, left-justified.
			{
				setText(" " + message);
				setHorizontalAlignment(SwingConstants.LEFT);
			}
			
			return this;
		}
	}
	
	/**
	 * Used for the status/progress table.
	 */
	private class ProgressCellRenderer extends TypingLabel implements TableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		public ProgressCellRenderer()
		{
		}
		
		public Component getTableCellRendererComponent(JTable table, Object object, boolean isSelected, boolean hasFocus, int rowIndex, int columnIndex)
		{
			setOpaque(true);
			String message = (String)object;
			// Status cells are red for "Failed", green for "Completed" (case ignored) and yellow
			// for any other text, such as an in-progress message.
			if (columnIndex == 2)	// Status Column
			{
				if (message.equalsIgnoreCase("Failed"))
					setBackground(Color.red);
				else if (message.equalsIgnoreCase("Completed"))
					setBackground(Color.green);
				else
					setBackground(Color.yellow);
			}
			else					// Other columns
			{
				setBackground(Color.white);
			}
			if (columnIndex == 2 | columnIndex == 3)
			{
				setText(message);
				setHorizontalAlignment(SwingConstants.CENTER);
			}
			else
			{
				setText(" " + message);
				setHorizontalAlignment(SwingConstants.LEFT);
			}
			
			return this;
		}
	}
}
