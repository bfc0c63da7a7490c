/*
 * Describes one queued FTP step as a plain record: a type code, a local path, a remote command
 * prefix or encoded name, a display message and the reply code that marks the step done. Static
 * factories fill the fields for each kind of step, and several build on another factory and then
 * overwrite its type; for example createForEntry starts from createRaw, and createDownload starts
 * from createForItem. After a step is sent, the caller passes each server reply to checkResponse,
 * which counts down matches of expectedCode, while hasType and the getters let the caller branch
 * on the step and read its paths.
 */
package app.auth.errors;

import app.account.Account;
import app.account.ServerConfig;
import app.account.SyncedFile;
import app.account.UserEntry;
import app.util.FileUtil;

import java.io.File;
import java.nio.file.Path;

public class FtpCommand {

	public static int NOOP = 0;

	public static int TYPE_CWD = 1;
	public static int TYPE_ACCOUNT = 2;

	public static int TYPE_UPLOAD = 4;
	public static int TYPE_UPLOAD_NEW = 5;
	public static int TYPE_ADD_ACCOUNT = 6;
	public static int TYPE_REMOVE = 7;
	public static int TYPE_UPLOAD_SETTINGS = 8;
	public static int TYPE_RAW_UPLOAD = 9;
	public static int TYPE_DOWNLOAD_SYSTEM = 10;
	public static int TYPE_DOWNLOAD_ACCOUNT = 11;
	public static int TYPE_DOWNLOAD_ITEM = 12;
	public static int TYPE_DELETE = 13;
	public static int TYPE_RENAME = 14;
	public static int TYPE_VERIFY = 15;
	public static int TYPE_FLAG = 16;
	public static int TYPE_VALIDATE = 17;
	public static int TYPE_QUERY = 18;
	public static int TYPE_CHECK_FILE = 19;
	public static int TYPE_LIST = 20;
	public static int TYPE_CLOSE = 21;

	public static int MODE_SIMPLE = 1;
	public static int MODE_FULL = 2;

	public static int FLAG_ONE = 1;
	public static int FLAG_TWO = 2;

	/**
	 * Holds the identity hash taken in the no-argument constructor, which the two-argument
	 * constructor runs first.
	 */
	long hashSeed;
	
	/**
	 * Defaults apply whenever a factory leaves a field alone; enabled, listable, recursive,
	 * succeeded and forced all start true.
	 */
	int type = NOOP;
	String path = null;
	String command = null;
	String encodedPath = null;
	boolean enabled = true;
	String name = null;
	boolean listable = true;
	boolean recursive = true;
	boolean succeeded = true;
	boolean forced = true;
	boolean binary = false;
	String message = null;
	int attempts = 0;
	int option = 0;
	int flags = 0;

	/**
	 * Reply prefix that completes the step, and how many matching replies are still needed;
	 * rename, flag, validate, query, check-file, list and close steps leave it null, so
	 * checkResponse never reports them complete.
	 */
	String expectedCode = null;
	int remaining = 0;
	UserEntry source = null;
	SyncedFile owner = null;
	Account item;

	public FtpCommand() {
		this.hashSeed = this.hashCode();
	}

	public FtpCommand(int type, String message) {
		this();
		this.type = type;
		this.message = message;
	}

	/**
	 * Accepts both slash styles as well as the platform separator, so a directory string in either
	 * convention is recognised.
	 */
	private static boolean endsWithSeparator(String path) {
		return path.endsWith("/") | path.endsWith("\\") | path.endsWith(File.separator);
	}

	/**
	 * Both paths are made absolute and normalised so that '..' segments are resolved first, and
	 * Path.startsWith compares whole name elements. Example: dir /acc with path /acc/../x
	 * normalise to /acc and /x, giving false; the directory itself also gives false.
	 */
	private static boolean isWithinDir(String dir, String path) {
		Path base = new File(dir).getAbsoluteFile().toPath().normalize();
		Path target = new File(path).getAbsoluteFile().toPath().normalize();
		return target.startsWith(base) && !target.equals(base);
	}

	/**
	 * Builds on createDownload and then sets binary from the argument; both branches wait for one
	 * reply, 226 when binary and 250 otherwise, replacing the 250 that createDownload set.
	 */
	public static FtpCommand createWithFlag(FtpTaskManager owner, final String ext, boolean dated) {
		FtpCommand cmd = createDownload(owner, ext);
		cmd.binary = dated;
		if (cmd.binary) {
			cmd.expectedCode = "226";
			cmd.remaining = 1;
		} else {
			cmd.expectedCode = "250";
			cmd.remaining = 1;
		}
		return cmd;
	}

	/**
	 * A null account makes createForItem leave command unset, so the remote root plus separator is
	 * filled in here and the type switched from upload to TYPE_CWD.
	 */
	public static FtpCommand createDownload(FtpTaskManager owner, final String file) {
		FtpCommand dx = createForItem(owner, null, false, false, file);

		ServerConfig params = owner.getParameterFile();
		dx.command = params.remoteRoot + params.separator;
		dx.type = TYPE_CWD;

		return dx;
	}

