package app.util;

import java.io.File;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts an outside program: a Mac ".app" bundle through "open", anything
 * else directly.
 */
public class AppLauncher {

	/** starts the program; false when it is missing or will not start */
	public static boolean launch(String path) {
		return start(path, "") != null;
	}

	/** runs the program with the given arguments ("quoted" ones may hold spaces) and waits for it */
	public static boolean launch(String path, String args) {
		Process p = start(path, args);
		try {
			return p != null && p.waitFor() == 0;
		} catch (InterruptedException e) {
			return false;
		}
	}

	private static Process start(String path, String args) {
		if (!new File(path).exists())
			return null;
		Vector command = new Vector();
		if (path.endsWith(".app"))
			command.addElement("open");
		command.addElement(path);
		Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(args);
		while (m.find())
			command.addElement(m.group(1) != null ? m.group(1) : m.group(2));
		try {
			return new ProcessBuilder(command).inheritIO().start();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
