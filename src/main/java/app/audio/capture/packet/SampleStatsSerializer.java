/*
 * Stores each SampleStats as one text line: level, maximum, minimum, count, index, timestamp and
 * average, separated by tabs and ended by CR LF, for example 0.5, 0.9, 0.1, 3, 7, 1200 and 0.4.
 * readItem parses that layout back byte by byte and sets the range after construction.
 */
package app.audio.capture.packet;

import app.util.PersistentQueue;

import java.io.DataInputStream;
import java.io.DataOutputStream;

//====================================//
//	SampleStatsSerializer
//====================================//

public class SampleStatsSerializer extends PersistentQueue {

	//=======================================//

	public SampleStatsSerializer(int max) {
		super(max);
	}

	// i/o

	public void writeItem(DataOutputStream dos, Object item) {

		String s = "";
		SampleStats ss = (SampleStats) item;

		s = Double.toString(ss.getLevel());

		// A char plus a String concatenates, so each field is preceded by a tab character.
		s += '\t' + Double.toString(ss.getMaximum());
		s += '\t' + Double.toString(ss.getMinimum());
		s += '\t' + Integer.toString(ss.getCount());
		s += '\t' + Integer.toString(ss.getIndex());

		s += '\t' + Long.toString(ss.getTimestamp());
		s += '\t' + Double.toString(ss.getAverage());
		s += "\r\n";

		try {
			int i = 0, max = s.length();
			while (i < max) {
				// writeByte keeps the low 8 bits of each char, which is enough for the ASCII
				// digits, signs and letters these toString methods produce.
				dos.writeByte(s.charAt(i++));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Object readItem(DataInputStream dis) {

		Object item = null;

		try {
			char c;
			double level, maximum, minimum, average;
			int count, index;
			long timestamp;
			StringBuffer sb;

			//level
			sb = new StringBuffer();
			// Each field is read one byte at a time up to its tab, and readUnsignedByte throws at
			// end of stream, which lands in the catch.
			while ((c = (char) dis.readUnsignedByte()) != '\t') {
				sb.append(c);
			}
			level = new Double(sb.toString());

			//maximum
			sb = new StringBuffer();
			while ((c = (char) dis.readUnsignedByte()) != '\t') {
				sb.append(c);
			}
			maximum = new Double(sb.toString());

			//minimum
			sb = new StringBuffer();
			while ((c = (char) dis.readUnsignedByte()) != '\t') {
				sb.append(c);
			}
			minimum = new Double(sb.toString());

			//count
			sb = new StringBuffer();
			while ((c = (char) dis.readUnsignedByte()) != '\t') {
				sb.append(c);
			}
			count = new Integer(sb.toString());

			//index
			sb = new StringBuffer();
			while ((c = (char) dis.readUnsignedByte()) != '\t') {
				sb.append(c);
			}
			index = new Integer(sb.toString());

			//timestamp
			sb = new StringBuffer();
			while ((c = (char) dis.readUnsignedByte()) != '\t') {
				sb.append(c);
			}
			timestamp = new Long(sb.toString());

			//average
			sb = new StringBuffer();
			// Average is the last field, so it ends at the carriage return instead of a tab.
			while ((c = (char) dis.readUnsignedByte()) != '\r') {
				sb.append(c);
			}
			average = new Double(sb.toString());

			// Consumes the line feed, so the next read starts at the next record.
			c = (char) dis.readUnsignedByte();

			SampleStats ss = new SampleStats(level, count, timestamp, average, index);
			// Minimum and maximum are applied after construction because the constructor has no
			// range arguments.
			ss.setRange(minimum, maximum);
			item = ss;

		} catch (Exception e) {
			// A parse failure or end of stream closes the streams and returns null.
			closeStreams();
			item = null;
		}

		return item;
	}

}
