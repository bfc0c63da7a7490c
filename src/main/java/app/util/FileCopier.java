package app.util;

import java.io.File;

/**
 * Copies the files of a folder (and of its subfolders when recursing) into another folder.
 */
public class FileCopier {
	private String source;
	private String destination;
	private String nameFilter = null;
	private boolean recurse = false;
	private boolean overwrite = false;

	public void setSource(String source) {
		this.source = source;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	/** only files of this name are copied */
	public void setNameFilter(String name) {
		nameFilter = name;
	}

	public void setRecurse(boolean recurse) {
		this.recurse = recurse;
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	public void start() {
		copy(FileUtil.normalizeDir(source), FileUtil.normalizeDir(destination));
	}

	private void copy(String from, String to) {
		String[] names = FileUtil.listFiles(from);
		for (int i = 0; i < names.length; i++) {
			if (new File(from + names[i]).isDirectory()) {
				if (recurse)
					copy(from + names[i] + "/", to + names[i] + "/");
			} else if ((nameFilter == null || names[i].equalsIgnoreCase(nameFilter))
					&& (overwrite || !FileUtil.exists(to + names[i])))
				FileUtil.copyFile(from + names[i], to + names[i]);
		}
	}
}
