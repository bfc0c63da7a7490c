/*
 * Plays an 8-bit, two-channel wave file whose second channel carries sync markers and data bytes,
 * and reports progress to listeners. openFile first reads the whole stream to record which frames
 * hold a marker or a data byte, then reopens the file for playback. run, on the thread made by
 * start, writes only the first channel to both sides of the line. After each buffer it fires data
 * events for frames whose time has passed since startTime. elapsedMarkers counts markers reached
 * by wall-clock time, and stop ends the loop by clearing playThread.
 */
package app.midi;

import java.io.File;
import java.io.IOException;
import java.util.BitSet;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

import app.util.FileUtil;

public class WaveSyncPlayer implements Runnable {
  public static int PROBE_COUNT = 280;
  private static int BUFFER_SIZE = 1028;
  public static int STATE_NEW = 1;
  public static int STATE_RUNNING = 2;
  public static int STATE_DONE = 3;
  public static int STATE_ERROR = 4;

  /**
   * Stays STATE_DONE until run first changes it.
   */
  private int state = STATE_DONE;
  private Thread playThread;
  private String filePath = null;
  private AudioInputStream audioStream;
  private SourceDataLine line;
  private byte[] buffer;
  private Vector listeners = new Vector(); 
  /**
   * eventFlags marks frames whose second byte is 1, and dataFlags marks frames holding a data
   * byte. dataBytes keeps those bytes in frame order, so dataPos walks it in step with dataFlags.
   */
  private BitSet eventFlags = null;
  private double framesPerMs;
  /**
   * startTime, markerCount, scanPos, playPos and dataPos are reset by run at each playback;
   * scanPos and playPos are the first frames not yet examined.
   */
  private long startTime = 0;
  private int markerCount = 0;
  private int scanPos = 0;
  private int playPos = 0;
  private int dataPos = 0;
  private BitSet dataFlags = null;
  private byte[] dataBytes;

  private void setState(int state) {
    this.state = state;
    fireStateChange(state);
  }

  private boolean hasStream() {
    return (audioStream != null);
  }

  // The second channel carries sync markers (value 1) and data bytes (values above 1)
  private void scanFrames() throws Exception {
    long frames = audioStream.getFrameLength();
    eventFlags = new BitSet(new Long(frames).intValue());
    dataFlags = new BitSet(new Long(frames).intValue());
    Vector values = new Vector();
    int idx = 0;
    int read;
    while ((read = audioStream.read(buffer, 0, buffer.length)) != -1) {
      // idx counts frames: each two-byte frame adds one, with its second-channel byte at odd index
      // n.
      for (int n = 1; n < read; n = n + 2) {
        if (buffer[n] == 1) eventFlags.set(idx, true);
        if (buffer[n] > 1) {
          dataFlags.set(idx, true);
          values.add(new Byte(buffer[n]));
        }
        idx++;
      }
    }
    dataBytes = new byte[values.size()];
    for (int n = 0; n < dataBytes.length; n++) {
      dataBytes[n] = ((Byte) values.elementAt(n)).byteValue();
    }
  }

  private AudioFormat openFile(String filePath) throws Exception {
    File waveFile = new File(filePath);
    audioStream = AudioSystem.getAudioInputStream(waveFile);
    // BitSet indices are ints, so longer streams are refused.
    if (audioStream.getFrameLength() > Integer.MAX_VALUE) {
      throw new Exception("The Wave Sync file is too big for the WaveSyncPlayer to handle.");
    }
    AudioFormat format = audioStream.getFormat();
    if (format.getChannels() != 2 | format.getSampleSizeInBits() != 8) {
      throw new Exception("The Wave Sync file is not in the correct format (8 bit, 2 channel).");
    }
    // A 44100 Hz file gives 44.1 frames per millisecond.
    framesPerMs = format.getSampleRate() / 1000.0;
    scanFrames();
    // The scan consumed the stream, so the file is reopened at its start for playback.
    audioStream.close();
    audioStream = AudioSystem.getAudioInputStream(waveFile);
    return format;
  }

  private void openLine() throws Exception {
    if (hasStream()) return;
    // The buffer must exist before openFile, because the scan reads through it.
    buffer = new byte[BUFFER_SIZE];
    AudioFormat aufmt = openFile(filePath);
    line = (SourceDataLine) AudioSystem.getLine(new DataLine.Info(SourceDataLine.class, aufmt));
    line.open(aufmt);
    line.start();
  }

  private void closeLine() {
    if (!hasStream()) return;
    // A close failure is reported to listeners; the line is still closed and both references are
    // cleared.
    try {
      audioStream.close();
    }
    catch (IOException ex) {
      fireError(ex.getMessage());
    }
    audioStream = null;
    if (line != null) line.close();
    line = null;
  }

  /**
   * At 44.1 frames per ms, 10 ms is frame 441; frameToMs converts back, truncating.
   */
  private int frameAt(double ms) {
    return new Double(ms * framesPerMs).intValue();
  }

  private long frameToMs(int frame) {
    return new Double(frame / framesPerMs).longValue();
  }

