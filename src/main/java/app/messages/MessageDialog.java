/*
 * Shows a modal dialog that fetches a message list from a remote server, lists the subjects of the
 * messages that apply to this machine, and shows the chosen message's web page in an HTML view.
 * showDialog or the window-opened event starts a TransferJob through the FtpTaskManager, with this
 * dialog registered as its listener. A later onFailed event, if it passes the isSessionId check,
 * schedules loadMessages, which reads messages.ini into the MessageList and shows the dialog.
 * Delete and remind actions from the buttons or from page links store a future timestamp under the
 * message ID, then drop the message from the in-memory list.
 */
package app.messages;

import app.auth.errors.FtpTaskManager;
import app.auth.errors.FtpStatusEvent;
import app.auth.errors.TokenException;
import app.auth.errors.TransferJob;
import app.auth.errors.TransferListener;
import app.browser.BrowserLauncher;
import app.ui.InfoTextArea;
import app.ui.TypingLabel;
import app.util.IniFile;
import app.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.sql.Timestamp;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.ListSelectionEvent;

/**
 * Provides a user interface to the program's messages.
 *
 * Opening this dialog will generate tasks to fetch messages from the
 * internet, and then will update a list of message subjects.  Selecting
 * one of the subjects will display the associated message from a remote
 * web site.
 *
 * Message pages may contain action links to delete the message or to be
 * reminded of it later.  The buttons below the list offer the same
 * actions, plus deleting all messages.
 *
 * Each message may be listed indefinitely if it is never deleted.
 */
