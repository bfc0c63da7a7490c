package app.cast;

import app.util.FileUtil;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Synchronization data.
 *  
 */
public class Track2 extends Vector {

	private DrillFile clock;
	private int index = 0;
	private String sourcePath = null;
	private int step = 0;

	public Track2(DrillFile clock) {
		this.clock = clock;
	}

	/**
	 * The stream must sit past the "SYNC" tag. The record length is skipped, then come the path, a
	 * short sample count and the samples as doubles.
	 */
	public Track2(DrillFile clock, DataInputStream s) throws IOException {
		this(clock);
		s.readInt();
		readSourcePath(s);
		int nSamples = s.readShort();
		for (int i = 0; i < nSamples; i++) {
			addElement(new Double(s.readDouble()));
		}
	}

	synchronized void readSourcePath(DataInputStream s) throws IOException {
		// Length is a short, and each character takes two bytes, matching writeSourcePath.
		int len = s.readShort();
		if (len == 0)
			sourcePath = null;
		else {
			StringBuffer path = new StringBuffer(len);
			for (int i = 0; i < len; i++)
				path.append(s.readChar());
			sourcePath = path.toString();
		}
	}

	synchronized void writeSourcePath(DataOutputStream s) throws IOException {
		if (sourcePath != null) {
			final int len = sourcePath.length();
			// Paths longer than a short can hold are not representable.
			s.writeShort(new Integer(len).shortValue());
			for (int i = 0; i < len; i++)
				s.writeChar(sourcePath.charAt(i));
		} else
			s.writeShort(0);

	}

	synchronized void writeSync(DataOutputStream s) throws IOException {
		s.writeBytes("SYNC");
		int recordLength = syncSize();
		s.writeInt(recordLength);
		writeSourcePath(s);
		int len = size();
		s.writeShort(len);
		for (int i = 0; i < len; i++) {
			s.writeDouble(sampleAt(i));
		}
	}

	/**
	 * 4 is the path length short plus the sample count short. A 10-character path and 3 samples
	 * give 4+20+24 = 48.
	 */
	private int syncSize() {
		int c = 4;
		if (sourcePath != null)
			c += sourcePath.length() * 2;
		final int nSamples = size();
		for (int i = 0; i < nSamples; i++) {
			c += 8;
		}
		return c;
	}

	public boolean hasSource() {
		if (sourcePath != null)
			return true;
		else
			return false;
	}

	/**
	 * Locates the source audio file for this track, using the specified
	 * source track path as a guide.
	 * 
	 * @param sourceTrackPath
	 *            Original path for the source track, within this drill file if
	 *            it was embedded. Specify null if it's not inside this drill
	 *            file.
	 * @return True if no source is set or the source file was found.
	 */
	private boolean resolveSource(String sourceTrackPath) {
		// A track with no source counts as resolved.
		if (!hasSource())
			return true;

		// Look next to the source track
		String audioPath = sourcePath.substring(5, sourcePath.length());
		String audioFilename = FileUtil.getFileName(audioPath);
		if (sourceTrackPath != null) {
			String siblingPath = FileUtil.joinPath(FileUtil.getParentPath(sourceTrackPath),
					audioFilename);
			// A match is stored with the "file:" prefix again, so later calls can strip it the
			// same way.
			if (FileUtil.exists(siblingPath)) {
				sourcePath = new StringBuilder("file:").append(siblingPath)
						.toString();
				return true;
			}
		}

		// Look in the original location
		if (FileUtil.exists(audioPath))
			return true;

		// Look for the first match to the desired name within the interpreted
		// Audio subfolder
		String audioMatch = clock.getSettings().getStringOrDefault("Audio", audioFilename);
		if (FileUtil.exists(audioMatch)) {
			sourcePath = new StringBuilder("file:").append(audioMatch)
					.toString();
			return true;
		}

		// Look for the first match to the desired name within the interpreted
		// Drills subfolder
		String drillsMatch = clock.getSettings().getStringOrDefault("Drills", audioFilename);
		if (FileUtil.exists(drillsMatch)) {
			sourcePath = new StringBuilder("file:").append(drillsMatch)
					.toString();
			return true;
		}

		return false;
	}

	/**
	 * Locates the source for this sync track and notifies the clock.
	 * 
	 * @param sourceTrackPath
	 *            Path of this track within its original drill file.
	 * @return True if the source was found.
	 */
	public boolean load(String sourceTrackPath) {
		if (resolveSource(sourceTrackPath)) {
			clock.fireSyncSet(this);
			return true;
		} else
			return false;
	}

	/**
	 * Returns to a known zero state.
	 */
	public void reset() {
		clearSamples();
		sourcePath = null;
		// Listeners hear of the change first, then of the source being set.
		clock.fireSyncChanged(this);
		clock.fireSyncSet(this);
	}

	/**
	 * Clears all recorded samples from this track.
	 */
	public void clearSamples() {
		removeAllElements();
		// -1 here, while rewind sets 0.
		index = -1;
	}

	public int sampleCount() {
		return size();
	}

	/**
	 * Fetches an element at the specified index.
	 * 
	 * @param index
	 *            Location of element in the collection.
	 * @return The element at the specified index, or 0 if it doesn't exist.
	 */
	private double sampleAt(int index) {
		// Out-of-range indexes, including -1 and the one past the last sample, read as 0.
		if ((index < 0) | (index >= size()))
			return 0;
		return ((Double) elementAt(index)).doubleValue();
	}

	/**
	 * Adds a sample position.
	 * 
	 * @param samplePos
	 *            Position at which synchronization did occur.
	 */
	public double addSample(double samplePos) {
		addElement(new Double(samplePos));
		return samplePos;
	}

	/**
	 * Adds a sample position at the current date.
	 */
	public double addSampleNow() {
		// Wall-clock milliseconds stored as a double.
		return addSample((double) System.currentTimeMillis());
	}

	public double rewind() {
		index = 0;
		step = 0;
		return sampleAt(index);
	}

	public boolean isFinished() {
		return (index >= size());
	}

	/**
	 * printedPages steps run between samples. With 4 steps and samples 100 and 200, the calls
	 * return 125, 150, 175, then advance the index and return 200.
	 */
	public double next() {
		step++;
		if (step >= clock.printedPages) {
			step = 0;
			index++;
			return sampleAt(index);
		} else {
			double pos0 = sampleAt(index);
			double pos1 = sampleAt(index + 1);
			return pos0 + (pos1 - pos0) * ((double) step / clock.printedPages);
		}
	}

	public int getIndex() {
		return index;
	}

	public String getSourcePath() {
		if (sourcePath == null)
			return "";
		return sourcePath;
	}

	/**
	 * Clears samples only when reset is true, and always returns true.
	 */
	public boolean setSource(String fileName, boolean reset) {
		if (reset)
			clearSamples();
		sourcePath = fileName;
		clock.fireSyncSet(this);
		return true;
	}

	/**
	 * Assigns a source file to this track and resets samples.
	 * 
	 * @param fileName
	 *            Filename to assign to this track.
	 * @return True.
	 */
	public boolean loadSource(String fileName) {
        return setSource(fileName, true);
	}
}
