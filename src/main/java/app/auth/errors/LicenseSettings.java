/*
 * Reads and writes licence and install state held in an ini file, grouped under the Account,
 * Limits, Install, Install Log and PPT:GRP sections. activate records a machine's install details,
 * derives the stored activation code from them and logs the install; later calls check expiry,
 * machine ids and group usage against those values. A ProfileList copy of the settings is filled
 * from the ini in the path constructor and refreshed from it by saveAccount, which then writes the
 * file only if it changed.
 */
package app.auth.errors;

import app.account.ProfileList;
import app.util.IniFile;
import app.util.KeyCodeGenerator;

import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.Timestamp;
import java.util.Vector;

public class LicenseSettings extends IniFile {

	/**
	 * Settings store that the copy constructor and copyFrom fill from the source object alongside
	 * the ini data.
	 */
	private ProfileList settings = new ProfileList();
	private String licenseName = null;

	public LicenseSettings() {
		super();
	}

	public LicenseSettings(final String filename, String path) {
		super(path);
		this.licenseName = filename;
		settings.replaceFrom(this);
	}

	public LicenseSettings(LicenseSettings psx) throws MalformedURLException {
		super(psx);
		settings = new ProfileList(psx.settings);
		licenseName = psx.licenseName;
	}

	public void copyFrom(LicenseSettings psx) throws MalformedURLException {
		super.copyFrom(psx);
		settings.copyFrom(psx.settings);
		licenseName = psx.licenseName;
	}

	private void appendInstallLog(final String appVersion) {
		// Log entries are keyed by the recorded install time, so activate must set Time first; the
		// value has the form compId-version type (actCode), which findLogEntry later parses.
		String timeStr = Long.toString(getLong("Install", "Time", 0L));
		StringBuffer sb = new StringBuffer();
		sb.append(getCompId());
		sb.append("-");
		sb.append(appVersion);
		sb.append(" ");
		sb.append(getCompType());
		sb.append(" (");
		sb.append(getActCode());
		sb.append(")");
		putValue("Install Log", timeStr, sb.toString());
	}

	private void addValidCid(String cid) {
		// Presence is a substring test on the comma-joined list. Example: an empty list plus A1
		// stores A1, and adding B2 then stores A1,B2.
		String cids = getValidCids();
		if (cids.indexOf(cid) != -1) {
			return;
		}
		if (cids.length() == 0) {
			putValue("Install", "ValidCIDs", cid);
		} else {
			putValue("Install", "ValidCIDs", cids + ',' + cid);
		}
	}

	public void removeValidCid(String cid) {
		// Adding a comma to both the id and the list lets the last entry match like the others.
		// Example: removing B2 from A1,B2 turns A1,B2, into A1, and then A1; removing A1 leaves
		// B2.
		String inner = cid + ',';
		String find = getValidCids() + ',';
		if (find.indexOf(inner) == -1) {
			return;
		}
		String replace = find.replaceFirst(inner, "");
		if (replace.endsWith(",")) {
			replace = replace.substring(0, replace.length() - 1);
		}
		putValue("Install", "ValidCIDs", replace);
	}

	public boolean isLicensee(String serial) {
		// licenseName must be set; after the no-argument constructor it is null.
		return licenseName.equalsIgnoreCase(serial);
	}

	public String getLicensee() {
		return getValue("Account", "Licensee", "");
	}

