/*
 * Answers block queries from an INI-style file. A set Block All switch blocks every value;
 * otherwise a value is blocked when it equals a key of the Blocked SN section, ignoring case. It
 * also supplies a grace count and the sections whose names start with update:.
 */
package app.auth.errors;

import app.util.IniFile;

import java.util.Vector;

public class BlockList extends IniFile {
	public BlockList(String fileName) {
		super(fileName);
	}
	public boolean isBlocked(String aSN) {
		if (aSN == null) {
			return false;
		}
		if (getBoolean("Block All", "Block", false)) {
			return true;
		}
		String [] list = getKeys("Blocked SN");
		for (int i = 0; i < list.length; i++) {
			if (list[i].equalsIgnoreCase(aSN)) {
				return true;
			}
		}
		return false;
	}
	public String getBlockMessage(String blockedSN) {
		if (getBoolean("Block All", "Block", false)) {
			return getValue("Block All", "Msg", "All Account Access Denied.");
		}
		String [] list = getKeys("Blocked SN");
		for (int i = 0; i < list.length; i++) {
			if (list[i].equalsIgnoreCase(blockedSN)) {
				String msg = getValue("Blocked SN", list[i], "");
				// A value starting with * is not the message itself but a key into Blocked SN
				// Messages, with a fixed text used when that key is missing.
				if (msg.startsWith("*")) {
					msg = getValue("Blocked SN Messages", msg, "Unauthorized serial number.");
				} 
				return msg;
			}
		}
		// null when Block All is off and no key matches.
		return null;
	}
	public int getValidationGrace() {
		return getInt("Options", "ValidationGrace", 5);
	}
	public String [] getUpdateEntries() {
		String [] entries = getSections();
		Vector v = new Vector();
		for (int i = 0; i < entries.length; i++) {
			// The prefix test ignores case, so Update:x and UPDATE:x both qualify; names are
			// returned as written.
			if (entries[i].toLowerCase().startsWith("update:")) {
				v.addElement(entries[i]);
			}
		}
		String [] rc = new String[v.size()];
		v.copyInto(rc);
		return rc;
	}
}
