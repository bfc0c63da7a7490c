package app.client.filemanager.dialog;

import app.account.SyncedFile;
import app.account.UserEntry;
import app.auth.errors.FtpTaskManager;
import app.auth.errors.TransferJob;

/** A file of the online account (or a local one not online yet) with the job its TO DO choice makes. */
public class FileItem {
	public static int NOTHING = 0, UPLOAD = 1, DOWNLOAD = 2, TAKE_OFFLINE = 3;
	public static String[] TASKS = {"", "Upload", "Download", "Take Offline"};
	/** a copy of the file is in its folder on this computer */
	public boolean checked = false;
	public TransferJob job;
	public SyncedFile file;
	int task = NOTHING;
	String status = "Waiting";
	private long taskId;
	private FtpTaskManager session;

	public FileItem(long taskId, SyncedFile file, FtpTaskManager session) {
		this.taskId = taskId;
		this.file = file;
		this.session = session;
		job = new TransferJob(taskId, session);
	}

	/** Sets the TO DO choice and builds its job, if the user's rights allow it. */
	void plan(int newTask, UserEntry user) throws Exception {
		String name = file.getOriginalName();
		boolean writable = file.isOffline() || user.accessFor(file.getSanitizedName()) == UserEntry.FULL_ACCESS;
		if (newTask == UPLOAD && !checked)
			throw new Exception("There is no copy of " + name + " on this computer.");
		if ((newTask == UPLOAD || newTask == TAKE_OFFLINE) && !writable)
			throw new Exception("You do not have access priviledges to change " + name + ".");
		if ((newTask == DOWNLOAD || newTask == TAKE_OFFLINE) && file.isOffline())
			throw new Exception(name + " is not online.");
		if (newTask == UPLOAD && task != UPLOAD)
			file.publish(session.getAccount(), user);
		job = new TransferJob(taskId, session);
		if (newTask == UPLOAD)
			job = TransferJob.uploadJob(session, taskId, file, user);
		if (newTask == DOWNLOAD)
			job = TransferJob.downloadJob(session, taskId, file, user);
		if (newTask == TAKE_OFFLINE)
			job = TransferJob.takeOfflineJob(session, taskId, file, user);
		task = newTask;
	}
}
