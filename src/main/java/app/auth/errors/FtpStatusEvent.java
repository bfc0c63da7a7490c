/*
 * Carries one status notification whose source is an FtpTaskManager. It holds an integer type
 * code, the manager's state captured at construction and, optionally, the FtpCommand involved, a
 * message, a TokenException or a transfer percentage. The constructors chain, so each one records
 * the state first; forProgress is the only path that sets the percentage. Getters fall back
 * through message, task and exception, and return -1, "" or null when a part is absent.
 */
package app.auth.errors;

import java.util.EventObject;

public class FtpStatusEvent extends EventObject {
	/**
	 * Type codes matched by isEventType; getEventName maps each one back to its name.
	 */
	public static int TASK_STARTED_EVENT         = 0x00000001,
	                  TASK_FINISHED_EVENT        = 0x00000002,
	                  JOB_STARTED_EVENT          = 0x00000003,
	                  JOB_FINISHED_EVENT         = 0x00000004,
	                  JOB_ABORTED_EVENT          = 0x00000005,
	                  CONNECTION_STATUS_EVENT    = 0x00000006,
	                  INSTALLATION_STATUS_EVENT  = 0x00000007,
	                  FILE_TRANSFER_PROGRESS     = 0x00000008,
	                  INSTALLATION_APPROVED      = 0x00000009,
	                  INSTALLATION_BANNED        = 0x0000000A,
	                  FTP_OPERATOR_MESSAGE       = 0x0000000B;
	private static final long serialVersionUID = 0x00000001L;
	private FtpCommand task = null;
	private int eventType = 0;
	private TokenException exception = null;
	/**
	 * Snapshot of the manager's state, not a live view.
	 */
	private int state = FtpTaskManager.STATE_UNKNOWN;
	private String message = null;
	private int percent = 0;
	public FtpStatusEvent(int newType, FtpTaskManager taskList) {
		super(taskList);
		eventType = newType;
		// Copied now, so later changes in the manager do not alter this event.
		state = taskList.getState();
	}
	public FtpStatusEvent(int newType, FtpTaskManager taskList, FtpCommand newTask) {
		this(newType, taskList);
		task = newTask;
	}
	public FtpStatusEvent(int newType, FtpTaskManager taskList, FtpCommand newTask, String newMessage) {
		this(newType, taskList, newTask);
		message = newMessage;
	}
	public FtpStatusEvent(int newType, FtpTaskManager taskList, String newMessage) {
		this(newType, taskList);
		message = newMessage;
	}
	public FtpStatusEvent(int newType, FtpTaskManager taskList, FtpCommand newTask, TokenException newException) {
		this(newType, taskList, newTask);
		exception = newException;
	}
	/**
	 * The only path that sets percent; events built by the constructors report 0.
	 */
	public static FtpStatusEvent forProgress(FtpTaskManager listManager, FtpCommand newTask, int newPercent) {
		FtpStatusEvent e = new FtpStatusEvent(FILE_TRANSFER_PROGRESS, listManager, newTask);
		e.percent = newPercent;
		return e;
	}
	public int getEventType() {
		return eventType;
	}
	public boolean isEventType(int aEventType) {
		return aEventType == eventType;
	}
	public boolean isTaskFlagged(int aFlag) {
		// Precondition: the event must carry a task, since task is null for events built without
		// one.
		return task.hasType(aFlag);
	}
	public FtpTaskManager getSession() {
		return (FtpTaskManager)getSource();
	}
	public int getState() {
		return state;
	}
	public FtpCommand getTask() {
		return task;
	}
	public long getSize() {
		if (task == null) {
			return -1;
		}
		// The same hashSeed that TransferJob.addTask returns, so callers can match events to
		// queued tasks.
		return task.hashSeed;
	}
	public boolean isSize(long aSize) {
		return getSize() == aSize;
	}
	public long getSessionId() {
		// Read from the manager on each call rather than snapshotted.
		return ((FtpTaskManager)getSource()).getTaskListId();
	}
	public boolean isSessionId(long aTaskListId) {
		return getSessionId() == aTaskListId;
	}
	public String getEventName() {
		if (eventType == TASK_STARTED_EVENT) {
			return "TASK_STARTED_EVENT";
		}
		if (eventType == TASK_FINISHED_EVENT) {
			return "TASK_FINISHED_EVENT";
		}
		if (eventType == JOB_STARTED_EVENT) {
			return "JOB_STARTED_EVENT";
		}
		if (eventType == JOB_FINISHED_EVENT) {
			return "JOB_FINISHED_EVENT";
		}
		if (eventType == JOB_ABORTED_EVENT) {
			return "JOB_ABORTED_EVENT";
		}
		if (eventType == CONNECTION_STATUS_EVENT) {
			return "CONNECTION_STATUS_EVENT";
		}
		if (eventType == INSTALLATION_STATUS_EVENT) {
			return "INSTALLATION_STATUS_EVENT";
		}
		if (eventType == FILE_TRANSFER_PROGRESS) {
			return "FILE_TRANSFER_PROGRESS";
		}
		if (eventType == INSTALLATION_APPROVED) {
			return "INSTALLATION_APPROVED";
		}
		if (eventType == INSTALLATION_BANNED) {
			return "INSTALLATION_BANNED";
		}
		if (eventType == FTP_OPERATOR_MESSAGE) {
			return "FTP_OPERATOR_MESSAGE";
		}
		// Returned for any code outside the eleven constants.
		return "?";
	}
	/**
	 * Own message first, then the task's message, then the empty string.
	 */
	public String getMessage() {
		if (message != null) {
			return message;
		}
		if (task != null) {
			return task.message;
		}
		return "";
	}
	public String getExceptionMessage() {
		if (exception != null) {
			return exception.getMessage();
		}
		return null;
	}
	/**
	 * -1 when no exception was attached.
	 */
	public long getExceptionCode() {
		if (exception != null) {
			return exception.getCode();
		}
		return -1;
	}
	public int getPercent() {
		return percent;
	}
	/**
	 * Example: a progress event at 40 with no message prints FILE_TRANSFER_PROGRESS 40.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer(getEventName());
		if (message != null) {
			buf.append(" " + message);
		}
		if (eventType == FILE_TRANSFER_PROGRESS) {
			buf.append(" " + percent);
		}
		return buf.toString();
	}
}
