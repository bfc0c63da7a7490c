/*
 * Keeps the remote listing as a Vector of RemoteFile entries and reconciles it with the local
 * account directory of the owning FtpTaskManager. Directory-list events feed addOrUpdate, reload
 * marks which entries have a local copy, and removeStale deletes local files that the listing no
 * longer covers. save and load write and read the list in a small binary layout, and the find and
 * filter methods pick entries by name, kind, dating and user access.
 */
package app.auth.errors;

import app.account.SyncedFile;
import app.account.UserEntry;
import app.util.FileUtil;
import ipworks.FtpDirListEvent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

public class ItemList extends Vector {
	private static final long serialVersionUID = 1L;

	private FtpTaskManager owner;

	public ItemList(FtpTaskManager editor) {
		super();
		owner = editor;
	}

	public void clearAndReload() {
		this.removeAllElements();
		reload();
	}

	/*
	 * This is called by clearAndReload.
	 */
	public void reload() {
		// Without an account the selection flags are left as they were.
		if (!owner.hasAccount()) {
			return;
		}

		// get the local dir:
		String localDir = owner.getAccountDir();
		String docName = owner.getAccount().getPrefix();
		String[] localTemplates = FileUtil.listFiles(localDir);

		// first, uncheck all the entries:
		for (int x = 0; x < this.size(); x++) {
			RemoteFile entry = getItem(x);
			entry.selected = false;
		}

		// then, check each item found in the local list:
		for (int i = 0; i < localTemplates.length; i++) {
			// Each local file name is normalised and matched together with the account prefix; a
			// matched entry refreshes its local path through the progress reporter before it is
			// marked selected, and local files with no entry are ignored.
			String accountName = FileUtil.normalizePath(localTemplates[i]);
			RemoteFile entry = findByPair(accountName, docName);
			if (entry != null) {
				entry.refreshLocalPath(owner.getProgressReporter());
				entry.selected = true;
			}
		}
	}

	/*
	 * This method removes the local account files that are not in this list,
	 * provided they were downloaded locally by the FTP site.
	 */
	public void removeStale() {
		if (!owner.hasAccount()) {
			return;
		}
		String localDir = owner.getAccountDir();
		String[] localTemplates = FileUtil.listFiles(localDir);

		// Names to keep are each archive entry's remote name and, for selected archive entries,
		// the original name of the local copy.
		Vector<String> templates = new Vector<String>();
		for (int i = 0; i < this.size(); i++) {
			RemoteFile alpha = (RemoteFile) getItem(i);
			if (alpha.hasKind(RemoteFile.TYPE_ARCHIVE)) {
				templates.add(alpha.getName());
				if (alpha.selected) {
					SyncedFile entry = alpha.getLocalDescriptor();
					String workFileName = entry.getOriginalName();
					templates.add(workFileName);
				}
			}
		}

		// Names compare case-insensitively, so a keep name A.ZIP spares a local a.zip.
		for (int i = 0; i < localTemplates.length; i++) {
			String accountName = localTemplates[i];
			boolean remoteExists = false;
			for (int n = 0; n < templates.size(); n++) {
				String fileName = templates.elementAt(n);
				if (accountName.equalsIgnoreCase(fileName)) {
					remoteExists = true;
				}
			}


			// A file outside the keep list is deleted only if it has SyncedFile.EXTENSION or the
			// parameter file records it as downloaded from the remote root; any other local file
			// is left alone.
			if (!remoteExists) {
				if (FileUtil.hasExtension(accountName, SyncedFile.EXTENSION) | 
						owner.getParameterFile().getDownloadedFile(owner.getRemoteRoot(), accountName) != null) {
					String absolute = localDir + accountName;
					FileUtil.deleteFile(absolute);
				}
			}
		}
	}
	
	public void save(String fileName) throws Exception {
		DataOutputStream dos = new DataOutputStream(new FileOutputStream(fileName));
		
		// Layout is an 8-byte save time, a 16-bit entry count, then each entry as RemoteFile.write
		// emits it; load must read in the same order.
		long now = System.currentTimeMillis();
		dos.writeLong(now);
		dos.writeShort(this.size());
		for (int i = 0; i < this.size(); i++) {
			RemoteFile fe = (RemoteFile) getItem(i);
			fe.write(dos);
		}
		dos.close();
	}
	
	public static ItemList load(FtpTaskManager owner, String fileName) throws Exception {
		ItemList nextList = new ItemList(owner);
		
		DataInputStream dis = new DataInputStream(new FileInputStream(fileName));
		// The save time is read and discarded; the count is a signed short, so the layout holds at
		// most 32767 entries.
		dis.readLong();
		short listSize = dis.readShort();
		
		for (int n = 0; n < listSize; n++) {
			RemoteFile entry = new RemoteFile(owner, dis);
			nextList.addElement(entry);
		}
		dis.close();
		
		return nextList;
	}
	
