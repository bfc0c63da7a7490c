package app.audio.capture.packet;

import app.audio.capture.AudioCatcher;

/**
 * Position is basePosition + offset in ms. Example: base 2000 and offset 150 give 2150.
 */
public class AudioClock {

	private long basePosition = 0;	// the clock position is basePosition + offset in milliseconds
	private long offset = 0;
	private AudioCatcher source = null;
	private double rate = 0;		// not set in this class; reported by getRate()

	//=====================================//
	// constructon
	//=====================================//

	public AudioClock() {}

	//=====================================//
	// operations
	//=====================================//

	public void setSource(AudioCatcher ac) {
		source = ac;
	}

	public AudioCatcher getSource() {
		return source;
	}

	public void reset() {
		// Only the offset is cleared, so after a reset the position equals basePosition.
		offset = 0;
	}

	public void setOffset(long offset) { this.offset = offset; }

	//=====================================//
	//	position and scale
	//=====================================//

	public long getPosition() {
		return offset + basePosition;
	}

	public void setBasePosition(long ms) {
		basePosition = ms;
	}

	public long getBasePosition() {
		return basePosition;
	}

	public double getRate() {
		return rate;
	}
}
