/*
 * Writes AudioPackets to PersistentQueue streams and reads them back as binary records: timestamp,
 * speed, sample rate, bits, channels, endianness, sample count, then each sample as a short. Raw
 * bytes and peak are not stored.
 */
package app.audio.capture.packet;

import app.util.PersistentQueue;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.sound.sampled.AudioFormat;

//====================================//
//	AudioPacketSerializer
//====================================//

public class AudioPacketSerializer extends PersistentQueue {

	//=======================================//

	public AudioPacketSerializer(int max) {
		super(max);
	}

	// i/o

	public void writeItem(DataOutputStream dos, Object item) {

		AudioPacket ap = (AudioPacket) item;

		try {
			dos.writeLong(ap.getTimestamp());
			dos.writeDouble(ap.getSpeed());

			AudioFormat af = ap.getFormat();
			dos.writeFloat(af.getSampleRate());
			dos.writeInt(af.getSampleSizeInBits());
			dos.writeInt(af.getChannels());
			dos.writeBoolean(af.isBigEndian());

			int size = ap.getSampleCount();
			dos.writeInt(size);
			short[] samples = ap.getSamples();

			for (int i = 0; i < size; i++) {
				dos.writeShort(samples[i]);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public Object readItem(DataInputStream dis) {

		AudioPacket ap = null;

		try {
			long timestamp = dis.readLong();
			double speed = dis.readDouble();

			float sampleRate = dis.readFloat();
			int sampleSizeInBits = dis.readInt();
			int channels = dis.readInt();
			boolean bigEndian = dis.readBoolean();
			// The format is rebuilt as signed PCM whatever encoding the packet had, and the read
			// order must match writeItem.
			AudioFormat af = new AudioFormat(sampleRate, sampleSizeInBits, channels, true, bigEndian);

			int size = dis.readInt();
			short samples[] = new short[size];

			for (int i = 0; i < size; i++) {
				samples[i] = dis.readShort();
			}

			// Capacity equals the stored count, so the packet read back reports isFull.
			ap = new AudioPacket(size, af, timestamp, speed);
			ap.setSamples(samples);

		} catch (Exception e) {
			// End of data or a bad record closes the streams and yields null.
			closeStreams();
			ap = null;
		}

		return ap;
	}
}
