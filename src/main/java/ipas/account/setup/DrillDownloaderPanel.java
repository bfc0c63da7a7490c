/*
 * Drives a card-based Swing wizard that connects to a remote drill server, lets the user pick an
 * account and sign on, lists the drill and production files in the chosen folder, and installs the
 * checked ones under the local lessons folder. Each remote step runs as a TransferJob on the
 * shared FtpTaskManager, tagged with one of four task ids. The single downloadListener's onFailed
 * callback moves the wizard on by id: connect opens the account picker, sign-on opens the sign-on
 * form, the file list builds the drill table, and install installs the current item. beginImport
 * must run first to register that listener, and close detaches it. Installs go one item at a time
 * through the one-shot refreshTimer and currentIndex, and the outcome reaches the caller's
 * ActionListener as a succeeded, failed or cancelled command.
 */
package ipas.account.setup;

import ui.layout.FormLayout;
import ui.layout.AlignedLayout;

import app.cast.Bundle;
import app.cast.DrillFile;
import app.cast.Production;
import app.account.Account;
import app.account.SyncedFile;
import app.account.UserEntry;
import app.auth.errors.FtpCommand;
import app.auth.errors.FtpEventAdapter;
import app.auth.errors.FtpStatusEvent;
import app.auth.errors.FtpTaskManager;
import app.auth.errors.RemoteFile;
import app.auth.errors.TokenException;
import app.auth.errors.TransferJob;
import app.auth.errors.TransferListener;
import app.auth.signon.SignOnDialog;
import app.online.gui.dialog.AccountItem;
import app.online.gui.dialog.AccountList;
import app.ui.dialog.AccountPickerDialog;
import app.online.gui.dialog.DrillTableModel;
import app.ui.StatusLabel;
import ipas.gui.BlinkingButton;
import app.util.FileUtil;

import app.gauge.ShadowLabel;

import ipas.AppConstants;
import ipas.plugins.FeaturePlugIn;
import ipas.plugins.PracticePaths;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.SkinDecorator;
import ipas.script.ScriptRunner;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;

/**
 * Five named cards swap in cardPanel at the center, while the title stays on top and Cancel at the
 * bottom.
 */
public class DrillDownloaderPanel extends JPanel {
    
    // ids that tell the transfer events of each job apart
    private final long connectTaskId = System.currentTimeMillis();
    /**
     * Each later id is read after the one before and gets a larger offset, so the four values are
     * strictly increasing and never collide within one panel even if the clock ticks; e.g.
     * readings 1000, 1000, 1001, 1001 give 1000, 1001, 1003, 1004.
     */
    private final long signOnTaskId = System.currentTimeMillis() + 1L;
    private final long fileListTaskId = System.currentTimeMillis() + 2L;
    private final long installTaskId = System.currentTimeMillis() + 3L;
    
    /**
     * Shared transfer manager from the application context; every job, both dialogs and the
     * listener registration go through it, and close logs it off.
     */
    private FtpTaskManager session;
    private AnalyzerSession appContext;
    private Frame parentFrame;
    private PracticePaths practicePaths;

    /**
     * One item per drill file in the selected folder, rebuilt by loadDrillList and indexed by
     * currentIndex during installs; the table model is handed this same reference in the
     * constructor.
     */
    private AccountList drillList = new AccountList();
    private DrillTableModel drillTableModel;
    /**
     * Set only when the account picker reports a pass; openAccount, showSignOn and loadDrillList
     * read it, so they must run after that.
     */
    private Account account;
    /**
     * Folder chosen at sign-on; kept because getDrillFiles filters the remote list by it again
     * later, in loadDrillList.
     */
    private UserEntry selectedFolder;
    /**
     * Position in drillList of the item being installed; -1 means none yet, so the next timer tick
     * installs index 0.
     */
    private int currentIndex = -1;
    
    /**
     * Caller's callback; gets DrillDownloaderPanel_succeeded, _failed or _cancelled as the action
     * command.
     */
    private ActionListener listener;
    
    private Border panelBorder = BorderFactory.createEmptyBorder(20,20,20,20);
    private CardLayout cardLayout = new CardLayout();
    private JLabel infoLabel = new JLabel();

