/*
 * Captures fixed-size blocks of audio from a TargetDataLine on a worker thread, wraps each block
 * in an AudioPacket and hands it to registered CommandListeners on the Swing event thread. The
 * constructor reads the format and block size from a parameter file. A line is then supplied
 * through openDefaultLine, openLine or openLineHandle, and start launches run, which polls until a
 * line is open. The state field is shared between the control methods and the worker: stop and
 * requestStop set STATE_STOPPING to end the loop, standby pauses reading without ending the
 * thread, and start or resume leaves standby. Packets are timed by an optional AudioClock or by
 * wall-clock time, and listeners can give packets back through recyclePacket for reuse.
 */
package app.audio.capture;

import app.audio.LineSource;
import app.command.Command;
import app.command.CommandListener;
import app.audio.capture.packet.AudioClock;
import app.audio.capture.packet.AudioPacket;
import app.audio.capture.packet.PacketPool;
import app.util.ParameterFile;

import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.TargetDataLine;
import javax.swing.SwingUtilities;

//	Captures audio packets from a line. It can be stopped, started and put on standby.
//===================================//

public class AudioCatcher implements Runnable {
	public static int STATE_STOPPING = 1;
	public static int STATE_RUNNING = 2;
	public static int STATE_STOPPED = 3;
	public static int STATE_STANDBY = 6;
	public static int STATE_RESUMING = 7;
	public static int STATE_LINE_OPENED = 4;
	public static int STATE_LINE_CLOSED = 5;

	/**
	 * Shared by the control methods and the worker thread; run's loop condition and readPacket
	 * both test it, so changing it is how callers steer the worker.
	 */
	private int state = STATE_STOPPED;
	private TargetDataLine line = null;
	private AudioFormat format;
	/**
	 * Holds one block of bufferSize frames as raw bytes; it is allocated when a line is opened and
	 * reused for every read, which works because AudioPacket.setBytes copies it.
	 */
	private byte[] buffer;								// audio samples buffer
	private Thread thread;								// separate worker thread
	private Vector listeners = new Vector();
	private String configPath;

	/**
	 * When set, it supplies packet timestamps and the rate in place of startTime and 1.0.
	 */
	private AudioClock clock = null;					// optional playback clock
	private long latency = 0;							// in ms from request to capture
	/**
	 * Set by start to the wall-clock time plus latency, so with a latency of 50 the packets read
	 * in the first 50 ms carry negative timestamps.
	 */
	private long startTime = 0;							// original start time

	private LineSource.LineHandle lineHandle = null;	// an alternative line source

	// af configuration
	private int bufferSize;
	private int sampleRate;
	private int sampleSize;
	private int channels;
	private AudioFormat.Encoding encoding;
	private boolean bigEndian;
	private int frameSize = 0;

	// recycler
	private PacketPool packetPool = new PacketPool(10);

	/**
	 * Set only by requestStop and cleared by start, so it tells a stop through requestStop apart
	 * from a plain stop.
	 */
	private boolean stopRequested = false;

	//----------------------------------------------------//

	public AudioCatcher(String configPath) {
		this.configPath = configPath;
		// Must run here because every line-open method relies on format and frameSize.
		loadConfig();
	}

