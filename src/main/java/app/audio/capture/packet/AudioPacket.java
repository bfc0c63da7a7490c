/*
 * Holds one block of captured audio as a raw byte copy plus signed 16-bit samples from the first
 * channel, along with a timestamp, a speed and a peak. setBytes fills both from a capture buffer,
 * setSamples fills samples from stored data, and toBytes turns samples back into unsigned 8-bit
 * bytes. setTiming lets a pooled packet be reused for a new block.
 */
package app.audio.capture.packet;

import javax.sound.sampled.AudioFormat;

public class AudioPacket {

	private byte[] bytes;
	private short[] samples;
	private long timestamp;
	private int sampleCount = 0;
	private AudioFormat format;
	private int bytesPerSample;

	private double speed = 0;
	private int peak = 0;

	//=====================================//
	// constructon
	//=====================================//

	public AudioPacket(int bufferSize, AudioFormat format, long timestamp, double speed) {
		// Capacity is fixed here, and neither setBytes nor setSamples stores more than bufferSize
		// samples.
		samples = new short[bufferSize];
		this.timestamp = timestamp;
		this.speed = speed;
		this.format = format;
		bytesPerSample = format.getSampleSizeInBits() / 8;
	}

	//=====================================//
	// representations
	//=====================================//

	public String toString() {
		return "AudioPacket: Time=" + timestamp + " Size=" + sampleCount;
	}

	//=====================================//
	// operations
	//=====================================//

	public void setBytes(byte[] b) {
		bytes = new byte[b.length];
		System.arraycopy(b, 0, bytes, 0, bytes.length);

		int len = Math.min(b.length, samples.length);

		// convert bytes to 16-bit PCM

		if (bytesPerSample != 1 || format.getChannels() != 1) {

			int pos = 0;

			int max = 0;
			int val = 0;
			// The number of bytes to skip after each 2-byte sample to reach the next frame; 16-bit
			// stereo gives incr 2 and a 4-byte stride, so 4096 bytes yield at most 1024 samples.
			int incr = (format.getChannels() - 1) * bytesPerSample;
			len = Math.min(len, b.length / (2 + incr));

			for (int i = 0; i < len; i++) {
				// Big-endian puts the high byte first; the low byte is masked so that its sign
				// does not spread.
				val = format.isBigEndian() ? ((b[pos++] << 8) | (b[pos++] & 0xFF)) : ((b[pos++] & 0xFF) | (b[pos++] << 8));
				samples[i] = (short) val;
				pos += incr;
				max = Math.max(val, max);
			}

			// An empty block keeps the previous peak, which matters for a reused packet, and peak
			// never drops below 0 because max starts there.
			if (len > 0) {
				peak = max;
			}

		} else {
			// 8-bit mono copies each signed byte as a sample without scaling.
			for (int i = 0; i < len; i++) {
				samples[i] = b[i];
			}
		}

		sampleCount = len;
	}

	public void setSamples(short[] s) {
		int len = Math.min(s.length, samples.length);
		System.arraycopy(s, 0, samples, 0, len);
		sampleCount = len;
	}

	// convert samples to unsigned 8-bit PCM

	public byte[] toBytes() {
		if (bytesPerSample == 1) {
			byte[] b = new byte[sampleCount];
			for (int i = 0; i < sampleCount; i++) {
				b[i] = (byte) samples[i];
			}
			return b;
		}
		byte[] b = new byte[sampleCount];
		int p = 0;
		short v = 0;
		for (int i = 0; i < sampleCount; i++) {
			v = samples[i];
			// Takes the high byte and adds 128, so -32768 maps to 0 and 32767 maps to 255.
			b[p++] = (byte) ((v >> 8) + 128);
		}
		return b;
	}

	//=====================================//
	//	access
	//=====================================//

	public byte[] getBytes() {
		return bytes;
	}

	public short[] getSamples() {
		return samples;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTiming(long elapsedTime, double speed) {
		timestamp = elapsedTime;
		this.speed = speed;
	}

	public AudioFormat getFormat() {
		return format;
	}

	public boolean isFull() {
		if (sampleCount == samples.length) {
			return true;
		}
		return false;
	}

	public int getSampleCount() {
		return sampleCount;
	}

	public double getSpeed() {
		return speed;
	}

	public int getPeak() {
		return peak;
	}
}