	/*
	 * This method verifies that the entry matching the given name
	 * is the same in this list and in the other list.
	 */
	public boolean matchesOther(ItemList oldList, String keyName) throws Exception {
		// Entries match when their name starts with the normalised key, and the last match in each
		// list is the one compared.
		String absolute = FileUtil.normalizePath(keyName);
		RemoteFile myOlder = null;
		RemoteFile myNewer = null;
		
		for (int i = 0; i < this.size(); i++) {
			if (this.getItem(i).getName().startsWith(absolute)) {
				myOlder = getItem(i);
			}
		}
		for (int i = 0; i < oldList.size(); i++) {
			if (oldList.getItem(i).getName().startsWith(absolute)) {
				myNewer = oldList.getItem(i);
			}
		}
		
		// Absent from both lists counts as matching and present in only one does not; otherwise
		// RemoteFile.isSameFile decides.
		if (myOlder == null && myNewer == null) {
			return true;
		} else if (myOlder == null && myNewer != null) {
			return false;
		} else if (myOlder != null && myNewer == null) {
			return false;
		}
		if (!myOlder.isSameFile(myNewer)) {
			return false;
		} else {
			return true;
		}
	}

	public RemoteFile getItem(int ind) {
		RemoteFile fe = (RemoteFile) this.elementAt(ind);
		return fe;
	}

	/*
	 * Returns the existing entry after updating it, or null if a new entry was added.
	 */
	public synchronized RemoteFile addOrUpdate(FtpDirListEvent dEvent) {
		// The lookup key is the event's file name passed through FileUtil.replaceExtension with
		// zip; the method is synchronized on the list, so the lookup and the following add run as
		// one step against other calls to it.
		RemoteFile entry = this.findByName(FileUtil.replaceExtension(
				dEvent.fileName, "zip"));
		if (entry != null) {
			entry.loadFromEvent(dEvent);
		} else {
			this.add(new RemoteFile(owner, dEvent));
		}
		return entry;
	}

	public RemoteFile findByName(final String originalName) {
		// The first match wins, and null comes back when nothing matches.
		for (int i = 0; i < this.size(); i++) {
			if (getItem(i).isNamed(originalName)) {
				return getItem(i);
			}
		}
		return null;
	}

	public RemoteFile findByPair(String sharedName, String originalName) {
		for (int i = 0; i < this.size(); i++) {
			if (getItem(i).isNamedIn(sharedName, originalName)) {
				return getItem(i);
			}
		}
		return null;
	}

	public RemoteFile[] getUploadedItems() {
		Vector<RemoteFile> uploadedTemps = new Vector<RemoteFile>();
		// Only dated archive entries are kept, in list order; the array is empty when none
		// qualify.
		for (int i = 0; i < this.size(); i++) {
			if (getItem(i).dated && getItem(i).hasKind(RemoteFile.TYPE_ARCHIVE)) {
				uploadedTemps.add(getItem(i));
			}
		}
		RemoteFile[] items = new RemoteFile[uploadedTemps.size()];
		uploadedTemps.copyInto(items);
		return items;
	}

	/*
	 * Extracts the entries that the given user is allowed to see.
	 *  - The boolean at the end is true if only dated items should be looked at.
	 */
	public RemoteFile[] filterItems(UserEntry filter, boolean inputAllowed, boolean ensureDated) {
		Vector<RemoteFile> allowedItems = new Vector<RemoteFile>();
		for (int i = 0; i < this.size(); i++) {
			RemoteFile fileEntry = (RemoteFile) getItem(i);
			// check each item in the complete remote listing:
			if (fileEntry.hasKind(RemoteFile.TYPE_ARCHIVE)) {
				// Only archive entries are considered; the access lookup key is the entry name
				// normalised by SyncedFile, with SyncedFile.EXTENSION and then any remaining
				// extension removed.
				int alpha = filter.accessFor(FileUtil.stripExtension(FileUtil.removeExtension(SyncedFile.normalizeName(fileEntry.getName()), SyncedFile.EXTENSION)));
				boolean listed = false;
				// Example: with inputAllowed true an entry is listed for LIST_MATCH or
				// FULL_ACCESS, with false only for LIST_MATCH; an undated entry is dropped first
				// whenever ensureDated is set.
				if (ensureDated && !fileEntry.dated) {
					listed = false;
				} else if (inputAllowed) {
					listed = listed | (alpha == UserEntry.LIST_MATCH);
					listed = listed | (alpha == UserEntry.FULL_ACCESS);
				} else {
					listed = listed | (alpha == UserEntry.LIST_MATCH);
				}
				if (listed) {
					allowedItems.add(fileEntry);
				}
			}
		}
		// The result keeps list order.
		RemoteFile[] sortedItems = new RemoteFile[allowedItems.size()];
		allowedItems.copyInto(sortedItems);
		return sortedItems;
	}
	
	@Override
	public String toString() {
		// Each entry is followed by a newline, so an empty list gives an empty string.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < this.size(); i++) {
			RemoteFile item = getItem(i);
			sb.append(item);
			sb.append('\n');
		}
		return sb.toString();
	}

}
