package app.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * A list read from a text file of "KEY;VALUE" lines (e.g. "TEXAS;TX"). The
 * elements are the keys, for showing in a list or combo box.
 */
public class RecordList extends Vector {
	private Vector values = new Vector();

	public RecordList(String path) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(path));
		String line;
		while ((line = reader.readLine()) != null) {
			int split = line.lastIndexOf(';');
			if (split > 0) {
				addElement(line.substring(0, split).trim());
				values.addElement(line.substring(split + 1).trim());
			}
		}
		reader.close();
	}

	public String getKey(int index) {
		return (String) elementAt(index);
	}

	public String getValue(int index) {
		return (String) values.elementAt(index);
	}

	/** index of the key (any case), or -1 */
	public int indexOfKey(String key) {
		for (int i = 0; i < size(); i++)
			if (getKey(i).equalsIgnoreCase(key))
				return i;
		return -1;
	}
}
