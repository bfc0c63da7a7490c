package school.gradebook;

import java.util.EventObject;

public class StatusEvent extends EventObject
{
	private ServerRequest task = null;
	private String message = null;
	private long timestamp = 0;
	private ScoreException failure = null;

	public StatusEvent(SyncDialog source, ServerRequest task)
	{
		super(source);
		this.task = task;
	}

	public StatusEvent(SyncDialog source)
	{
		super(source);
	}
	
	public StatusEvent(SyncDialog source, ServerRequest task, ScoreException failure)
	{
		super(source);
		this.task = task;
		this.failure = failure;
	}
	
	public long getSourceValue()
	{
		return ((SyncDialog)getSource()).getTimeoutMillis();
	}
	
	public long getTaskCode()
	{
		if (task == null) {
			return -1;
		}
		return task.createdAt;
	}
	
	public String getFailureMessage()
	{
		if (failure != null) {
			return failure.getMessage();
		}
		return null;
	}
	
	public long getFailureCode()
	{
		if (failure != null) {
			return failure.offset;
		}
		return -1;
	}
	
	public ServerRequest getTask()
	{
		return task;
	}
}
