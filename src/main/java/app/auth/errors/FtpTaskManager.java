package app.auth.errors;

import app.account.Account;
import app.account.AppSettings;
import app.account.ServerConfig;
import app.account.UserList;
import app.util.FileUtil;
import app.util.TextCodec;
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

import java.io.File;
import java.util.TooManyListenersException;
import java.util.Vector;

/*
 * The online account session: runs one TransferJob at a time on the account FTP server and
 * reports to its TransferListeners. Callbacks, in the order they come:
 *  onCompleted  a job starts                     onStarted  a task starts (getTask, isSize)
 *  onCancelled  the connection state changed     onRetry    transfer progress (getPercent)
 *  onQueued     the account's operator message   onProgress a task is done
 *  onFailed     the job is done                  onSkipped  the job is aborted (getExceptionMessage)
 * The job id (the TransferJob's "timeout") is what FtpStatusEvent.isSessionId tests.
 */
public class FtpTaskManager implements FtpEventListener, Runnable {
	public static int STATE_UNKNOWN    = 0,
	                  STATE_OFFLINE    = 1,
	                  STATE_CONNECTING = 2,
	                  STATE_ONLINE     = 3;
	public static int LOG_NORMAL = 1;
	private static String[] STATE_NAMES = {"Unknown", "Offline", "Connecting...", "Online"};
	private Ftp ftp = new Ftp();
	private Vector listeners = new Vector();
	private ServerConfig parameterFile = null;
	private AppSettings settings = null;
	private String localRoot = null;
	private String remoteRoot = "";
	private LicenseSettings accountPrefs = new LicenseSettings();
	private BlockList systemPrefs = null;
	private ItemList fileList = new ItemList(this);
	private VersionFile progressReporter = null;
	private Account account = null;
	private int state = STATE_OFFLINE;
	private int logLevel = 0;
	private boolean checkRegistration = false;
	private TransferJob job = null;
	private long taskListId = 0;
	private FtpCommand task = null;
	private boolean pending = false;
	private boolean cancelled = false;
	private String lookupPrefix = null;
	private String foundDir = null;

