package ipas.licensing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Counts Swing timer ticks in position and reports progress from 0 to 100, linearly or through a
 * sine or cosine table. The owning pool is told when this worker is added, started, stopped and
 * removed.
 */
public class FxWorker {

	String label;
	private Timer timer;
	private ActionListener listener = null;
	private boolean cancelled = false;
	private boolean active = false;
	private int span;
	private int samples = 0;
	private int position;
	private int[] curve = null;
	
	private boolean begun = false;
	private boolean paused = false;
	private boolean testMode = false;
	private FXWorkerPool owner;
	private final static int MODE_NONE = 0;
	private final static int MODE_SINE = 1;
	private final static int MODE_COSINE = 2;
	private int mode = MODE_NONE;
	
	// create a timer, with targets, let it arrange events
	FxWorker(FXWorkerPool _owner, String _label, int interval) {
		owner = _owner;
		label = _label;
		timer = new Timer(interval, null);
		// A zero initial delay makes the first tick fire as soon as the timer starts;
		// hasJustStarted() relies on this.
		timer.setInitialDelay(0);
		timer.setRepeats(true);
		timer.addActionListener(tickListener);
		owner.workerAdded(this);
	}
	
	FxWorker(FXWorkerPool _owner, String _label) {
		this(_owner, _label, 30);
	}
	
	FxWorker(FXWorkerPool _owner, String _label, int interval, ActionListener listener) {
		this(_owner, _label, interval);
		setListener(listener);
	}
	
	FxWorker(FXWorkerPool _owner, String _label, int interval, int _span, int _samples, ActionListener listener) {
		this(_owner, _label, interval, listener);
		span = _span;
		samples = _samples;
	}
	
	private void clearCurve() {
		mode = MODE_NONE;
		curve = null;
	}
	
	private void buildCosineCurve() {
		mode = MODE_COSINE;
		curve = new int[samples];
		// The table has samples entries but is filled for the first n = scaleValue(span, samples)
		// positions. With n = 4 it holds 0, 15, 50, 85, and getProgress() supplies the final 100.
		int n = owner.scaleValue(span, samples);
		for (int i = 0; i < n; ++i) {
			// phase shift cosine from 1 (at zero) to -1 (at pi), add one so range is 0 to 2, divide by two, because we want the range of 0 to 1
			double d = 1.0 - Math.cos(Math.PI * i / n);
			curve[i] = (int) Math.round(d * 50);
		}

	}
	
	private void buildSineCurve() {
		mode = MODE_SINE;
		curve = new int[samples];
		int n = owner.scaleValue(span, samples);
		for (int i = 0; i < n; ++i) {
			// the sine wave is on a scale from sin(0) to sin(pi), sweep the wave from 0 to pi, and use all the values
			double fraction = ((float) i / (float) n);
			fraction *= Math.PI;
			double d = Math.sin(fraction);
			// With n = 4 this gives 0, 71, 100, 71: progress rises and falls before jumping to 100
			// at the end.
			curve[i] = (int) Math.round(d * 100);
		}
	}
	
	/**
	 * Rebuilds the table for the current mode so that it matches the current totalSamples().
	 */
	void refreshCurve() {
		if (mode == MODE_SINE) {
			buildSineCurve();
		} else if (mode == MODE_COSINE) {
			buildCosineCurve();
		} else {
			clearCurve();
		}
	}
	
	public boolean isRunning() {
		return timer == null ? false : timer.isRunning();
	}
	
	boolean isStarted() {
		return begun;
	}
	
	public boolean isOwnerReady() {
		return owner.isOverloaded();
	}
	
