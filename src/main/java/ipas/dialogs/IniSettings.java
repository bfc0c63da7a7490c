/*
 * Loads an INI settings file and stamps the running application's version numbers into its Version
 * section after every load. It tells each registered SettingsListener after each load and save.
 * Load failures in both constructors are swallowed, leaving whatever the base IniFile holds.
 */
package ipas.dialogs;

import app.util.FileUtil;
import app.util.IniFile;

import ipas.AppConstants;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class IniSettings extends IniFile {
	public static int STEP_0 = 0, STEP_1 = 1, STEP_2 = 2, STEP_3 = 3, STEP_4 = 4;
	public static int LEVEL_0 = 0, LEVEL_1 = 1, LEVEL_2 = 2, LEVEL_3 = 3, LEVEL_4 = 4, LEVEL_5 = 5, LEVEL_6 = 6;
	public static int PHASE_0 = 0, PHASE_1 = 1, PHASE_2 = 2;
	public static int KIND_0 = 0, KIND_1 = 1, KIND_2 = 2;

	private Vector listeners = new Vector();

	public IniSettings(String filespec) {
		try {
			loadFromPath(filespec);
			}
		catch (Exception e) {
			}
		}

	// Moves a pending defaults file into place, or discards it if the settings file already exists
	public IniSettings(String filespec, String defaultsFilespec) {
		// If both files exist, the existing settings win and the defaults file is deleted; if
		// neither exists, the load fails and is ignored.
		if(!FileUtil.exists(filespec)) {
			if(FileUtil.exists(defaultsFilespec))
				new File(defaultsFilespec).renameTo(new File(filespec));
			}
		else if(FileUtil.exists(defaultsFilespec)) {
			new File(defaultsFilespec).delete();
			}
		try { loadFromPath(filespec); }
		catch (Exception e) {
			}
		}

	/**
	 * Bumps the Setup WriteTest counter, saves, reloads and checks the value read back. A stored 4
	 * becomes 5 and passes only if 5 is read after the reload; an IOException yields false.
	 */
	public boolean verifyWriteAccess() {
		try {
			long i = getLong("Setup", "WriteTest", 0);
			setLong("Setup", "WriteTest", ++i);
			trySaveIfModified();
			reload();
			if(getInt("Setup", "WriteTest", 0) == i) {
				return true;
				}
			else {
				return false;
				}
			}
		catch (IOException e) { return false; }
		}

	@Override
	public void loadFromPath(String filespec) throws IOException {
		super.loadFromPath(filespec);
		setInt("Version", "AppMinorMinor", AppConstants.patchVersion);
		setInt("Version", "AppMinor", AppConstants.minorVersion);
		setInt("Version", "AppMajor", AppConstants.majorVersion);
		putValue("Version", "AppVer", AppConstants.versionName);
		putValue("Version", "AppPaddedVer", AppConstants.versionCode);
		setInt("Version", "BetaBuild", AppConstants.revision);
		// Sets IniFile to 1 after each load; getIniFile returns 0 when the key is absent.
		markIniFile();
		fireChanged();
		}

	@Override
	public void saveIfModified() throws IOException {
		super.saveIfModified();
		fireChanged();
		}

	public int getIniFile() {
		return getInt("Version", "IniFile", 0);
		}

	void markIniFile() {
		 setInt("Version", "IniFile", 1);
		}

	/**
	 * Sums each character, cast to a signed byte, times its 1-based position: "AB" gives 65*1 +
	 * 66*2 = 197. A character whose low byte exceeds 127 adds a negative amount.
	 */
	public static int checksum(String s) {
		int l = s.length();
		int c = 0;
		for(int i=0; i<l; i++) c += (((byte)s.charAt(i)) * (i + 1));
		return c;
		}

	public synchronized void addListener(SettingsListener l) {
		listeners.addElement(l);
		}

	public synchronized void removeListener(SettingsListener l) {
		listeners.removeElement(l);
		}

	/**
	 * Calls listeners in registration order, all with one event whose source is this object.
	 */
	public void fireChanged() {
		SettingsEvent e = new SettingsEvent(this);
		for(int i = 0; i < listeners.size(); i++) {
			SettingsListener l = (SettingsListener) listeners.elementAt(i);
			l.onSettingsChanged(e);
			}
		}
	}
