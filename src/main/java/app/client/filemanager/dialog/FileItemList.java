package app.client.filemanager.dialog;

import java.util.Vector;

/** The files shown by the file manager. */
public class FileItemList extends Vector<FileItem> {
	public FileItem itemAt(int index) {
		return get(index);
	}

	public FileItem findByName(String name) {
		for (int i = 0; i < size(); i++)
			if (itemAt(i).file.getOriginalName().equalsIgnoreCase(name))
				return itemAt(i);
		return null;
	}
}