	/**
	 * Same shape as createDownload, but prefixed with the headquarters directory and typed
	 * TYPE_ACCOUNT.
	 */
	public static FtpCommand createUpload(FtpTaskManager owner, final String file) {
		FtpCommand dx = createForItem(owner, null, false, false, file);

		ServerConfig params = owner.getParameterFile();
		dx.command = params.headquartersDir + params.separator;
		dx.type = TYPE_ACCOUNT;

		return dx;
	}

	/*
	 * Create a new upload record.
	 *  The account's encoded name is appended to the command unless
	 *  this is a new file being uploaded.
	 */
	public static FtpCommand createForItem(FtpTaskManager owner, Account item, 
			boolean isNew, boolean isZip, final String fileName) {
		FtpCommand ux;
		if (isNew) {
			ux = new FtpCommand(TYPE_UPLOAD_NEW, fileName);
		} else {
			ux = new FtpCommand(TYPE_UPLOAD, fileName);
		}

		// With a null item the command stays null, and createDownload and createUpload rely on
		// this before setting their own prefix. Example: root /r, separator / and encoded name abc
		// give /r/abc/ for an existing file and /r/ for a new one.
		if (item != null) {
			ServerConfig params = owner.getParameterFile();
			ux.command = params.remoteRoot + params.separator;
			if (!isNew) {
				ux.command += item.getEncodedName() + params.separator;
			}
			ux.item = item;
		}
		// Zip transfers wait for 226 and others for 250; either way a single matching reply
		// completes the step.
		ux.binary = isZip;
		if (ux.binary) {
			ux.expectedCode = "226";
			ux.remaining = 1;
		} else {
			ux.expectedCode = "250";
			ux.remaining = 1;
		}
		
		return ux;
	}

	public static FtpCommand createRaw(final String baseName, final String fileOrDir,
			boolean recursive, String message, boolean adminAccess) {
		String local;
		// A directory argument ending in a separator gets the base name appended; otherwise it is
		// taken as the full local path. Example: /tmp/ with a.ini gives /tmp/a.ini, while
		// /tmp/a.ini stays as it is.
		if (baseName != null && endsWithSeparator(fileOrDir)) {
			local = fileOrDir + baseName;
		} else {
			local = fileOrDir;
		}
		FtpCommand farm = new FtpCommand(TYPE_RAW_UPLOAD, message);
		farm.path = local;
		farm.encodedPath = FileUtil.normalizePath(baseName);
		farm.recursive = recursive;
		// enabled carries the caller's adminAccess flag; each factory in this class that calls
		// createRaw passes true.
		farm.enabled = adminAccess;
		
		farm.option = FLAG_ONE;
		farm.expectedCode = "226";
		farm.remaining = 1;
		
		return farm;
	}

	public static FtpCommand createForFile(final SyncedFile file,
			String localDir, boolean recursive, String message) {
		// The local path is localDir plus the original name, and the remote name comes from the
		// sanitised name; keeping the file as owner makes hasOwner report true.
		FtpCommand farm = createRaw(file.getSanitizedName(), localDir + file.getOriginalName(), recursive, message, true);
		farm.owner = file;
		return farm;
	}

	public static FtpCommand createForEntry(final FtpTaskManager owner,
			RemoteFile item, boolean recursive, String message) {
		String localDir = owner.getAccountDirFor(item.getLocalFile());
		String fullPath = localDir + item.getName();
		FtpCommand farm = createRaw(item.getName(), fullPath, recursive, message, true);
		// Because the remote name is joined onto the account directory, the result must lie
		// strictly inside that directory; a name such as ../x, or an empty name that resolves to
		// the directory itself, throws instead of producing a step.
		if (!isWithinDir(localDir, farm.path)) {
			throw new IllegalArgumentException("Invalid remote file name: " + item.getName());
		}
		farm.type = TYPE_DOWNLOAD_ITEM;
		return farm;
	}

	public static FtpCommand createNamed(final String source,
			String sourceFile, String targetFile, boolean visible, boolean dated, String displayMessage) {
		// path is the local source, encodedPath the normalised remote target and name the source
		// file name; visible and dated become listable and forced.
		FtpCommand ax = new FtpCommand(TYPE_ADD_ACCOUNT, displayMessage);
		ax.path = source;
		ax.encodedPath = FileUtil.normalizePath(targetFile);
		ax.name = sourceFile;
		ax.listable = visible;
		ax.forced = dated;
		
		ax.option = FLAG_TWO;
		ax.expectedCode = "250";
		ax.remaining = 1;
		
		return ax;
	}

	public static FtpCommand createWithFilter(SyncedFile item,
			UserEntry filter, String displayMessage) {
		String cleanName = item.getFileName();
		// The local origin is the connection's account directory plus the file name, and the same
		// name serves as source and target; the filter user is kept in source for the removal
		// step.
		String originFile = item.connection.getAccountDir() + cleanName;
		FtpCommand rx = createNamed(originFile, cleanName, cleanName, true, true, displayMessage);
		rx.owner = item;
		rx.source = filter;
		rx.type = TYPE_REMOVE;
		return rx;
	}

