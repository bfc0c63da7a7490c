package app.util;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * class LicenseStore
 * 
 * Backing store for data maintained for each user.
 * 
 */
public class LicenseStore {
	public static String licenseExtension = ".lic";
	private String secret;
	private String userId;
	private String folder = null;
	private Vector entries = new Vector();

	public LicenseStore(String secret, String name) {
		this.secret = secret;
		this.userId = name;
		folder = findFolder();
		loadEntries();
	}

	class PathEntry {
		String path;

		public PathEntry(String path) {
			this.path = path;
		}
	}

	private String[] parseToken(String asToken) {
		if (!asToken.startsWith("{"))
			return null;
		if (!asToken.endsWith("}"))
			return null;
		String metaData = asToken.substring(1, asToken.length() - 1);
		String[] parts = metaData.split("-");
		if (parts.length != 3)
			return null;
		return parts;
	}

	private boolean isValidToken(String asToken) {
		String[] parts = parseToken(asToken);
		if (parts == null)
			return false;
		String token = "{" + parts[0] + "-" + parts[1]
				+ KeyCodeGenerator.stringCode(parts[1], "", secret) + '}';
		return token.equalsIgnoreCase(asToken);
	}

	private String createToken() {
		String code = Long.toHexString(System.currentTimeMillis())
				.toUpperCase();
		return "{" + userId + '-' + code
				+ KeyCodeGenerator.stringCode(code, "", secret) + "}";
	}

	private String findFolder() {
		String[] names = FileUtil.listFiles(FileUtil.getInstallRoot());
		for (int i = 0; i < names.length; i++) {
			if (isValidToken(names[i]))
				return FileUtil.getInstallRoot() + names[i] + '/';
		}
		return null;
	}

	private String fileName(long id) {
		return "" + id + licenseExtension;
	}

	private String filePath(long id) {
		return folder + fileName(id);
	}

	private void loadEntries() {
		if (folder == null)
			return;
		String[] names = FileUtil.listFiles(folder);
		for (int i = 0; i < names.length; i++) {
			if (FileUtil.hasExtension(names[i], licenseExtension))
				entries.add(new PathEntry(folder + names[i]));
		}
	}

	public boolean hasFolder() {
		if (folder == null)
			return false;
		return true;
	}

	public boolean create() {
		String path = FileUtil.getInstallRoot() + createToken();
		File file = new File(path);
		if (!file.mkdirs())
			return false;
		folder = path + '/';
		return FileUtil.exists(folder);
	}

	public String getFolder() {
		return folder;
	}

	public boolean canWrite() {
		File file;
		try {
			file = File.createTempFile("write.test", "tmp", new File(folder));
		} catch (IOException ex) {
			return false;
		}
		if (file.exists()) {
			file.delete();
			return true;
		}
		return false;
	}

	public boolean exists(long id) {
		if (read(id) != null)
			return true;
		return false;
	}

	public IniFile read(long id) {
		if (!hasFolder())
			return null;
		String path = filePath(id);
		if (!FileUtil.exists(path))
			return null;
		IniFile ini = new IniFile(path);
		return ini;
	}

	public boolean write(IniFile ini, long id) {
		if (!hasFolder())
			return false;
		String path = filePath(id);
		if (FileUtil.exists(path))
			return false;
		try {
			ini.loadFromPathAndSave(path);
		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean move(long inId, long toId) {
		if (!hasFolder())
			return false;
		String oldPath = filePath(inId);
		if (!FileUtil.exists(oldPath))
			return false;
		IniFile ini = new IniFile(oldPath);
		String path = filePath(toId);
		try {
			ini.loadFromPathAndSave(path);
		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}
		return FileUtil.exists(path);
	}

	public boolean delete(long id) {
		String path = filePath(id);
		if (!FileUtil.exists(path))
			return false;
		FileUtil.deleteFile(path);
		return !FileUtil.exists(path);
	}
}
