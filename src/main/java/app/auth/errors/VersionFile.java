/*
 * Keeps per-account file versions and listing times in versions.txt under the manager's local
 * root, in Version and Time sections whose keys take the form prefix:name. Construction migrates
 * an older layout once: when IniFileVer is 0 and a settings account exists, Download entries move
 * to Version keys, the records of download.stamps move to Time, and that file is deleted.
 * RemoteFile reads its stored time through getStoredTime; saveTimes and removeStaleTimes write
 * Time back from an ItemList. Each mutator saves at once and ignores save errors.
 */
package app.auth.errors;

import app.account.SyncedFile;
import app.util.FileUtil;
import app.util.IniFile;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class VersionFile extends IniFile {
	FtpTaskManager taskManager = null;
	public VersionFile(FtpTaskManager aTaskManager) throws TokenException {
		super(aTaskManager.getLocalRoot() + "versions.txt");
		taskManager = aTaskManager;
		updateVersionFile();
	}
	//** versions.txt **//
	private void updateVersionFile() throws TokenException {
		try {
			int version = getInt("Properties", "IniFileVer", 0);
			if (version == 0) {
				// With no settings account, nothing is migrated or saved, so the step is tried
				// again on the next construction.
				if (taskManager.getSettingsAccount() == null) {
					return;
				}
				// The version is set to 1 before migrating so the step runs once; it is persisted
				// only by saveIfModified below.
				setInt("Properties", "IniFileVer", 1);
				String prefix = taskManager.getSettingsAccount().getPrefix();
				String [] list = getKeys("Download");
				for (int i = 0; i < list.length; i++) {
					String name = list[i];
					setInt("Version", prefix + ":" + FileUtil.addExtension(name, SyncedFile.EXTENSION), getInt("Download", name, 0));
				}
				removeSection("Download");
				File downloadFile = new File(taskManager.getLocalRoot() + "download.stamps");
				if (!downloadFile.exists()) {
					return;
				}
				DataInputStream din = new DataInputStream(new FileInputStream(downloadFile));
				// download.stamps holds a short count followed by that many UTF name and time
				// pairs.
				short size = din.readShort();
				for (int i = 0; i < size; i++) {
					String fname = din.readUTF();
					String time = din.readUTF();
					String key = prefix + ":" + fname;
					putValue("Time", key, time);
				}
				din.close();
				downloadFile.delete();
			}
			saveIfModified();
		} catch (Exception e) {
			// Any failure, including a truncated stamps file, becomes an UPDATE_ERROR
			// TokenException.
			throw new TokenException("Unable to updateVersionFile", TokenException.UPDATE_ERROR);	
		}
	}
	/**
	 * Drops Time keys with this prefix that match no dated item in aList; keys of other prefixes
	 * stay. Example: with prefix A and only a.txt listed, A:b.txt is removed and B:b.txt is kept.
	 */
	public void removeStaleTimes(ItemList aList, String prefix) {
		String [] list = getKeys("Time");
		String key = prefix + ":";
// loop through times //
		for (int i = 0; i < list.length; i++) {
			String iniStamp = list[i];
			boolean found = false;
			for (int j = 0; (j < aList.size()) && !found; j++) {
				RemoteFile rFile = aList.getItem(j);
				if (rFile.dated) {
					String fileKey = prefix + ":" + rFile.getName();
					if (iniStamp.equalsIgnoreCase(fileKey)) {
						found = true;
					}
				}
			}
			if (!found) {
				if (iniStamp.startsWith(key)) {
					removeKey("Time", iniStamp);
				}
			}
		}
		try {
			if (isModified()) {
				saveIfModified();
			}
		} catch (IOException ioe) {}
	}
	public void saveTimes(String prefix, ItemList aList) {
		for (int i = 0; i < aList.size(); i++) {
			RemoteFile rFile = aList.getItem(i);
			// Only items with a time are written; a null leaves any existing key as it is.
			if (rFile.getLocalPath() != null) {
				putValue("Time", prefix + ":" + rFile.getName(), rFile.getLocalPath());
			}
		}
		try {
			saveIfModified();
		} catch (IOException ioe) {}
	}
	public void removeTime(String prefix, String aName) {
		// The name is sanitized first, so the key must have been written under the sanitized form.
		String cleanedName = FileUtil.sanitizeFileName(aName);
		String fullName = prefix + ":" + cleanedName;
		if (getValue("Time", fullName, null) == null) {
			return;
		}
		removeKey("Time", fullName);
		try {
			saveIfModified();
		} catch (IOException ioe) {}
	}
	public void saveVersion(SyncedFile aFile) {
		setLong("Version", aFile.getKey(), aFile.getVersion());
		try {
			saveIfModified();
		} catch (IOException ioe) {}
	}
	public boolean hasVersion(SyncedFile aFile) {
		// Any non-empty stored text counts, even text that does not parse as a number.
		if (getValue("Version", aFile.getKey(), "").length() > 0) {
			return true;
		}
		return false;
	}
	public long getStoredVersion(SyncedFile aFile) {
		return getLong("Version", aFile.getKey(), 0);
	}
	public void removeVersion(SyncedFile aFile) {
		removeKey("Version", aFile.getKey());
		try {
			saveIfModified();
		} catch (Exception ioe) {}
	}
// version check and update methods //
	public boolean isCurrentVersion(SyncedFile aFile) {
		long storedVersion = getStoredVersion(aFile);
		// 0 means nothing is stored, so a file without a stored version is never current.
		if (storedVersion == 0) {
			return false;
		}
		return aFile.getVersion() == storedVersion;
	}
	public boolean isNewerVersion(SyncedFile aFile) {
		long storedVersion = getStoredVersion(aFile);
		// With nothing stored, 0 is compared, so any positive version counts as newer.
		return aFile.getVersion() > storedVersion;
	}
	public String getStoredTime(RemoteFile aFile) {
		// aFile must have a localFile; returns null when no time is stored.
		return getValue("Time", aFile.getLocalFile().getPrefix() + ":" + aFile.getName(), null);
	}
}
