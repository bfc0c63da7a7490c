/*
 * Holds one value tagged as int, string or MIDI event. The factories set the tag, and each getter
 * returns the value only when the tag matches, or else -1 or null.
 */
package ipas.licensing;

import javax.sound.midi.MidiEvent;

public class TypedValue {
	public static int TYPE_INT = 1, TYPE_STRING = 2, TYPE_EVENT = 3;
	private int type = 0;
	private Object value;

	public TypedValue(int type, Object value) {
		this.type = type;
		this.value = value;
	}

	public static TypedValue ofString(String text) {
		return new TypedValue(TYPE_STRING, text);
	}
	public static TypedValue ofInt(int number) {
		return new TypedValue(TYPE_INT, new Integer(number));
	}
	public static TypedValue ofEvent(MidiEvent event) {
		return new TypedValue(TYPE_EVENT, event);
	}
	
	public String getString() {
		if (type == TYPE_STRING)
			return (String) value;
		return null;
	}

	/**
	 * A stored -1 cannot be told apart from the result for a mismatched tag.
	 */
	public int getInt() {
		if (type == TYPE_INT)
			return ((Integer) value).intValue();
		return -1;
	}

	public MidiEvent getEvent() {
		if (type == TYPE_EVENT)
			return (MidiEvent) value;
		return null;
	}
}