	/**
	 * The timer keeps running. The listener is called on the caller's thread, not from a timer
	 * tick.
	 */
	public void cancel() {
		cancelled = true;
		if (listener != null)	// the listener is allowed to be null
			listener.actionPerformed(new ActionEvent(timer, 0, null));	// synchronously advance the transitions !
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	public void skipToEnd() {
		// This sets position to samples, not totalSamples(), and does not stop the timer.
		position = samples;
		if (listener != null)	// the listener is allowed to be null
			listener.actionPerformed(new ActionEvent(timer, 0, null));
	}
	
	public void pause() {
		if (timer.isRunning()) {
			timer.stop();
			if (owner.traceEnabled)
				System.out.println("FXWorker paused: " + label);
		}
		paused = true;
	}
	
	public void resume() {
		if (paused) {
			// restart() also applies the initial delay again. paused is set even if the timer was
			// not running, so resume() restarts it anyway.
			timer.restart();
			if (owner.traceEnabled)
				System.out.println("FXWorker resumed: " + label);
		}
		paused = false;
	}
	
	public boolean isPaused() { 
		return paused; 
	}
	
	private ActionListener tickListener = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			++position;
			if (isComplete()) {
				// In test mode the animation loops instead of stopping.
				if (testMode)
					position = 0;
				else
					stop();
			}
		}
	};
	
	public void start() {
		begun = true;
		owner.startAll();
		startTimer();
	}
	
	public void startTimer() {
		cancelled = false;
		position = 0;
		// The pool is only told of a start when the timer was idle, so repeated calls report once,
		// but position is always reset.
		if (!timer.isRunning()) {
			owner.workerStarted(this);
			timer.start();
		}
		active = true;
	}

	public void stop() {
		// active guards against reporting a stop twice. When the last active worker stops, the
		// whole pool is stopped.
		if (active)
			owner.workerStopped(this);
		
		active = false;
		if (timer != null) {
			timer.stop();
			if (listener != null)	// the listener is allowed to be null
				listener.actionPerformed(new ActionEvent(timer, 0, null));	// synchronously finalize the transitions !
		}
		if (!owner.hasActiveWorker())
			owner.stopAll();
	}
	
	public void setDelay(int _delay) {	// affects timing and smoothness
		timer.setDelay(_delay);
	}
	
	public void setListener(ActionListener l) {
		listener = l;
		timer.addActionListener(listener);
	}
	
	public int computeSamples(int n, int _step) {
		return owner.scaleValue(n, _step);
	}
	
	public int totalSamples() {
		return owner.scaleValue(span, samples);
	}
	
	/*
	 * setCosineCurve
	 * 
	 * Call setCosineCurve() before start() to make getProgress()
	 * follow a cosine curve. The method is a public interface
	 * to buildCosineCurve.
	 */
	public void setCosineCurve(boolean _on) {
		if (_on)
			buildCosineCurve();
		else
			clearCurve();
	}
	
	public void setSineCurve(boolean _on) {
		if (_on)
			buildSineCurve();
		else
			clearCurve();
	}
	
	public int getProgress() {
		if (curve == null)
			return (position * 100) / totalSamples();
		else
			return (position >= totalSamples()) ? 100 : curve[position];
	}
	
	public boolean isComplete() {
		// Also true whenever the timer is not running, so a paused or stopped worker counts as
		// complete.
		return (position >= totalSamples()) | !(isRunning());
	}
	
	/*
	 * Returns true while the worker is active and no tick has
	 * advanced the position yet. If using a zero initial delay
	 * this can be used to tell if the timer has played one frame, yet.
	 */
	public boolean hasJustStarted() {
		if (active && (position == 0))
			return true;
		else
			return false;
	}
	
	/* In test mode the position wraps back to zero on completion
	 * instead of stopping the worker.
	 */
	public void setTestMode(boolean _test) {
		testMode = _test;
	}

	public void setInitialDelay(int _delay) {
		timer.setInitialDelay(_delay);
	}
	
	/**
	 * After this, timer is null: only isRunning() and stop() allow for that.
	 */
	public void dispose() {
		owner.workerRemoved(this);
		if (timer != null) {
			if (timer.isRunning())
				owner.workerStopped(this);
			timer.stop();
			timer.removeActionListener(listener);
		}
		timer = null;
		listener = null;
	}

}
