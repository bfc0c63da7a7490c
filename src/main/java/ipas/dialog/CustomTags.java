package ipas.dialog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * Manage a set of custom embedded xml comment tags.
 * 
 */
public class CustomTags {
	/**
	 * Parsed tags in the order they appear in the page text; every lookup below returns the first
	 * match in that order.
	 */
	private Vector tags = new Vector();

	/**
	 * Create tags in this container from the event.
	 * 
	 * @param e
	 *            source event
	 */
	public CustomTags(HtmlPanel e) {
		final String startMatch = "<!--ipas:";

		int searchIndex = 0;
		String text = e.getPageText();

		while (true) {
			int tagStart = text.indexOf(startMatch, searchIndex);
			if (tagStart == -1)
				break;
			// indexOf gives -1 when there is no terminator, so tagEnd becomes 2. That is always
			// below tagStart + 3 (e.g. tagStart 10 gives 2 < 13), so an unterminated tag ends the
			// scan.
			int tagEnd = text.indexOf("-->", tagStart) + 3;
			if (tagEnd < tagStart + 3)
				break;
			String match = text.substring(tagStart, tagEnd);
			CommentTag tag = CommentTag.parse(e, match);
			if (tag != null) {
				tags.add(tag);
			} else {
				// A tag that fails to parse is reported and skipped; scanning continues with the
				// rest.
				System.out.println("Unable to parse custom tag: " + match);
			}
			// Resuming after the terminator keeps tags from overlapping and always moves the
			// search forward.
			searchIndex = tagEnd;
		}
	}

	private CommentTag tagAt(int index) {
		return (CommentTag) tags.elementAt(index);
	}

	/**
	 * Get the value of the first tag with this name.
	 * 
	 * @param name
	 *            tag name
	 * @return value, or null
	 */
	public Object getObject(final String name) {
		for (int i = 0; i < tags.size(); i++) {
			if (tagAt(i).matchesName(name)) {
				return tagAt(i).getValue();
			}
		}
		return null;
	}

	/**
	 * Get an int value from the list of tags.
	 * 
	 * @param name
	 * @param d
	 * @return value, or 'd'
	 */
	public int getInt(final String name, final int d) {
		for (int i = 0; i < tags.size(); i++) {
			if (tagAt(i).matchesName(name)) {
				return tagAt(i).getInt();
			}
		}
		return d;
	}

	public String getString(final String name, final String d) {
		for (int i = 0; i < tags.size(); i++) {
			if (tagAt(i).matchesName(name)) {
				return tagAt(i).getString();
			}
		}
		return d;
	}

	public boolean getBoolean(final String name, boolean d) {
		for (int i = 0; i < tags.size(); i++) {
			if (tagAt(i).matchesName(name)) {
				return tagAt(i).getBoolean();
			}
		}
		return d;
	}

	/**
	 * Get a URL from the first tag with this name.
	 * 
	 * @param name
	 *            tag name
	 * @param base
	 *            base location
	 * @param d
	 *            default
	 * @return url, or 'd'
	 */
	public URL getUrl(final String name, final String base, URL d) {
		// Only the first tag with this name is tried. If its URL is malformed, d is returned and
		// later tags of the same name are never tried.
		try {
			for (int i = 0; i < tags.size(); i++) {
				if (tagAt(i).matchesName(name)) {
					return tagAt(i).toUrl(base);
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return d;
	}

	/**
	 * Get all tag of a particular name.
	 * 
	 * @param name
	 *            tag class
	 * @return array of matching tags
	 */
	public CommentTag[] getTagsNamed(String name) {
		Vector found = new Vector();
		for (int i = 0; i < tags.size(); i++) {
			// Matches by kind with isKind, not by tag name as the getters above do.
			if (tagAt(i).isKind(name)) {
				found.addElement(tagAt(i));
			}
		}
		CommentTag tags[] = new CommentTag[found.size()];
		found.copyInto(tags);
		return tags;
	}

	/**
	 * Search for a tag class by name.
	 * 
	 * @param name
	 *            tag class
	 * @return first matching tag in the list
	 */
	public CommentTag findTag(String name) {
		for (int i = 0; i < tags.size(); i++) {
			if (tagAt(i).isKind(name)) {
				return tagAt(i);
			}
		}
		return null;
	}

	public void clear() {
		tags.clear();
	}

}