	public boolean hasOperatorMessage() {
		if (getValue("Account", "OperatorMessage", "").length() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public String getOperatorMessage() {
		String text = getValue("Account", "OperatorMessage", "");
		// Stored text uses | for line breaks, so a|b comes back as two lines.
		text = text.replace('|', '\n');
		return text;
	}

	public String getSerialNumber() {
		return getValue("Account", "SN", "");
	}

	public String getSerialPrefix() {
		return getValue("Account", "SNPrefix", "3DJIA");
	}

	public void setSerialPrefix(String prefix) {
		if (prefix != null) {
			putValue("Account", "SNPrefix", prefix);
		}
	}

	public boolean hasExpiry() {
		if (getInt("Limits", "AccountExpire", 0) > 0) {
			return true;
		} else {
			return false;
		}
	}

	public int getDaysRemaining() {
		// No expiry yields Integer.MAX_VALUE and an expired account 0; otherwise the whole days
		// elapsed since Created are subtracted from the limit, and the result is kept at least 1.
		// Example: a limit of 30 with creation 10.6 days ago gives 20; at exactly 30 days
		// isExpired is still false, and the floor gives 1 instead of 0.
		if (!hasExpiry()) {
			return Integer.MAX_VALUE;
		} else if (isExpired()) {
			return 0;
		}

		Timestamp registered = getTimestamp("Account", "Created", new Timestamp(0L));
		long now = System.currentTimeMillis();

		int expire = getInt("Limits", "AccountExpire", 0);

		int days = (int) ((now - registered.getTime()) / KeyCodeGenerator.MILLIS_PER_DAY);
		int remaining = expire - days;

		return Math.max(remaining, 1);
	}

	/*
	 * Compute whether the current time stamp of this program is past the expire date.
	 * If no expire date has been set, no action is taken.
	 */
	public boolean isExpired() {
		// A missing Created value falls back to the epoch, so any positive limit then counts as
		// already expired.
		Timestamp validation = getTimestamp("Account", "Created", new Timestamp(0L));
		int expiry = getInt("Limits", "AccountExpire", 0);

		if (expiry == 0) {
			return false;
		}

		long limit = validation.getTime() + expiry * KeyCodeGenerator.MILLIS_PER_DAY;
		long now = System.currentTimeMillis();

		// Expiry is reached only once the limit is strictly in the past.
		if (limit < now) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isGoodStatus() {
		// Status checks are case-insensitive prefix tests, so a status of Good (renewed) counts as
		// good.
		return getValue("Account", "Status", "").toLowerCase().startsWith("good");
	}

	public boolean isStatusExpired() {
		return getValue("Account", "Status", "").toLowerCase().startsWith("expired");
	}

	public boolean matchesSerial(String hidden) {
		// An empty serial matches any stored serial.
		if (hidden.length() == 0) {
			return true;
		} else {
			return getSerialNumber().equalsIgnoreCase(hidden);
		}
	}

	public int getMaximumEditors() {
		return getInt("Limits", "MaximumEditors", 0);
	}

	public int getMaximumFiles() {
		return getInt("Limits", "MaximumFiles", 0);
	}

	public void setMaximumFiles(int count) {
		setInt("Limits", "MaximumFiles", count);
	}

	public int getUnusedFileExpiration() {
		return getInt("Limits", "UnusedFileExpiration", 0);
	}

	public int getMaxCids() {
		// Two machine ids are allowed when the ini sets no limit.
		return getInt("Limits", "MaxCIDs", 2);
	}

	public void setMaxCids(int mcids) {
		setInt("Limits", "MaxCIDs", mcids);
	}

	public boolean isOnlineActivations() {
		return getBoolean("Limits", "OnlineActivations", true);
	}

	public int countValidCids() {
		// Entries are counted as commas plus one for a non-empty list: A,B,C gives 3, and an empty
		// value gives 0.
		int commas = 0;
		String cids = getValue("Install", "ValidCIDS", "");
		int len = cids.length();
		if (len > 0) {
			commas++;
		}
		for (int i = 0; i < len; i++) {
			if (cids.charAt(i) == ',') {
				commas++;
			}
		}
		return commas;
	}

	public String getActCode() {
		return getValue("Install", "ActCode", "");
	}

	/*
	 * 	Return the text in parentheses from the log entry that starts with the passed in computer id
	 */
	public String findLogEntry(String compHash) {
		String[] times = getKeys("Install Log");
		boolean found = false;
		String value = "()";
		StringBuffer extra = new StringBuffer();
		// Log entries are scanned in key order, and the loop condition stops at the first value
		// starting with the given id.
		for (int i = 0; i < times.length && !found; i++) {
			value = getValue("Install Log", times[i], "()");
			found = value.startsWith(compHash);
		}
		if (found) {
			boolean parsing = true;
			// Parsing starts just before the closing parenthesis and walks left to the opening
			// one, prepending each character. Example: C1-2 T (XY) yields XY, and no matching
			// entry yields an empty string.
			int i = value.length() - 2;
			while (parsing) {
				char c = value.charAt(i--);
				if (c != '(' && i >= 0) {
					extra.insert(0, c);
				} else {
					parsing = false;
				}
			}
		}
		return extra.toString();
	}

	public int getActCodeExpire() {
		return getInt("Install", "ActCodeExpire", 0);
	}

	public int getProgramExpire() {
		return getInt("Install", "ProgramExpire", 0);
	}

	public String getCompId() {
		return getValue("Install", "CompID", "");
	}

	public int getValidationGrace() {
		return getInt("Install", "ValidationGrace", 30);
	}

	public String getValidCids() {
		// Returned upper-cased, so the substring tests in addValidCid and isCidValid find only ids
		// given in upper case.
		return getValue("Install", "ValidCIDs", "").toUpperCase();
	}

	public boolean isCidValid(String cid) {
		// An empty id and 000 are accepted without consulting the list; otherwise any substring of
		// the stored list passes.
		if (cid.length() == 0) {
			return true;
		}

		String validCids = getValidCids();
		if (cid.equalsIgnoreCase("000")) {
			return true;
		} else if (validCids.indexOf(cid) != -1) {
			return true;
		} else {
			return false;
		}
	}

	public String getCompType() {
		return getValue("Install", "CompType", "");
	}

	public String[] getPlugins() {
		return getStringArray("Install", "Plugins");
	}

	public void setPlugins(String plugins) {
		putValue("Install", "Plugins", plugins);
	}

	public void addPlugins(String[] plugins) {
		// Existing plugins keep their order, and new names are appended unless already present,
		// compared case-insensitively; the merged list is written back under Plugins.
		Vector<String> newList = new Vector<String>();
		String[] currentPlugins = getStringArray("Install", "PlugIns");
		for (int i = 0; i < currentPlugins.length; i++) {
			newList.add(currentPlugins[i]);
		}
		for (int i = 0; i < plugins.length; i++) {
			boolean found = false;
			for (int n = 0; n < newList.size(); n++) {
				if (newList.elementAt(n).equalsIgnoreCase(plugins[i])) {
					found = true;
				}
			}
			if (!found) {
				newList.add(plugins[i]);
			}
		}
		setVector("Install", "Plugins", newList);
	}

	public void activate(final String appVersion, String compId, 
			String pillarDllDetail, int cycles, int limitDays, int graceDays, String actCode) {
		// Order matters here: the expiry, grace and id values are stored before the activation
		// code is built because the code reads them back through the getters, and appendInstallLog
		// runs last because it reads Time, CompType, CompID and ActCode.
		addValidCid(compId);

		setLong("Install", "Time", System.currentTimeMillis());
		putValue("Install", "CompType", pillarDllDetail);
		putValue("Install", "CompID", compId);
		setInt("Install", "ProgramExpire", cycles);
		setInt("Install", "ActCodeExpire", limitDays);
		setInt("Install", "ValidationGrace", graceDays);
		putValue("Install", "AppVer", appVersion);
		putValue("Install", "ActCode", KeyCodeGenerator.appendStringCode(
				getSerialNumber() + KeyCodeGenerator.timedCodeX(getActCodeExpire()) +
				KeyCodeGenerator.timedCodeK(getProgramExpire()) +
				KeyCodeGenerator.timedCodeV(getValidationGrace()) +
				KeyCodeGenerator.modelSuffix(getCompId()), getLicensee(), actCode));
		appendInstallLog(appVersion);
	}

	public void setGroupInfo(final String groupCode, String pillarName,
			String pillarSection, String total, String used, String okay) {
		// Group record layout is name, section, total, used, status; setGroupStatus starts used at
		// 0 and status at OK.
		String[] details = new String[5];
		details[0] = pillarName;
		details[1] = pillarSection;
		details[2] = total;
		details[3] = used;
		details[4] = okay;
		setStringArray("PPT:GRP", groupCode, details);
	}

	public void setGroupStatus(final String groupCode, String pillarName,
			String pillarSection, String total) {
		setGroupInfo(groupCode, pillarName, pillarSection, total, "0", "OK");
	}

	public void setGroupCount(final String groupCode, String pillarName,
			String pillarSection, int total) {
		setGroupStatus(groupCode, pillarName, pillarSection, Integer.toString(total));
	}

	public void setGroupOk(final String groupCode, boolean isOkay) {
		String[] details = getStringArray("PPT:GRP", groupCode);
		// Only the status slot is overwritten; the other fields are written back unchanged.
		if (isOkay) {
			details[4] = "OK";
		} else {
			details[4] = "BLOCK";
		}
		setStringArray("PPT:GRP", groupCode, details);
	}

	public String[] getGroups() {
		return getKeys("PPT:GRP");
	}

	public String getGroupName(final String groupCode) {
		String[] details = getStringArray("PPT:GRP", groupCode);
		if (details.length == 0) {
			return null;
		} else {
			return details[0];
		}
	}

	public String getGroupDetail(final String groupCode) {
		String[] details = getStringArray("PPT:GRP", groupCode);
		if (details.length == 0) {
			return null;
		} else {
			return details[1];
		}
	}

	public void incrementGroupUsed(final String groupCode) {
		String[] details = getStringArray("PPT:GRP", groupCode);
		// Records shorter than four fields are left unchanged; the used count must parse as an
		// integer.
		if (details.length < 4) {
			return;
		}
		int value = Integer.parseInt(details[3]);
		value++;
		details[3] = Integer.toString(value);
		setStringArray("PPT:GRP", groupCode, details);
	}

	public String findGroupByName(String shortName) {
		String[] groups = getKeys("PPT:GRP");
		for (int i = 0; i < groups.length; i++) {
			String next = getGroupName(groups[i]);
			// The first group whose name matches case-insensitively wins, and groups without a
			// name are skipped.
			if (next != null && next.equalsIgnoreCase(shortName)) {
				return groups[i];
			}
		}
		return null;
	}

	public boolean isGroupOk(final String groupCode) {
		String[] details = getStringArray("PPT:GRP", groupCode);
		// A record missing the status field counts as not OK.
		if (details.length < 5) {
			return false;
		} else {
			return details[4].equalsIgnoreCase("OK");
		}
	}

	public String getGroupUsage(final String groupCode) {
		String[] data = getStringArray("PPT:GRP", groupCode);
		if (data.length < 4) {
			return "";
		}
		// Example: total 5 and used 3 give 3 of 5; a short record gives an empty string.
		StringBuilder sb = new StringBuilder();
		sb.append(data[3]);
		sb.append(" of ");
		sb.append(data[2]);
		return sb.toString();
	}

	public int getGroupRemaining(final String groupCode) {
		String[] data = getStringArray("PPT:GRP", groupCode);
		if (data.length < 4) {
			return 0;
		}
		// A missing or short record yields 0 remaining, which isGroupExhausted treats as
		// exhausted, as it does any overdrawn count.
		int total = Integer.parseInt(data[2]);
		int used = Integer.parseInt(data[3]);
		return total - used;
	}

	public boolean isGroupExhausted(final String groupCode) {
		int runsLeft = getGroupRemaining(groupCode);
		if (runsLeft <= 0) {
			return true;
		} else {
			return false;
		}
	}

	public ProfileList getSettingsStore() {
		return settings;
	}

	public void saveAccount() throws TokenException {
		// The upload time is stamped before the ini is copied into the settings store, so both
		// carry it; an IOException from writing becomes a TokenException with SAVE_FAILED.
		setTimestamp("Account", "LastUpload", new Timestamp(System.currentTimeMillis()));
		settings.loadFrom(this);
		try {
			saveIfModified();
		} catch (IOException ie) {
			throw new TokenException("Unable to save account settings.", TokenException.SAVE_FAILED);
		}
	}

	public void updateAppVersion(final String appVersion) throws TokenException {
		// The stored version only moves up, by case-insensitive string comparison: 2.1 replaces
		// 2.0 but not the reverse, and the account is saved either way.
		String foundVersion = getValue("Install", "AppVer", null);
		if (foundVersion == null) {
			putValue("Install", "AppVer", appVersion);
		} else if (appVersion.compareToIgnoreCase(foundVersion) > 0) {
			putValue("Install", "AppVer", appVersion);
		}
		saveAccount();
	}

}
