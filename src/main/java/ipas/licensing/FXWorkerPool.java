/*
 * Keeps FxWorker objects in a Vector and counts how many are working. The workerAdded,
 * workerRemoved, workerStarted and workerStopped hooks keep the list and counter current, and each
 * prints a trace line when the TraceFXWorkers test flag was set at construction. The pool also
 * pauses or resumes workers in bulk, reports overload, and holds a scale percentage whose change
 * makes every worker refresh its curve. Its factories hand the pool itself to each new FxWorker.
 */
package ipas.licensing;

import java.awt.event.ActionListener;
import java.util.Vector;

public class FXWorkerPool {
	private static int MAX_WORKING = 25;
	boolean traceEnabled = false;
	/**
	 * Changed only by the started and stopped hooks and never bounded. isOverloaded turns true at
	 * 26, one above MAX_WORKING.
	 */
	private int workingCount = 0;
	private Vector workers = new Vector();
	private int scale = 100;

	public FXWorkerPool(AnalyzerSession context) {
		traceEnabled = context.getSettingsStore().isTestFlagSet("TraceFXWorkers");
	}

	void workerStarted(FxWorker worker) {
		workingCount++;
		if (traceEnabled)
			System.out.println("FXWorkers: total=" + workers.size()
					+ " working=" + workingCount + " started=" + worker.label);
	}

	void workerStopped(FxWorker worker) {
		workingCount--;
		if (traceEnabled)
			System.out.println("FXWorkers: total=" + workers.size()
					+ " working=" + workingCount + " stopped=" + worker.label);
	}

	void workerRemoved(FxWorker worker) {
		workers.remove(worker);
		if (traceEnabled)
			System.out.println("FXWorkers: total=" + workers.size()
					+ " working=" + workingCount + " removed=" + worker.label);
	}

	void workerAdded(FxWorker worker) {
		workers.add(worker);
		if (traceEnabled)
			System.out.println("FXWorkers: total=" + workers.size()
					+ " working=" + workingCount + " added=" + worker.label);
	}

	/**
	 * Pauses each worker that is running but not started. It holds the pool's lock for the whole
	 * pass.
	 */
	synchronized void startAll() {
		for (int i = 0; i < workers.size(); i++) {
			FxWorker step = workerAt(i);
			if (step.isRunning() && !step.isStarted())
				step.pause();
		}
	}

	/**
	 * Resumes each worker that is paused and not started, the reverse of the pass above.
	 */
	synchronized void stopAll() {
		for (int i = 0; i < workers.size(); i++) {
			FxWorker step = workerAt(i);
			if (step.isPaused() && !step.isStarted())
				step.resume();
		}
	}

	/**
	 * Stops at the first worker that is both running and started. Unlike the bulk passes, it takes
	 * no lock.
	 */
	boolean hasActiveWorker() {
		for (int i = 0; i < workers.size(); i++) {
			FxWorker step = workerAt(i);
			if (step.isRunning() && step.isStarted()) 
				return true;
		}
		return false;
	}

	private FxWorker workerAt(int i) {
		return (FxWorker) workers.elementAt(i);
	}

	public boolean isOverloaded() {
		if (workingCount > MAX_WORKING)
			return true;
		return false;
	}

	public FxWorker newWorker(String label) {
		return new FxWorker(this, label);
	}

	public FxWorker newWorkerWithIndex(String label, int index) {
		return new FxWorker(this, label, index);
	}

	public FxWorker newWorkerWithListener(String label, int index,
			ActionListener listener) {
		return new FxWorker(this, label, index, listener);
	}

	public FxWorker newWorkerWithRange(String label, int type, int low,
			int high, ActionListener listener) {
		return new FxWorker(this, label, type, low, high, listener);
	}

	public int getScale() {
		return scale;
	}

	/**
	 * An unchanged scale returns early, so workers refresh only on a real change.
	 */
	public void setScale(int scale) {
		if (this.scale == scale)
			return;
		this.scale = scale;
		for (int i = 0; i < workers.size(); i++)
			this.workerAt(i).refreshCurve();
	}

	/**
	 * With scale 150 and scaleFrom 40, the scaled value is 40*150/100 = 60, so index 50 gives 60
	 * and index 70 gives 70. The division truncates, and index acts as a lower bound.
	 */
	public int scaleValue(int index, int scaleFrom) {
		return Math.max(index, scaleFrom * this.getScale() / 100);
	}

}