    private BorderLayout mainLayout = new BorderLayout();
    private JPanel topPanel = new JPanel();
    private ShadowLabel titleLabel = new ShadowLabel();
    private JPanel cardPanel = new JPanel();
    private JPanel connectPanel = new JPanel();
    private JPanel signOnPanel = new JPanel();
    private JPanel pickAccountPanel = new JPanel();
    private AlignedLayout connectLayout = new AlignedLayout();
    private JButton connectButton = new JButton();
    private JPanel connectButtonPanel = new JPanel();
    private BorderLayout pickAccountLayout = new BorderLayout();
    private JPanel progressPanel = new JPanel();
    private AlignedLayout progressLayout = new AlignedLayout();
    private JPanel progressBarPanel = new JPanel();
    private StatusLabel statusLabel = new StatusLabel();
    private JPanel accountPickerHeader = new JPanel();
    private JTextArea accountHelpText = new JTextArea();
    private BorderLayout accountPickerLayout = new BorderLayout();
    private FormLayout signOnLayout = new FormLayout();
    private JPanel signOnWrapPanel = new JPanel();
    private JPanel statusBarPanel = new JPanel();
    private BorderLayout statusBarLayout = new BorderLayout();
    private JPanel signOnHolder = new JPanel();
    private AlignedLayout signOnWrapLayout = new AlignedLayout();
    private JPanel pickDrillPanel = new JPanel();
    private BorderLayout pickDrillLayout = new BorderLayout();
    private JScrollPane drillScrollPane = new JScrollPane();
    private JTable drillTable = new JTable();
    private JPanel downloadPanel = new JPanel();
    private BlinkingButton downloadButton = new BlinkingButton();
    private JPanel pickAnotherPanel = new JPanel();
    private JButton pickAnotherButton = new JButton();

    private JButton cancelButton = new JButton();
    private JPanel buttonPanel = new JPanel();
    private AlignedLayout buttonLayout = new AlignedLayout();
    private JPanel bottomPanel = new JPanel();
    private JPanel drillHeaderPanel = new JPanel();
    private JLabel drillHelpLabel = new JLabel();
    
