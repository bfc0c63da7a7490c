package app.filemanager;

/** Told by the file manager when an account's files are shown (info) and when a file was downloaded (result: its path). */
public interface FileManagerListener {
	void onInfo(ManagerEvent event);

	void onResult(ManagerEvent event);
}