	private boolean loadConfig() {
		ParameterFile config;
		String s;

		try {
			config = new ParameterFile(configPath, null);

			// A missing or malformed key throws, and that is handled by the catch below.
			bufferSize = config.getInt("AC_BufferSize");
			sampleRate = config.getInt("AC_SampleRate");
			sampleSize = config.getInt("AC_SampleSize");
			channels = config.getInt("AC_Channels");
			bigEndian = config.getBoolean("AC_BigEndian");
			s = config.getString("AC_Encoding");

			// If the value starts with neither prefix, encoding keeps its earlier value, which is
			// null on the first load.
			if (s.startsWith("PCM_SIGNED")) {
				encoding = AudioFormat.Encoding.PCM_SIGNED;
			}
			if (s.startsWith("PCM_UNSIGNED")) {
				encoding = AudioFormat.Encoding.PCM_UNSIGNED;
			}

			// Whole bytes per sample times channels; for example, 16-bit stereo gives 2 * 2 = 4
			// bytes per frame.
			frameSize = (sampleSize / 8) * channels;
			format = new AudioFormat(encoding, sampleRate, sampleSize, channels, frameSize, sampleRate, bigEndian);

		} catch (Exception e) {
			// The error text reaches listeners as onCommandEnd, and fields read before the failure
			// keep their values.
			notifyError(e.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * Logs the new state and passes it to listeners through onCommandUpdate, which is delivered
	 * later on the Swing thread.
	 */
	private void setState(int state) {
		this.state = state;
		System.out.println("AudioCatcher state: " + this.getStateName());
		notifyState(state);
	}

	/**
	 * Shares a monitor with start, stop and requestStop, so those wait until the current block has
	 * been read.
	 */
	private synchronized void readPacket() throws Exception {

		AudioPacket packet = null;
		int packetLoad;

		// Catches a stop or standby that arrived after run's loop check.
		if (state != STATE_RUNNING) {
			return;
		}

		packetLoad = buffer.length;

		// A short read is dropped whole rather than published as a partial packet.
		if (line.read(buffer, 0, packetLoad) != packetLoad) {
			System.out.println("data missed");
			return;
		}

		// A pooled packet is only retimed here; setBytes below overwrites its samples.
		if (packetPool != null && !packetPool.isEmpty()) {
			packet = (AudioPacket) packetPool.poll();
			packet.setTiming(getElapsedTime(), getPlaybackRate());
		}

		if (packet == null) {
			// Capacity is bufferSize samples, one per frame, because setBytes keeps one channel.
			packet = new AudioPacket(bufferSize, format, getElapsedTime(), getPlaybackRate());
		}

		packet.setBytes(buffer);
		notifyPacket(packet);
	}

	/**
	 * Without a clock, the zero point is now plus latency; with a clock, the clock's offset is
	 * zeroed instead and startTime is left alone.
	 */
	private void resetClock() {
		if (clock == null) {
			startTime = System.currentTimeMillis() + latency;
		} else {
			clock.reset();
		}
	}

	//----------------------------------------------------//
	// Thread.Runnable interfaces

	public void run() {

		// Runs on the worker thread; start has already set thread, so isRunning turns true from
		// here.
		setState(STATE_RUNNING);

		try {
			// Standby and resuming keep the loop alive, so a pause does not end the thread; stop
			// and requestStop end it by setting STATE_STOPPING.
			while (isRunning() | state == STATE_STANDBY | state == STATE_RESUMING) {

				if (state == STATE_STANDBY) {
					try {
						// A short sleep, so that resume takes effect within about 10 ms.
						Thread.sleep(10);
					} catch (Exception e) {
					}
				} else if (!isLineOpen()) {
					// With no line yet, the loop polls every 100 ms until one of the open methods
					// supplies a line.
					try {
						Thread.sleep(100);
					} catch (Exception e) {
					}
				} else {
					readPacket();
				}
			}

		} catch (Exception e) {
			// Any read failure ends the loop, and the thread then flushes and reports
			// STATE_STOPPED just as after a normal stop.
			e.printStackTrace();
		}

		if (line != null) {
			// Discards captured but unread audio, so a later start does not begin with stale data.
			line.flush();
		}

		this.setState(STATE_STOPPED);
	}

	protected void finalize() throws Throwable {
		thread = null;
		closeLine();
	}

	//	controls

	public synchronized void start() {

		// Calling start on a paused catcher resumes the existing thread instead of creating
		// another.
		if (state == STATE_STANDBY) {
			resume();
			return;
		}
		// Only a stopped catcher gets a new thread; calls made while running or stopping do
		// nothing.
		if (state != STATE_STOPPED) {
			return;
		}

		stopRequested = false;
		thread = new Thread(this);
		thread.setName("AudioCatcher");
		// The clock is reset before thread.start, so the first packet's timestamp is measured from
		// this call.
		resetClock();
		thread.start();
	}

	public synchronized void stop() {
		// Only a running catcher moves to STATE_STOPPING; the worker then leaves its loop and sets
		// STATE_STOPPED itself.
		if (isRunning()) {
			setState(STATE_STOPPING);
		}
	}

	public synchronized void setStopping(boolean b) {
		// true goes through requestStop and so also sets stopRequested; false stops without
		// setting it.
		if (b) {
			requestStop();
		} else {
			stop();
		}
	}

	public void standby() {
		// The state changes first, so readPacket returns early before the line is stopped and
		// flushed; a line must already be open.
		setState(STATE_STANDBY);
		line.stop();
		line.flush();
	}

	public void resume() {
		if (state == STATE_STANDBY) {
			line.start();
			// Listeners receive STATE_RESUMING, and then the state becomes running directly with
			// no second notice.
			setState(STATE_RESUMING);
			state = STATE_RUNNING;
		}
	}

	public synchronized void requestStop() {
		stopRequested = true;
		if (isRunning()) {
			setState(STATE_STOPPING);
		}
	}

	public boolean isStopRequested() {
		return stopRequested;
	}

	//	line functions

	public void openDefaultLine() throws Exception {
		// Asks AudioSystem for a capture line that matches the configured format.
		TargetDataLine l = (TargetDataLine) AudioSystem.getLine(new DataLine.Info(TargetDataLine.class, format));
		openLine(l);
	}

	public void openLine(TargetDataLine l) throws Exception {
		Line.Info info = l.getLineInfo();

		if (!AudioSystem.isLineSupported(info)) {
			throw new Exception("Sound Card Compatibility: Line not supported. " + info.toString());
		}
		// The caller's line must not be open yet, because openLine opens it itself.
		if (l.isOpen()) {
			throw new Exception("Line already open.");
		}

		// Any previous line is closed before the new one is opened.
		closeLine();
		// Opened with the line's own current buffer size; the block size of each read is set by
		// buffer below, not here.
		l.open(format, l.getBufferSize());
		if (!l.isOpen()) {
			throw new Exception("Sound Card Compatibility: Unable to open line. " + info.toString());
		}

		// For example, 1024 frames of 16-bit stereo give 4096 bytes.
		buffer = new byte[bufferSize * frameSize];
		line = l;
		line.start();

		// tells the listeners that the line is open

		notifyState(STATE_LINE_OPENED);
	}

	public void openLineHandle(LineSource.LineHandle lh) throws Exception {
		// The handle is kept so that dispose can release it.
		lineHandle = lh;

		if (!lh.isOpen()) {
			lh.open();
		}
		buffer = new byte[bufferSize * frameSize];
		line = lh.getLine();
		line.start();

		notifyState(STATE_LINE_OPENED);
	}

	/**
	 * Stops the worker, releases any handle, then closes the line, which also reports
	 * STATE_LINE_CLOSED.
	 */
	public void dispose() {
		stop();
		if (lineHandle != null) {
			lineHandle.release();
		}
		closeLine();
	}

	public void closeLine() {
		if (line != null) {
			// The line is stopped and flushed before closing, and nulling it makes run wait for a
			// new line.
			line.stop();
			line.flush();
			line.close();
			line = null;
			notifyState(STATE_LINE_CLOSED);
		}
	}

	public TargetDataLine getLine() {
		return line;
	}

	public boolean isLineOpen() {
		TargetDataLine l = getLine();
		if (l != null && l.isOpen()) {
			return true;
		}
		return false;
	}

	//	status
	public boolean isRunning() {
		// finalize is the only place that nulls thread, so after a normal stop the result depends
		// on state alone.
		if (state == STATE_RUNNING && thread != null) {
			return true;
		}
		return false;
	}

	//	returns the running elapsed time from the first frame in milliseconds
	private long getElapsedTime() {
		if (clock != null) {
			return clock.getPosition();
		}
		return System.currentTimeMillis() - startTime;
	}

	private double getPlaybackRate() {
		if (clock != null) {
			return clock.getRate();
		}
		return 1.0;
	}

	//	controls

	public void setClock(AudioClock c) {
		clock = c;
		c.setSource(this);
	}

	public void setLatency(int ms) {
		latency = ms;
	}

	public AudioFormat getFormat() {
		return format;
	}

	public double getBufferDuration() {
		// For example, 1024 frames at 44100 Hz last about 23.2 ms.
		return 1000.0 * bufferSize / sampleRate;
	}

	public void recyclePacket(AudioPacket packet) {
		// Packets given back here are the ones readPacket takes before creating new ones.
		packetPool.offer(packet);
	}

	//------------------------------------//
	//	external communication

	public String getStateName() {
		if (state == STATE_STOPPING)
			return "STATE_STOPPING";
		if (state == STATE_RUNNING)
			return "STATE_RUNNING";
		if (state == STATE_STOPPED)
			return "STATE_STOPPED";
		if (state == STATE_STANDBY)
			return "STATE_STANDBY";
		if (state == STATE_RESUMING)
			return "STATE_RESUMING";
		if (state == STATE_LINE_OPENED)
			return "STATE_LINE_OPENED";
		if (state == STATE_LINE_CLOSED)
			return "STATE_LINE_CLOSED";
		// Returns "?" for any value that is not one of the seven constants.
		return "?";
	}

	private void notifyPacket(final AudioPacket item) {
		// Packets read after a stop or standby are not delivered.
		if (!isRunning()) {
			return;
		}
		final Command command = Command.ofItem(this, item);

		// Listeners are called on the Swing event thread after readPacket has returned, and an
		// exception from one listener skips the remaining listeners for that packet.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					for (int i = 0; i < listeners.size(); i++) {
						((CommandListener) listeners.elementAt(i)).onCommandBegin(command);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void notifyState(final int index) {
		// State changes use onCommandUpdate, while packets use onCommandBegin and errors use
		// onCommandEnd.
		final Command command = Command.ofIndex(this, index);

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					for (int i = 0; i < listeners.size(); i++) {
						((CommandListener) listeners.elementAt(i)).onCommandUpdate(command);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void notifyError(String name) {
		final Command command = Command.ofName(this, name);

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					for (int i = 0; i < listeners.size(); i++) {
						((CommandListener) listeners.elementAt(i)).onCommandEnd(command);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void addListener(CommandListener v) {
		listeners.add(v);
	}

	public void removeListener(CommandListener v) {
		listeners.remove(v);
	}
}
