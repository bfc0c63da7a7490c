/*
 * Holds one level reading with its timestamp, count, index and average, while minimum and maximum
 * are set separately through setRange. toString renders the fields as one tab-separated line.
 */
package app.audio.capture.packet;

//====================================//
//	SampleStats
//
//	Holds a sample level and the timestamp (milliseconds) of when the sample occurred,
//	together with its minimum, maximum, average, count and index.
//====================================//

public class SampleStats {

	// sample kinds

	public static int KIND_NONE = 0;
	public static int KIND_PRIMARY = 1;
	public static int KIND_SECONDARY = 2;

	private double level = 0;
	private long timestamp;

	/**
	 * Until setRange is called, minimum is Double.MAX_VALUE and maximum is 0, so an unset range
	 * shows minimum above maximum.
	 */
	private double minimum = Double.MAX_VALUE;
	private double maximum = 0;
	private double average = 0;
	private int count;
	private int index;

	//========================================//
	// constructors
	//========================================//

	public SampleStats(double level, int count, long timestamp, double average, int index) {
		this.level = level;
		this.count = count;
		this.timestamp = timestamp;
		this.average = average;
		this.index = index;
	}

	//========================================//
	// operations
	//========================================//

	public void setRange(double min, double max) {
		minimum = min;
		maximum = max;
	}

	//========================================//
	// access
	//========================================//

	public double getLevel() {
		return level;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getIndex() {
		return index;
	}

	public int getCount() {
		return count;
	}

	public double getMinimum() {
		return minimum;
	}

	public double getMaximum() {
		return maximum;
	}

	public double getAverage() {
		return average;
	}

	public String toString() {
		// Field order is timestamp, level, minimum, maximum, count, index, and average is left
		// out, so this is not the line format SampleStatsSerializer reads.
		return new StringBuilder()
			.append(timestamp).append("\t")
			.append(level).append("\t")
			.append(minimum).append("\t")
			.append(maximum).append("\t")
			.append(count).append("\t")
			.append(index).append("\n")
			.toString();
	}

}
