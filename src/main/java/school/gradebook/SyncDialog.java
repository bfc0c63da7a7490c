/*
 * Runs a queue of server requests in a progress dialog, either against an FTP account or against a
 * local mirror folder when working offline. Callers load settings with initSession, add requests
 * with enqueueTask, then call showDialog; the Start button begins the run. Each step goes through
 * a one-shot timer into runNextTask, which checks the previous task's result with validateTask and
 * then hands the next request to runTask. Local steps move on directly; FTP steps move on when
 * PITrail sees a server reply that the current request accepts. At the end, or on any
 * ScoreException, disconnectFromFtp reports to the registered SyncListeners.
 */
package school.gradebook;

import app.util.SwingUtils;
import app.util.FileUtil;
import app.util.IniFile;
import app.util.TextCodec;
import app.gauge.GradientProgressBar;
import ui.layout.AlignedLayout;

import ipworks.Ftp;
import ipworks.FtpConnectionStatusEvent;
import ipworks.FtpDirListEvent;
import ipworks.FtpEndTransferEvent;
import ipworks.FtpErrorEvent;
import ipworks.FtpEventListener;
import ipworks.FtpPITrailEvent;
import ipworks.FtpStartTransferEvent;
import ipworks.FtpTransferEvent;
import ipworks.IPWorksException;

import ipworkszip.IPWorksZipException;
import ipworkszip.Zip;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.TooManyListenersException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;

public class SyncDialog extends JDialog implements FtpEventListener  {

  /**
   * Verbosity levels for logMessage. A message is printed when its level is at or below the
   * configured level, and LOG_OFF prints nothing.
   */
  public static final int LOG_OFF      = 0;
  public static final int LOG_BASIC    = 1;
  public static final int LOG_DETAILED = 2;

  /**
   * When false, the serial number and computer ID checks on the account settings file are skipped;
   * the expiry and status checks still run.
   */
  private boolean      validateLicense = true;
  /**
   * One archiver shared by compressFile and extractArchive; each call sets its archive path again
   * before using it.
   */
  private Zip          archiver        = new Zip();
  private TextCodec    credentialCodec;
  private Vector       listeners       = new Vector();
  private Ftp          ftpClient       = new Ftp();
  private LessonCatalog   reportBuilder = new LessonCatalog();
  private StampRegistry   fileIndex;
  private StudentRoster   roster        = new StudentRoster();
  private Frame              ownerFrame;
  /**
   * Requests waiting to run, taken from index 0. enqueueTask appends to it and enqueueTaskFirst
   * pushes to the front.
   */
  private Vector             taskQueue       = new Vector();
  /**
   * The request now running. validateTask post-processes it when the next step begins, and the FTP
   * event handlers read its type and flags.
   */
  private ServerRequest      currentTask     = null;
  private long              timeoutMillis   =        0;    //timeoutlength, or zero
  private boolean            hideOnLogoff    = true;
  /**
   * Index entry for the file being downloaded. transfer uses its size as the progress total, and
   * validateTask reads it again for announcements.
   */
  private DownloadStamp      currentFileEntry= null;
  /**
   * Set by requestCancel. runTask then skips every remaining request, so the queue drains and the
   * run ends with a cancellation error.
   */
  private boolean            cancelled       = false;

  private String  remoteHost     = null;
  private String  studentId      = null;
  private String  username       = null;
  private String  password       = null;
  /**
   * Set to true once a listing has filled fileIndex, either by endTransfer or by the offline
   * mirror scan. It is cleared whenever the index is reloaded.
   */
  private boolean  listingComplete = false;
  private boolean  offline         = false;  //work offline mode
  private String  remoteSubPath   = null;   //examples: /Folder1 or /Folder1/iPAS
  private String  remoteRootPath  = null;
  private String  localRoot       = "";
  private String  offlineMirrorPath = null;
  private AccessBlocker    licenseChecker = null;
  private AccountInfo      accountChecker = null;
  private String  serialNumber = null;  //serial number from the licensing settings
  private String  computerId   = null;  //computer ID from the licensing settings

  private int              logLevel        = LOG_OFF;
  private boolean         firstShow = true;
  /**
   * Progress counters are written by the task code and the FTP events, and are copied onto the
   * bars only by refreshTimer. completedCount/totalCount drive the overall bar, and
   * fileProgress/fileTotal drive the file bar.
   */
  private int     completedCount  =         0;
  private int  totalCount      =         0;
  private int  fileProgress    =         0;
  private int  fileTotal       =         0;
  private String       statusText = "";
  /**
   * Set by a recording request, which pauses the queue. resumeIfPending clears it and continues
   * the run.
   */
  public  boolean       pendingRefresh = false;

