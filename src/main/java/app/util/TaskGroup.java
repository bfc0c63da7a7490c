package app.util;

import java.util.Vector;

/**
 * The CacheWorkers of one job, for counting and progress.
 */
public class TaskGroup {
	public static int MODE_COUNT = 1;
	private Vector tasks = new Vector();
	private int mode = 0;

	public void setMode(int mode) {
		this.mode = mode;
	}

	synchronized void add(CacheWorker task) {
		tasks.addElement(task);
	}

	public synchronized CacheWorker[] getTasks() {
		CacheWorker[] list = new CacheWorker[tasks.size()];
		tasks.copyInto(list);
		return list;
	}

	/** tasks started and not done */
	public synchronized int getPendingCount() {
		int n = 0;
		for (int i = 0; i < tasks.size(); i++)
			if (!task(i).isState(TypedValue2.CODE_0) && !task(i).isState(TypedValue2.CODE_6))
				n++;
		return n;
	}

	public synchronized boolean allDone() {
		for (int i = 0; i < tasks.size(); i++)
			if (!task(i).isState(TypedValue2.CODE_6))
				return false;
		return true;
	}

	public synchronized void clear() {
		tasks.removeAllElements();
	}

	/** drops the tasks that are done */
	public synchronized void release() {
		for (int i = tasks.size() - 1; i >= 0; i--)
			if (task(i).isState(TypedValue2.CODE_6))
				tasks.removeElementAt(i);
	}

	/** percent done: by task count (MODE_COUNT) or the mean of the tasks' progress */
	public synchronized float getProgress() {
		if (tasks.isEmpty())
			return 100;
		float sum = 0;
		for (int i = 0; i < tasks.size(); i++)
			if (mode == MODE_COUNT)
				sum += task(i).isState(TypedValue2.CODE_6) ? 100 : 0;
			else
				sum += task(i).getProgress();
		return sum / tasks.size();
	}

	private CacheWorker task(int i) {
		return (CacheWorker) tasks.elementAt(i);
	}
}
