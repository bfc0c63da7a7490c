package app.cast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A collection of keys for moves.
 * 
 */
public class CharMap {

	// Key data
	private final Vector entries = new Vector();
	/**
	 * Only 255 slots, so byte value 255 never gets an entry, and lookup returns "default" for it.
	 */
	private Entry byteLookup[] = new Entry[255];

	/**
	 * Creates an empty character map.
	 */
	public CharMap() {
	}

	/**
	 * Reads map from the specified stream.
	 */
	public CharMap(DataInputStream s) throws IOException {
		// The stream must sit just past the "FMAP" tag, because readEntries starts at the record
		// length.
		readEntries(s);
	}

	public class Entry {
		String value;
		String chars;

		public Entry() {
		}

		public Entry(String v, String c) {
			value = v;
			chars = c;
		}

		int byteCount() {
			return value.length() + chars.length();
		}
	}

	/**
	 * @return A character entry.
	 */
	private Entry getEntry(int n) {
		return (Entry) entries.elementAt(n);
	}

	/**
	 * Updates byteLookup to reflect entries.
	 */
	private void rebuildLookup() {
		// Cleared first so removed entries do not linger. When entries share a character, the
		// later one wins.
		for (int i = 0; i < byteLookup.length; i++)
			byteLookup[i] = null;
		for (int i = 0; i < entries.size(); i++) {
			Entry e = getEntry(i);
			String chars = e.chars;
			if (chars == null)
				continue;
			for (int j = 0; j < chars.length(); j++) {
				int code = ((byte) chars.charAt(j)) & 0xFF;
				if (code < byteLookup.length)
					byteLookup[code] = e;
			}
		}
	}

	/**
	 * Hashtable key order is unspecified, so the winner for a shared character depends on
	 * enumeration order.
	 */
	void loadFromTable(Hashtable t) {
		entries.clear();
		Enumeration keysEnum = t.keys();
		while (keysEnum.hasMoreElements()) {
			String interp = (String) keysEnum.nextElement();
			String chars = (String) t.get(interp);
			entries.add(new Entry(interp, chars));
		}
		rebuildLookup();
	}

	/**
	 * @return Interpretation for the specified key.
	 */
	public String lookup(char ch) {
		// Returns null when the map is empty, but "default" for an unmapped key once it has
		// entries.
		if (entries.size() == 0)
			return null;
		int letter = ((byte) ch) & 0xFF;
		if (letter >= byteLookup.length)
			return "default";
		Entry e = byteLookup[letter];
		if (e == null)
			return "default";
		return e.value;
	}

	public void clear() {
		entries.clear();
		rebuildLookup();
	}

	/**
	 * 1 for the count byte, plus two length bytes and the characters of each entry. The tag and
	 * the int itself are not counted.
	 */
	private int serializedSize() {
		int c = 1;
		for (int i = 0; i < entries.size(); i++)
			c += 2 + getEntry(i).byteCount();
		return c;
	}

	/**
	 * Writes entries to this stream.
	 */
	synchronized void writeEntries(DataOutputStream s) throws IOException {
		s.writeBytes("FMAP");
		int recordLength = serializedSize();
		s.writeInt(recordLength);
		// Writes at most 255 entries and at most 255 characters per string, so the counts fit one
		// byte.
		final int N_ENTRIES = Math.min(255, entries.size());
		s.writeByte(N_ENTRIES);
		for (int i = 0; i < N_ENTRIES; i++) {
			Entry e = getEntry(i);

			// Write out interpretation
			int len = Math.min(255, e.value.length());
			s.writeByte(len);
			for (int j = 0; j < len; j++)
				s.writeByte((byte) e.value.charAt(j));

			// Write out keys
			len = Math.min(255, e.chars.length());
			s.writeByte(len);
			for (int j = 0; j < len; j++)
				s.writeByte((byte) e.chars.charAt(j));
		}
	}

	/**
	 * Reads entries from this stream.
	 */
	synchronized void readEntries(DataInputStream s) throws IOException {
		// Prepare vessel into which to parse data
		entries.clear();

		// Skip record size
		s.readInt();

		// Read character count
		final int N_ENTRIES = s.readUnsignedByte();
		for (int i = 0; i < N_ENTRIES; i++) {
			Entry e = new Entry();

			// Read out move name
			int len = s.readUnsignedByte();
			StringBuffer name = new StringBuffer(len);
			// readByte is signed, so bytes above 127 become high chars. The (byte) casts in
			// rebuildLookup and lookup map them back to the same slot.
			for (int j = 0; j < len; j++)
				name.append((char) s.readByte());
			e.value = name.toString();

			// Read out associated keyboard characters
			len = s.readUnsignedByte();
			name = new StringBuffer(len);
			for (int j = 0; j < len; j++)
				name.append((char) s.readByte());
			e.chars = name.toString();

			// Add to list
			entries.add(e);
		}

		// Update the fast lookup table
		rebuildLookup();
	}

	/**
	 * Exports to specified array of strings. Entries will be placed into the
	 * array according to their character code.
	 */
	public void exportNames(String[] names) {
		// names needs at least 255 slots. Slots with no entry keep their previous value.
		for (int i = 0; i < 255; i++) {
			Entry e = byteLookup[i];
			if (e != null)
				names[i] = e.value;
		}
	}
}
