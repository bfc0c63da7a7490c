/*
 * Runs a Swing screen that fetches a product's media list, shows it in a table and downloads the
 * rows the user picks. loadMediaList starts a CacheWorker on the main list URL, and
 * RetrievalListener retries once from the local URL before reporting errors. A successful fetch
 * stores downloadedUrl, and refreshState fills the table from it. Get Selected narrows the table
 * to the chosen entries and fills downloadQueue with one download worker per entry, which
 * downloadNext starts in batches bounded by maxConcurrentDownloads. Each DownloadListener
 * completion installs its entry and calls downloadNext again until the queue is done and a summary
 * dialog shows resultsLog, while the shared stopped flag makes callbacks that arrive after Stop do
 * nothing.
 */
package ipas.media.list;

import ui.layout.AlignedLayout;

import app.browser.UriOpener;
import app.util.CacheWorker;
import app.util.FileUtil;
import app.util.StateListenerAdapter;
import app.util.TaskGroup;
import app.util.TypedValue2;

import ipas.licensing.AnalyzerSession;
import ipas.licensing.SkinDecorator;
import ipas.vbook.ChoiceBox;
import ipas.vbook.PublisherUrls;
import ipas.vbook.VBookCoordinator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.net.URI;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class MediaDownloaderPanel extends JPanel {

	/**
	 * downloadNext starts at most this many workers minus the queue's pending count.
	 */
	private static int maxConcurrentDownloads = 3;
	
	AnalyzerSession appContext;
	VBookCoordinator host;
	PublisherUrls settings;

	/**
	 * Product code saved by activate and put back by deactivate and fireMediaListDownload(false),
	 * because loadMediaList overwrites the settings' code with the selector's key.
	 */
	String currentLocation;
	/**
	 * Per-run text that DownloadListener appends for missing or failed items and the finish dialog
	 * shows; it is replaced in onGetSelected and set to null by onStop.
	 */
	StringBuffer resultsLog;
	/**
	 * Compared in downloadNext: equal counts print "all", otherwise completed 4 of total 5 prints
	 * "4 of 5".
	 */
	int totalCount;
	int completedCount;

	private MediaTableModel tableModel = new MediaTableModel(this);

	/**
	 * Holds the download workers of the current run; its allDone state decides whether activate
	 * resumes download view and what isIdle returns.
	 */
	private TaskGroup downloadQueue = new TaskGroup();
	/**
	 * Set by onStop and cleared by queueSelected; downloadNext and the download callbacks check it
	 * so nothing new starts after Stop.
	 */
	private boolean stopped = false;
	
	private ChoiceBox selector = new ChoiceBox();

	/**
	 * Location of the fetched media list, set on a successful retrieval and read by refreshState
	 * to fill the table.
	 */
	private URL downloadedUrl = null;

	private JPanel contentPanel = new JPanel();
	private JScrollPane tableScroll = new JScrollPane();
	private AlignedLayout flowLayout = new AlignedLayout();
	private JPanel centerPanel = new JPanel();
	private JLabel titleLabel = new JLabel();
	private JTable table = new JTable();
	private JPanel southPanel = new JPanel();
	private JPanel tablePanel = new JPanel();
	private BorderLayout contentLayout = new BorderLayout();
	private JButton returnButton = new JButton();
	private BorderLayout southLayout = new BorderLayout();
	private JPanel eastPanel = new JPanel();
	private JButton getSelectedButton = new JButton();
	private JPanel westPanel = new JPanel();
	private JPanel northPanel = new JPanel();
	private JLabel productTitleLabel = new JLabel();
	private AlignedLayout northLayout = new AlignedLayout();
	private BorderLayout tableLayout = new BorderLayout();
	private JButton clearCacheButton = new JButton();
	private JButton stopButton = new JButton();
	private JPanel spacerPanel = new JPanel();
	private JButton openFolderButton = new JButton();

	/**
	 * True until the main list URL has failed once; RetrievalListener uses it to retry the local
	 * URL a single time and to hold back most error dialogs for that first failure.
	 */
	private boolean firstAttempt = true;

	/**
	 * On false it first restores the product code saved in activate, so a failed fetch does not
	 * leave the settings pointing at the failed choice.
	 */
	private void fireMediaListDownload(boolean value) {
		if (!value)
			settings.setProductCode(currentLocation);
	  firePropertyChange("MediaListDownload", "", Boolean.valueOf(value));
	}

	/**
	 * Builds the UI only; host, appContext and settings stay null, and the methods that read them
	 * need the other constructor.
	 */
	public MediaDownloaderPanel() {
	
		try {
			buildLayout();
			
			tableModel.setTable(table);
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	

	/**
	 * revealTimer is declared further down, but as a field initializer it already exists when this
	 * body runs; MODE_COUNT is set before any download is added to the queue.
	 */
	public MediaDownloaderPanel(VBookCoordinator host) {
	
		try {
			this.host = host;
			this.appContext = host.getSettings();
			this.settings = host.getInitTrigger();

			revealTimer.setRepeats(false);
			buildLayout();
			
			tableModel.setTable(table);
			
			downloadQueue.setMode(TaskGroup.MODE_COUNT);
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Follows one media download: onStart logs lookup failures, onEnd moves the selection and
	 * progress, onChange handles completion.
	 */
	private class DownloadListener extends StateListenerAdapter {
			
			@Override public void onStart(TypedValue2 state) {
				MediaEntry entry = tableModel.findEntry( state.getUrl() );
				
				String title = entry.displayName;			
				
				// LEVEL_4 and LEVEL_3 each add one line to the results log shown when the queue
				// finishes.
				if (state.getIndex() == TypedValue2.LEVEL_4)
					resultsLog.append(title + " WAS NOT FOUND ONLINE.\n");
				
				if (state.getIndex() == TypedValue2.LEVEL_3)
					resultsLog.append(title + " FAILED.  Please try downloading again.\n");	
			}
			
			@Override public void onEnd(TypedValue2 state) {
				tableModel.selectFirstPending();
				
				tableModel.setProgressFrom(state);
			}
			
			/**
			 * Only CODE_6 events mark a finish. A successful one sets the entry to 100% and
			 * installs it; either way downloadNext then refills the freed slot and detects the end
			 * of the queue.
			 */
			@Override public void onChange(TypedValue2 state) {
				
				if (!state.hasIntValue(TypedValue2.CODE_6))
					return;
				
				// After Stop the queue was cleared and the full list restored, so late results are
				// dropped.
				if (stopped)
					return;
								
				if (state.isEnabled()) {
					MediaEntry entry = tableModel.findEntry( state.getUrl() );
	
					if (entry != null) {						
						entry.setProgress( 100 );
						entry.install();
						
						tableModel.selectFirstPending();
					}
				}
				
				downloadNext();
			}
				
	}
	
	/**
	 * Follows the fetch of the media list file itself, for both the main and the local URL.
	 */
	private class RetrievalListener extends StateListenerAdapter {
		
		@Override public void onStart(TypedValue2 state) {
			
			if (state.isEnabled())
				return;
			
			// LEVEL_5 is reported on either attempt and restores the saved product code.
			if (state.getIndex() == TypedValue2.LEVEL_5) {
				appContext.getDialogManager().showMessageWithListener("Unable to start the Media Downloader...", 
							"It will be necessary to connect to the internet to download this publication's information.\n\nCheck your internet connection and try again.", null);
				
				fireMediaListDownload(false);
			}
			
			// Other errors are held back on the first attempt because onChange will retry from the
			// local URL.
			if (firstAttempt)
				return;
			
			
			// LEVEL_4 on the retry means neither URL had the file, so both are named in the
			// message.
			if (state.getIndex() == TypedValue2.LEVEL_4) {
				appContext.getDialogManager().showMessageWithListener("Unable to start the Media Downloader...", 
							"The media.list.ini file is missing online at either location:\n" +
					"1) " + settings.getMediaListUrl() + "\n" +
					"2) " + settings.getLocalMediaListUrl(), null);
				
				fireMediaListDownload(false);
				
			} else
				appContext.getDialogManager().showMessageWithListener("Unable to start the Media Downloader...", 
							"There is a problem downloading media.list.ini.\n\n" + state.getString(), null);
		}
		
		@Override public void onEnd(TypedValue2 state) {
			
		}
		
		/**
		 * On CODE_6 a success stores the list location, refreshes the panel and signals true; a
		 * first failure starts the same fetch from the local URL with a fresh listener, and a
		 * failed retry ends here.
		 */
		@Override public void onChange(TypedValue2 state) {
			
			if (!state.hasIntValue(TypedValue2.CODE_6))
				return;	
			
			if (state.isEnabled()) {
			
				// item has completed
	
				downloadedUrl = state.getAltUrl();
	
				refreshState();
				fireMediaListDownload(true);
				
			} else {
				// retry once from the second location
				if (firstAttempt) {
					firstAttempt = false;
					
					CacheWorker task = appContext.getCacheManagerInstance().createWorker(settings.getLocalMediaListUrl(), true);
					task.setNotifyOnComplete(true);
					task.startWithListener( new RetrievalListener() );
				}
			}
		}	
	}
		
	/**
	 * Font styles 1, 3 and 0 are bold, bold italic and plain.
	 */
	private void buildLayout() throws Exception {
		
		table.setTableHeader(null);
		
		// Any model change re-checks whether Get Selected can be enabled.
		tableModel.addTableModelListener( new TableModelListener() { 
		  public void tableChanged(TableModelEvent e) {
		  	updateSelectButton();
		  }});
		
		// Reacting only to SELECTED fetches once per change of choice instead of also on the
		// deselect event.
		selector.addItemListener( new ItemListener() { 
		  public void itemStateChanged(ItemEvent e) {
		  	if (e.getStateChange() == e.SELECTED)
		  		loadMediaList();
		  }});
		
		this.setLayout(flowLayout);
		this.setBorder(null);
		this.setOpaque(false);
		
		
		contentPanel.setLayout(contentLayout);
		
		table.setModel(tableModel);
		table.setShowHorizontalLines(true);
		table.setShowVerticalLines(false);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		table.setRowHeight(20);
		
		flowLayout.setAlignment(FlowLayout.CENTER);
			
		centerPanel.setBorder(null);
		centerPanel.setOpaque(false);
		
		titleLabel.setFont(new Font("Tahoma", 1, 24));
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titleLabel.setText("Media Downloader");
		tableScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		tableScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		returnButton.setFocusPainted(false);
		returnButton.setText("Return");
		returnButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					onContinueClick(ae);
				}});
		southPanel.setLayout(southLayout);
		tablePanel.setLayout(tableLayout);
		getSelectedButton.setToolTipText("");
		getSelectedButton.setFocusPainted(false);
		getSelectedButton.setText("  Get Selected Items  ");
		getSelectedButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					onGetSelected(ae);
				}});
		productTitleLabel.setFont(new Font("Tahoma", 3, 20));
		productTitleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		productTitleLabel.setText("(product title)");
		northPanel.setLayout(northLayout);
		clearCacheButton.setFont(new Font("Tahoma", 0, 11));
		clearCacheButton.setFocusPainted(false);
		clearCacheButton.setText("Clear Cache");
		clearCacheButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					onClearCache(ae);
				}});
		stopButton.setFocusPainted(false);
		stopButton.setText("  Stop  ");
		stopButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					onStop(ae);
				}});
		openFolderButton.setFocusPainted(false);
		openFolderButton.setText("  Open \"Media Downloads\" Folder  ");
		openFolderButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					onOpenFolder(ae);
				}});
		selector.setFont(new Font("Tahoma", 3, 20));
		centerPanel.add(contentPanel);
		// Width stays 725; resizePanel changes only the height.
		contentPanel.setPreferredSize(new Dimension(725,500));
		this.add(centerPanel);
		contentPanel.add(tablePanel, BorderLayout.CENTER);
		
		tableScroll.getViewport().add(table);
		
		contentPanel.add(southPanel,  BorderLayout.SOUTH);	
		eastPanel.add(returnButton);
		southPanel.add(eastPanel, BorderLayout.EAST);
		southPanel.add(westPanel, BorderLayout.WEST);
		westPanel.add(getSelectedButton);
		westPanel.add(stopButton);
		westPanel.add(openFolderButton);
		
		westPanel.add(spacerPanel);
		
		westPanel.add(clearCacheButton);
		
		contentPanel.add(northPanel, BorderLayout.NORTH);
		northPanel.add(titleLabel);
		northPanel.add(productTitleLabel);
		northPanel.add(selector);
		
		tablePanel.add(tableScroll, BorderLayout.CENTER);
	}
	
	/**
	 * Resets the retry flag, points the settings at the product chosen in the selector and fetches
	 * its list; the result arrives in RetrievalListener.
	 */
	private void loadMediaList() {
		firstAttempt = true;
		
		settings.setProductCode(selector.currentKey());
		
		CacheWorker task = appContext.getCacheManagerInstance().createWorker(settings.getMediaListUrl(), true);
		task.setNotifyOnComplete(true);
		task.startWithListener( new RetrievalListener() );
	}
	
	private void showSelector(boolean visible) {
		productTitleLabel.setVisible(!visible);
		selector.setVisible(visible);
	}
	
	/**
	 * Returns the panel to the full list. The selector shows only for hosts at level 1 or higher,
	 * and never when the ForceStudentEdition test flag is set; otherwise the title label shows.
	 */
	private synchronized void refreshState() {
		if (appContext.getSettingsStore().isTestFlagSet("ForceStudentEdition"))
			showSelector(false);
		else
			showSelector(host.hasLevelAtLeast(1));
			
		this.productTitleLabel.setText( selector.valueFor(settings.getProductCode()) );		
		
		// Reloading from the fetched list replaces the narrowed list used while downloading.
		tableModel.loadOnlineList(downloadedUrl);

		setMode(MediaTableModel.MODE_FULL);		
		updateSelectButton();
	}

	private synchronized void updateSelectButton() {
		getSelectedButton.setEnabled( tableModel.hasSelection() );		
	}
	
	private void onContinueClick(ActionEvent ae) {
			
		firePropertyChange("ContinueClick", "", "clicked");
	}

	/**
	 * Get Selected shows only in full mode and Stop only otherwise, so exactly one of them is
	 * visible.
	 */
	private synchronized void setMode(int mode) { 
		
		tableModel.setMode(mode);
		
		updateSelectButton();
		
		getSelectedButton.setVisible( mode == MediaTableModel.MODE_FULL );
		stopButton.setVisible( mode != MediaTableModel.MODE_FULL );
	}
		
	
	/**
	 * Example: with 1 worker pending, available is 2, so the first two workers still in CODE_0
	 * start and the loop stops.
	 */
	private synchronized void downloadNext() {
		if (stopped)
			return;
		
		CacheWorker[] tasks = downloadQueue.getTasks();
	
		int available = maxConcurrentDownloads - downloadQueue.getPendingCount();
		
		// start downloads
		
		for (int i=0;i < tasks.length;i++) { 
			if (available <= 0) 
				break;
			
			if (tasks[i].isState(TypedValue2.CODE_0)) {
				tasks[i].startWithListener( new DownloadListener() );
				--available;
			}
		}
		
		// check completion
		
		if (downloadQueue.allDone()) {
			
			if (stopped)  // user stopped downloads and results have been restored 
				return;
						
			clearCacheButton.setEnabled(true);
			returnButton.setEnabled(true);
			
			// The run is finished, so its workers are dropped before the full list is reloaded.
			downloadQueue.clear();
			
			String summary = "all";
			if (totalCount != completedCount)
				summary = completedCount + " of " + totalCount;
			
			appContext.getDialogManager().showFormDialog("Media Downloader Finished", 
				"The \"Media Downloader\" has downloaded " + summary + " of your selected items.\n\n" +
				"Audio files will be found in your \"Media Downloads\" folder.  " + 
				"Publication Page Data, video and audio for offline use have been installed into the cache for faster online and offline operation.\n\n" +
				resultsLog.toString(), 
				"  Open \"Media Downloads\" Folder  ", null, 
				"OK", 
				new ActionListener() { 
						public void actionPerformed(ActionEvent e) {
							// A "yes" command reuses the panel button's action to open the
							// downloads folder.
							if (e.getActionCommand().equalsIgnoreCase("yes"))
								openFolderButton.doClick();
						}
				});
			
			refreshState();
		}
	}

	/**
	 * Also used by activate to restore the download view while workers are still queued.
	 */
	private void queueSelected() {
		// An empty rectangle at the origin scrolls the table back to its first row.
		table.scrollRectToVisible(new Rectangle());
		
		clearCacheButton.setEnabled(false);
		returnButton.setEnabled(false);
		
		stopped = false;
		
		MediaEntry[] selected = tableModel.getSelectedEntries();
		
		tableModel.setEntries(selected);
		
		setMode(MediaTableModel.MODE_DOWNLOAD);
	}
	
	/**
	 * Resets the log and counts, then asks the cache manager for one download worker per entry
	 * with downloadQueue as the group that downloadNext reads.
	 */
	private void onGetSelected(ActionEvent ae) {		
		
		queueSelected();
		
		downloadQueue.clear();
		
		resultsLog = new StringBuffer("---- MEDIA DOWNLOADER RESULTS ----\n");
		
		MediaEntry[] entries = tableModel.getSelectedEntries();
		totalCount = entries.length;
		completedCount = 0;
		
		for (int i=0;i<entries.length;i++) {
			
			CacheWorker cacheEntry = 
					host.getSettings().getCacheManagerInstance().createDownload(entries[i].url, true, downloadQueue);
				cacheEntry.setNotifyOnComplete(false);
		}
		
		downloadNext();
	}
	
	private void onClearCache(ActionEvent ae) {
		host.getSettings().getDialogManager().showConfirmDialog("Clear the Cache", 
					"The cache is a location for your downloaded files to be kept temporarily. Keeping files in your " +
					"cache speeds up the use of the software as the program does not have to continually download " +
					"pages and media. Downloading \"Page Data\" into your cache using the \"Media Downloader\" " +
					"will allow the use of the software when you are not connected to the internet.  \n\nAfter clearing " +
					"the cache, you will need to be connected to the internet to open any publications from your " +
					"list so the program can download needed pages.  Do you want to clear the cache?", new ActionListener() { 
							public void actionPerformed(ActionEvent e) {
								if (e.getActionCommand().equalsIgnoreCase("yes"))
									clearCache();
							}
					});
	}
	
	/**
	 * Fetches the list again so the table is rebuilt after the cache directory is emptied.
	 */
	private void clearCache() {
		FileUtil.clearDirectory(host.getSettings().getPathConfig().getCacheDir());
		loadMediaList();
		
		appContext.getDialogManager().showMessageWithListener("Clear the Cache", "The cache had been cleared.", null);
	}
	
	/**
	 * stopped is set before the queue is cleared so callbacks still arriving return early; the
	 * full list comes back and the locked buttons are enabled.
	 */
	private void onStop(ActionEvent ae) {
		stopped = true;
		resultsLog = null;
				
		downloadQueue.clear();
		
		refreshState();
		clearCacheButton.setEnabled(true);
		returnButton.setEnabled(true);
	}
	
	/**
	 * Creates the downloads folder first so there is a directory to open; errors are only printed.
	 */
	private void onOpenFolder(ActionEvent ae) {				
		try {
			(new File(settings.getDownloadsUrl())).mkdirs();
				
			URI filePath = UriOpener.fileUri(settings.getDownloadsUrl(), "");
				
			UriOpener viewer = new UriOpener(appContext.getSkinDecorator().getFrame());
			viewer.openUri(filePath);
				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Example: view spanning y 0 to 200 with rows spanning 180 to 200 and 240 to 260 gives a union
	 * from 180 to 260; it is not inside the view and starts below its top, so a view-sized
	 * rectangle from 180 is scrolled into sight.
	 */
	synchronized void ensureRowsVisible(int movingIndex, int pendingIndex) {
		
		Rectangle itemRect = table.getCellRect(movingIndex, 0, true);
		Rectangle nextRect = table.getCellRect(pendingIndex, 0, true);
		itemRect.add(nextRect);
		
		Rectangle tableRect = table.getVisibleRect();
		
		if (!tableRect.contains(itemRect)) {
			if (tableRect.y < itemRect.y) {
				itemRect.setSize(tableRect.getSize());
										
				table.scrollRectToVisible(itemRect);
			}
		}
	}

	/**
	 * Shows the content panel 250 ms after the last resizePanel call, since restart pushes the
	 * delay back on each call.
	 */
	private Timer revealTimer = new Timer(250, new ActionListener() {
		@Override public void actionPerformed(ActionEvent e) {	
			contentPanel.revalidate();
			contentPanel.setVisible(true);
	}});
	
	
 /**
  * Hiding the panel until revealTimer fires means a burst of resizes shows it once, after they
  * settle.
  */
 public void resizePanel() { 
 	int newHeight = appContext.getSkinDecorator().getFrameHeight()-100;
	
		contentPanel.setPreferredSize(new Dimension(725, newHeight));
		contentPanel.setSize(new Dimension(725, newHeight));
		contentPanel.setVisible(false);
		
		revealTimer.restart();
 }
	
	public void onPreferencesChanged(SkinDecorator decorator) {
	}
	
	/**
	 * Saves the product code for deactivate, then either resumes the download view while the queue
	 * still has work or fetches the list for the current product.
	 */
	public void activate() {
		
		if (host.hasLevelAtLeast(1))
			appContext.getHelpLinks().selectHelp("TeacherMediaManager");		
		else
			appContext.getHelpLinks().selectHelp("MediaManager");
		
		resizePanel();
		
		currentLocation = settings.getProductCode();
		selector.loadEntries(host);
	
		
		if (!downloadQueue.allDone()) {
			queueSelected();
			fireMediaListDownload(true);
			
		} else {
			loadMediaList();
		}
	}
	

	public void deactivate() {
		settings.setProductCode(currentLocation);
	}
	
	/**
	 * True while the queued downloads are not all done.
	 */
	public boolean isIdle() {
		return ! downloadQueue.allDone();
	}
}
