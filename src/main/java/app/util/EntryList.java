package app.util;

import java.net.URL;
import java.util.Vector;

/**
 * The email services of an ini file (email.services.ini): one section per service.
 */
public class EntryList {
	private Vector entries = new Vector();
	private int position = 0;

	public EntryList(URL url) {
		IniFile ini = new IniFile(url);
		String[] names = ini.getSections();
		for (int i = 0; i < names.length; i++)
			entries.addElement(new EmailServiceConfig(ini, names[i]));
	}

	public void rewind() {
		position = 0;
	}

	public boolean hasNext() {
		return position < entries.size();
	}

	public EmailServiceConfig nextEntry() {
		return getEntry(position++);
	}

	public EmailServiceConfig getEntry(int index) {
		return (EmailServiceConfig) entries.elementAt(index);
	}

	public EmailServiceConfig findEntry(String name) {
		for (int i = 0; i < entries.size(); i++)
			if (getEntry(i).getServiceName().equalsIgnoreCase(name))
				return getEntry(i);
		return null;
	}
}
