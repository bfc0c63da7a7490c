/*
 * Swing panel that lists the user's recordings in a table, shows the total size of the selected
 * ones against the email service's attachment limit, and lets the user email them or open their
 * folder. Emailing takes two steps: sendEmail fills a SendRequest and opens the mail dialog, then
 * the dialog's "Send" button calls startSend, which hands the message to an EmailSender along with
 * sendListener. sendListener refreshes the queue table, marks finished recordings as sent, and
 * clears the queue once sendStatus reports that all sends passed. updateSizeLabel runs on every
 * file-table change and drives setExpanded, whose animation worker resizes the queue panel step by
 * step.
 */
package ipas.files.recordings;

import app.util.CheckGroup;
import app.util.CommandSpec;
import app.util.EmailSender;
import app.util.EmailServiceConfig;
import app.util.Listener;
import app.util.SwingUtils;
import app.util.TypedValue;

import app.browser.UriOpener;

import ipas.vbook.ChoiceBox;
import ipas.vbook.UserProfile;
import ipas.vbook.VBookCoordinator;

import ipas.licensing.AnalyzerSession;
import ipas.licensing.FxWorker;
import ipas.licensing.SkinDecorator;

import ipas.dialog.EmailViewerPanel;

import ui.layout.AlignedLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URI;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class UserFilesPanel extends JPanel
{
	/**
	 * Scales the animation worker's progress value into the queue panel's height in pixels; see
	 * resizeQueuePanel.
	 */
	private static int heightPercent = 85;
	
	AnalyzerSession context;
	
	VBookCoordinator account;
	UserProfile emailService;
	RecordingTableModel fileModel;
	SendQueueTableModel queueModel = new SendQueueTableModel(this);
	EmailViewerPanel mailSender;
	/**
	 * Tracks send statuses. When allPassed is true after a removal, the queue is cleared and
	 * collapsed, and canSend returns false.
	 */
	CheckGroup sendStatus = new CheckGroup();
	
	/**
	 * Animation worker created in the account constructor; each of its steps calls
	 * refreshListener.
	 */
	private FxWorker panelSettings = null;
	/**
	 * Direction of the current queue panel animation: true grows the panel, false shrinks it.
	 */
	private boolean expanded = true;
	
	ChoiceBox optionCheckBox = new ChoiceBox();
	private JPanel contentPanel = new JPanel();
	private JScrollPane fileScrollPane = new JScrollPane();
	private AlignedLayout flowLayout = new AlignedLayout();
	private JPanel filePanel = new JPanel();
	private JLabel titleLabel = new JLabel();
	private JTable fileTable = new JTable();
	private JPanel southPanel = new JPanel();

	private JPanel centerPanel = new JPanel();
	private JPanel buttonPanel = new JPanel();
	private JButton returnButton = new JButton();

	private BorderLayout contentLayout = new BorderLayout();
	private BorderLayout southLayout = new BorderLayout();
	private JButton emailButton = new JButton();

	private JPanel linkButtonsPanel = new JPanel();
	private JButton openFolderButton = new JButton();
	private JPanel northPanel = new JPanel();
	private AlignedLayout northLayout = new AlignedLayout();
	private JLabel productTitleLabel = new JLabel();

	private BorderLayout centerLayout = new BorderLayout();
	private JLabel sizeLabel = new JLabel();
	private JPanel progressCardPanel = new JPanel();
	
	private JScrollPane queueScrollPane = new JScrollPane();
	private JTable queueTable = new JTable();
	
	private JPanel queuePanel = new JPanel();
	private BorderLayout queueLayout = new BorderLayout();
	private JLabel queueHeaderLabel = new JLabel();
	private JPanel progressWrapper = new JPanel();

	private CardLayout cardLayout = new CardLayout();
	private JPanel progressPanel = new JPanel();
	private JSlider progressSlider = new JSlider();
	private BorderLayout progressLayout = new BorderLayout();
	private JPanel sliderPanel = new JPanel();

	/**
	 * One-shot timer (setRepeats(false) is set in the constructor). It fires 250 ms after the last
	 * onResize and lays out and shows the content panel again, so a burst of resizes leads to only
	 * one relayout.
	 */
	private Timer refreshTimer = new Timer(250, new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			contentPanel.revalidate();
			contentPanel.setVisible(true);
		}
	});
	
	private ActionListener refreshListener = new ActionListener()
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			resizeQueuePanel();
		}
	};
	
	/**
	 * Carries the recordings chosen when the dialog opened, so they can be marked as sent when
	 * their send finishes.
	 */
	private class SendRequest extends CommandSpec
	{
		Recording[] recordings;
	}
	
	private Listener sendListener = new Listener() 
	{
		@Override
		public void onAdd(TypedValue item)
		{
			System.out.println("ERROR:" + item.getString());
			queueModel.fireTableDataChanged();
		}

		@Override
		public void onRemove(TypedValue item)
		{
			// Only TYPE_4 removals finish a request. The request's recordings are marked as sent
			// before sendStatus is checked.
			if (item.matchesIntValue(TypedValue.TYPE_4))
			{
				queueModel.fireTableDataChanged();
				
				SendRequest req = (SendRequest) item.getSourceOptions();
				queueRecordings(req);
				
				if (sendStatus.allPassed())
				{
					sendStatus.clear();
					queueModel.clear();
					setExpanded(false);
				}
			}
		}

		@Override
		public void onChange(TypedValue item)
		{
			queueModel.fireTableDataChanged();
		}
	};
	
	public UserFilesPanel()
	{
		try 
		{
			initComponents();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * account must be set first, because context, mailSender, the animation worker and fileModel
	 * are all built from it before initComponents registers listeners on fileModel.
	 */
	public UserFilesPanel(VBookCoordinator account)
	{
		try 
		{
			this.account = account;
			context = account.getSettings();
			
			mailSender = new EmailViewerPanel(context);
			panelSettings = context.getFXWorkerPool().newWorkerWithRange("UserFilesManager", 20, 1, 25, refreshListener);
			
			fileModel = new RecordingTableModel(this);
			refreshTimer.setRepeats(false);
			
			initComponents();
			
			panelSettings.setCosineCurve(true);
			queuePanel.setVisible(false);
			
			fileModel.configureColumns(fileTable);
			queueModel.configureColumns(queueTable);
			
			// The dialog reports its buttons as "Button" property changes; only "Send" starts the
			// real send.
			mailSender.addPropertyChangeListener(new PropertyChangeListener()
			{
				@Override
				public void propertyChange(PropertyChangeEvent event)
				{
					if (event.getPropertyName().equalsIgnoreCase("Button") &&
						((String)event.getNewValue()).equalsIgnoreCase("Send"))
						startSend();
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void initComponents() throws Exception
	{
		this.setLayout(flowLayout);
		this.setBorder(null);
		this.setOpaque(false);
		// Acts only on SELECTED, so switching entries, which also fires a DESELECTED event, saves
		// and refreshes just once.
		optionCheckBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					saveOptionChoice();
				}
			}
		});
		
		// Keeps the size label, the email button and the queue expansion in step with every change
		// to the file table.
		fileModel.addTableModelListener(new TableModelListener()
		{
			public void tableChanged(TableModelEvent e)
			{
				updateSizeLabel();
			}
		});
		fileTable.setFont(new Font("Tahoma", 0, 12));
		fileTable.setModel(fileModel);
		fileTable.setShowHorizontalLines(true);
		fileTable.setShowVerticalLines(false);
		fileTable.setSelectionMode(0);
		fileTable.setRowHeight(20);
		
		queueTable.setModel(queueModel);
		queueTable.setShowHorizontalLines(true);
		queueTable.setShowVerticalLines(false);
		queueTable.setSelectionMode(0);
		
		contentPanel.setLayout(contentLayout);
		flowLayout.setAlignment(1);
		flowLayout.setVgap(15);
		filePanel.setBorder(null);
		filePanel.setOpaque(false);
		titleLabel.setFont(new Font("Tahoma", Font.BOLD, 24));
		titleLabel.setHorizontalAlignment(0);
		titleLabel.setText("My Files");
		fileScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		fileScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		fileScrollPane.setPreferredSize(new Dimension(260, 100));
		returnButton.setFocusPainted(false);
		returnButton.setText("Return");
		returnButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				fireContinueClick(e);
			}
		});
		southPanel.setLayout(southLayout);
		emailButton.setFocusPainted(false);
		emailButton.setText("  Email Selected Files  ");
		emailButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				sendEmail();
			}
		});
		openFolderButton.setFocusPainted(false);
		openFolderButton.setText("  Open Folder Containing My Files  ");
		openFolderButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				openFolder(e);
			}
		});
		northPanel.setLayout(northLayout);
		productTitleLabel.setFont(new Font("Tahoma", Font.BOLD | Font.ITALIC, 20));
		productTitleLabel.setHorizontalAlignment(0);
		productTitleLabel.setText("(product title)");
		centerPanel.setLayout(centerLayout);
		sizeLabel.setFont(new Font("Tahoma", Font.BOLD, 13));
		sizeLabel.setHorizontalAlignment(2);
		sizeLabel.setText("<attachment size here>");
		progressCardPanel.setLayout(cardLayout);
		progressCardPanel.setPreferredSize(new Dimension(10, 24));
		queuePanel.setLayout(queueLayout);
		queuePanel.setPreferredSize(new Dimension(750, 85));
		queueHeaderLabel.setFont(new Font("Tahoma", Font.BOLD, 15));
		queueHeaderLabel.setHorizontalAlignment(0);
		queueHeaderLabel.setText("Emails Currently Being Sent");
		queueScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		progressWrapper.setOpaque(false);
		progressPanel.setLayout(progressLayout);
		// The slider runs from 0 to 10000, one hundredth of a percent per step. setProgress and
		// the drag handler below convert to and from percent.
		progressSlider.setMaximum(10000);
		progressSlider.setFocusable(false);
		progressSlider.setRequestFocusEnabled(false);
		progressSlider.addMouseMotionListener(new MouseMotionAdapter() 
		{  
			public void mouseDragged(MouseEvent e) 
			{
				// A dragged value becomes a percentage: 2500 out of 10000 seeks to 25.
				float progress = 100f * progressSlider.getValue();
				progress /= progressSlider.getMaximum();
				
				fileModel.seek(progress);
			}  
        });
		
		optionCheckBox.setFont(new Font("Tahoma", Font.BOLD | Font.ITALIC, 20));

		filePanel.add(contentPanel);
		buttonPanel.add(returnButton);
		
		contentPanel.setPreferredSize(new Dimension(750, 430));
		progressWrapper.add(queuePanel);

		contentPanel.add(centerPanel, BorderLayout.CENTER);
		contentPanel.add(southPanel, BorderLayout.SOUTH);
		southPanel.add(buttonPanel, BorderLayout.EAST);
		
		linkButtonsPanel.add(emailButton);
		linkButtonsPanel.add(openFolderButton);
		southPanel.add(linkButtonsPanel, BorderLayout.WEST);

		contentPanel.add(northPanel, BorderLayout.NORTH);
		northPanel.add(titleLabel);
		northPanel.add(productTitleLabel);
		northPanel.add(optionCheckBox);

		fileScrollPane.getViewport().add(fileTable);
		
		southPanel.add(progressCardPanel, BorderLayout.NORTH);
		// These card names must match the ones showProgress switches between.
		progressCardPanel.add(sizeLabel, "attachmentSize");
		progressCardPanel.add(progressPanel, "playProgress");

		centerPanel.add(fileScrollPane, BorderLayout.CENTER);
		
		queuePanel.add(queueScrollPane, BorderLayout.CENTER);
		queuePanel.add(queueHeaderLabel, BorderLayout.NORTH);
		
		queueScrollPane.getViewport().add(queueTable);
		
		progressPanel.add(sliderPanel, BorderLayout.NORTH);
		sliderPanel.add(progressSlider);
		
		this.add(filePanel);
		this.add(progressWrapper);
	}
	
	private void saveOptionChoice()
	{
		// Remember the chosen option
		account.getInitTrigger()
			.setProductCode(optionCheckBox.currentKey());
		
		refreshView();
	}
	
	/**
	 * true shows the option box and hides the fixed product title; false does the reverse.
	 */
	private void setTitleVisible(boolean visible)
	{
		productTitleLabel.setVisible(!visible);
		optionCheckBox.setVisible(visible);
	}
	
	/**
	 * Height follows the worker's progress using integer math. At progress 40 with heightPercent
	 * 85, expanding gives 40*85/100 = 34 and collapsing gives 60*85/100 = 51. The panel becomes
	 * visible at the first step of an expansion and is hidden only when a collapse completes.
	 */
	private void resizeQueuePanel()
	{
		int height = expanded
			? (panelSettings.getProgress() * heightPercent / 100)
			: ((100 - panelSettings.getProgress()) * heightPercent / 100);
		
		queuePanel.setSize(new Dimension(770, height));
		queuePanel.setPreferredSize(new Dimension(770, height));
		
		if (expanded && panelSettings.hasJustStarted())
			queuePanel.setVisible(true);
		
		if (!expanded && panelSettings.isComplete())
			queuePanel.setVisible(false);
		
		revalidate();
	}
	
	/**
	 * A request that matches the panel's current visibility is ignored. So is a request in the
	 * same direction as an animation still running. Otherwise the direction is set and the worker
	 * restarts. Visibility changes only inside resizeQueuePanel, so during an animation it lags
	 * behind the request.
	 */
	private synchronized void setExpanded(boolean expand)
	{
		if (expand == queuePanel.isVisible())
			return;
		
		if (expand)
		{
			if (expanded && panelSettings.isRunning())
				return;
			
			expanded = true;
			panelSettings.startTimer();
		}
		else
		{
			if (!expanded && panelSettings.isRunning())
				return;
			
			expanded = false;
			panelSettings.startTimer();
		}
	}
	
	/**
	 * Unless the test flag "ForceStudentEdition" is set, accounts at level 1 or above get the
	 * option box instead of the fixed title. The current user's store is saved before both tables
	 * and the size label are reloaded.
	 */
	private void refreshView()
	{
		if (!context.getSettingsStore().isTestFlagSet("ForceStudentEdition"))
			setTitleVisible(account.hasLevelAtLeast(1));
		else
			setTitleVisible(false);
		
		emailService = account.getCurrentUser();
		emailService.saveStore();
		
		productTitleLabel.setText(optionCheckBox.currentEntry().getTitle());
		sizeLabel.setText("");
		fileModel.loadRecordings();
		queueModel.reload();
		updateSizeLabel();
	}

	private void fireContinueClick(ActionEvent e)
	{
		firePropertyChange("ContinueClick", "", "clicked");
	}
	
	/**
	 * The folder is the profile dir joined directly with the title label's text. It is created if
	 * absent, then opened.
	 */
	private void openFolder(ActionEvent e)
	{
		try 
		{
			String dir = account.getCurrentUser().getProfileDir()
					   + productTitleLabel.getText();
			
			new File(dir).mkdirs();
			
			URI uri = UriOpener.fileUri(dir, "");
			UriOpener opener = new UriOpener(context.getSkinDecorator().getFrame());
			opener.openUri(uri);
		} 
		catch (Exception e1) 
		{
			e1.printStackTrace();
		}
	}
	
	/**
	 * This only prepares the message: the dialog opens with the selected paths as its items, and
	 * nothing is sent until its Send button fires startSend. The category, built from the title
	 * and the reversed user name, is set only when at least one recording is selected. When
	 * needsEmailService() is false, a dialog instead offers to fire "EmailSetup" if the answer is
	 * yes.
	 */
	private void sendEmail()
	{
		if (!emailService.needsEmailService())
			context.getDialogManager().showFormDialog("No Email Service Chosen",  
   					 				"You can not send email because you have " +
   					 				"not chosen an email service to be used by the program.", 
   					 				"  Setup My Email Service  ", "  Cancel  ", 
   					 				null, new ActionListener()
   			{
   				public void actionPerformed(ActionEvent e)
   				{
   					if (e.getActionCommand().equalsIgnoreCase("yes"))
   						context.getEventDispatcher().fireEvent("EmailSetup");
   				}
   			});
		else
		{
			SendRequest req = new SendRequest();
			account.fillSettingsDocument(req);
			req.recordings = fileModel.getSelectedRecordings();
			
			if (req.recordings.length > 0)
			{
				String ref = "" + optionCheckBox.currentEntry().getTitle()
							+ " from " + emailService.getReversedName();
				req.setCategory(ref);
			}
			
			req.setItems(fileModel.getSelectedPaths());	
			
			mailSender.open(req);
		}
	}
	
	/**
	 * All recordings in the request get one shared sent time. The user's data is then saved and
	 * the file table redrawn.
	 */
	private void queueRecordings(SendRequest req)
	{
		long sent = System.currentTimeMillis();
		
		for (int i = 0; i < req.recordings.length; i++)
		{
			Recording rec = req.recordings[i];
			
			emailService.getStore().markSent(rec.path, sent);
		}
		
		emailService.trySave(true);
		fileModel.fireTableDataChanged();
	}
	
	/**
	 * The sender is looked up with sendStatus, so sendListener and canSend can check completion
	 * later. The queue table and its expansion are refreshed right after sending starts.
	 */
	private void startSend()
	{
		fileModel.clearSelection();
		
		EmailSender sender = account.findContent(sendStatus);
		sender.setRemoveWhenDone(false);
		sender.sendWith(mailSender.getMessage(), sendListener);
		
		queueModel.reload();
		updateSizeLabel();
	}
	
	/**
	 * true shows the playback slider card instead of the size text.
	 */
	private void showProgress(boolean show)
	{
		if (show)
			cardLayout.show(progressCardPanel, "playProgress");
		else
			cardLayout.show(progressCardPanel, "attachmentSize");
	}
	
	/**
	 * Takes a percent: 37.5 sets the slider to 3750 out of 10000.
	 */
	void setProgress(float progress)
	{
		progressSlider.setValue(Math.round(progress * 100));
	}
	
	void updateSizeLabel()
	{
		setExpanded(!queueModel.isEmpty());
		emailButton.setEnabled(fileModel.hasSelection());
		// The size text shows only when something is selected and nothing is playing; otherwise
		// the playback slider card is shown.
		showProgress(!fileModel.hasSelection() | fileModel.isPlaying());
		
		try 
		{
			StringBuffer str;
			long size = fileModel.getSelectedSize();
				
			str = new StringBuffer(
					"  Total Email Size = ");
			str.append(SwingUtils.formatSize(size));
			
			// The limit text and the size check apply only when needsEmailService() is true and
			// the service has a maximum attachment size. Going over the byte limit turns the label
			// red and disables the email button, even when files are selected.
			if (!emailService.needsEmailService())
				;
			else
			{
				EmailServiceConfig service = emailService.getEmailService();
				
				if (!service.hasMaxAttachmentSize())
					;
				else
				{
					str.append("  (Maximum=" + service.getMaxAttachmentSize() + " MB)");
					
					if (size <= service.getMaxAttachmentBytes())
					{ 
						sizeLabel.setForeground(Color.black);
					}
					else
					{
						str.append("  Maximum allowed size exceeded!!!");
						sizeLabel.setForeground(Color.red);
						emailButton.setEnabled(false);
					}
				}
			}
			 
			sizeLabel.setText(str.toString());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The content is hidden while resizing, and its height becomes the frame height minus 170, so
	 * a 770-pixel frame gives 600. refreshTimer shows the content again.
	 */
	public void onResize() 
	{
		contentPanel.setVisible(false);
		
		// Height of the file panel follows the frame height
		int h = context.getSkinDecorator().getFrameHeight() - 170;
		
		contentPanel.setPreferredSize(new Dimension(750, h));			
		contentPanel.setSize(new Dimension(770, h));
		
		refreshTimer.restart();
	}
	
	public void onSessionChanged(SkinDecorator newSession)
	{
	}
	
	/**
	 * onResize runs first so the panel is sized before the entries and tables reload.
	 */
	public void onActivate()
	{
		onResize();
		
		optionCheckBox.loadEntries(account);
		
		if (account.hasLevelAtLeast(1))
			context.getHelpLinks().selectHelp("TeacherUserFilesManager");
		else
			context.getHelpLinks().selectHelp("UserFilesManager");
		
		refreshView();
	}
	
	public void onRecordingsChanged()
	{
		fileModel.stopPlayback();
	}
	
	/**
	 * Returns true until every status in sendStatus has passed.
	 */
	public boolean canSend()
	{
		if (sendStatus.allPassed())
			return false;
		else
			return true;
	}
}
