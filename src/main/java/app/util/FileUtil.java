package app.util;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

/**
 * Static helpers for files, folders, names and paths. Paths are Strings;
 * both '/' and '\' count as separators.
 */
public class FileUtil {

	private static final String UNSAFE_CHARS = "\\/:*?\"<>|";

	private static int lastSeparator(String path) {
		return Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
	}

	private static boolean endsWithSeparator(String path) {
		return path.endsWith("/") || path.endsWith("\\");
	}

	private static String dotted(String ext) {
		return ext.length() == 0 || ext.charAt(0) == '.' ? ext : '.' + ext;
	}

	/***************************************************************************
	 * Tests
	 **************************************************************************/

	public static boolean exists(String path) {
		return path != null && new File(path).exists();
	}

	/** true when <code>path</code> is an existing plain file (not a folder) */
	public static boolean fileExists(String path) {
		return path != null && new File(path).isFile();
	}

	public static boolean isDirectory(String path) {
		return path != null && new File(path).isDirectory();
	}

	public static boolean isReadable(String path) {
		File file = new File(path);
		return file.isFile() && file.canRead();
	}

	public static boolean isHidden(String name) {
		return getFileName(name).startsWith(".");
	}

	public static long fileSize(String path) {
		return new File(path).length();
	}

	/** case-insensitive; <code>ext</code> with or without its dot */
	public static boolean hasExtension(String name, String ext) {
		return name != null && name.toLowerCase().endsWith(dotted(ext).toLowerCase());
	}

	public static boolean endsWithSuffix(String name, String suffix) {
		return name != null && name.toLowerCase().endsWith(suffix.toLowerCase());
	}

	/** true when the last part of <code>path</code> is <code>name</code> */
	public static boolean matchesFile(String path, String name) {
		return getFileName(path).equalsIgnoreCase(name);
	}

	/** a group is a file type code (an extension), "*" takes all */
	public static boolean isInGroup(String file, String group) {
		return group.equals("*") || hasExtension(file, group);
	}

	/***************************************************************************
	 * Names
	 **************************************************************************/

	/** last part of a path, trailing separators ignored */
	public static String getFileName(String path) {
		while (path.length() > 1 && endsWithSeparator(path))
			path = path.substring(0, path.length() - 1);
		return path.substring(lastSeparator(path) + 1);
	}

	/** folder part of a path, with its trailing separator ("" for a bare name) */
	public static String getParentPath(String path) {
		return path.substring(0, lastSeparator(path) + 1);
	}

	public static String joinPath(String folder, String name) {
		if (folder == null || folder.length() == 0)
			return name;
		return endsWithSeparator(folder) ? folder + name : folder + '/' + name;
	}

	/** ".ext" of the name, or "" */
	public static String extensionWithDot(String name) {
		String file = getFileName(name);
		int dot = file.lastIndexOf('.');
		return dot < 0 ? "" : file.substring(dot);
	}

	/** adds the extension unless the name has it; an existing folder is returned unchanged */
	public static String addExtension(String name, String ext) {
		if (name == null || ext.length() == 0 || hasExtension(name, ext) || isDirectory(name))
			return name;
		return name + dotted(ext);
	}

	/** removes the given extension, if present */
	public static String removeExtension(String name, String ext) {
		if (!hasExtension(name, ext))
			return name;
		return name.substring(0, name.length() - dotted(ext).length());
	}

	/** removes whatever extension the name has */
	public static String stripExtension(String name) {
		int dot = name.lastIndexOf('.');
		if (dot <= lastSeparator(name))
			return name;
		return name.substring(0, dot);
	}

	public static String replaceExtension(String name, String ext) {
		return stripExtension(name) + dotted(ext);
	}

	public static String removeSuffix(String name, String suffix) {
		if (!endsWithSuffix(name, suffix))
			return name;
		return name.substring(0, name.length() - suffix.length());
	}

