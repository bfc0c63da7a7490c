package app.account;

import app.util.IniFile;

import java.util.Vector;

/**
 * A collection of UserEntry objects extended to support comparison between instances and allow
 * selective merging of UserEntry properties.
 */
public class ProfileList extends Vector {

	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a ProfileList object.
	 */
	public ProfileList() {
	}

	/**
	 * Instantiates a ProfileList object with a default list of UserEntry objects.
	 * @param source An existing ProfileList object containing UserEntry data.
	 */
	public ProfileList(ProfileList source) {
		// Builds a new UserEntry from each source item, so this list holds its own entry objects.
		copyFrom(source);
	}

	/**
	 * Copies content from another ProfileList object into this one.
	 * @param source An existing ProfileList object containing UserEntry data.
	 */
	public void copyFrom(ProfileList source) {
		// Cleared before reading the source. Passing this list as its own source therefore leaves
		// it empty.
		removeAllElements();

		for (int n = 0; n < source.size(); n++)
			addItem(new UserEntry(source.itemAt(n)));
	}
	
	/**
	 * Merges another ProfileList object into this one by replacing properties from equivalent
	 * UserEntry items and adding any missing entries.
	 * @param source An existing ProfileList object containing UserEntry data
	 */
	public void mergeFrom(ProfileList source) {
		// A null source is a no-op, unlike copyFrom, which would throw.
		if (source == null)
			return;

		for (int n = 0; n < source.size(); n++) {
			UserEntry a = source.itemAt(n);
			// Matched by name through nameEquals. A match takes on the source properties, and
			// anything unmatched is appended as a new entry.
			UserEntry b = findMatch(a);

			if (b == null)
				addItem(new UserEntry(a));
			else
				b.copyFrom(a);
		}
	}

	/**
	 * Returns the number of entries in the ProfileList vector.
	 */
	public int count() {
		return size();
	}

	/**
	 * Returns the entry at the specified index within the ProfileList vector.
	 * @param index The index of the entry within the ProfileList vector.
	 */
	public UserEntry itemAt(int index) {
		return (UserEntry) elementAt(index);
	}

	/**
	 * Removes the entry at the specified index within the ProfileList vector.
	 * @param index The index of the entry within the ProfileList vector.
	 */
	public void removeAt(int index) {
		removeElementAt(index);
	}
	
	/**
	 * Removes the specified UserEntry object from the ProfileList vector.
	 * @param entry The UserEntry object to remove from the ProfileList vector.
	 */
	public void removeItem(UserEntry entry) {
		remove(entry);
	}

	/**
	 * Appends the specified UserEntry object to the end of the ProfileList vector.
	 * @param entry The UserEntry object to add to the ProfileList vector.
	 */
	public void addItem(UserEntry entry) {
		add(entry);
	}

	/**
	 * Returns the administrator entry if it exists else null is returned.
	 */
	public UserEntry findDefault() {
		// Returns the first admin-level entry when there are several.
		for (int n = 0; n < size(); n++)
			if (itemAt(n).getLevel() == UserEntry.ADMIN_LEVEL)
				return itemAt(n);

		return null;
	}

	/**
	 * Returns the anonymous entry if it exists else null is returned.
	 */
	public UserEntry findEnabled() {
		for (int n = 0; n < size(); n++)
			if (itemAt(n).isAnonymous())
				return itemAt(n);

		return null;
	}

	/**
	 * Indicates whether an anonymous entry exists within the ProfileList vector.
	 * @return <b>true</b> if at least one entry is anonymous, otherwise <b>false</b>
	 */
	public boolean hasEnabled() {
		if (findEnabled() != null)
			return true;

		return false;
	}

	/**
	 * Returns a count of all entries with a user type property of 'editor'.
	 */
	public int countByType() {
		int count = 0;

		for (int n = 0; n < size(); n++)
			if (itemAt(n).getLevel() == UserEntry.EDITOR_LEVEL)
				count++;

		return count;
	}

	/**
	 * Replaces the user sections of the specified file with the entries in this ProfileList vector.
	 * @param configFile The file to write the ProfileList vector to.
	 */
	public void loadFrom(IniFile configFile) {
        String[] sections = configFile.getSections();

        for (int n = 0; n < sections.length; n++) {
            String section = sections[n];
            // Every user section is removed before the entries are written, so entries missing
            // from this list also disappear from the file.
            if (section.startsWith(UserEntry.KEY_SEPARATOR))
                configFile.removeSection(section);
        }

		for (int n = 0; n < size(); n++)
			itemAt(n).saveTo(configFile);
	}

	/**
	 * Loads all of the user sections from the specified file as UserEntry objects and replaces the
	 * entries in this ProfileList vector.
	 * @param configFile The file to load into the ProfileList vector.
	 */
	public void replaceFrom(IniFile configFile) {
		String[] sections = configFile.getSections();
		// The list is cleared even when the file has no user sections. The defaults below then
		// supply the entries.
		removeAllElements();

		for (int n = 0; n < sections.length; n++) {
			String section = sections[n];
            if (section.startsWith(UserEntry.KEY_SEPARATOR))
				addElement(new UserEntry(configFile, section));
		}

		// Ensure at least one user account is loaded
		if (findDefault() == null) {
			addElement(UserEntry.admin());

			if (findEnabled() == null)
				addElement(UserEntry.anonymous());
		}
	}

	/**
	 * Returns the Entry object in this ProfileList vector that is equivalent to the one specified
	 * in the matching parameter.
	 * @param match The Entry object to seek within the ProfileList vector.
	 */
	public UserEntry findMatch(UserEntry match) {
		return findByKey(match.getName());
	}
	
	/**
	 * Returns the Entry object in this ProfileList vector whose name matches the one specified in
	 * the keyName parameter.
	 * @param keyName The name of the Entry object to seek within the ProfileList vector.
	 */
	public UserEntry findByKey(String keyName) {
		for (int n = 0; n < count(); n++) {
			UserEntry entry = itemAt(n);
			// Returns the first entry whose name matches, so duplicate names beyond the first are
			// never found.
			if (entry.nameEquals(keyName))
				return entry;
		}

		return null;
	}
}