  private JPanel mainPanel = new JPanel();
  private BorderLayout mainLayout = new BorderLayout();
  private JPanel progressPanel = new JPanel();
  private JPanel buttonPanel = new JPanel();
  private JButton startButton = new JButton();
  private JLabel statusLabel = new JLabel();
  private GradientProgressBar fileBar = new GradientProgressBar();
  private AlignedLayout progressLayout = new AlignedLayout();
  private JLabel messageLabel = new JLabel();
  private GradientProgressBar overallBar = new GradientProgressBar();
  private Border emptyBorder;
  /**
   * Repeats every 100 ms while a run is active and copies the counters and status text onto the
   * widgets. showFinished stops it.
   */
  private javax.swing.Timer refreshTimer = new javax.swing.Timer(100, new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      refreshProgressBars();
    }
  });

  /**
   * Builds and packs the widgets, then centers the dialog on its owner. Any layout failure is only
   * printed, so the dialog is still created.
   */
  public SyncDialog(Frame a_owner, String a_title, boolean modal) {
    super(a_owner, a_title, modal);
    try  {
      buildLayout();
      pack();
      SwingUtils.centerDialogOnFrame(a_owner, this);
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  public SyncDialog() {
    this(null, "", false);
  }

  /**
   * Registers this dialog for the FTP client's events, which are what drive the queue forward. It
   * also enables window events so that processWindowEvent can intercept closing. Enter presses the
   * Start/Cancel button.
   */
  public SyncDialog(Frame a_owner) {
    this(a_owner, "iPAS Online Librarian", true);
    ownerFrame = a_owner;
    try {
      ftpClient.addFtpEventListener(this);
    }
    catch(TooManyListenersException tmle) { }
    enableEvents( AWTEvent.WINDOW_EVENT_MASK );
    getRootPane().setDefaultButton(startButton);
  }

  /**
   * Chains to the owner constructor and then loads the session settings, so a ScoreException for a
   * missing host comes out of the constructor.
   */
  public SyncDialog(Frame a_owner, IniFile loginIni, String server, IniFile paramIni, TextCodec a_codec, String root) throws ScoreException {
    this(a_owner);
    initSession(loginIni, server, paramIni, a_codec, root);
  }

  /**
  * Loads connection settings from the ini files. To work offline, set the "OfflineMirror=" key
  * to the local folder to use as this account; the string root is prepended to its path.
  */
  public void initSession(IniFile loginIni, String server, IniFile paramIni, TextCodec a_codec, String root) throws ScoreException {
    // The codec must be set before loadSettings, because loadSettings normalizes the root path
    // with it. fileIndex can only be built once localRoot is known.
    credentialCodec = a_codec;
    loadSettings(loginIni, server, paramIni, root);
    fileIndex = new StampRegistry(localRoot);
    // Empties and removes any old temp folder, then recreates it, so each session starts with an
    // empty work area for zips.
    clearTempDir();
    File df1 = new File(localRoot+"temp");
    if(df1.exists() == false) df1.mkdirs();
  }

  private void buildLayout() throws Exception {
    emptyBorder = BorderFactory.createEmptyBorder(0, 10, 0, 10);
    mainPanel.setLayout(mainLayout);
    startButton.setPreferredSize(new Dimension(80, 23));
    startButton.setText("Start");
    startButton.addActionListener(new ViewActionListener(this));
    statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
    statusLabel.setText("...");
    progressPanel.setLayout(progressLayout);
    mainPanel.setPreferredSize(new Dimension(400, 150));
    messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
    messageLabel.setText("...");
    progressLayout.setAlignment(1);
    progressPanel.setBorder(emptyBorder);
    progressPanel.add(messageLabel, null);
    progressPanel.add(overallBar, null);
    this.getContentPane().add(mainPanel);
    mainPanel.add(progressPanel, BorderLayout.CENTER);
    progressPanel.add(statusLabel, null);
    progressPanel.add(fileBar, null);
    mainPanel.add(buttonPanel, BorderLayout.SOUTH);
    buttonPanel.add(startButton, null);
  }

  public void clearTempDir() {
    // File.delete fails on a folder that is not empty. If the temp folder holds subfolders, the
    // final delete leaves it in place, and listFiles returns null when the folder is absent.
    File[] files = (new File(localRoot+"temp")).listFiles();
    if(files!=null) {
      for(int i=0; i<files.length; i++) {
        files[i].delete(); // Deletes files in temp folder only. No subfolders.
      }
    }
    (new File(localRoot+"temp")).delete();
  }

  @Override
  protected void processWindowEvent(WindowEvent e) {
    // A close request while connected, or while offline, starts a cancel so the queue can wind
    // down and log off. The window stays open until that finishes. When not ready, the close
    // proceeds normally.
    if(e.getID() == WindowEvent.WINDOW_CLOSING) {
      if(isReady()) {
        requestCancel();
      }
      else {
        super.processWindowEvent(e);
      }
    }
    else super.processWindowEvent(e);
  }

  /**
  * The subpath for the class folder, ex: /Folder1 or /Folder1/Class 1.
  * It is appended to the root path from the login settings.
  */
  public void setRemoteSubPath(String s) {
    // Changing the folder invalidates the index built from the old one. fileIndex must already
    // exist, so initSession has to run first.
    clearFileIndex();
    listingComplete = false;
    remoteSubPath = s;
  }

  /**
  * The ID that replaces "<sid>" in the remote host name.
  */
  public void setStudentId(String id) {
    studentId = id;
  }

  /**
   * Reads the connection keys H, U, P and R from the section named by the second argument. Only
   * the root path is normalized here; host, user and password are normalized in connectToFtp. Both
   * the mirror path and the local path are prefixed with root.
   */
  private void loadSettings(IniFile loginIni, String headquartersName, IniFile paramIni, String root) throws ScoreException {
    remoteHost      = loginIni.getValue(headquartersName, "H", null);
    username        = loginIni.getValue(headquartersName, "U", "");
    password        = loginIni.getValue(headquartersName, "P", "");
    remoteRootPath  = credentialCodec.normalize(loginIni.getValue(headquartersName, "R", null));
    studentId       = paramIni.getValue("FTP","SID", "");
    offlineMirrorPath = root + paramIni.getValue("FTP", "OfflineMirror", null);
    localRoot       = root + paramIni.getValue("FTP", "LocalPath",       "temp/");
    serialNumber    = paramIni.getValue("Licensing","SN", null);
    computerId      = paramIni.getValue("Licensing","ComputerID", null);

    // A missing host stops the session before the report sources are passed on.
    if(remoteHost == null) {
      throw new ScoreException("No remote host connection information was found.", ScoreException.ERROR_NO_HOST);
    }
    runReport(paramIni.getStringArray("FTP", "iPASBridge"));
  }

  /**
  * Passes the report source paths to the report builder.
  */
  public void runReport(String[] a_reportPaths) {
    reportBuilder.setLessonSources(a_reportPaths, localRoot);
  }

  private void setStatusText(String message) {
    // A null message blanks the status and sets the file bar to full (1 of 1).
    if(message==null) {
      fileProgress = 1;
      fileTotal = 1;
      statusText = " ";
    }
    else statusText = message;
  }

  private void setFileProgress(long current, long total) {
    fileProgress = new Long(current).intValue();
    fileTotal    = new Long(total).intValue();
  }

  //if total is zero, use the previous total
  private void updateFileProgress(int current, int total) {
    fileProgress=new Long(current).intValue();
    if(total>0) fileTotal=new Long(total).intValue();
  }

  private void resetProgress(int recordCount) {
    completedCount= 0;
    totalCount    = recordCount;
    fileProgress  = 0;
    fileTotal     = 0;
  }

  /**
   * Counts one more task on the overall bar and zeroes the file bar for the next task.
   */
  private void incrementCompleted() {
     completedCount++;
     fileProgress = 0;
     fileTotal    = 0;
  }

  private void refreshProgressBars() {
    overallBar.setMaximum (totalCount);
    overallBar.setValue   (completedCount);
    fileBar.setMaximum    (fileTotal);
    fileBar.setValue      (fileProgress);
    statusLabel.setText   (statusText);
  }

  /**
   * Offline, the Start button is hidden because showDialog clicks it automatically. The overall
   * bar is reset to the number of queued requests.
   */
  private void resetToIdleState() {
    startButton.setEnabled(true);
    startButton.setVisible(!isOffline());
    overallBar.setVisible(false);
    fileBar.setVisible(false);
    if(isOffline() == true) {
      messageLabel.setText("Preparing to transfer information.");
      statusText = "";
    }
    else {
      messageLabel.setText("If necessary, connected to the internet now.");
      statusText = "Click [Start] when ready.";
    }
    statusLabel.setText(statusText);
    startButton.setText("Start");
    resetProgress(taskQueue.size());
  }

  /**
   * The button is renamed Finish or Exit, and onStartClicked treats either name as a request to
   * hide the dialog. Both bars are forced to full even when the run failed.
   */
  private void showFinished(boolean worked) {
    refreshTimer.stop();
    if(worked) {
      startButton.setText("Finish");
    }
    else {
      startButton.setText("Exit");
    }
    statusLabel.setText("");
    fileBar.setValue(fileBar.getMaximum());
    overallBar.setValue(overallBar.getMaximum());
  }

  /**
   * For example, with logLevel LOG_BASIC a LOG_DETAILED message is dropped, while with
   * LOG_DETAILED both levels print.
   */
  private void logMessage(int level, String message) {
    if((logLevel==LOG_OFF)) return;
    if((logLevel==LOG_BASIC)    && (level <= LOG_BASIC)   ) System.out.println(message);
    if((logLevel==LOG_DETAILED) && (level <= LOG_DETAILED)) System.out.println(message);
  }

  private void clearFileIndex() {
    fileIndex.reload();
    listingComplete = false;
  }

  private ServerRequest getTask(int i) {
    return (ServerRequest)taskQueue.elementAt(i);
  }

  /**
   * Does nothing offline. Any failure while configuring or logging on is reported as
   * ERROR_CONNECT, and the original exception is discarded.
   */
  private void connectToFtp() throws ScoreException {
    if(isOffline() == true) return;
    try {
      setStatusText("Connecting to iPAS Online Accounts");
      // The host is lowercased before "<sid>" is replaced, so the marker matches whatever its
      // original case. For example, host "Srv<SID>" with studentId "42" becomes "srv42".
      ftpClient.setRemoteHost(credentialCodec.normalize(remoteHost).toLowerCase().replaceAll("<sid>", studentId));
      ftpClient.setUser(credentialCodec.normalize(username));
      ftpClient.setPassword(credentialCodec.normalize(password));
      ftpClient.setTimeout(180);
      ftpClient.config("AbsoluteTimeout=FALSE");
      ftpClient.setTransferMode(2);
      ftpClient.setPassive(true);
      // Puts the file bar at 1 of 2 while logon is pending.
      updateFileProgress(1,2);
      ftpClient.logon();
    }
    catch(Exception ex) {
      throw new ScoreException("Unable to connect to the internet.", ScoreException.ERROR_CONNECT);
    }
  }

  /**
   * Ends every run. It logs off (online only), optionally hides the dialog, stops the refresh
   * timer through showFinished, and then sends finished or error events. If logoff throws, the
   * dialog is hidden regardless of hideOnLogoff and the same outcome is still reported.
   */
  private void disconnectFromFtp(boolean succeeded, ScoreException error) {
    logMessage(LOG_BASIC, "... Logging off");
    try {
      setStatusText("Disconnecting from iPAS Online.");
      if(isOffline()==false) ftpClient.logoff();
      if(hideOnLogoff == true) setVisible(false);
      if(succeeded) {
        showFinished(true);
        notifyFinished();
      }
      else {
        showFinished(false);
        notifyError(currentTask, error);
      }
    }
    catch(IPWorksException ipx) {
      setVisible(false);
      showFinished(succeeded);
      if(succeeded) notifyFinished();
      else notifyError(currentTask, error);
    }
  }

  /**
   * Runs when the queue is empty and nothing was cancelled. It refreshes the report builder and
   * index, then logs off successfully one second later on a one-shot timer.
   */
  private void scheduleLogoff() {
    reportBuilder.reload();
    fileIndex.addMissing();
    logMessage(LOG_BASIC, "... Starting log off timer");
    javax.swing.Timer tmrLogoff = new javax.swing.Timer(1000,
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          disconnectFromFtp(true, null);
        }
      });
    tmrLogoff.setRepeats(false);
    tmrLogoff.start();
  }

  private String compressFile(String fileName, String packedName) throws ScoreException {
    String name = new File(fileName).getName();
    String compressedPath = localRoot+"temp/"+name+".zip";
    try {
      archiver.setArchiveFile(compressedPath);
      archiver.setFileCount(1);
      archiver.setFileDecompressedName(0, fileName);
      archiver.setFileCompressedName(0, packedName);
      archiver.compress();
    }
    catch(IPWorksZipException izx) {
      throw new ScoreException("Unable to compress file. "+izx.getMessage(), ScoreException.ERROR_COMPRESS);
    }
    return compressedPath;
  }

  /**
   * The first argument is a name inside the temp folder. The zip at temp/<name> with ".zip" added
   * is extracted into temp, and then temp/<name> is copied to the target. This works only when the
   * archive holds an entry with that same name.
   */
  private void extractArchive(String zipFilePath, String targetFilePath) throws ScoreException {
    String source = localRoot+"temp/"+zipFilePath;
    zipFilePath = FileUtil.addExtension(source, ".zip");
    try {
      archiver.setArchiveFile(zipFilePath);
      archiver.setExtractToPath(localRoot+"temp");
      archiver.extractAll();
    }
    catch(IPWorksZipException ex) {
      throw new ScoreException("Unable to unzip file. "+ex.getMessage(), ScoreException.ERROR_UNZIP);
    }
    if(!FileUtil.copyFile(source, targetFilePath))
      throw new ScoreException("Unable to copy file ["+source+"] to ["+targetFilePath+"]", ScoreException.ERROR_LOCAL_FILE);
  }

  /**
   * A null directory means root path plus class subpath, and "<root>" in any case means the root
   * path alone. The path is lowercased before it is sent, and offline nothing is sent.
   */
  private void setRemotePath(String a_directory) throws IPWorksException {
    if(a_directory == null) {
      a_directory = remoteRootPath+remoteSubPath;
    }
    else if(a_directory.equalsIgnoreCase("<root>")) {
      a_directory = remoteRootPath;
    }
    if(isOffline()) {
      // do nothing
    }
    else {
      logMessage(LOG_BASIC, "... Set remote path to "+a_directory);
      ftpClient.setRemotePath(a_directory.toLowerCase());
    }
  }

  public void connectionStatus(FtpConnectionStatusEvent ftpConnectionStatusEvent) {
    //do nothing
  }

  /**
   * Each listed remote file is indexed under its name without ".zip", with the server's time
   * string and size. Later lookups therefore use bare names.
   */
  public void dirList(FtpDirListEvent ftpDirListEvent) {
    String filename = FileUtil.removeExtension(ftpDirListEvent.fileName, ".zip");
    logMessage(LOG_BASIC, "... Directory list: "+filename);
    fileIndex.setStamp(filename,
      ftpDirListEvent.fileTime,
      ftpDirListEvent.fileSize);
  }

  public void startTransfer(FtpStartTransferEvent ftpStartTransferEvent) {
   //do nothing
  }

  /**
   * Upload progress is measured against the local source file's length. Download progress is
   * measured against the size recorded in the listing, and is not shown for files missing from the
   * index.
   */
  public void transfer(FtpTransferEvent ftpTransferEvent) {
    if(currentTask.isType(ServerRequest.TYPE_SAVE_FILE)) { //saving
      setFileProgress(ftpTransferEvent.bytesTransferred, new File(currentTask.directory).length());
    }
    if(currentTask.isType(ServerRequest.TYPE_FILE_TRANSFER)) { //loading
      if(currentFileEntry != null) { //if it is listed in the index
        setFileProgress(ftpTransferEvent.bytesTransferred, currentFileEntry.getSize());
      }
    }
  }

  /**
   * Runs after each FTP transfer. A listing marks the index complete. An upload deletes its local
   * source unless keepAlive is set. A single-file request has its index stamp cleared and its file
   * bar set to full.
   */
  public void endTransfer(FtpEndTransferEvent ftpEndTransferEvent) {
    if(currentTask.isType(ServerRequest.TYPE_SITE)) {
      listingComplete = true;
      logMessage(LOG_BASIC, "... end of Directory List");
    }
    if(currentTask.type == ServerRequest.TYPE_SAVE_FILE) {
      if(currentTask.keepAlive == false)
        (new File(currentTask.directory)).delete();
      updateFileProgress(1, 1);
    }
    if(currentTask.flags == ServerRequest.MODE_SINGLE) {
      updateFileProgress(1, 1);
      fileIndex.clearStamp(currentTask.user);
    }
  }

  public void error(FtpErrorEvent ftpErrorEvent) {
    logMessage(LOG_DETAILED, "FTP ERROR: " + ftpErrorEvent.description);
  }

  /**
  * Listens for the responses received from the server and moves on to the next task
  * once the current task accepts a response.
  */
  public void PITrail(FtpPITrailEvent ftpPITrailEvent) {
    // Every server reply passes through here. The queue moves on only when the current request
    // accepts the reply, and replies before the first task, such as during logon, are ignored
    // because currentTask is null.
    logMessage(LOG_BASIC, "### "+ftpPITrailEvent.message);
    if((currentTask != null) && currentTask.consumeResponse(ftpPITrailEvent.message)) {
      scheduleNextTask();
    }
  }

  /**
   * Cannot run offline. It points the client at the requested folder and starts a long listing
   * only when expectSuccess is set. Either way, the step ends through a server reply in PITrail.
   */
  private void processHeadquarters(ServerRequest sr) throws ScoreException {
    if(isOffline()) throw new ScoreException("Unable to access headquarters while working offline.", ScoreException.ERROR_CONNECT);
    try {
      updateFileProgress(1,3);
      setRemotePath(sr.server);
      updateFileProgress(2,3);
      ftpClient.setRemoteFile(null); //null tells the control that a listing is expected
      if(sr.expectSuccess) {
        ftpClient.listDirectoryLong();
      }
    }
    catch (IPWorksException ipx) {
      throw new ScoreException("Unable to find headquarters.", ScoreException.ERROR_REMOTE_PATH);
    }
  }

  /**
  * Requests a directory listing to gather the modification dates of specific files
  * on the iPAS Online server. For offline use, lists the mirror folder.
  */
  private void processDirectoryListing(ServerRequest sr) throws ScoreException {
    // Offline, the index is rebuilt from the mirror folder. Each file's time is its last-modified
    // milliseconds as a decimal string, and the run continues at once instead of waiting for a
    // server reply.
    if(isOffline()) {
      clearFileIndex();
      File[] files = (new File(offlineMirrorPath)).listFiles();
      for(int i=0; i<files.length; i++) {
        fileIndex.setStamp(files[i].getName(), new Long(files[i].lastModified()).toString(), files[i].length());
      }
      listingComplete = true;
      runNextTask();
    }
    else {
      try {
        updateFileProgress(1,3);
        setRemotePath(sr.server);
        updateFileProgress(2,3);
        ftpClient.setRemoteFile(null); //null tells the control that a listing is expected
        if(sr.expectSuccess) {
          ftpClient.listDirectoryLong();
        }
      }
      catch (IPWorksException ipx) {
        throw new ScoreException("Unable to find the school account.", ScoreException.ERROR_REMOTE_PATH);
      }
    }
  }

  /**
  * Compresses the file and uploads it to the online folder. For offline use, copies the
  * file directly into the mirror folder.
  */
  private void processUpload(ServerRequest sr) throws ScoreException {
    // Unless verbose is set, a file the index already shows as present is not uploaded again. Here
    // user is the remote name and directory is the local source path.
    DownloadStamp indexEntry;
    if(sr.verbose == false) {
      indexEntry = fileIndex.findStamp(sr.user);
      if((indexEntry != null) && (indexEntry.exists())) {
        runNextTask();
        return;
      }
    }
    if(isOffline() == true) {
      // The mirror stores files under their plain names, unzipped, and the local source is removed
      // unless keepAlive is set.
      if(!FileUtil.copyFile(sr.directory, offlineMirrorPath + sr.user))
        throw new ScoreException("Unable to copy file ["+sr.user+"] to "+offlineMirrorPath+'.', ScoreException.ERROR_UPLOAD);
      if(sr.keepAlive == false)
        (new File(sr.directory)).delete();
      runNextTask();
    }
    else {
      try {
        // The upload goes to <name>.tmp and is then renamed to <name>.zip, both lowercased. If the
        // upload throws, the rename never runs, so a partial upload is not left under the .zip
        // name.
        String tempName = FileUtil.addExtension(sr.user,".tmp");
        String zipName  = FileUtil.addExtension(sr.user,".zip");
        String compressedPath = compressFile(sr.directory, sr.user);
        ftpClient.setLocalFile(compressedPath);
        ftpClient.setRemoteFile(tempName.toLowerCase()); //upload as .tmp file
        ftpClient.upload();
        ftpClient.renameFile(zipName.toLowerCase()); //if temp upload failed, then this wont be executed
      }
      catch (Exception ex) {
        throw new ScoreException("Unable to upload file ["+sr.user+"].", ScoreException.ERROR_UPLOAD);
      }
    }
  }

  /**
  * Downloads the zipped file unless the local copy is already current. For offline use,
  * copies the file from the mirror folder.
  */
  private void processDownload(ServerRequest sr) throws ScoreException {
    // Three outcomes are possible. An up-to-date local copy is skipped with progress MODE_EXTRA. A
    // file that need not exist, and is not present, is skipped. Anything else is fetched and
    // marked MODE_SECURE, so validateTask will unzip it.
    currentFileEntry = fileIndex.findStamp(sr.user);
    //Is the file available locally and current?
    if(currentFileEntry != null) {
      if(currentFileEntry.isCurrent()) {
        logMessage(LOG_BASIC, "... Local already current: "+sr.directory);
        sr.progress = ServerRequest.MODE_EXTRA;
        scheduleNextTask();
        return;
      }
      else if((currentFileEntry.exists() == false) && (sr.expectSuccess == false)) {
        logMessage(LOG_BASIC, "... Was not found but continued. (mustExist=false) File: "+sr.directory);
        sr.progress = ServerRequest.MODE_EXTRA;
        scheduleNextTask();
        return;
      }
    }

    //Is the file available remotely?
    else if(sr.expectSuccess==false) {
      logMessage(LOG_BASIC, "... Was not found but continued. (mustExist=false) File: "+sr.directory);
      scheduleNextTask();                                       //skip if only verifying existence
      return;
    }
    // Offline copies are plain files, which is why validateTask extracts only when online.
    sr.progress = ServerRequest.MODE_SECURE; //marks the download for extraction
    if(isOffline() == true) {
      if(!FileUtil.copyFile(offlineMirrorPath + sr.user, sr.directory))
        throw new ScoreException("Unable to copy file ["+sr.user+"] from "+offlineMirrorPath+'.', ScoreException.ERROR_DOWNLOAD);
      runNextTask();
    }
    else try {
      // The remote <user>.zip is saved as temp/<local file name>.zip. Overwrite follows the
      // verbose flag.
      String zipName = FileUtil.addExtension(sr.user,".zip");
      String shortFileName = FileUtil.addExtension(new File(sr.directory).getName(),".zip");
      String zipFilePath = localRoot+"temp/"+shortFileName;
      updateFileProgress(1,3);  //initialize progress monitor for handling processing delay
      ftpClient.setLocalFile(zipFilePath);
      ftpClient.setRemoteFile(zipName.toLowerCase());
      ftpClient.setOverwrite(sr.verbose);
      updateFileProgress(2,3);
      ftpClient.download();
    }
    catch (IPWorksException ipx) {
      // 550 is the FTP reply for an unavailable file. Replies that mention it are reported as
      // ERROR_NOT_FOUND so callers can tell a missing file from other failures.
      if(ipx.getMessage().indexOf("550")==-1)
        throw new ScoreException("Unable to download file ["+sr.user+"].", ScoreException.ERROR_DOWNLOAD);
      else
        throw new ScoreException("Unable to download file ["+sr.user+"].", ScoreException.ERROR_NOT_FOUND);
    }
  }

  /**
  * Validates student, and begins download of assignment feedback file to the user's studentid.asn file.
  */
  private void processAsn(ServerRequest sr) throws ScoreException {
    // The request's fileName holds "id.password". resolveStudentId checks it and returns the
    // student's createdAt value, which names both the local and the remote file. For example, a
    // createdAt of 12345 gives 12345.asn.
    long createdAt   = resolveStudentId(sr.fileName);
    sr.directory = localRoot+createdAt+".asn";
    sr.user      = createdAt+".asn";
    processDownload(sr);
  }

  /**
  * Validates student, and begins download of announcements file.
  */
  private void processAnc(ServerRequest sr) throws ScoreException {
    long createdAt   = resolveStudentId(sr.fileName);
    sr.directory = localRoot+createdAt+".anc";
    sr.user      = createdAt+".anc";
    // Announcements are optional, so a missing file is skipped instead of failing the run.
    sr.expectSuccess = false;
    processDownload(sr);
  }

  /**
   * Each TYPE_FILE index stamp gets a forUpload request and, online, a forUser request. Both are
   * pushed to the front, so the forUpload request runs first and later stamps run before earlier
   * ones. For stamps A then B the queue starts with B's pair, then A's pair.
   */
  private void queueStudentLogs() {
    //create a download and delete task for every unused result
    DownloadStamp[] sessionStamps = fileIndex.getStampsFor(DownloadStamp.TYPE_FILE);
    if(sessionStamps != null) {
      for(int i=0; i<sessionStamps.length; i++) {
        if(isOffline() == false)
          enqueueTaskFirst(ServerRequest.forUser(sessionStamps[i].getFileName(), true,
            "Cleaning student log from online account. (ID:"+sessionStamps[i].getId()+')'));
        enqueueTaskFirst(ServerRequest.forUpload(sessionStamps[i].getFileName(), localRoot, false,
        "Downloading student log (ID:"+sessionStamps[i].getId()+')'));
        overallBar.setMaximum(overallBar.getMaximum()+2);
      }
    }
    scheduleNextTask();
  }

  /**
   * Moves the file at directory to the path in fileName, replacing any existing file there. A
   * missing source or a failed rename becomes ERROR_LOCAL_FILE.
   */
  private void processRename(ServerRequest sr) throws ScoreException {
    String src = sr.directory;
    String dest= sr.fileName;
    try {
      File file = new File(src);
      if(file.exists() == false) throw new Exception();
      File move = new File(dest);
      if(move.exists() == true) move.delete();
      if(file.renameTo(move)==false) throw new Exception();
      runNextTask();
    }
    catch(Exception ex) {
      throw new ScoreException("File ["+src+"] was not renamed to ["+dest+"]", ScoreException.ERROR_LOCAL_FILE);
    }
  }

  //use ServerRequest.fileName to put the copied path in
  private void processCopy(ServerRequest sr) throws ScoreException {
    // Copies the file at directory to the path in fileName and continues at once. Copy failures
    // become ERROR_LOCAL_FILE.
    String src = sr.directory;
    String dest= sr.fileName;
    try {
      if(FileUtil.copyFile(src, dest)==false) throw new Exception();
      runNextTask();
    }
    catch(Exception ex) {
      throw new ScoreException("File ["+src+"] was not copied to ["+dest+"]", ScoreException.ERROR_LOCAL_FILE);
    }
  }

  /**
  * Deletes the file associated with the filename.
  */
  private void processDelete(ServerRequest sr) throws ScoreException {
    // Offline, the mirror file is removed by its plain name; online, the remote <user>.zip is
    // deleted. In both modes the queue continues on the timer rather than on a server reply.
    try {
      String zipName = FileUtil.addExtension(sr.user,".zip");
      if(isOffline() == true) {
        (new File(offlineMirrorPath+sr.user)).delete();
      }
      else ftpClient.deleteFile(zipName.toLowerCase());
      scheduleNextTask();
    }
    catch (IPWorksException ipx) {
      if(!sr.expectSuccess) {
        scheduleNextTask();
        return;   //failures are ignored when the file need not exist
      }
      throw new ScoreException("Unable to delete file ["+sr.user+"] from online account.", ScoreException.ERROR_DELETE);
    }
  }

  /**
   Finds all indexed files older than the expiration set in the account settings,
   then enqueues a delete task for each file name found.
   <p><b>NOTE:</b> the account's settings file MUST have been downloaded before this task is run.
  */
  private void queueExpiredDeletes(ServerRequest sr) throws ScoreException {
    // accountChecker is set only when an account settings request passes validateTask, so that
    // request must run earlier in the same session.
    if(accountChecker==null) {
      throw new ScoreException("Unable to delete expired attachments.  Account preferences were not downloaded first.",ScoreException.ERROR_NO_PREFERENCES);
    }
    //once the account settings are found, enqueue a delete task for each file
    DownloadStamp[] matchedStamps = fileIndex.getStampsAfter(accountChecker.getUnusedFileExpiration());
    for(int i=0; i<matchedStamps.length; i++) {
      String fileName = matchedStamps[i].getFileName();
      enqueueTask(ServerRequest.forUser(fileName, true,
      "Deleting expired recordings and graphs from account. File:"+fileName));
      overallBar.setMaximum(overallBar.getMaximum()+1);
    }
    scheduleNextTask();
  }

  /**
  * Verifies that a file is listed in the index without requesting it from the server.
  * A null local path checks that the remote file exists; otherwise the local file name
  * is looked up and checked for validity.
  */
  private void processVerify(ServerRequest sr) throws ScoreException {
    // For example, a directory of "c:/x/a.lst" looks up "a.lst" and requires isValid, while a null
    // directory looks up user and requires exists. A missing stamp always counts as invalid.
    boolean checkRemote = (sr.directory==null);
    String  fileName    = sr.user;
    if(checkRemote==false) {
      fileName = new File(sr.directory).getName();
    }
    DownloadStamp fileStamp = fileIndex.findStamp(fileName);
    boolean valid = false;
    if(fileStamp == null) {
      valid = false;
    }
    else if(checkRemote) {
      valid = fileStamp.exists();
    }
    else {
      valid = fileStamp.isValid();
    }
    //return successful or warning exception
    if(valid) sr.progress = 1;
    if (!valid && sr.expectSuccess){
      throw new ScoreException(sr.fileName, ScoreException.ERROR_NOT_FOUND);
    }
    else runNextTask();
  }

  private void installCustomLessons(ServerRequest sr) throws ScoreException {
    // An empty or missing package is ignored. Otherwise the outer zip is extracted into temp, and
    // every .lnz found there is extracted into "Lessons/Custom Lessons" under the working folder,
    // including any left in temp by earlier tasks.
    if(new File(sr.directory).length()==0) return;
    try {
      (new File("Lessons/Custom Lessons")).mkdirs();
      Zip packager = new Zip();
      packager.setArchiveFile(sr.directory);
      packager.setExtractToPath(localRoot+"temp/");
      packager.extractAll();
      //now extract each lnz in the temp directory into the custom lessons folder
      File[] files = new File(localRoot+"temp/").listFiles();
      packager.setExtractToPath("Lessons/Custom Lessons");
      for(int i=0; i<files.length; i++) {
        if(files[i].getName().endsWith(".lnz")) {
          packager.setArchiveFile(files[i].getPath());
          packager.extractAll();
        }
      }
    }
    catch(IPWorksZipException ex) {
      throw new ScoreException("Unable to unzip custom lesson package.", ScoreException.ERROR_UNZIP);
    }
  }

  private void runTask(ServerRequest sr) throws ScoreException {
    // Once cancelled, each remaining request is skipped through runNextTask. The queue therefore
    // empties in nested calls, and the run ends with the cancellation error.
    if(cancelled) {
      runNextTask();
      return;
    }
    logMessage(LOG_DETAILED, ">>> Starting Task: "+sr.description);
    currentTask = sr;
    // A recording request sets pendingRefresh and starts nothing below, so the run waits until
    // resumeIfPending. A type matched by no branch also starts nothing here.
    if(currentTask.type==ServerRequest.TYPE_RECORDING) pendingRefresh = true;

    setStatusText(currentTask.description);
    notifyTaskStart(currentTask);

    // Each request type is sent to its handler. FTP handlers end when a server reply arrives, and
    // local handlers call runNextTask or scheduleNextTask themselves.
    if(currentTask.type == ServerRequest.TYPE_SITE) {
      processDirectoryListing(currentTask);
    }
    else if(currentTask.type  ==  ServerRequest.TYPE_HEADQUARTERS) {
      processHeadquarters(currentTask);
    }
    else if(currentTask.type == ServerRequest.TYPE_SAVE_FILE) {
      processUpload(currentTask);
    }
    else if(currentTask.type == ServerRequest.TYPE_FILE_TRANSFER |
            currentTask.type == ServerRequest.TYPE_ROSTER |
            currentTask.type == ServerRequest.TYPE_SYSTEM_SETTINGS |
            currentTask.type == ServerRequest.TYPE_LESSONS |
            currentTask.type == ServerRequest.TYPE_ACCOUNT_SETTINGS) {
      processDownload(currentTask);
    }
    else if(currentTask.type == ServerRequest.TYPE_STUDENT_ASSIGNMENTS) {
      processAsn(currentTask);
    }
    else if(currentTask.type == ServerRequest.TYPE_ANNOUNCEMENTS) {
      processAnc(currentTask);
    }
    else if(currentTask.type == ServerRequest.TYPE_RESULTS) {
      queueStudentLogs();
    }
    else if(currentTask.type == ServerRequest.TYPE_ASSIGNMENT_UPLOAD) {
      processRename(currentTask);
    }
    else if(currentTask.type == ServerRequest.TYPE_SUBMISSION) {
      processCopy(currentTask);
    }
    else if(currentTask.type  ==  ServerRequest.TYPE_USER) {
      processDelete(currentTask);
    }
    else if(currentTask.type == ServerRequest.TYPE_EXPIRY_CHECK) {
        queueExpiredDeletes(currentTask);
    }
    else if(currentTask.type == ServerRequest.TYPE_FILE_EXISTS) {
        processVerify(currentTask);
    }
    else if(currentTask.type == ServerRequest.TYPE_RECORDING) {
      //waits for resumeIfPending() to continue
    }
  }

  /**
  * Starts processing the queued tasks on timers.
  */
  private void startSync() {
    // The Start button becomes Cancel. currentTask is cleared so the first validateTask has
    // nothing to check, and the first request starts after the one-second timer.
    startButton.setText("Cancel");
    messageLabel.setText("Progress");
    overallBar.setVisible(true);
    fileBar.setVisible(true);
    notifyStart();
    cancelled = false;
    currentTask = null;
    //start timers
    refreshTimer.setRepeats(true);
    refreshTimer.start();
    scheduleNextTask();

  }

  /**
   * Only sets a flag, and the FTP operation in progress is not interrupted. The button stays
   * disabled until resetToIdleState.
   */
  private void requestCancel() {
    startButton.setEnabled(false);
    cancelled = true;
    setStatusText("Preparing to disconnect....");
  }

  /**
  * Processes the result of the finished task, and unzips downloaded files as needed.
  */
  private void validateTask(ServerRequest sr) throws ScoreException {
    // Runs after a request finishes and before the next one starts. A ScoreException thrown here
    // reaches runNextTask and ends the whole run, which is how blocked or expired accounts stop
    // the queue.
    if(sr==null)        return;
    if(cancelled)       return;
    // Unzipping comes first because the type checks below read the extracted file at directory. If
    // an optional file fails to unzip, the type checks are skipped and the task is reported as
    // ended.
    if((sr.flags == ServerRequest.MODE_SINGLE) && (sr.progress == ServerRequest.MODE_SECURE) && (isOffline()==false)) {
      try {
        extractArchive(new File(sr.directory).getName(), sr.directory);
      }
      catch(Exception ex) {
        if(!sr.expectSuccess) {
          notifyTaskEnd(sr);
          return;
        }
        else throw new ScoreException("Unable to unzip file. ("+sr.directory+')', ScoreException.ERROR_UNZIP);
      }
    }

    if(sr.type == ServerRequest.TYPE_ROSTER) {
      try {
        logMessage(LOG_BASIC, "... Reading Student Roster" );
        roster.load(sr.directory);
      }
      catch(Exception ex) {
        throw new ScoreException("Unable to read roster file.",ScoreException.ERROR_ROSTER);
      }
    }

    if(sr.type == ServerRequest.TYPE_STUDENT_ASSIGNMENTS) {
      logMessage(LOG_BASIC, "... Creating Top 10 Lists");
      reportBuilder.loadAssignment(roster, sr.directory);
    }

    if(sr.type == ServerRequest.TYPE_LESSONS) {
      logMessage(LOG_BASIC, "... Extracting custom lessons from package");
      installCustomLessons(sr);
    }

    if(sr.type == ServerRequest.TYPE_SYSTEM_SETTINGS) {
      licenseChecker = new AccessBlocker(sr.directory);
      // The serial check runs only when a serial number was configured.
      if((serialNumber != null) && licenseChecker.isSerialBlocked(serialNumber)) {
        throw new ScoreException("Access to this account has been denied. (SN:"+serialNumber+")\n"+licenseChecker.getBlockMessage(serialNumber), ScoreException.ERROR_ACCESS_DENIED);
      }
    }

    if(sr.type == ServerRequest.TYPE_ACCOUNT_SETTINGS) { //validates app launch, serial and computer ID numbers
      accountChecker = new AccountInfo(sr.directory);
      // Expiry and status are always checked; the serial and computer ID checks depend on
      // validateLicense.
      if(accountChecker.isExpired() | accountChecker.isAccountExpired()) {
        throw new ScoreException("This online account has expired.", ScoreException.ERROR_EXPIRED);
      }
      if(accountChecker.isGoodStatus() == false) {
        throw new ScoreException("Access to this account has been denied.\n"+accountChecker.getOperatorMessage(), ScoreException.ERROR_ACCESS_DENIED);
      }
      if((validateLicense==true) && (accountChecker.isSerialNumber(serialNumber) == false)) {
        throw new ScoreException("This serial sumber ["+serialNumber+"] is not registered with this account.", ScoreException.ERROR_ACCESS_DENIED);
      }
      if((validateLicense==true) && (accountChecker.isCidValid(computerId) == false)) {
        throw new ScoreException("This Computer ID ["+computerId+"] is not registered with this account.", ScoreException.ERROR_COMPUTER_ID);
      }
    }

    //only for announcements
    if((sr.type == ServerRequest.TYPE_ANNOUNCEMENTS) && (currentFileEntry != null) &&
       (currentFileEntry.isValid()) && //if valid
       (currentFileEntry.exists() == false)) { //if empty
      (new File(sr.directory)).delete();
    }

    notifyTaskEnd(sr);  //this will happen !ONCE! after the task completes
  }

  /**
   * Every call creates its own one-second, one-shot timer, so runNextTask always runs later on the
   * event thread rather than inside the caller.
   */
  private void scheduleNextTask() {
    javax.swing.Timer tmrLogoff = new javax.swing.Timer(1000,
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          runNextTask();
        }
      });
    tmrLogoff.setRepeats(false);
    tmrLogoff.start();
  }

  /**
  * Starts a new task if one is scheduled, or logs off if no tasks remain.
  * Runs on the timer's AWT thread due to an ActionListener event.
  */
  void runNextTask() {
    // The previous request is validated before the next one is chosen. The FTP connection is
    // opened lazily, and the overall bar counts a request as it starts. Any ScoreException,
    // including one from connecting, ends the run with an error.
    try {
      validateTask(currentTask);
      if(taskQueue.isEmpty()) {
        if(cancelled) {
          disconnectFromFtp(false, new ScoreException("Cancelled by user...", 0L));
        }
        else scheduleLogoff();
      }
      else {
        if(isReady()==false) connectToFtp();
        incrementCompleted();
        ServerRequest nextTask = getTask(0);
        taskQueue.remove(0);
        runTask(nextTask);
      }
    }
    catch (ScoreException error) {
      disconnectFromFtp(false, error);
    }
  }

  /**
  * Use 0 to indicate no timeout.
  */
  public long getTimeoutMillis() {
    return timeoutMillis;
  }

  /**
   * Returns the request's createdAt value and adds one to the overall total.
   */
  public long enqueueTask(ServerRequest sr) {
    taskQueue.add(sr);
    totalCount++;
    return sr.createdAt;
  }

  private long enqueueTaskFirst(ServerRequest sr) {
    taskQueue.add(0, sr);
    totalCount++;
    return sr.createdAt;
  }

  /**
   * Clears the queue without touching the counters; resetToIdleState recounts them when the dialog
   * is next shown.
   */
  public void resetQueue(long a_timeoutMillis) {
    taskQueue.removeAllElements();
    timeoutMillis = a_timeoutMillis;
  }

  /**
  * Show this dialog, and start the download if this is an offline load.
  */
  public void showDialog() {
    // Centering is done only on the first show. The auto-click timer is started before setVisible,
    // because for a modal dialog setVisible blocks until the dialog is hidden.
    if(firstShow) SwingUtils.centerDialogOnFrame(ownerFrame, this);
    firstShow = false;

    resetToIdleState();
    if(isOffline()) {
      javax.swing.Timer tmrHack = new javax.swing.Timer(1000,
        new ActionListener() {
          public void actionPerformed(ActionEvent e) { startButton.doClick(); }
        }
      );
      tmrHack.setRepeats(false);
      tmrHack.start();
    }
    setVisible(true);
  }

  public void resumeIfPending() {
    if(pendingRefresh) {
      pendingRefresh=false;
      scheduleNextTask();
    }
  }

  public StudentRoster getRoster() {
    return roster;
  }

  public void clearRoster() {
    roster.clear();
  }

  /**
   * Writes the current roster to the given path.
   */
  public void loadRoster(String localRoot) throws Exception {
    roster.save(localRoot);
  }

  public void addStudent(String a_id, String lastName, String firstName, String a_username, long localId) {
    // roster.add takes the first name before the last name, so the two are swapped here.
    roster.add(a_id, firstName, lastName, a_username, localId);
  }

  public boolean hasStudentList() {
    return ((new File(localRoot+"students.lst")).exists());
  }

  /**
  * Removes the saved class list from both the program and the disk.
  */
  public void deleteStudentList() {
    clearRoster();
    (new File(localRoot+"students.lst")).delete();
    fileIndex.reload();
  }

  /**
  * Locates a student by using an ID value. Loads a saved class list if needed.
  */
  public Student findStudent(String id) {
    // An empty roster is replaced by the saved students.lst. A load failure returns null, and a
    // roster previously obtained from getRoster is no longer the one in use.
    if(roster.size() == 0) try {
      roster = new StudentRoster(localRoot+"students.lst");
    }
    catch(Exception ex) {
      return null;
    }
    return roster.findStudent(id);
  }

  public Student[] getStudents() {
    return roster.findDuplicates();
  }

  public long resolveStudentId(String a_id) throws ScoreException {
    String pword = null;
    // The ID is split at the first dot. For example, "17.x" gives ID "17" and password "x", while
    // "17" alone gives a null password.
    int dot = a_id.indexOf('.');
    String id;
    if(dot == -1) {
      id = a_id;
    }
    else {
      id = a_id.substring(0,dot);
      pword = a_id.substring(dot+1);
    }
    Student stud = findStudent(id);
    if(stud == null) {
      throw new ScoreException("A student with the ID ["+id+"] was not found in the class roster.", ScoreException.ERROR_STUDENT_NOT_FOUND);
    }
    if(stud.matchesUsername(pword)==false) {
      throw new ScoreException("The password for "+stud.getFullName()+" is not correct.\nContact your instructor for the correct password.", ScoreException.ERROR_PASSWORD);
    }
    else {
      return stud.createdAt;
    }
  }

  public Frame getOwnerFrame() {
    return ownerFrame;
  }

  public LessonCatalog getReportBuilder() {
    return reportBuilder;
  }

  public boolean isMirrorAvailable() {
    if(offlineMirrorPath == null) return false;
    if((new File(offlineMirrorPath)).exists() == false) return false;
    return true;
  }

  /**
  * Sets the offline mode.  If no mirror is available, does nothing and returns false.
  */
  public boolean setOffline(boolean offline) {
    // Returns false, and leaves the mode unchanged, whenever the mirror folder is missing, even
    // when switching offline mode off. A real change reloads the index.
    if(isMirrorAvailable() == false) return false;
    if(this.offline == offline)      return true;
    this.offline = offline;
    clearFileIndex();
    return true;
  }

  public boolean isOffline() {
    return offline;
  }

  public boolean isReady() {
    // Offline is always ready; online means the client reports a connection.
    if(isOffline()) return true;
    return ftpClient.isConnected();
  }

  public String getLocalRoot() {
    return localRoot;
  }

  public void setLogLevel(int a_logLevel) {
    logLevel = a_logLevel;
  }

  /**
  * Turns license validation on or off.
  */
  public void setValidateLicense(boolean a_check) {
    validateLicense = a_check;
  }

  public void setHideOnLogoff(boolean hide) {
    hideOnLogoff = hide;
  }

  public boolean isListingComplete() {
    return listingComplete;
  }

  public boolean checkFileCurrent(String serverPath, int type, long stamp) {
    return fileIndex.isDone(serverPath, type, stamp);
  }

  public boolean hasFileEntry(String serverPath, int type, long stamp) {
    return fileIndex.hasPending(serverPath, type, stamp);
  }

  public DownloadStamp[] getFileEntries(int a_type) {
    return fileIndex.getStampsFor(a_type);
  }

  public synchronized void addSyncListener(SyncListener listener) {
    listeners.addElement(listener);
  }

  public synchronized void removeSyncListener(SyncListener listener) {
    if(listener != null)
      listeners.removeElement(listener);
  }

  private void notifyStart() {
    StatusEvent e = new StatusEvent(this);
    // Listeners are called in the order they were added, on the caller's thread.
    for(int i=0; i<listeners.size(); i++) {
      ((SyncListener)listeners.elementAt(i)).onStart(e);
    }
  }

  private void notifyFinished() {
    StatusEvent e = new StatusEvent(this);
    for(int i=0; i<listeners.size(); i++) {
      ((SyncListener)listeners.elementAt(i)).onFinished(e);
    }
  }

  private void notifyTaskStart(ServerRequest task) {
    StatusEvent e = new StatusEvent(this,task);
    for(int i=0; i<listeners.size(); i++) {
      ((SyncListener)listeners.elementAt(i)).onTaskStart(e);
    }
  }

  private void notifyTaskEnd(ServerRequest task) {
    StatusEvent e = new StatusEvent(this,task);
    for(int i=0; i<listeners.size(); i++) {
      ((SyncListener)listeners.elementAt(i)).onTaskEnd(e);
    }
  }

  private void notifyError(ServerRequest task, ScoreException error) {
    StatusEvent e = new StatusEvent(this,task,error);
    for(int i=0; i<listeners.size(); i++) {
      ((SyncListener)listeners.elementAt(i)).onError(e);
    }
  }

  void onStartClicked(ActionEvent e) {
    // The button's text decides the action. Start begins a run. Cancel while ready asks to cancel.
    // Finish or Exit, or Cancel while not ready, hides the dialog.
    if(startButton.getText().equalsIgnoreCase("Start")) {
      startSync();
    }
    else {
      if(isReady() == false || !startButton.getText().equalsIgnoreCase("Cancel")) { //hide the dialog if the user presses Finish
        setVisible(false);
      }
      else {
        requestCancel();
      }
    }
  }
}