	/** short name of a file: its name without the extension */
	public static String displayName(String path) {
		String name = getFileName(path);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	public static String quoteName(String name) {
		return '"' + name + '"';
	}

	/** replaces the characters a file name may not hold */
	public static String sanitizeFileName(String name) {
		StringBuffer sb = new StringBuffer(name.trim());
		for (int i = 0; i < sb.length(); i++)
			if (UNSAFE_CHARS.indexOf(sb.charAt(i)) >= 0 || sb.charAt(i) < ' ')
				sb.setCharAt(i, '_');
		return sb.toString();
	}

	/** name as a folder/account file name: lower case and safe; encoding twice changes nothing */
	public static String encodeName(String name) {
		return sanitizeFileName(name.toLowerCase());
	}

	/** splits a ';' list, dropping empty parts */
	public static String[] splitList(String list) {
		Vector parts = new Vector();
		String[] items = list.split(";");
		for (int i = 0; i < items.length; i++)
			if (items[i].trim().length() > 0)
				parts.addElement(items[i].trim());
		String[] reply = new String[parts.size()];
		parts.copyInto(reply);
		return reply;
	}

	/***************************************************************************
	 * Paths
	 **************************************************************************/

	public static String normalizePath(String path) {
		return path.trim().replace('\\', '/');
	}

	/** folder path with one trailing '/' */
	public static String normalizeDir(String path) {
		return withTrailingSeparator(normalizePath(path), true);
	}

	/** appends '/' (forward) or the system separator unless the path ends in one */
	public static String withTrailingSeparator(String path, boolean forward) {
		if (endsWithSeparator(path))
			return path;
		return path + (forward ? "/" : File.separator);
	}

	/** the path without its root (drive or leading separators), no trailing separator */
	public static String getRelativeDir(String path) {
		String p = normalizePath(path);
		if (p.length() > 1 && p.charAt(1) == ':')
			p = p.substring(2);
		while (p.startsWith("/"))
			p = p.substring(1);
		while (p.endsWith("/"))
			p = p.substring(0, p.length() - 1);
		return p;
	}

	/**
	 * Returns the path as it is spelled on disk; unless caseSensitive, each
	 * part may differ in case. Unknown paths come back unchanged.
	 */
	public static String readFile(String path, boolean caseSensitive) {
		File file = new File(path);
		if (caseSensitive || file.exists() || file.getParent() == null)
			return path;
		String parent = readFile(file.getParent(), false);
		String[] names = new File(parent).list();
		for (int i = 0; names != null && i < names.length; i++)
			if (names[i].equalsIgnoreCase(file.getName()))
				return new File(parent, names[i]).getPath();
		return path;
	}

	public static String decodePath(String path) {
		try {
			return URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			return path;
		}
	}

	/** percent-encodes all but letters, digits and "-_.~" (and "/:" when keepSeparators) */
	public static String encodePath(String path, boolean keepSeparators) {
		StringBuffer sb = new StringBuffer();
		try {
			byte[] bytes = path.getBytes("UTF-8");
			for (int i = 0; i < bytes.length; i++) {
				char c = (char) (bytes[i] & 0xff);
				if (Character.isLetterOrDigit(c) && c < 128 || "-_.~".indexOf(c) >= 0
						|| keepSeparators && "/:".indexOf(c) >= 0)
					sb.append(c);
				else
					sb.append('%').append(Integer.toHexString(0x100 | c).substring(1).toUpperCase());
			}
		} catch (UnsupportedEncodingException e) {
		}
		return sb.toString();
	}

	/** escapes spaces and other characters a URL may not hold; keeps its structure */
	public static String encodeUrl(String url) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c <= ' ' || c >= 127 || "\"<>\\^`{|}".indexOf(c) >= 0)
				sb.append(encodePath(String.valueOf(c), false));
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/** throws when the URL cannot be read */
	public static void checkUrl(URL url) throws IOException {
		URLConnection c = url.openConnection();
		if (c instanceof HttpURLConnection && ((HttpURLConnection) c).getResponseCode() >= 400)
			throw new IOException(((HttpURLConnection) c).getResponseCode() + " " + url);
		c.getInputStream().close();
	}

	/***************************************************************************
	 * Places
	 **************************************************************************/

	public static String getSeparator() {
		return File.separator;
	}

	/** the program's folder, without trailing separator */
	public static String getInstallDir() {
		return System.getProperty("user.dir");
	}

	/** the program's folder, with trailing separator */
	public static String getInstallRoot() {
		return withTrailingSeparator(getInstallDir(), false);
	}

	public static String getHomeDir() {
		return withTrailingSeparator(System.getProperty("user.home"), false);
	}

	public static String getSystemRoot() {
		return File.listRoots()[0].getPath();
	}

	public static String getDefaultAppDataRoot() {
		return getHomeDir() + ".ipas";
	}

	public static String getDefaultDocumentsRoot() {
		return getHomeDir() + "Documents" + File.separator + "iPAS";
	}

	public static String getDefaultTempRoot() {
		return System.getProperty("java.io.tmpdir");
	}

	/***************************************************************************
	 * Folders
	 **************************************************************************/

	/** names in a folder (files and folders); empty for a missing folder */
	public static String[] listFiles(String dir) {
		String[] names = new File(dir).list();
		return names == null ? new String[0] : names;
	}

	/** paths (dir + name) of the names matching a "*" / "?" pattern */
	public static String[] listFiles(String dir, String spec) {
		String regex = spec.toLowerCase().replace(".", "\\.").replace("*", ".*").replace("?", ".");
		String[] names = listFiles(dir);
		Vector paths = new Vector();
		for (int i = 0; i < names.length; i++)
			if (names[i].toLowerCase().matches(regex))
				paths.addElement(dir + names[i]);
		String[] reply = new String[paths.size()];
		paths.copyInto(reply);
		return reply;
	}

	public static String[] listSubdirectories(String dir) {
		File[] files = new File(dir).listFiles();
		Vector names = new Vector();
		for (int i = 0; files != null && i < files.length; i++)
			if (files[i].isDirectory())
				names.addElement(files[i].getName());
		String[] reply = new String[names.size()];
		names.copyInto(reply);
		return reply;
	}

	public static String ensureDirectory(String path) {
		return ensureDirectory(path, true);
	}

	/** makes the folder (with its parents when <code>parents</code>) and returns its path */
	public static String ensureDirectory(String path, boolean parents) {
		File dir = new File(path);
		if (parents)
			dir.mkdirs();
		else
			dir.mkdir();
		return path;
	}

	/***************************************************************************
	 * Copy, move, delete
	 **************************************************************************/

	public static boolean copyFile(String from, String to) {
		try {
			File target = new File(to);
			if (target.getParentFile() != null)
				target.getParentFile().mkdirs();
			Files.copy(new File(from).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean moveFile(String from, String to) {
		File source = new File(from);
		new File(to).delete();
		if (source.renameTo(new File(to)))
			return true;
		return copyFile(from, to) && source.delete();
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	/** deletes a file, or a folder with all it holds */
	public static boolean deleteRecursively(String path) {
		File file = new File(path);
		if (file.isDirectory())
			clearDirectory(path);
		return file.delete();
	}

	/** deletes everything inside the folder, keeping the folder */
	public static void clearDirectory(String dir) {
		File[] files = new File(dir).listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			deleteRecursively(files[i].getPath());
	}
}
