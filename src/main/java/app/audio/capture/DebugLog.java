/*
 * Keeps three keyed tables of debugging data: event counters, the latest int or boolean value per
 * id, and the latest time per id as date text. `dump` prints all three to standard output.
 */
package app.audio.capture;

import java.util.Date;
import java.util.Hashtable;

/**
 * Debugging log of counters, values and timestamps.
 */
public class DebugLog {
	Hashtable counts = new Hashtable();
	Hashtable values = new Hashtable();
	Hashtable timestamps = new Hashtable();
	
	/**
	 * A new id starts at 1; otherwise the stored Integer is replaced by one that is one higher.
	 */
	public void incrementCount(String id) {
		Object obj = counts.get(id);
		if (obj == null) counts.put(id, new Integer(1));
		else {
			int count = ((Integer)obj).intValue() + 1;
			counts.put(id, new Integer(count));
		}
	}
	
	public void recordTimestamp(String id) {
		java.util.Date date = new Date(System.currentTimeMillis());
		timestamps.put(id, date.toString());
	}
	
	public void putInt(String id, int value) {
		values.put(id, new Integer(value));
	}
	
	public void putBoolean(String id, boolean value) {
		values.put(id, new Boolean(value));
	}
	
	private String toDisplayText(String source) {
		// Puts each Hashtable entry on its own line by turning commas into newlines and blanking
		// the braces.
		return source.replace(',', '\n').replace('{', ' ').replace('}', ' ');
	}
	
	public void dump() {
		String text = "Watchdog Dump\n\n" + toDisplayText(timestamps.toString()) +
			'\n' + '\n' + toDisplayText(values.toString()) +
			'\n' + '\n' + toDisplayText(counts.toString());
		System.out.println(text);
	}
	
	/**
	 * Only the counters are reset; values and timestamps remain.
	 */
	public void clear() {
		counts.clear();
	}
}
