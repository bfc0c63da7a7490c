package school.gradebook;

import java.util.EventListener;

//--------------------------------------------------------------------------------
//	Callbacks of a SyncDialog run; override the ones needed
//--------------------------------------------------------------------------------

public abstract class SyncListener implements EventListener
{
	public void onStart(StatusEvent e)
	{
	}

	public void onFinished(StatusEvent e)
	{
	}

	public void onTaskStart(StatusEvent e)
	{
	}

	public void onTaskEnd(StatusEvent e)
	{
	}

	public void onError(StatusEvent e)
	{
	}
}