public class MessageDialog extends JDialog implements TransferListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Used both as the connect job's timeout and as the value onFailed passes to isSessionId, so
	 * changing it affects both.
	 */
	private static long timeoutSeconds = 30;
	/**
	 * Computed in int arithmetic as 86,400,000, which fits in an int. The field is long, so day
	 * counts multiplied by it are done in long arithmetic and do not overflow.
	 */
	private static long millisPerDay   = 1000 * 60 * 60 * 24;

	private Frame               parentFrame;
	private FtpTaskManager      taskManager;
	private MessageList         messageList = new MessageList();
	private BrowserLauncher     browser;

	private static String defaultStatus = "Click on a subject to show the message.";
	/**
	 * Set only by showDialog; loadMessages makes the dialog visible only when this is true.
	 */
	private boolean openRequested = false;

	private JPanel contentPanel = new JPanel();
	private JButton webSiteButton = new JButton();
	private JButton closeButton = new JButton();
	private TypingLabel headerLabel = new TypingLabel();
	private JSplitPane splitPane = new JSplitPane();
	private JScrollPane bottomScroll = new JScrollPane();
	private JScrollPane topScroll = new JScrollPane();
	private JEditorPane messageView = new JEditorPane();
	private JList subjectList = new JList();
	private JButton sendButton = new JButton();
	private JPanel northPanel = new JPanel();
	private InfoTextArea statusField = new InfoTextArea();
	private BorderLayout northLayout = new BorderLayout();
	private JPanel centerPanel = new JPanel();
	private BorderLayout centerLayout = new BorderLayout();
	private JPanel southPanel = new JPanel();
	private BorderLayout southLayout = new BorderLayout();
	private BorderLayout southCenterLayout = new BorderLayout();
	private JPanel southCenterPanel = new JPanel();
	private JPanel buttonPanel = new JPanel();
	private JPanel closePanel = new JPanel();
	private String webSiteUrl;
	private String emailLink;
	private Border panelBorder = BorderFactory.createEmptyBorder(5,5,5,5);
	private JButton deleteButton = new JButton();
	private JButton remindButton = new JButton();
	private JButton deleteAllButton = new JButton();


	/**
	 * Creates a dialog object for use with a FtpTaskManager.
	 */
	public MessageDialog( java.awt.Frame parent, FtpTaskManager manager, String webSiteUrl, String emailLink ) {
		// The title given here is replaced by updateTitle once messages load.
		this( parent, "Messages from Examplesoft Headquarters", true );

		parentFrame = parent;
		taskManager = manager;
		browser     = new BrowserLauncher(parent);
		this.webSiteUrl = webSiteUrl;
		this.emailLink  = emailLink;
	}


	public MessageDialog( java.awt.Frame parent, String title, boolean modal ) {
		super(parent,title,modal);

		try {
			initComponents();

			// Caps the size at 1024x768 but never exceeds the parent. An 800x600 parent gives
			// 800x600; a 1280x1024 parent gives 1024x768.
			setSize( Math.min(parent.getWidth(),1024), Math.min(parent.getHeight(),768) );
			SwingUtils.centerDialogOnFrame(parent,this);
			// Makes Close both the Enter default and the Escape action, so either key closes the
			// dialog through onCloseClicked.
			SwingUtils.setDefaultAndEscapeButtons( getRootPane(), closeButton, closeButton );

		} catch(Exception e) {
			e.printStackTrace();
		}
	}


	public MessageDialog() {
		this( null, "", false );
	}



	/**
	 * Builds and wires every widget. The subject list sits in the top of a vertical split, the
	 * HTML message view in the bottom, the status area above them, and the action buttons below.
	 */
	void initComponents() throws Exception {
		contentPanel.setLayout(southLayout);
		webSiteButton.setFont(new Font("Dialog", 0, 11));
		webSiteButton.setOpaque(false);
		webSiteButton.setFocusPainted(false);
		webSiteButton.setText(" www.examplesoft.example ");
		webSiteButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onWebSiteClicked(e);
			}
		});
		closeButton.setFont(new Font("Dialog", Font.BOLD, 11));
		closeButton.setOpaque(false);
		closeButton.setPreferredSize(new Dimension(100, 23));
		closeButton.setFocusPainted(false);
		closeButton.setText("Close");
		closeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onCloseClicked(e);
			}
		});
		headerLabel.setFont(new Font("Dialog", Font.BOLD, 12));
		headerLabel.setText("Click on a Subject below to display the message.");

		splitPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
		splitPane.setBackground(Color.lightGray);
		splitPane.setOpaque(false);
		splitPane.setDividerSize(15);


		messageView.setFont(new java.awt.Font("Serif", 0, 10));
		messageView.setEditable(false);
		messageView.addHyperlinkListener(new javax.swing.event.HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				onHyperlink(e);
			}
			});
		

		topScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		subjectList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				onSelectionChanged(e);
			}
		});
		subjectList.setFont(new java.awt.Font("Dialog", 1, 12));
		subjectList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		sendButton.setFont(new java.awt.Font("Dialog", 0, 11));
		sendButton.setMaximumSize(new Dimension(180, 27));
		sendButton.setOpaque(false);
		sendButton.setToolTipText("");
		sendButton.setFocusPainted(false);
		sendButton.setText("Send a message");
		sendButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onEmailClicked(e);
			}
		});
		northPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		northPanel.setPreferredSize(new Dimension(13, 48));
		northPanel.setLayout(northLayout);
		statusField.setFont(new java.awt.Font("Dialog", 1, 12));
		statusField.setForeground(Color.red);
		statusField.setOpaque(false);
		statusField.setEditable(false);
		statusField.setMargin(new Insets(5,5,5,5));
		statusField.setText("");
		statusField.setLineWrap(true);
		centerPanel.setLayout(centerLayout);
		southPanel.setLayout(southCenterLayout);
		contentPanel.setBackground(Color.lightGray);
		contentPanel.setBorder(panelBorder);
		contentPanel.setPreferredSize(new Dimension(780, 580));
		centerPanel.setOpaque(false);
		southCenterPanel.setOpaque(false);
		southPanel.setOpaque(false);
		buttonPanel.setOpaque(false);
		closePanel.setOpaque(false);
		// Delete and Remind stay disabled until a selected message's page has been queued for
		// display, because both act on the current selection.
		deleteButton.setEnabled(false);
		deleteButton.setFont(new java.awt.Font("Dialog", 0, 11));
		deleteButton.setText(" Delete this message ");
		deleteButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onDeleteClicked(e);
			}
		});
		remindButton.setEnabled(false);
		remindButton.setFont(new java.awt.Font("Dialog", 0, 11));
		remindButton.setText(" Remind me later ");
		remindButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onRemindClicked(e);
			}
		});
		deleteAllButton.setFont(new java.awt.Font("Dialog", 0, 11));
		deleteAllButton.setText(" Delete all messages ");
		deleteAllButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onDeleteAllClicked(e);
			}
		});
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// The "top" and "bottom" strings are JSplitPane's TOP and BOTTOM constraints.
		splitPane.add(bottomScroll,  "bottom");
		splitPane.add(topScroll, "top");
		contentPanel.add(southPanel, BorderLayout.SOUTH);
		southPanel.add(southCenterPanel, BorderLayout.CENTER);
		southPanel.add(buttonPanel, BorderLayout.WEST);
		buttonPanel.add(webSiteButton, null);
		buttonPanel.add(sendButton);
		buttonPanel.add(remindButton);
		buttonPanel.add(deleteButton);
		buttonPanel.add(deleteAllButton);
		southPanel.add(closePanel, BorderLayout.EAST);
		closePanel.add(closeButton, null);
		topScroll.getViewport().add(subjectList, null);
		bottomScroll.getViewport().add(messageView, null);
		contentPanel.add(northPanel, BorderLayout.NORTH);
		northPanel.add(statusField, BorderLayout.CENTER);
		contentPanel.add(centerPanel, BorderLayout.CENTER);
		centerPanel.add(headerLabel, BorderLayout.NORTH);
		centerPanel.add(splitPane, BorderLayout.CENTER);
	}




	/**
	 * Initiates file download actions to fetch message data files.
	 */
	private void fetchMessages() {
		// The listener is registered before the job starts so no start or failure event is missed.
		// closeDialog removes it again.
		taskManager.addListener( this );

		try {
			downloadMessages();

		} catch( TokenException te ) {
			// A BUSY code means another online job is running. The user is told to wait, and the
			// dialog is closed, which also unregisters the listener. Any other TokenException is
			// only printed, leaving the listener registered.
			if ( te.hasCode(TokenException.BUSY) ) {
				JOptionPane.showMessageDialog( parentFrame,
				"Currently performing online operations.  Wait a few minutes and try again.",
				getTitle(), JOptionPane.INFORMATION_MESSAGE );
				closeDialog();

			} else
				te.printStackTrace();
		}
	}



	private void closeDialog() {
		taskManager.removeListener( this );
		setVisible( false );
	}



	/**
	 * Downloads all new messages from the server.
	 */
	private void downloadMessages() throws TokenException {
		// Only queues and starts the job; results come back through the TransferListener
		// callbacks.
		TransferJob taskList = TransferJob.connectJob( taskManager, timeoutSeconds );
		taskManager.startTaskListNow( taskList );
	}



	/**
	 * Loads all message files into the dialog.
	 */
	private void loadMessages() {
		// The path is built by plain concatenation, so the temp directory string must end in a
		// separator for the file to land inside it.
		String fileName = taskManager.getTempDir() + "messages.ini";
		IniFile ini = new IniFile( fileName );
		messageList.initialize( ini, taskManager.getSettings() );

		// With no applicable messages, the dialog is not made visible even when showDialog asked
		// for it; only the status and title change.
		if ( messageList.getCount() == 0 ) {
			subjectList.setListData( emptyList() );
			setStatus( "You have no messages." );
			deleteAllButton.setEnabled( false );

		} else {
			// Display all subject lines.

			subjectList.setListData( messageList.getSubjects() );
			setStatus( defaultStatus );

			// setVisible(true) on a modal dialog blocks until the dialog is hidden, so nothing
			// after this runs until then.
			if ( openRequested ) {
				SwingUtils.centerDialogOnFrame( parentFrame, this );
				setVisible(true);
			}
			deleteAllButton.setEnabled(true);
		}
		// Runs in both branches so the caption always reflects the new count.
		updateTitle();
	}




	/**
	 * Implements method from TransferListener.
	 */
	public void onStarted( FtpStatusEvent e ) {
		setStatus( e.getMessage() );
	}

	public void onProgress( FtpStatusEvent e )	 {}

	public void onCompleted( FtpStatusEvent e )	 {}

	/**
	 * Implements method from TransferListener.  Attempts to reload the
	 * message file one more time if this task is flagged.
	 */
	public void onFailed( FtpStatusEvent ftp ) {
		// Message loading is started only from this callback; onCompleted does nothing. The 500 ms
		// LoadTimer runs loadMessages on the event thread.
		if ( ftp.isSessionId(timeoutSeconds) )  {
			// Try to load again after a short delay.
			new LoadTimer();
		}
	}

	/**
	 * Shows the skipped task's exception message as the status text.
	 */
	public void onSkipped( FtpStatusEvent ftp ) {
		setStatus( ftp.getExceptionMessage() );
	}

	public void onRetry( FtpStatusEvent ftp ) {}

	public void onCancelled( FtpStatusEvent e )	{}

	public void onPaused( FtpStatusEvent e ) {}

	public void onResumed( FtpStatusEvent e ) {}

	public void onQueued( FtpStatusEvent e ) {}





	//-----------------------------------------------------------------
	//                 PRIVATE METHODS
	//-----------------------------------------------------------------


	/**
	 * Updates the status message line.
	 */
	private void setStatus( String msg ) {
		// Status text is applied by a Swing Timer, so the write to statusField happens on the
		// event dispatch thread whichever thread called.
		new DelayedStatus( msg );
	}



	/**
	 * Does nothing without a selection or without a Yes answer. It then records a timestamp about
	 * 10000 days ahead under the message ID and removes the message from the list.
	 */
	private void deleteSelected() {
		int index = subjectList.getSelectedIndex();
		if ( index == -1 )  return;

		if (JOptionPane.showConfirmDialog( parentFrame,
				"Okay to delete this message?",
				"Sampleworks Messages", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE )
			!= JOptionPane.YES_OPTION )
				return;

		// 10000 days times 86,400,000 ms gives 864,000,000,000 ms added to the current time.
		int deleteDays = 10000;  // or forever
		String id = messageList.getId( index );
		taskManager.getSettings().getStore().setTimestamp(
			"Pygraphics Messages", id, new Timestamp( System.currentTimeMillis()+deleteDays*millisPerDay ) );

		removeMessage( index );
	}


	/**
	 * Works like deleteSelected, but the hide period comes from the message's Reminder value,
	 * which defaults to 20 days. With 20 days, the stored time is now plus 1,728,000,000 ms.
	 */
	private void remindSelected() {
		int index = subjectList.getSelectedIndex();
		if ( index == -1 )  return;

		int reminderDays = messageList.getReminderDays( index );
		String id = messageList.getId( index );

		if (JOptionPane.showConfirmDialog( parentFrame,
				"Okay to show this message again in  " + (new Integer(reminderDays)).toString() + " days?",
				"Sampleworks Messages", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE )
			!= JOptionPane.YES_OPTION )
				return;

		taskManager.getSettings().getStore().setTimestamp(
			"Pygraphics Messages", id, new Timestamp( System.currentTimeMillis()+reminderDays*millisPerDay ) );

		removeMessage( index );
	}


	/**
	 * Update the dialog caption to include the number of messages.
	 */
	void updateTitle() {
		String num;

		// For example, a count of 3 gives "You have 3 messages."; 1 and 0 get their own wording.
		int count = messageList.getCount();
		if ( count == 0 )
			num = "You have no messages.";

		else if ( count == 1 )
			num = "You have one message.";

		else
			num = "You have " + (new Integer(count)).toString() + " messages.";

		setTitle( "Messages from Sampleworks Headquarters - " + num );
	}





	/**
	 * Returns an empty list to reset the subject list.
	 */
	private Vector emptyList() {
		return new Vector();
	}


	/**
	 *  Hides the message view because it won't be valid until it finishes
	 *    loading its new data.
	 */
	private void hideMessageView() {
		messageView.setVisible(false);
	}


	/**
	 * Loads a page into the message viewer.
	 */
	private void showPage( URL home ) {
		// A null URL comes from getUrl when the message's URL value is malformed. The view is then
		// left hidden without an error message.
		if ( home == null )  return;

		try {
			// On failure the view stays hidden, because loadSelectedMessage hid it beforehand.
			messageView.setPage(home);
			messageView.setVisible(true);

		} catch(Exception e) {
			JOptionPane.showMessageDialog( parentFrame,
				"Unable to contact Sampleworks Headquarters.", "Internet Problem", JOptionPane.ERROR_MESSAGE );
		}
	}






	/**
	 * Removes a message out of the list and reloads the message data.  The
	 * caller must make sure the home pages won't pop up again in the future.
	 */
	void removeMessage( int index ) {
		// Only the in-memory list changes here. setListData replaces the list model, which clears
		// the selection, so the view and the per-message buttons are reset to match.
		if ( index == -1 )  return;

		messageList.removeAt( index );
		subjectList.setListData( messageList.getSubjects() );

		updateTitle();
		hideMessageView();

		deleteButton.setEnabled(false);
		remindButton.setEnabled(false);
	}


	/**
	 * Reads the URL now but loads the page later through invokeLater, so the current selection
	 * event finishes before the page load starts. The runnable re-enables Delete and Remind even
	 * if showPage returned early.
	 */
	private void loadSelectedMessage() {
		int index = subjectList.getSelectedIndex();
		if ( index == -1 )  return;

		final URL home = messageList.getUrl( index );
		messageView.setVisible( false );

		Runnable runnable = new Runnable() {
			public void run() {
				showPage( home );
				setStatus( defaultStatus );
				deleteButton.setEnabled(true);
				remindButton.setEnabled(true);
			}
		};

		try {
			SwingUtilities.invokeLater(runnable);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}



	//-----------------------------------------------------------------
	//                 EVENT HANDLERS
	//-----------------------------------------------------------------


	@Override
	protected void processWindowEvent( WindowEvent e ) {
		super.processWindowEvent( e );

		// If showDialog already loaded the list, isLoaded is true and no second fetch is made.
		// Otherwise the fetch waits one second so the dialog can paint first.
		if ( e.getID() == WindowEvent.WINDOW_OPENED ) {
			if ( messageList.isLoaded() )  return;

			// Give dialog time to draw, then load messages.
			Timer timer = new Timer( 1000, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					fetchMessages();
				}
			});
			timer.setRepeats(false);
			timer.start();
		}

		// Closing from the window frame also unregisters the transfer listener, the same as the
		// Close button.
		if ( e.getID() == WindowEvent.WINDOW_CLOSING )
			closeDialog();
	}



	void onHyperlink( HyperlinkEvent e ) {
		// Ignores hover enter and exit events; only clicks are handled.
		if ( e.getEventType() != HyperlinkEvent.EventType.ACTIVATED )
			return;

		URL url = e.getURL();
		String desc = e.getDescription();

		// Links are dispatched on their raw description text. "http" covers https too.
		// "action.delete", "action.remove" and "action.remind" act on the message currently
		// selected in the list. Any other link is loaded into the message view itself.
		if ( desc.startsWith("http") ) {
			try {
				browser.openUrl( url );
			} catch(Exception e2) {
				JOptionPane.showMessageDialog( parentFrame, "Unable to find the requested web site." );
			}

		} else
		if ( desc.startsWith("mailto") ) {
			try {
				browser.openUrl( url );
			} catch(Exception e2) {
				JOptionPane.showMessageDialog( parentFrame, "Unable to find your default email application." );
			};

		} else
		if ( desc.startsWith("action.delete") | desc.startsWith("action.remove") )
			deleteSelected();

		else
		if ( desc.startsWith("action.remind") )
			remindSelected();

		else
		try {
			messageView.setPage( url );  // Load the message as a web page.

		} catch(Throwable t) {
			JOptionPane.showMessageDialog( parentFrame, "Incorrect link within page." );
		}
	}



	/**
	 * Runs whenever the selection changes, including the clearing caused by setListData. Buttons
	 * are reset first, and a cleared selection stops there, so Delete and Remind are never enabled
	 * without a selected message.
	 */
	void onSelectionChanged( javax.swing.event.ListSelectionEvent e ) {
		subjectList.repaint();
		deleteButton.setEnabled(false);
		remindButton.setEnabled(false);
		deleteAllButton.setEnabled(messageList.getCount()>0);

		if ( subjectList.getSelectedIndex() == -1 )
			return;

		String s = (String)subjectList.getSelectedValue();
		setStatus( "One moment...   Reading the message from the internet.  \nSubject: " + s );
		// The status is written by a timer, and the page loads from an invokeLater runnable. Both
		// run after this handler returns.
		loadSelectedMessage(); // Should take place on the following frame.
	}


	void onCloseClicked( ActionEvent e ) {
		closeDialog();
	}


	void onWebSiteClicked( ActionEvent e ) {
		browser.launch( webSiteUrl );
	}


	void onEmailClicked( ActionEvent e ) {
		browser.launch( emailLink );
	}


	private void onDeleteClicked( ActionEvent e ) {
		deleteSelected();
	}



	private void onRemindClicked( ActionEvent e ) {
		remindSelected();
	}


	public void onDeleteAllClicked( ActionEvent e ) {
		// Two separate Yes answers are required before anything is deleted.
		if (JOptionPane.showConfirmDialog( parentFrame,
				"Okay to delete ALL messages?",
				"Sampleworks Messages", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE )
			!= JOptionPane.YES_OPTION )
				return;

		if (JOptionPane.showConfirmDialog( parentFrame,
				"Are your sure you want to delete ALL messages?",
				"Sampleworks Messages", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE )
			!= JOptionPane.YES_OPTION )
				return;

		int deleteDays = 10000;  // or forever

		// Always takes index 0, because removeAt shifts the rest down. Each pass lowers the count
		// by one, so the loop ends once every listed message has its delete timestamp stored.
		while (messageList.getCount() > 0) {
			String id = messageList.getId( 0 );

			taskManager.getSettings().getStore().setTimestamp(
				"Pygraphics Messages", id, new Timestamp( System.currentTimeMillis()+deleteDays*millisPerDay ) );
			removeMessage( 0 );
		}

		deleteAllButton.setEnabled(false);
	}


	/**
	 * Actually displays the dialog object.  Data won't be downloaded from
	 *   the server until the dialog appears.
	 */
	public void showDialog() {
		// Marks that the dialog should appear once messages load, then starts the fetch. The
		// dialog is shown later by loadMessages, not here.
		openRequested = true;
		fetchMessages();
	}




	//-----------------------------------------------------------------
	//                      INTERNAL CLASSES
	//-----------------------------------------------------------------

	/**
	 * Loads the message list after a half-second delay.
	 */
	private class LoadTimer {
		/**
		 * A one-shot 500 ms timer. Creating a LoadTimer is enough to schedule loadMessages,
		 * because the running Swing Timer keeps its own reference.
		 */
		private Timer timer = new Timer( 500, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					loadMessages();
				}
			});
		
		public LoadTimer() {
			timer.setRepeats(false);
			timer.start();
		}
	}


	/**
	 * Updates the status text field after a short delay.
	 */
	private class DelayedStatus {
		Timer  timer;
		String text = null;

		public DelayedStatus( String text ) {
			// The text is assigned before start(), so it is set by the time the 2 ms timer fires.
			timer = new Timer( 2, new StatusUpdater(this) );
			this.text = text;

			timer.setRepeats(false);
			timer.start();
		}
	}


	/**
	 * Implements the Timer interface to register DelayedStatus requests.
	 */
	private class StatusUpdater implements java.awt.event.ActionListener {
		DelayedStatus delayed = null;

		public StatusUpdater( DelayedStatus d ) {
			delayed = d;
		}
		public void actionPerformed( java.awt.event.ActionEvent e ) {
			// A null text leaves the status field unchanged.
			if ( delayed.text != null )
				statusField.setText( delayed.text );
		}
	}

}