	public void initializeWithPaths(String paramFile, TextCodec codec, AppSettings appSettings,
			String localDir, String dataRoot) throws TokenException {
		try {
			parameterFile = new ServerConfig(paramFile, codec);
		} catch (Exception e) {
			throw new TokenException("Unable to read the server parameters [" + paramFile + "].", TokenException.FILE_ERROR);
		}
		settings = appSettings;
		localRoot = localDir;
		if (dataRoot != null) {
			remoteRoot = dataRoot;
		}
		new File(getTempDir()).mkdirs();
		progressReporter = new VersionFile(this);
		try {
			ftp.addFtpEventListener(this);
		} catch (TooManyListenersException e) {}
	}
	public void setCheckRegistration(boolean check) {
		checkRegistration = check;
	}
	public void setLogLevel(int level) {
		logLevel = level;
	}
//** state and listeners **//
	public int getState() {
		return state;
	}
	public boolean isState(int aState) {
		return state == aState;
	}
	public String getStateName(int aState) {
		return STATE_NAMES[aState];
	}
	public long getTaskListId() {
		return taskListId;
	}
	public void addListener(TransferListener l) {
		listeners.addElement(l);
	}
	public void removeListener(TransferListener l) {
		listeners.removeElement(l);
	}
	private void setState(int newState) {
		if (state == newState) {
			return;
		}
		state = newState;
		fire(new FtpStatusEvent(FtpStatusEvent.CONNECTION_STATUS_EVENT, this));
	}
	private void fire(FtpStatusEvent e) {
		Object[] targets = listeners.toArray();
		for (int i = 0; i < targets.length; i++) {
			TransferListener l = (TransferListener) targets[i];
			if (e.isEventType(FtpStatusEvent.JOB_STARTED_EVENT)) {
				l.onCompleted(e);
			} else if (e.isEventType(FtpStatusEvent.TASK_STARTED_EVENT)) {
				l.onStarted(e);
			} else if (e.isEventType(FtpStatusEvent.FILE_TRANSFER_PROGRESS)) {
				l.onRetry(e);
			} else if (e.isEventType(FtpStatusEvent.TASK_FINISHED_EVENT)) {
				l.onProgress(e);
			} else if (e.isEventType(FtpStatusEvent.JOB_FINISHED_EVENT)) {
				l.onFailed(e);
			} else if (e.isEventType(FtpStatusEvent.JOB_ABORTED_EVENT)) {
				l.onSkipped(e);
			} else if (e.isEventType(FtpStatusEvent.CONNECTION_STATUS_EVENT)) {
				l.onCancelled(e);
			} else if (e.isEventType(FtpStatusEvent.FTP_OPERATOR_MESSAGE)) {
				l.onQueued(e);
			}
		}
	}
//** jobs **//
	/*
	 * Runs the job on its own thread, or on the caller's when not threaded.
	 */
	public void startWithTaskList(TransferJob aJob, boolean threaded) throws TokenException {
		synchronized (this) {
			if (job != null) {
				throw new TokenException("Currently performing online operations.", TokenException.BUSY);
			}
			job = aJob;
			taskListId = aJob.getTimeout();
			cancelled = false;
		}
		if (threaded) {
			new Thread(this, "FtpTaskManager").start();
		} else {
			run();
		}
	}
	public void startTaskListNow(TransferJob aJob) throws TokenException {
		startWithTaskList(aJob, false);
	}
	public void run() {
		FtpStatusEvent end = new FtpStatusEvent(FtpStatusEvent.JOB_FINISHED_EVENT, this);
		try {
			fire(new FtpStatusEvent(FtpStatusEvent.JOB_STARTED_EVENT, this));
			for (int i = 0; i < job.size(); i++) {
				task = job.taskAt(i);
				pending = task.hasType(FtpCommand.TYPE_LIST);
				fire(new FtpStatusEvent(FtpStatusEvent.TASK_STARTED_EVENT, this, task));
				try {
					execute(task);
				} catch (TokenException e) {
					if (task.enabled && task.succeeded) {
						throw e;
					}
				}
				if (cancelled) {
					throw new TokenException("The online operation was cancelled.", TokenException.CANCELLED);
				}
				fire(new FtpStatusEvent(FtpStatusEvent.TASK_FINISHED_EVENT, this, task));
			}
		} catch (TokenException e) {
			logoff();
			end = new FtpStatusEvent(FtpStatusEvent.JOB_ABORTED_EVENT, this, task, e);
		} catch (RuntimeException e) {
			e.printStackTrace();
			logoff();
			end = new FtpStatusEvent(FtpStatusEvent.JOB_ABORTED_EVENT, this, task,
				new TokenException("The online operation failed. " + e, TokenException.FILE_ERROR));
		} finally {
			synchronized (this) {
				job = null;
			}
		}
		fire(end);
	}
	public synchronized void cancel() {
		cancelled = true;
		notifyAll();
	}
	public synchronized void resumeIfPending() {
		pending = false;
		notifyAll();
	}
	public void logoffNow() {
		synchronized (this) {
			if (job != null) {
				cancel();
				return;
			}
		}
		logoff();
	}
	private void execute(FtpCommand t) throws TokenException {
		if (t.hasType(FtpCommand.TYPE_CWD) || t.hasType(FtpCommand.TYPE_ACCOUNT)) {
			changeDir(t.command, null);
		} else if (t.hasType(FtpCommand.TYPE_UPLOAD) && t.item == null) {
			// no account named (an update on a new install): the remote root, where the system prefs are
			changeDir(parameterFile.remoteRoot + parameterFile.separator, null);
		} else if (t.hasType(FtpCommand.TYPE_UPLOAD)) {
			changeDir(t.command, t.item);
			account = t.item;
			listAccount(t);
		} else if (t.hasType(FtpCommand.TYPE_UPLOAD_NEW)) {
			changeDir(t.command, null);
			lookupPrefix = FileUtil.encodeName(t.item.getPrefix() + ".");
			foundDir = null;
			list();
			if (foundDir == null) {
				throw new TokenException("The account [" + t.item.getPrefix() + "] was not found.", TokenException.NOT_FOUND);
			}
			changeDir(t.command + foundDir + parameterFile.separator, null);
			account = new Account(foundDir, t.item.getSlot());
			listAccount(t);
		} else if (t.hasType(FtpCommand.TYPE_DOWNLOAD_SYSTEM)) {
			download(t);
			systemPrefs = new BlockList(t.path);
			String serial = settings.getSerialNumber();
			if (systemPrefs.isBlocked(serial)) {
				throw new TokenException("Access to this account has been denied. (SN:" + serial + ")\n"
					+ systemPrefs.getBlockMessage(serial), TokenException.ACCESS_DENIED);
			}
		} else if (t.hasType(FtpCommand.TYPE_DOWNLOAD_ACCOUNT)) {
			download(t);
			accountPrefs = new LicenseSettings(account.getPrefix(), t.path);
			checkAccount();
		} else if (t.hasType(FtpCommand.TYPE_RAW_UPLOAD)) {
			download(t);
		} else if (t.hasType(FtpCommand.TYPE_DOWNLOAD_ITEM)) {
			download(t);
			RemoteFile entry = fileList.findByName(t.encodedPath);
			if (entry != null) {
				entry.setLocalFile(t.path, t.encodedPath);
			}
		} else if (t.hasType(FtpCommand.TYPE_UPLOAD_SETTINGS)) {
			accountPrefs.saveAccount();
			upload(t);
		} else if (t.hasType(FtpCommand.TYPE_ADD_ACCOUNT) || t.hasType(FtpCommand.TYPE_REMOVE)) {
			if (t.hasOwner()) {
				t.owner.trySaveIfModified();
			}
			upload(t);
		} else if (t.hasType(FtpCommand.TYPE_VERIFY)) {
			try {
				ftp.setRemoteFile(t.encodedPath);
				ftp.renameFile(t.name);
			} catch (IPWorksException e) {
				throw new TokenException("Unable to rename [" + t.encodedPath + "]. " + e.getMessage(), TokenException.FILE_ERROR);
			}
		} else if (t.hasType(FtpCommand.TYPE_QUERY)) {
			try {
				ftp.deleteFile(t.encodedPath);
			} catch (IPWorksException e) {
				throw new TokenException("Unable to delete [" + t.encodedPath + "]. " + e.getMessage(), TokenException.FILE_ERROR);
			}
		} else if (t.hasType(FtpCommand.TYPE_FLAG)) {
			if (!FileUtil.copyFile(t.path, t.name)) {
				throw new TokenException("Unable to copy [" + t.path + "].", TokenException.FILE_ERROR);
			}
		} else if (t.hasType(FtpCommand.TYPE_VALIDATE)) {
			if (!FileUtil.deleteFile(t.path)) {
				throw new TokenException("Unable to delete [" + t.path + "].", TokenException.FILE_ERROR);
			}
		} else if (t.hasType(FtpCommand.TYPE_CLOSE)) {
			logoff();
		} else if (t.hasType(FtpCommand.TYPE_LIST)) {
			synchronized (this) {
				while (pending && !cancelled) {
					try {
						wait();
					} catch (InterruptedException e) {
						cancelled = true;
					}
				}
			}
		}
	}
	/*
	 * The checks the account prefs must pass before the account is used.
	 */
	private void checkAccount() throws TokenException {
		if (accountPrefs.isExpired() || accountPrefs.isStatusExpired()) {
			throw new TokenException("This online account has expired.", TokenException.ACCESS_DENIED);
		}
		if (!accountPrefs.isGoodStatus()) {
			throw new TokenException("Access to this account has been denied.\n" + accountPrefs.getOperatorMessage(), TokenException.ACCESS_DENIED);
		}
		String serial = settings.getSerialNumber();
		if (checkRegistration && !accountPrefs.matchesSerial(serial)) {
			throw new TokenException("This serial number [" + serial + "] is not registered with this account.", TokenException.ACCESS_DENIED);
		}
		if (checkRegistration && !accountPrefs.isCidValid(settings.getComputerId())) {
			throw new TokenException("This Computer ID [" + settings.getComputerId() + "] is not registered with this account.", TokenException.ACCESS_DENIED);
		}
		if (accountPrefs.hasOperatorMessage()) {
			fire(new FtpStatusEvent(FtpStatusEvent.FTP_OPERATOR_MESSAGE, this, accountPrefs.getOperatorMessage()));
		}
	}
//** FTP **//
	private void connect() throws TokenException {
		if (ftp.isConnected()) {
			return;
		}
		setState(STATE_CONNECTING);
		try {
			String host = parameterFile.getFtpHost();
			int colon = host.indexOf(':');
			if (colon != -1) {
				ftp.setRemotePort(Integer.parseInt(host.substring(colon + 1)));
				host = host.substring(0, colon);
			}
			ftp.setRemoteHost(host);
			ftp.setUser(parameterFile.getFtpUser() + settings.getMastUser());
			ftp.setPassword(parameterFile.getFtpPassword() + settings.getMastPassword());
			ftp.setPassive(true);
			ftp.setTransferMode(2);
			ftp.logon();
		} catch (IPWorksException e) {
			setState(STATE_OFFLINE);
			throw new TokenException("Unable to connect to the server. " + e.getMessage(), TokenException.CONNECT_FAILED);
		}
		setState(STATE_ONLINE);
	}
	private void logoff() {
		try {
			ftp.logoff();
		} catch (IPWorksException e) {}
		setState(STATE_OFFLINE);
	}
	private void changeDir(String dir, Account target) throws TokenException {
		connect();
		try {
			ftp.setRemotePath(dir);
		} catch (IPWorksException e) {
			if (target != null) {
				throw new TokenException("The account [" + target.getSuffix() + "] was not found.", TokenException.NOT_FOUND);
			}
			throw new TokenException("Unable to open the server folder [" + dir + "]. " + e.getMessage(), TokenException.NOT_FOUND);
		}
	}
	private void list() throws TokenException {
		try {
			ftp.setRemoteFile(null);
			ftp.listDirectoryLong();
		} catch (IPWorksException e) {
			throw new TokenException("Unable to list the account files. " + e.getMessage(), TokenException.FILE_ERROR);
		} finally {
			lookupPrefix = null;
		}
	}
	private void listAccount(FtpCommand t) throws TokenException {
		if (!t.binary) {
			return;
		}
		fileList.removeAllElements();
		list();
		fileList.reload();
	}
	private void download(FtpCommand t) throws TokenException {
		connect();
		new File(t.path).getAbsoluteFile().getParentFile().mkdirs();
		try {
			ftp.setRemoteFile(t.encodedPath);
			ftp.setLocalFile(t.path);
			ftp.setOverwrite(true);
			ftp.download();
		} catch (IPWorksException e) {
			throw new TokenException("Unable to download [" + t.encodedPath + "]. " + e.getMessage(), TokenException.FILE_ERROR);
		}
	}
	private void upload(FtpCommand t) throws TokenException {
		connect();
		try {
			ftp.setLocalFile(t.path);
			ftp.setRemoteFile(t.encodedPath);
			ftp.upload();
		} catch (IPWorksException e) {
			throw new TokenException("Unable to upload [" + t.encodedPath + "]. " + e.getMessage(), TokenException.FILE_ERROR);
		}
	}
	public void dirList(FtpDirListEvent e) {
		if (lookupPrefix != null) {
			if (e.isDir && e.fileName.toLowerCase().startsWith(lookupPrefix)) {
				foundDir = e.fileName;
			}
		} else {
			fileList.addOrUpdate(e);
		}
	}
	public void transfer(FtpTransferEvent e) {
		fire(FtpStatusEvent.forProgress(this, task, e.percentDone));
	}
	public void PITrail(FtpPITrailEvent e) {
		if (logLevel >= LOG_NORMAL) {
			System.out.println(e.message);
		}
	}
	public void connectionStatus(FtpConnectionStatusEvent e) {}
	public void startTransfer(FtpStartTransferEvent e) {}
	public void endTransfer(FtpEndTransferEvent e) {}
	public void error(FtpErrorEvent e) {}
//** what the session holds **//
	public ServerConfig getParameterFile() {
		return parameterFile;
	}
	public AppSettings getSettings() {
		return settings;
	}
	public LicenseSettings getAccountPrefs() {
		return accountPrefs;
	}
	public void clearAccountPrefs() {
		accountPrefs = new LicenseSettings();
	}
	public BlockList getSystemPrefs() {
		return systemPrefs;
	}
	public ItemList getFileList() {
		return fileList;
	}
	public VersionFile getProgressReporter() {
		return progressReporter;
	}
	public Account getAccount() {
		return account;
	}
	public boolean hasAccount() {
		return account != null;
	}
	public Account getSettingsAccount() {
		return settings.getHomeAccount();
	}
	/*
	 * The commercial accounts offered by the server: keys of [Commercial Accounts] in the system prefs.
	 */
	public UserList buildAccountList() {
		if (systemPrefs == null) {
			return new UserList();
		}
		return new UserList(systemPrefs.getKeys("Commercial Accounts"));
	}
	public String getLocalRoot() {
		return localRoot;
	}
	public String getTempDir() {
		return localRoot + "temp" + File.separator;
	}
	public String getRemoteRoot() {
		return remoteRoot;
	}
	public String getAccountDir() {
		return getAccountDirFor(account);
	}
	public String getAccountDirFor(Account anAccount) {
		return localRoot + anAccount.getEncodedName() + File.separator;
	}
}