	public static FtpCommand createUploadAccount(FtpTaskManager owner) {
		String accountIni = owner.getParameterFile().accountPrefsFile;
		String localDir = owner.getTempDir();
		// The settings file is staged in the temp directory and sent under its own name with
		// listable false.
		FtpCommand configTask = createNamed(localDir + accountIni, accountIni, accountIni, false, true, "Uploading new account settings...");
		configTask.type = TYPE_UPLOAD_SETTINGS;
		return configTask;
	}

	public static FtpCommand createDownloadSystem(FtpTaskManager owner) {
		ServerConfig params = owner.getParameterFile();
		String source = params.systemPrefsFile;
		// If the temp directory ends with a separator, createRaw makes the local target that
		// directory plus the settings file name.
		FtpCommand bootTask = createRaw(source, owner.getTempDir(), true, "Downloading system settings...", true);
		bootTask.type = TYPE_DOWNLOAD_SYSTEM;
		bootTask.forced = true;
		return bootTask;
	}

	public static FtpCommand createDownloadAccount(FtpTaskManager owner) {
		ServerConfig params = owner.getParameterFile();
		String source = params.accountPrefsFile;
		FtpCommand bootTask = createRaw(source, owner.getTempDir(), true, "Downloading account settings...", true);
		bootTask.type = TYPE_DOWNLOAD_ACCOUNT;
		bootTask.forced = true;
		return bootTask;
	}

	public static FtpCommand createRename(String path, String newName, String message) {
		FtpCommand ax = new FtpCommand(TYPE_RENAME, message);
		ax.path = path;
		ax.name = newName;
		return ax;
	}

	public static FtpCommand createVerify(String path, String fileName, boolean succeeds, String message) {
		FtpCommand ax = new FtpCommand(TYPE_VERIFY, message);
		// Both names are normalised, and one 250 reply completes the check; the succeeds argument
		// is stored as succeeded.
		ax.encodedPath = FileUtil.normalizePath(path);
		ax.name = FileUtil.normalizePath(fileName);
		ax.succeeded = succeeds;
		ax.expectedCode = "250";
		ax.remaining = 1;
		return ax;
	}

	public static FtpCommand createFlag(String fileName, String flag, boolean succeeded, String message) {
		FtpCommand flagTx = new FtpCommand(TYPE_FLAG, message);
		flagTx.path = fileName;
		flagTx.name = flag;
		flagTx.succeeded = succeeded;
		return flagTx;
	}

	public static FtpCommand createValidate(String fileName, boolean fileOk, final String finalReport) {
		FtpCommand flagTx = new FtpCommand(TYPE_VALIDATE, finalReport);
		flagTx.path = fileName;
		flagTx.succeeded = fileOk;
		return flagTx;
	}

	public static FtpCommand createQuery(String keyCode, boolean authFix, final String finalReport) {
		FtpCommand queryTx = new FtpCommand(TYPE_QUERY, finalReport);
		queryTx.encodedPath = FileUtil.normalizePath(keyCode);
		queryTx.succeeded = authFix;
		return queryTx;
	}

	public static FtpCommand createCheckFile(boolean fileKnown, boolean isDated, String content, String fileName) {
		FtpCommand checkTx = new FtpCommand(TYPE_CHECK_FILE, null);
		// A known file is stored normalised as encodedPath and an unknown one raw as path; the
		// null message given to the constructor is then replaced by one naming the content.
		if (fileKnown) {
			checkTx.encodedPath = FileUtil.normalizePath(content);
		} else {
			checkTx.path = content;
		}
		checkTx.message = "Checking for existing file: " + content;
		checkTx.name = fileName;
		checkTx.succeeded = isDated;
		return checkTx;
	}

	public static FtpCommand createList(String formatName) {
		FtpCommand listTx = new FtpCommand(TYPE_LIST, formatName);
		return listTx;
	}

	public static FtpCommand createClose(String formatName) {
		FtpCommand stopTx = new FtpCommand(TYPE_CLOSE, formatName);
		return stopTx;
	}

	/*
	 * Returns true once the expected response code has been received the
	 * required number of times. A response mentioning quotas never counts.
	 */
	public boolean checkResponse(final String response) {
		if (expectedCode == null) {
			return false;
		}
		// Example with 226 and one remaining: '150 Opening' returns false, '226 Transfer complete'
		// drops remaining to 0 and returns true, and later 226 replies keep returning true because
		// the test is <= 0.
		if (response.startsWith(expectedCode)) {
			// The match is case-sensitive and is checked before the decrement, so such a reply
			// leaves the count unchanged.
			if (response.contains("Quotas")) {
				return false;
			}

			remaining--;
			if (remaining <= 0) {
				return true;
			}
			else {
				return false;
			}
		} else {
			return false;
		}
	}

	public boolean hasType(int which) {
		if (type == which) {
			return true;
		} else {
			return false;
		}
	}

	public String getMessage() {
		return message;
	}

	public String getPath() {
		return path;
	}

	public String getEncodedPath() {
		return encodedPath;
	}

	public boolean hasOwner() {
		// Only createForFile and createWithFilter set owner.
		if (owner != null) {
			return true;
		} else {
			return false;
		}
	}

}
