package app.util;

import java.io.File;
import java.util.Vector;

/**
 * An e-mail to send in the background: recipient (name), sender (version),
 * subject (category), body (notes), reply-to (source) and the paths of the
 * files to attach (items).
 */
public class CommandSpec {
	private String name = "";
	private String version = "";
	private String category = "";
	private String notes = "";
	private String source = null;
	private Vector items = new Vector();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getSource() {
		return source;
	}

	public Vector getItems() {
		return items;
	}

	public void setItems(Vector items) {
		this.items = items;
	}

	/** the file names of the attachments, for display */
	public Vector getDecodedItems() {
		Vector result = new Vector();
		for (int i = 0; i < items.size(); i++)
			result.addElement(new File((String) items.elementAt(i)).getName());
		return result;
	}

	/** bytes of all attached files */
	public long getTotalSize() {
		long total = 0;
		for (int i = 0; i < items.size(); i++)
			total += new File((String) items.elementAt(i)).length();
		return total;
	}
}
