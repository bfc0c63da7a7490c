/*
 * A Vector of FtpCommand tasks with a timeout and an optional FtpTaskManager. Static factories
 * build it, queuing the commands for an operation in the order they are to run. start, startNow,
 * cancel and resume pass the job to the manager and throw a TokenException when none is set.
 * addTask returns each task's hashSeed, the value FtpStatusEvent.getSize reports, so events can be
 * matched to tasks. The semaphore factories check upload access first, then place the upload
 * between a createVerify from the current name to a write-marked next name and one from that name
 * back to the unmarked one.
 */
package app.auth.errors;

import app.account.Account;
import app.account.ServerConfig;
import app.account.SyncedFile;
import app.account.UserEntry;

import java.io.File;
import java.util.Vector;

public class TransferJob extends Vector {
	private static final long serialVersionUID = 0x00000001L;
	private long timeout = 0;
	private FtpTaskManager session = null;
	public TransferJob(long newTimeout) {
		timeout = newTimeout;
	}
	public TransferJob(long newTimeout, FtpTaskManager aTaskList) {
		timeout = newTimeout;
		session = aTaskList;
	}
	/**
	 * Copies only task references; timeout stays 0 and session null, so start or cancel on the
	 * copy throws.
	 */
	public TransferJob(TransferJob aTransferJob) {
		addAll(aTransferJob);
	}
	public FtpCommand taskAt(int i) {
		return (FtpCommand)elementAt(i);
	}
	public long addTask(FtpCommand aTask) {
		add(aTask);
		return aTask.hashSeed;
	}
	/**
	 * Inserts at index 0, ahead of every task already queued.
	 */
	public long addTaskFirst(FtpCommand aTask) {
		add(0, aTask);
		return aTask.hashSeed;
	}
	public long getTimeout() {
		return timeout;
	}
	public FtpTaskManager getSession() {
		return session;
	}
	/**
	 * Appends in source order; the same task objects end up in both jobs.
	 */
	public void addTasksFrom(TransferJob aTransferJob) {
		for (int i = 0; i < aTransferJob.size(); i++) {
			addTask(aTransferJob.taskAt(i));
		}
	}
	/**
	 * Differs from start only in the manager call: startTaskListNow instead of startWithTaskList
	 * with true.
	 */
	public void startNow() throws TokenException {
		if (session == null) {
			throw new TokenException("Job has no manager.", -1);
		}
		session.startTaskListNow(this);
	}
	public void start() throws TokenException {
		if (session == null) {
			throw new TokenException("Job has no manager.", -1);
		}
		session.startWithTaskList(this, true);
	}
	public void cancel() throws TokenException {
		if (session == null) {
			throw new TokenException("Job has no manager.", -1);
		}
		session.cancel();
	}
	public void resume() throws TokenException {
		if (session == null) {
			throw new TokenException("Job has no manager.", -1);
		}
		session.resumeIfPending();
	}
	/**
	 * Checks in order: a user who already has access passes at once; otherwise a write-marked name
	 * means another edit is in progress, an unwritable file is locked by its user, and finally the
	 * user needs FULL_ACCESS to the original name. Each failure throws a plain Exception whose
	 * text describes the cause.
	 */
	private static void checkUploadAccess(SyncedFile aFile, UserEntry aUserEntry) throws Exception {
		if (aFile.isAccessedBy(aUserEntry)) {
			return;
		}
		if (aFile.hasWriteMarkedName()) {
			// The holder's user and location are named only when the file has a valid version.
			if (aFile.hasValidVersion()) {
				throw new Exception("This file currently being modified by " + aFile.getUser()
					+ " at " + aFile.getLoc() + ".  Wait a few minutes and try again.");
			} else {
				throw new Exception("This file is currently being modified by someone else.  Wait a few minutes and try again.");
			}
		}
		if (!aFile.isWritable()) {
			throw new Exception("This file is locked from modifying by " + aFile.getUser()
				+ " at " + aFile.getLoc() + ".");
		}
		if (aUserEntry.accessFor(aFile.getOriginalName()) != UserEntry.FULL_ACCESS) {
			throw new Exception("You do not have access priviledges to upload this file.");
		}
	}
	/**
	 * Three tasks: prepare (local path is the parameter file's uploadable folder plus the original
	 * name; remote path is under the account dir), upload under the sanitized name, then upload
	 * the file's information through createWithFilter.
	 */
	public static TransferJob uploadJob(FtpTaskManager aTaskList, long aTimeout, SyncedFile aFile, UserEntry aUserEntry) throws Exception {
		TransferJob rc = new TransferJob(aTimeout, aTaskList);
		ServerConfig pFile = aTaskList.getParameterFile();
		String originalName = aFile.getOriginalName();
		String cleanedName = aFile.getSanitizedName();
		String localName = pFile.getUploadableFile(aTaskList.getRemoteRoot(), originalName) + File.separator + originalName;
		String remoteName = aTaskList.getAccountDir() + originalName;
		rc.addTask(FtpCommand.createFlag(localName, remoteName, false, "Preparing to upload file:  " + originalName));
		rc.addTask(FtpCommand.createNamed(remoteName, originalName, cleanedName, true, true, "Uploading file: " + originalName));
		rc.addTask(FtpCommand.createWithFilter(aFile, aUserEntry, "Uploading file information for " + originalName + "." ));
		return rc;
	}
	/**
	 * Queries the descriptor, then the sanitized file name, then runs createValidate on the
	 * descriptor path and on the file path; both paths are built from getAccountDir.
	 */
	public static TransferJob takeOfflineJob(FtpTaskManager aTaskList, long aTimeout, SyncedFile aFile, UserEntry aUserEntry) throws Exception {
		TransferJob rc = new TransferJob(aTimeout, aTaskList);
		String originalName = aFile.getOriginalName();
		String cleanedName = aFile.getSanitizedName();
		String descriptorName = aFile.getFileName();
		String remoteName = aTaskList.getAccountDir() + descriptorName;
		String localName = aTaskList.getAccountDir() + originalName;
		rc.addTask(FtpCommand.createQuery(descriptorName, false, "Taking offline for information for " + originalName + "."));
		rc.addTask(FtpCommand.createQuery(cleanedName, false, "Taking offline file: " + originalName));
		rc.addTask(FtpCommand.createValidate(remoteName, false, "Deleting local file information for " + originalName + "."));
		rc.addTask(FtpCommand.createValidate(localName, false, "Deleting local file: " + originalName));
		return rc;
	}
	public static TransferJob downloadJob(FtpTaskManager aTaskList, long aTimeout, SyncedFile aFile, UserEntry aUserEntry) throws Exception {
		TransferJob rc = new TransferJob(aTimeout, aTaskList);
		// One task, added with add, so no hashSeed is returned; the account dir is passed as the
		// target.
		rc.add(FtpCommand.createForFile(aFile, aTaskList.getAccountDir(), true, "Downloading " + aFile.getDescription()));
		return rc;
	}
	/**
	 * Queues the same three tasks, in the same order, as uploadJob.
	 */
	public static TransferJob uploadFileJob(FtpTaskManager aTaskList, long aTimeout, SyncedFile aFile, UserEntry aUserEntry) throws Exception {
		TransferJob rc = new TransferJob(aTimeout, aTaskList);
		ServerConfig pFile = aTaskList.getParameterFile();
		String originalName = aFile.getOriginalName();
		String cleanedName = aFile.getSanitizedName();
		String localName = pFile.getUploadableFile(aTaskList.getRemoteRoot(), originalName) + File.separator + originalName;
		String remoteName = aTaskList.getAccountDir() + originalName;
		rc.addTask(FtpCommand.createFlag(localName, remoteName, false, "Preparing to upload file:  " + originalName));
		rc.addTask(FtpCommand.createNamed(remoteName, originalName, cleanedName, true, true, "Uploading file: " + originalName));
		rc.addTask(FtpCommand.createWithFilter(aFile, aUserEntry, "Uploading file information for " + originalName + "." ));
		return rc;
	}
	/**
	 * Connects, then fetches the parameter file's messages file into the temp dir.
	 */
	public static TransferJob connectJob(FtpTaskManager aTaskList, long aTimeout) {
		ServerConfig testFile = aTaskList.getParameterFile();
		TransferJob rc = new TransferJob(aTimeout, aTaskList);
		rc.addTask(FtpCommand.createUpload(aTaskList, "Connecting to Contoso Headquarters."));
		rc.addTask(FtpCommand.createRaw(testFile.messagesFile, aTaskList.getTempDir(), true, "Checking for messages.", false));
		return rc;
	}
	/**
	 * Five tasks: connect, system download, the check for the account's prefix, account download,
	 * then close; useHttp is passed to the connect and check tasks.
	 */
	public static TransferJob checkAccountJob(FtpTaskManager aTaskList, long aTimeout, Account aRemoteFile, boolean useHttp) {
		TransferJob rc = new TransferJob(aTimeout, aTaskList);
		rc.addTask(FtpCommand.createWithFlag(aTaskList, "Connecting to a Contoso server...", useHttp));
		rc.addTask(FtpCommand.createDownloadSystem(aTaskList));
		rc.addTask(FtpCommand.createForItem(aTaskList, aRemoteFile, useHttp, false, "Checking account: " + aRemoteFile.getPrefix()));
		rc.addTask(FtpCommand.createDownloadAccount(aTaskList));
		rc.addTask(FtpCommand.createClose("Online authorization check completed."));
		return rc;
	}
	/**
	 * Access is checked before anything is queued, so a refused user gets an exception and no job.
	 * The new descriptor sits in the account dir under the write-marked form of the name
	 * nextName(1) returns, and is stamped with currentUser and the version digit parsed from that
	 * name.
	 */
	public static TransferJob modifySemaphoreJob(FtpTaskManager aTaskList, long aTimeout, SyncedFile aSemaphore,
		UserEntry currentUser, boolean canAppend, boolean canDelete) throws Exception {
		checkUploadAccess(aSemaphore, currentUser);
		String baseSemaphoreName = aSemaphore.getFileName();
		String testName = aSemaphore.nextName(1);
		String lockedTestName = SyncedFile.withWriteMarker(testName, true);
		SyncedFile newSemaphore = new SyncedFile(aSemaphore, aTaskList.getAccountDir() + lockedTestName);
		newSemaphore.setAccessInfo(currentUser, SyncedFile.parseVersionDigit(testName));
		newSemaphore.setPermissions(canAppend, canDelete);
// create the job //
		TransferJob rc = new TransferJob(aTimeout, aTaskList);
		// The lock and unlock commands share lockedTestName, so the unlock renames back exactly
		// what the lock produced.
		rc.addTask(FtpCommand.createVerify(baseSemaphoreName, lockedTestName, true, "locking semaphore x(n+1) to update it"));
		rc.addTask(FtpCommand.createWithFilter(newSemaphore, currentUser, "uploading modified semaphore"));
		rc.addTask(FtpCommand.createVerify(lockedTestName, testName, true, "unlock modified semaphore"));
		return rc;
	}
	/**
	 * Like modifySemaphoreJob, but uploads the file itself after the new descriptor and before the
	 * unlock, so the file is sent only while the semaphore is locked.
	 */
	public static TransferJob modifySemaphoreFileJob(FtpTaskManager aTaskList, long aTimeout, SyncedFile aSemaphore,
		UserEntry currentUser, boolean canAppend, boolean canDelete) throws Exception {
		checkUploadAccess(aSemaphore, currentUser);
		String baseSemaphoreName = aSemaphore.getFileName();
		String testName = aSemaphore.nextName(1);
		String lockedTestName = SyncedFile.withWriteMarker(testName, true);
		SyncedFile newSemaphore = new SyncedFile(aSemaphore, aTaskList.getAccountDir() + lockedTestName);
		newSemaphore.setAccessInfo(currentUser, SyncedFile.parseVersionDigit(testName));
		newSemaphore.setPermissions(canAppend, canDelete);
// create the job //
		TransferJob rc = new TransferJob(aTimeout, aTaskList);
// lock the semaphore and upload the modified one //
		rc.addTask(FtpCommand.createVerify(baseSemaphoreName, lockedTestName, true, "locking semaphore x(n+1) to update it"));
		rc.addTask(FtpCommand.createWithFilter(newSemaphore, currentUser, "uploading modified semaphore"));
// upload the file //
		String originalName = aSemaphore.getOriginalName();
		String cleanedName = aSemaphore.getSanitizedName();
		String remoteName = aTaskList.getAccountDir() + originalName;
		rc.addTask(FtpCommand.createNamed(remoteName, originalName, cleanedName, true, true, "Uploading file: " + originalName));
// unlock the semaphore //
		rc.addTask(FtpCommand.createVerify(lockedTestName, testName, true, "unlock modified semaphore"));
		return rc;
	}
}