    /**
     * Fires on the Swing event thread 500 ms after each start and calls installNext for the item
     * after currentIndex; repeats are turned off in the constructor, so each start gives one tick.
     */
    private Timer refreshTimer = new Timer(500, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            installNext(currentIndex + 1);
        }
    });
    
    /**
     * Builds only the widgets; frame, context, session, paths and listener stay null, so the flow
     * methods need the two-argument constructor. A failure in initComponents is printed and leaves
     * the panel partly built.
     */
    public DrillDownloaderPanel() {
        try {
            initComponents();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The table model is created here, after this(), because it needs installTaskId, the drill
     * list and the Download button.
     */
    public DrillDownloaderPanel(ScriptRunner s, ActionListener al) {
        this();
        parentFrame = s.getFrame();
        appContext = s.getContext();
        session = appContext.getFtpCache();
        practicePaths = appContext.getActiveSource().getPracticePaths();
        listener = al;
        // Without this the timer would keep calling installNext every 500 ms, whether or not the
        // current job had finished.
        refreshTimer.setRepeats(false);
        pickAnotherButton.setVisible(false);  // only visible when no drills appear
        drillTableModel = new DrillTableModel(installTaskId, drillList, downloadButton);
    }
    
    /**
     * Sets fonts, colors and opacity, then nests the panels. The cards are registered as
     * pnlConnect, pnlPickAccount, pnlProgress, pnlSignOn and pnlPickDrill, and every
     * cardLayout.show call must use one of these names exactly. Font style 1 is bold and 0 is
     * plain.
     */
    private void initComponents() throws Exception {
        // Set the properties
        this.setLayout(mainLayout);
        titleLabel.setFont(new java.awt.Font("Dialog", 0, 24));
        titleLabel.setText("Online 3D Drills & Productions");
        cardPanel.setLayout(cardLayout);
        connectPanel.setLayout(connectLayout);
        connectButton.setFont(new java.awt.Font("Dialog", 1, 12));
        connectButton.setForeground(Color.red);
        connectButton.setPreferredSize(new Dimension(120, 25));
        connectButton.setFocusPainted(false);
        connectButton.setText("  Connect  ");
        connectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                connect(e);
            }
        });
        connectLayout.setAlignment(1);
        topPanel.setOpaque(false);
        // Non-opaque containers let whatever is painted behind the panel show through; buttonPanel
        // is set opaque so its bevel border shows.
        this.setOpaque(false);
        cardPanel.setOpaque(false);
        signOnPanel.setLayout(signOnLayout);
        infoLabel.setFont(new java.awt.Font("Dialog", 1, 12));
        infoLabel.setHorizontalAlignment(SwingConstants.CENTER);
        infoLabel.setText("Click \"Connect\" to connect to the internet.");
        pickAccountPanel.setLayout(pickAccountLayout);
        signOnPanel.setOpaque(false);
        connectPanel.setOpaque(false);
        connectButtonPanel.setOpaque(false);
        pickAccountPanel.setBorder(panelBorder);
        pickAccountPanel.setOpaque(false);
        progressPanel.setLayout(progressLayout);
        progressLayout.setAlignment(1);
        progressPanel.setOpaque(false);
        statusLabel.setBackground(new Color(232, 232, 232));
        statusLabel.setFont(new java.awt.Font("Dialog", 1, 12));
        statusLabel.setForeground(Color.red);
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        statusLabel.setText("");
        accountHelpText.setFont(new java.awt.Font("Dialog", 1, 12));
        accountHelpText.setOpaque(false);
        accountHelpText.setEditable(false);
        accountHelpText.setMargin(new Insets(5, 5, 5, 5));
        accountHelpText.setText("Click on an account you want to access and click \"Open\".  You can also modify the list of accounts using \"Add Account\" and \"Remove Account.\"");
        accountHelpText.setLineWrap(true);
        accountHelpText.setWrapStyleWord(true);
        accountPickerHeader.setLayout(accountPickerLayout);
        accountPickerHeader.setOpaque(false);
        signOnLayout.setOrientation(1);
        statusBarPanel.setBorder(BorderFactory.createRaisedBevelBorder());
        statusBarPanel.setPreferredSize(new Dimension(400, 37));
        statusBarPanel.setLayout(statusBarLayout);
        progressBarPanel.setOpaque(false);
        signOnWrapPanel.setLayout(signOnWrapLayout);
        signOnWrapLayout.setAlignment(1);
        signOnHolder.setBorder(null);
        signOnHolder.setOpaque(false);
        signOnWrapPanel.setOpaque(false);
        pickDrillPanel.setLayout(pickDrillLayout);
        downloadButton.setFont(new java.awt.Font("Dialog", 1, 12));
        downloadButton.setForeground(Color.red);
        downloadButton.setPreferredSize(new Dimension(100, 25));
        downloadButton.setText("Download");
        downloadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                downloadSelected(e);
            }
        });
        pickAnotherButton.setFont(new java.awt.Font("Dialog", 1, 12));
        pickAnotherButton.setText("Click Here To Pick Another Account");
        pickAnotherButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pickAnotherAccount(e);
            }
        });
        pickAnotherPanel.setOpaque(false);
        pickDrillPanel.setOpaque(false);
        drillScrollPane.setOpaque(false);
        downloadPanel.setOpaque(false);
        drillTable.setOpaque(false);
        cancelButton.setFont(new java.awt.Font("Dialog", 1, 12));
        cancelButton.setPreferredSize(new Dimension(100, 25));
        cancelButton.setFocusPainted(false);
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel(e);
            }
        });
        buttonPanel.setLayout(buttonLayout);
        buttonPanel.setBorder(BorderFactory.createRaisedBevelBorder());
        buttonPanel.setOpaque(true);
        bottomPanel.setOpaque(false);
        drillHelpLabel.setFont(new java.awt.Font("Dialog", 1, 12));
        drillHelpLabel.setText("Click in the check box to the right of the drills you want to download, then click Download.");
        drillHeaderPanel.setOpaque(false);

        // Set the layout
        connectPanel.add(infoLabel);
        connectPanel.add(connectButtonPanel);
        connectButtonPanel.add(buttonPanel);
        buttonPanel.add(connectButton);
        topPanel.add(titleLabel);
        this.add(cardPanel, BorderLayout.CENTER);
        cardPanel.add(connectPanel, "pnlConnect");
        cardPanel.add(pickAccountPanel, "pnlPickAccount");
        pickAccountPanel.add(accountPickerHeader, BorderLayout.NORTH);
        cardPanel.add(progressPanel, "pnlProgress");
        progressPanel.add(progressBarPanel);
        progressPanel.add(pickAnotherPanel);
        pickAnotherPanel.add(pickAnotherButton);
        progressBarPanel.add(statusBarPanel);
        statusBarPanel.add(statusLabel, BorderLayout.CENTER);
        accountPickerHeader.add(accountHelpText, BorderLayout.CENTER);
        cardPanel.add(signOnPanel, "pnlSignOn");
        signOnPanel.add(signOnWrapPanel);
        signOnWrapPanel.add(signOnHolder);
        pickDrillPanel.add(drillScrollPane, BorderLayout.CENTER);
        drillScrollPane.getViewport().add(drillTable);
        pickDrillPanel.add(downloadPanel, BorderLayout.SOUTH);
        downloadPanel.add(downloadButton);
        pickDrillPanel.add(drillHeaderPanel, BorderLayout.NORTH);
        drillHeaderPanel.add(drillHelpLabel);
        cardPanel.add(pickDrillPanel, "pnlPickDrill");
        this.add(topPanel, BorderLayout.NORTH);
        this.add(bottomPanel, BorderLayout.SOUTH);
        bottomPanel.add(cancelButton, null);

    }


    /**
     * Embeds the picker's content panel in the pnlPickAccount card instead of showing a separate
     * window. Only the AccountPicker Passed command, in any case, stores the chosen account and
     * moves on to openAccount; other commands are ignored here.
     */
    private void showAccountPicker() {
        final AccountPickerDialog dialog = new AccountPickerDialog(parentFrame, session);
        dialog.setActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
                if (e.getActionCommand().equalsIgnoreCase("AccountPicker Passed")) {
                    account = dialog.getSelectedAccount();
                    openAccount();
                }
            }
        });
        pickAccountPanel.add(dialog.getContentPanel(), BorderLayout.CENTER);
        cardLayout.show(cardPanel, "pnlPickAccount");
    }


    /**
     * Starts the sign-on job: open the chosen account, with its suffix in the status text, then
     * download the account data; the event on signOnTaskId leads to showSignOn. A TokenException
     * is only printed, leaving the progress card showing.
     */
    private void openAccount() {
        try {
            cardLayout.show(cardPanel, "pnlProgress");
            TransferJob job = new TransferJob(signOnTaskId, session);
            job.addTask(FtpCommand.createForItem(session, account, false, true, "Opening 3D Online Account: " + account.getSuffix()));
            job.addTask(FtpCommand.createDownloadAccount(session));
            job.start();
        } catch (TokenException e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Places the sign-on form in signOnHolder on the pnlSignOn card and waits for its result
     * command.
     */
    private void showSignOn() {
        final SignOnDialog signOn = new SignOnDialog(parentFrame, session, account);
        signOn.setResultListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
                // Commands that are not SignOnDialog results are ignored, so the form stays in
                // place until a result arrives.
                if (!e.getActionCommand().toLowerCase().startsWith("signondialog") ) return;
                // Removed before branching, so a later showSignOn does not stack a second form in
                // the holder.
                signOnHolder.remove(signOn.getContentPanel());
                if (e.getActionCommand().equalsIgnoreCase("SignOnDialog Passed")) {
                    // The authenticated user entry becomes the folder whose drill files are
                    // listed.
                    downloadFileInfo(signOn.getAuthenticatedUser());
                } else if (e.getActionCommand().equalsIgnoreCase("SignOnDialog Failed")) {
                    listener.actionPerformed(new ActionEvent(this, 0, "DrillDownloaderPanel_failed"));
                } else if (e.getActionCommand().equalsIgnoreCase("SignOnDialog Cancelled")) {
                    listener.actionPerformed(new ActionEvent(this, 0, "DrillDownloaderPanel_cancelled"));
                }
            }
        });
        
        JPanel panel = signOn.getContentPanel();
        panel.setBorder(BorderFactory.createRaisedBevelBorder());
        signOnHolder.add(panel);
        cardLayout.show(cardPanel, "pnlSignOn");
    }
    
    
    /**
     * Returns the remote entries of selectedFolder that are drills or productions, in the order
     * filterItems gave them; a folder with none gives a zero-length array.
     */
    private RemoteFile[] getDrillFiles() {
        Vector v = new Vector();
        RemoteFile[] allEntries = session.getFileList().filterItems(selectedFolder, true, true);

        for (int i = 0; i < allEntries.length; i++) {
            // The name is normalized, a .sem ending is taken off with removeExtension, and
            // stripExtension is applied; only names left with .3dj, .3dz or .prod are kept.
            String name = FileUtil.stripExtension(FileUtil.removeExtension(SyncedFile.normalizeName(allEntries[i].getName()), ".sem"));
            // The non-short-circuit | evaluates all three checks but gives the same result as ||.
            if (FileUtil.hasExtension(name, ".3dj") |
                FileUtil.hasExtension(name, ".3dz") |
                FileUtil.hasExtension(name, ".prod")) {
                v.add(allEntries[i]);
            }
        }
        
        RemoteFile[] entries = new RemoteFile[v.size()];
        v.copyInto(entries);
        return entries;
    }
    

    /**
     * Queues one file-information download per drill file, labelled 1 of n, 2 of n and so on; the
     * event on fileListTaskId then triggers loadDrillList, which reads the same filtered list
     * again.
     */
    private void downloadFileInfo(UserEntry selectedFolder) {
        try {
            // Stored before getDrillFiles runs, since that method filters by this field.
            this.selectedFolder =selectedFolder;
            cardLayout.show(cardPanel, "pnlProgress");
            TransferJob job = new TransferJob(fileListTaskId, session);
            RemoteFile[] allEntries = getDrillFiles();

            for (int i = 0; i < allEntries.length; i++) {
                job.addTask(FtpCommand.createForEntry(session, allEntries[i], true, "Downloading file information " + (i+1) + " of " + allEntries.length + "..."));
            }
            job.start();
        } catch (TokenException e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Rebuilds drillList from the current drill files, marks which ones have a remote size, and
     * fills the table. With no rows it shows a message and the pick-another button on the progress
     * card; otherwise it shows the drill table.
     */
    private void loadDrillList() {
        RemoteFile[] entries = getDrillFiles();
        drillList.removeAllElements();
        
        // Every item carries installTaskId, so all install jobs report under one id and the
        // listener knows which item finished only through currentIndex.
        for (int i = 0; i < entries.length; i++) 
            drillList.add(new AccountItem(installTaskId, entries[i].getLocalDescriptor(), session));

        updateDownloadFlags();
        
        drillTableModel.load(parentFrame, drillTable,  session, selectedFolder, account.getSuffix(),true);
        drillTableModel.setSelectable(false);
        drillTable.setColumnSelectionAllowed(false);
        if ( drillTableModel.getRowCount() == 0 ) {
        	statusLabel.setMessage("There are currently no files in this account for your access.");
            pickAnotherButton.setVisible(true);
            cardLayout.show(cardPanel, "pnlProgress");
        } else {        	
        	// Starts disabled; the table model was given this button in the constructor.
        	downloadButton.setEnabled(false);
        	cardLayout.show(cardPanel, "pnlPickDrill");
        }
    }
        

    /**
     * Installs one downloaded item from the account directory, but only when its install flag is
     * set; names without a matching extension do nothing. The account dir and the original name
     * are joined with no separator added. Exceptions go up to the listener, which reports them.
     */
    private void installDrill(int index) throws Exception {
        AccountItem item = drillList.get(index);
        if (!item.hasFlag(AccountItem.INSTALL_FLAG)) return;
        
        String name = item.remoteFile.getOriginalName();
        String folderName = session.getAccountDir();
        
        if (FileUtil.hasExtension(name, ".3dj"))
            installDrill3dj(folderName + name);
        else if (FileUtil.hasExtension(name, ".3dz"))
            installDrill3dz(folderName + name);
        else if (FileUtil.hasExtension(name, ".prod"))
            installProd(folderName + name);
        
    }
    
    
    /**
     * Starts the job of item nextIndex and records it in currentIndex; once nextIndex passes the
     * end, shows the success message and reports succeeded. With three items: downloadSelected
     * sets -1, a tick calls installNext(0), its install event installs item 0 and restarts the
     * timer, which calls installNext(1), and so on until installNext(3) finishes. An empty list
     * reports success on the first tick.
     */
    private void installNext(int nextIndex) {
        if (nextIndex >= drillList.size() ) {
            JOptionPane.showMessageDialog(parentFrame, 
                  "The selected Stridewell 3D Drills have been \n" 
                + "successfully installed for use with the \n" 
                + AppConstants.fullProgramName, "3D Online Manager", JOptionPane.INFORMATION_MESSAGE);
            
            listener.actionPerformed(new ActionEvent(this, 0, "DrillDownloaderPanel_succeeded"));
        } else {
            try {
                currentIndex = nextIndex;
                // A job starts for every item, flagged or not; installDrill then skips items
                // without the install flag.
                drillList.get(currentIndex).job.start();
            } catch (TokenException e) {
                e.printStackTrace();
            }
        }
    }
    
    
    /**
     * Builds '+', the account prefix, '.', the sanitized "title - " and getFileName of the path.
     * With prefix abc and title Opener that is +abc.Opener - followed by the file name, if
     * sanitizeFileName leaves the text as is; an untitled drill gives +abc. followed directly by
     * the file name. Only the title part is sanitized.
     */
    private String installSubfolder(DrillFile d, String fileName){
        String desc = "";
        String folderName = "";
        if ( !d.isUntitled() ){
            desc = d.getTitle() + " - ";
        }
        folderName = '+' + session.getAccount().getPrefix() + '.' + FileUtil.sanitizeFileName(desc) + FileUtil.getFileName(fileName);
        return folderName;
    }
    
    /**
     * Only '+', the prefix, '.' and the sanitized title, with no file name, so two productions
     * with the same title under one account go to the same folder.
     */
    private String prodSubfolder(Production p) {
        String desc = p.getTitle();
        String folderName = "";
        
        folderName = '+' + session.getAccount().getPrefix() + '.' + FileUtil.sanitizeFileName(desc) ;
        return folderName;
    }
    
    /**
     * Opens the drill only to read its title for the folder name, then copies it in as drill.3dj
     * next to the viewer template saved as viewer.scp. mkdirs creates any missing parent folders
     * and leaves an existing folder in place.
     */
    private void installDrill3dj(String fileNamePath) throws Exception {
        DrillFile d = new DrillFile(FeaturePlugIn.createDrillSettings(appContext));
        d.openFile(fileNamePath);
        String destinationFolder = practicePaths.lessonsDir() + installSubfolder(d, fileNamePath) + '/';
        (new File(destinationFolder)).mkdirs();
        FileUtil.copyFile(fileNamePath, destinationFolder + "drill.3dj");
        FileUtil.copyFile(practicePaths.viewerTemplate(), destinationFolder + "viewer.scp");
    }


    /**
     * Unpacks the bundle into the temp directory, reads the title from its package file and
     * installs that file as drill.3dj with the viewer template, as for a .3dj; the folder name
     * comes from the .3dz path, not the package file. Every other entry that is not a .3dj is then
     * copied flat into the folder by file name.
     */
    private void installDrill3dz(String fileNamePath) throws Exception {
        Bundle bundle = new Bundle(fileNamePath, appContext.getPathConfig().getTempDir());
        String bundleName = bundle.getPackageFilePath();
        
        DrillFile d = new DrillFile(FeaturePlugIn.createDrillSettings(appContext));
        d.openFile(bundle.getPackageFilePath());
        String destinationFolder = practicePaths.lessonsDir() + installSubfolder(d, fileNamePath) + '/';
        (new File(destinationFolder)).mkdirs();
        FileUtil.copyFile(bundleName, destinationFolder + "drill.3dj");
        FileUtil.copyFile(practicePaths.viewerTemplate(), destinationFolder + "viewer.scp");
        
        String[] entries = bundle.listEntryPaths();
        for (int i = 0; i < entries.length; i++) {
            if (!FileUtil.hasExtension(entries[i], ".3dj")) {
                FileUtil.copyFile(entries[i], destinationFolder + FileUtil.getFileName(entries[i]));
            }
        }
    }

    
    /**
     * Opens the production, with progress shown in statusLabel, and creates a folder named from
     * its title. It copies the content directory except .3dz bundles, then gives each bundle a
     * subfolder named by its package file name and copies that bundle's entries into it.
     */
    private void installProd(String fileNamePath) throws Exception {
        Production p = new Production(fileNamePath, appContext.getPathConfig().getTempDir());
        p.open(statusLabel, true);

        String destinationFolder = practicePaths.lessonsDir() + prodSubfolder(p) + '/';
        (new File(destinationFolder)).mkdirs();
        
        // copy the files of the content directory, leaving out bundles
        String sourceFolder = p.getContentDir();
        String files[] = FileUtil.listFiles(sourceFolder);
        for (int i = 0; i < files.length; i++) {
            if (!FileUtil.hasExtension(files[i], ".3dz")) {
                FileUtil.copyFile(sourceFolder + files[i], destinationFolder + files[i]);
            }
        }
        
        Bundle b[] = p.getEntries();
        for (int i = 0; i < b.length; i++) {
            // Read as parallel arrays: entry j is saved under entry name j, so listFolderEntries
            // must give at least as many names as listEntryPaths gives paths.
            String[] entries = b[i].listEntryPaths();
            String[] entryNames = b[i].listFolderEntries();
            // Both the bundle subfolder and each entry target pass through checkedPath, so a name
            // containing .. that resolves outside destinationFolder stops the install with an
            // IOException, which the listener then reports.
            String drill3DZDestinationFolder = checkedPath(destinationFolder, destinationFolder + b[i].getPackageFileName() + '/');
             (new File(drill3DZDestinationFolder)).mkdirs();
            for (int j = 0; j < entries.length; j++) {
                FileUtil.copyFile(entries[j], checkedPath(destinationFolder, drill3DZDestinationFolder + entryNames[j]));
            }
        }
    }
    
    
    
    
    /**
     * Returns path unchanged when it resolves to folder or a place beneath it, and throws
     * otherwise. Canonical paths resolve .., so with folder /l/+a.T the path /l/+a.T/x/../y
     * passes, while /l/+a.T/../z becomes /l/z and fails.
     */
    private static String checkedPath(String folder, String path) throws IOException {
        String base = new File(folder).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // Appending the separator stops a sibling with a longer name from passing: /l/+a.T2/f
        // starts with /l/+a.T but not with /l/+a.T/.
        if (!target.equals(base) && !target.startsWith(base + File.separator)) {
            throw new IOException("Entry is outside the lessons folder: " + path);
        }
        return path;
    }
    
    
// button handlers
    
    private void connect(ActionEvent e) {
        // Shows the progress card and starts the connect job built from createDownload and
        // createDownloadSystem; its event on connectTaskId leads to the account picker, which
        // needs the listener registered by beginImport.
        try {
            cardLayout.show(cardPanel, "pnlProgress");
            TransferJob job = new TransferJob(connectTaskId, session);
            job.addTask(FtpCommand.createDownload(session, "Connecting to a Stridewell 3D server..."));
            job.addTask(FtpCommand.createDownloadSystem(session));
            job.start();
        } catch (TokenException e2) {
            e2.printStackTrace();
        }
        
    }
    
    /**
     * Resets currentIndex to -1 and starts the one-shot timer, whose tick calls installNext(0);
     * installDrill checks each item's install flag to decide what gets installed.
     */
    private void downloadSelected(ActionEvent e) {
        cardLayout.show(cardPanel, "pnlProgress");
        currentIndex = -1;
        refreshTimer.start();
    }
    
    
    /**
     * Only notifies the caller; the session stays logged on until close is called.
     */
    private void cancel(ActionEvent e) {
        listener.actionPerformed(new ActionEvent(this, 0, "DrillDownloaderPanel_cancelled"));
    }


    /**
     * Returns to the account card, which still holds the picker panel added by showAccountPicker;
     * another pass there runs openAccount again.
     */
    private void pickAnotherAccount(ActionEvent e) {
        pickAnotherButton.setVisible(false);
        cardLayout.show(cardPanel, "pnlPickAccount");
    }


    
    /**
     * Serves every job on the session. onCompleted and onFailed check the event id to see which
     * job sent it; the other callbacks act the same for all jobs.
     */
    private TransferListener downloadListener = new FtpEventAdapter() {
        @Override
        public void onCompleted(FtpStatusEvent e) {
            if (e.isSessionId(connectTaskId))
                statusLabel.setMessage("Accessing the internet...");
        }

        @Override
        public void onFailed(FtpStatusEvent e) {
            // Each id here starts the step that follows its job.
            if (e.isSessionId(connectTaskId))
                showAccountPicker();
            else if (e.isSessionId(signOnTaskId))
                showSignOn();
            else if (e.isSessionId(fileListTaskId))
                loadDrillList(); 
            else if (e.isSessionId(installTaskId)) { 
                // Installs the item at currentIndex, then restarts the timer for the next one. If
                // installing throws, the error dialog appears and the timer is not restarted, so
                // the remaining items are not installed and no result goes to the caller.
                try {
                    installDrill(currentIndex);
                    refreshTimer.start();
                } catch(Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, 
                            "There was a problem installing a downloaded drill file.\n\n" + 
                            ex.getMessage(), "Online Account Manager", JOptionPane.ERROR_MESSAGE);
                }
            }
        }

        @Override
        public void onSkipped(FtpStatusEvent e) {
            // Applies to any job: shows the exception message, then reports failed to the caller.
            JOptionPane.showMessageDialog(parentFrame, 
                "There was a problem performing this operation.  \n" +  e.getExceptionMessage(),
                "Online Account Manager", JOptionPane.ERROR_MESSAGE);
            listener.actionPerformed(new ActionEvent(this, 0, "DrillDownloaderPanel_failed"));
        }


        @Override
        public void onStarted(FtpStatusEvent e) {
            statusLabel.setMessage(e.getMessage());
        }

        
        @Override
        public void onRetry(FtpStatusEvent e) {
            // Adds the percentage to the message, e.g. Downloading and 42 give Downloading 42%.
            statusLabel.setMessage(e.getMessage() + " " + e.getPercent() + '%');
        }

        @Override
        public void onQueued(FtpStatusEvent e) {
            // Shows the event message in a modal dialog, which blocks until the user closes it.
            JOptionPane.showMessageDialog(parentFrame, e.getMessage());
        }
    };  
    
    
    
    /**
     * hasSize is true only when the remote length is above zero; a length of 0 or less gives
     * false.
     */
    private void updateDownloadFlags() {
        for (int i = 0; i < drillList.size(); i++) {
            AccountItem item = drillList.get(i);
            item.hasSize = item.remoteFile.remoteLength() > 0;
        }
        
    }
    

    
// color the text to blend with the skin 
    public void applyTheme(SkinDecorator skin) {
    	// Only the title takes the skin's stage font color; the other labels keep the colors set
    	// in initComponents.
    	titleLabel.setForeground(skin.stageFontColor);
    }

    
// register our listener and show the connect card
    public synchronized void beginImport() {
        // Registered before the connect card shows, so events from the first job already reach
        // this panel.
        session.addListener(downloadListener);
        cardLayout.show(cardPanel, "pnlConnect");
    }
    

    /**
     * Logs the session off at once and detaches the listener, so later transfer events no longer
     * drive this panel; beginImport can attach it again.
     */
    public synchronized void close() {
        session.logoffNow();
        session.removeListener(downloadListener);
    }

}
