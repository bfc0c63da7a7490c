package app.online.gui.dialog;

import app.account.SyncedFile;
import app.auth.errors.FtpCommand;
import app.auth.errors.FtpTaskManager;
import app.auth.errors.TransferJob;

/** A file of an online account with the job that downloads it into the account folder. */
public class AccountItem {
	public static int INSTALL_FLAG = 1;
	public SyncedFile remoteFile;
	public TransferJob job;
	public boolean hasSize = false;
	int flags = 0;

	public AccountItem(long taskId, SyncedFile file, FtpTaskManager session) {
		remoteFile = file;
		job = new TransferJob(taskId, session);
		job.addTask(FtpCommand.createForFile(file, session.getAccountDir(), true, "Downloading " + file.getOriginalName() + "..."));
	}

	public boolean hasFlag(int flag) {
		return (flags & flag) != 0;
	}

	void setFlag(int flag, boolean on) {
		flags = on ? flags | flag : flags & ~flag;
	}
}
