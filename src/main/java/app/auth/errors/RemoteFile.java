/*
 * Models one entry of a remote FTP directory listing, tied to an FtpTaskManager session, plus
 * local bookkeeping for it. It is built either from an FtpDirListEvent, which fills name, size,
 * timestamp and the directory flag and classifies the entry, or from a stream read in the same
 * order that write emits. The field localPath holds the time stored in the VersionFile.
 * saveSnapshot overwrites it with the current timestamp, and isChangedSinceSnapshot compares the
 * two. parseDate turns the listing's time text into milliseconds.
 */
package app.auth.errors;

import ipworks.FtpDirListEvent;

import app.account.Account;
import app.account.SyncedFile;
import app.util.FileUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class RemoteFile {
	public static int TYPE_OTHER      = 0x00,
	                  TYPE_REGISTERED = 0x01,
	                  TYPE_ARCHIVE    = 0x02,
	                  TYPE_DIRECTORY  = 0x03;
	public boolean dated = false;
	public boolean selected = false;
	private int kind = 0;
// from FTP Dir file listing //
	private FtpTaskManager session = null;
	private String name = null;
	private String directory = null;
	private long size = 0;
	private String timestamp = null;
	private long parsedTime = 0;
	private boolean isDirectory = false;
// local information //
	private Account localFile = null;
	private String localPath = null;
	private String prefix = null;
	private SyncedFile localDescriptor = null;

	public RemoteFile(FtpTaskManager aSession) {
		session = aSession;
	}
	public RemoteFile(FtpTaskManager aSession, FtpDirListEvent e) {
		this(aSession);
		name = FileUtil.removeExtension(e.fileName, "zip");
		this.localFile = session.getAccount();
		kind = classify(session, name);
		prefix = session.getAccountDirFor(localFile);
		// Order matters: localFile must be set before this call, because getStoredTime reads
		// getLocalFile().getPrefix().
		refreshLocalPath(session.getProgressReporter());
		loadFromEvent(e);
		String fullName = prefix + name;
		// A descriptor is made only for archive entries already present locally under prefix +
		// name.
		if ((kind == TYPE_ARCHIVE) && FileUtil.fileExists(fullName)) {
			localDescriptor = new SyncedFile(fullName);
		}
	}
	/**
	 * Reads fields in write's order; localFile and prefix stay null and kind stays TYPE_OTHER, so
	 * isNamedIn needs localFile set first.
	 */
	public RemoteFile(FtpTaskManager aSession, DataInputStream in) throws Exception {
		this(aSession);
		name = in.readUTF();
		directory = in.readUTF();
		timestamp = in.readUTF();
		size = in.readLong();
		isDirectory = in.readBoolean();
		dated = true;
		parsedTime = parseDate(timestamp);
	}
	/**
	 * Field order must match the stream constructor; writeUTF rejects null, so name, directory and
	 * timestamp must all be set.
	 */
	public void write(DataOutputStream out) throws Exception {
		out.writeUTF(name);
		out.writeUTF(directory);
		out.writeUTF(timestamp);
		out.writeLong(size);
		out.writeBoolean(isDirectory);
	}
	/**
	 * Identity is name plus directory, both ignoring case; size and time are not compared.
	 */
	public boolean isSameFile(RemoteFile aFile) {
		if (!aFile.name.equalsIgnoreCase(name)) {
			return false;
		}
		if (!aFile.directory.equalsIgnoreCase(directory)) {
			return false;
		}
		return true;
	}
	public void loadFromEvent(FtpDirListEvent e) {
		directory = e.dirEntry;
		timestamp = e.fileTime;
		size = e.fileSize;
		isDirectory = e.isDir;
		dated = true;
		parsedTime = parseDate(timestamp);
	}
	/**
	 * The parameter localPath only supplies the new name, its last path element; the localPath
	 * field is left as it was. An IOException becomes a FILE_ERROR TokenException.
	 */
	public void setLocalFile(String localPath, String aName) throws TokenException {
		try {
			localDescriptor = new SyncedFile(session, localPath, aName);
			name = new File(localPath).getName();
			localFile = session.getAccount();
		} catch (IOException ioe) {
			throw new TokenException("Unable to open file information.", TokenException.FILE_ERROR);
		}
	}
	private int monthIndex(String month) {
		if (month.equalsIgnoreCase("jan")) {
			return 0;
		}
		if (month.equalsIgnoreCase("feb")) {
			return 1;
		}
		if (month.equalsIgnoreCase("mar")) {
			return 2;
		}
		if (month.equalsIgnoreCase("apr")) {
			return 3;
		}
		if (month.equalsIgnoreCase("may")) {
			return 4;
		}
		if (month.equalsIgnoreCase("jun")) {
			return 5;
		}
		if (month.equalsIgnoreCase("jul")) {
			return 6;
		}
		if (month.equalsIgnoreCase("aug")) {
			return 7;
		}
		if (month.equalsIgnoreCase("sep")) {
			return 8;
		}
		if (month.equalsIgnoreCase("oct")) {
			return 9;
		}
		if (month.equalsIgnoreCase("nov")) {
			return 10;
		}
		// Any text not matched above, including dec, maps to 11.
		return 11;
	}
	/**
	 * Expects month letters at 0-2 and the day at 4-5, then either a four-digit year at the end
	 * (time set to 00:00) or HH:MM. In that case the current year is used, the hour comes from the
	 * two characters before the colon and the minute from the rest, e.g. 14:07 gives hour 14 and
	 * min 7.
	 */
	private long parseDate(String s) {
		Calendar cal = null;
		try {
			int month = monthIndex(s.substring(0, 3));
			int day = Integer.parseInt(s.substring(4, 6).trim());
			int idx = s.indexOf(":");
			int year;
			int hour;
			int min;
			if (idx == -1) {
				year = Integer.parseInt(s.substring(s.length() - 4));
				hour = 0;
				min = 0;
			} else {
				year = Calendar.getInstance().get(Calendar.YEAR);
				hour = Integer.parseInt(s.substring(idx - 2, idx).trim());
				min = Integer.parseInt(s.substring(idx + 1, s.length()).trim());
			}
			cal = Calendar.getInstance();
			// Calendar.set leaves seconds and milliseconds at the current clock's values.
			cal.set(year, month, day, hour, min);
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse failure yields the current time instead of an exception.
			return System.currentTimeMillis();
		}
		return cal.getTimeInMillis();
	}
	/**
	 * Registered wins: a name known to the parameter file is TYPE_REGISTERED even if it has the
	 * archive extension.
	 */
	private static int classify(FtpTaskManager aSession, String aName) {
		if (aSession.getParameterFile().getDownloadedFile(null, aName) != null) {
			return TYPE_REGISTERED;
		}
		if (aName.endsWith(SyncedFile.EXTENSION)) {
			return TYPE_ARCHIVE;
		}
		return TYPE_OTHER;
	}
	public boolean isNamed(String aName) {
		if (aName == null) {
			return false;
		}
		return name.equalsIgnoreCase(aName);
	}
	public boolean isNamedIn(String aName, String aSn) {
		if (!isNamed(aName)) {
			return false;
		}
		// Compares against the account prefix, so localFile must not be null.
		if (!localFile.getPrefix().equalsIgnoreCase(aSn)) {
			return false;
		}
		return true;
	}
	public boolean hasKind(int aKind) {
		return kind == aKind;
	}
	public boolean hasLocalDescriptor() {
		return localDescriptor != null;
	}
	public void setTimestamp(String newTimestamp) {
		timestamp = newTimestamp;
		dated = true;
	}
	public void setLocalPath(String newLocalPath) {
		localPath = newLocalPath;
	}
	public void refreshLocalPath(VersionFile aVersionFile) {
		setLocalPath(aVersionFile.getStoredTime(this));
	}
	/**
	 * Copies timestamp into localPath and marks the entry selected, arming isChangedSinceSnapshot.
	 */
	public void saveSnapshot() {
		if (timestamp == null) {
			setLocalPath(null);
		} else {
			setLocalPath(new String(timestamp));
		}
		selected = true;
	}
	/**
	 * True only after a snapshot, when both strings exist and differ ignoring case.
	 */
	public boolean isChangedSinceSnapshot() {
		if (localPath == null) {
			return false;
		}
		if (timestamp == null) {
			return false;
		}
		if (!selected) {
			return false;
		}
		return !localPath.equalsIgnoreCase(timestamp);
	}
	/**
	 * Clears selected and localPath so isChangedSinceSnapshot returns false afterwards.
	 */
	public void deleteLocal() {
		FileUtil.deleteFile(prefix + name);
		selected = false;
		localPath = null;
	}
	public long getSize() {
		return size;
	}
	public String getLocalPath() {
		return localPath;
	}
	public String getName() {
		return name;
	}
	public Account getLocalFile() {
		return localFile;
	}
	public SyncedFile getLocalDescriptor() {
		return localDescriptor;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public long getParsedTime() {
		return parsedTime;
	}
	public String toString() {
		return "type:" + kind + " dir:" + directory;
	}
}