  public void run() {
    setState(STATE_NEW);
    // r stays 0 until the first read. A stop before end of file, or an exception, therefore ends
    // in STATE_ERROR; only a read returning -1 gives STATE_DONE.
    int r = 0;
    try {
      openLine();
      markerCount = 0;
      scanPos = 0;
      playPos = 0;
      dataPos = 0;
      startTime = System.currentTimeMillis();
      setState(STATE_RUNNING);
      // Runs only while this thread is still the registered one, so stop or a new start makes the
      // check fail.
      while ((playThread == Thread.currentThread())) {
        if ((r = audioStream.read(buffer, 0, buffer.length)) != -1) {
          // Play the first channel on both sides
          byte b[] = new byte[r];
          // Each frame's second byte is overwritten with its first so the sync channel is not
          // heard.
          for (int n = 0; n < r; n = n + 2) {
            b[n] = buffer[n];
            b[n + 1] = buffer[n];
          }
          line.write(b, 0, b.length);
          syncMarkers();
        }
        if (r == -1) {
          // drain waits for queued audio; clearing playThread then ends the loop.
          line.drain();
          playThread = null;
        }
      }
    }
    catch (Exception ex) {
      fireError(ex.getMessage());
    }
    // Only interrupted playback discards audio still queued in the line.
    if (r != -1 && line != null) line.flush();
    closeLine();
    if (r == -1) setState(STATE_DONE);
    else setState(STATE_ERROR);
  }

  private void syncMarkers() {
    if (dataBytes.length == 0) return;
    long elapsed = System.currentTimeMillis() - startTime;
    // At 44.1 frames per ms and 10 ms elapsed, frameAt gives 441, so frames up to 441 are due and
    // current is 442, capped at the length of dataFlags.
    int current = Math.min(frameAt(elapsed) + 1, dataFlags.length());
    for (int n = playPos; n < current; n++) {
      if (dataFlags.get(n)) fireData(frameToMs(n), dataBytes[dataPos++]);
    }
    playPos = current;
  }

  /**
   * Adds markers between scanPos and the frame for ms to a running total, so the result counts
   * every marker since playback began.
   */
  private int countMarkers(double ms) {
    int end = Math.min(frameAt(ms) + 1, eventFlags.length());
    for (int n = scanPos; n < end; n++) {
      if (eventFlags.get(n)) markerCount++;
    }
    scanPos = end;
    return markerCount;
  }

  public long elapsedMarkers() {
    long et = System.currentTimeMillis() - startTime;
    return countMarkers(et);
  }

  public boolean isPlaying() {
    return (state == STATE_RUNNING) && (playThread != null);
  }

  /**
   * Any earlier playback thread is told to stop by clearing its reference before the new thread
   * starts.
   */
  public synchronized void start() {
    if (playThread != null) stop();
    playThread = new Thread(this);
    playThread.setName("WaveSyncPlayer");
    playThread.start();
  }

  public synchronized void stop() {
    playThread = null;
  }

  /**
   * A path without the wvs extension gets it appended, and null clears the path. run reads the
   * path when it opens the file.
   */
  public synchronized void setFilePath(String filePath) throws Exception {
    if (filePath == null) {
      this.filePath = null;
      return;
    }
    if (!FileUtil.hasExtension(filePath, "wvs")) {
      filePath = FileUtil.addExtension(filePath, "wvs");
    }
    this.filePath = filePath;
  }

  public String getFilePath() {
    return filePath;
  }

  /**
   * Counts marker frames in the last scanned file; returns 0 before any scan.
   */
  public int countEvents() {
    if (eventFlags == null) return 0;
    int max = eventFlags.length();
    int count = 0;
    for (int n = 0; n < max; n++) {
      if (eventFlags.get(n)) count++;
    }
    return count;
  }

  public void setVolume(int percent) {
    SourceDataLine sdl = line;
    if (sdl == null) return;
    FloatControl gainControl = (FloatControl) sdl.getControl(FloatControl.Type.MASTER_GAIN);
    if (gainControl != null) {
      // Percent becomes decibels as 20 * log10(percent / 100): 100 gives 0 dB and 50 about -6 dB.
      // 0 is treated as 0.0001, giving -80 dB.
      float norm = (float) percent / 100;
      float gain = (float) (Math.log(norm == 0 ? 0.0001 : norm) / Math.log(10.0) * 20.0);
      gainControl.setValue(gain);
    }
  }

  /**
   * Each fire method wraps its payload in an Attribute with this player as source and calls the
   * matching method of every listener, on the thread that raised it.
   */
  private void fireError(String message) {
    Attribute evt = Attribute.ofString(this, message);
    for (int n = 0; n < listeners.size(); n++) {
      ((AttributeListener) listeners.elementAt(n)).onAttribute(evt);
    }
  }

  private void fireStateChange(int newState) {
    Attribute evt = Attribute.ofInt(this, newState);
    for (int n = 0; n < listeners.size(); n++) {
      ((AttributeListener) listeners.elementAt(n)).onIntAttribute(evt);
    }
  }

  private void fireData(long ms, byte data) {
    Attribute evt = Attribute.ofLongByte(this, ms, data);
    for (int n = 0; n < listeners.size(); n++) {
      ((AttributeListener) listeners.elementAt(n)).onLongAttribute(evt);
    }
  }

  public synchronized void addListener(AttributeListener l) {
    listeners.addElement(l);
  }

  public synchronized void removeListener(AttributeListener l) {
    listeners.removeElement(l);
  }
}
