/*
 * Holds one of three shapes of value, tagged by kind: an index plus a string, an int, or no value,
 * each built by a static factory. A getter for one shape returns a sentinel ("" or -1) when the
 * kind does not match, so callers test with isKind first. The remaining getters delegate to the
 * CacheWorker the value came from.
 */
package app.util;

import java.net.URL;

public class TypedValue2 {
	public static int KIND_VALUE_INT = 1;
	public static int KIND_NONE = 2;
	public static int KIND_INT_STRING = 3;
	public static int CODE_0 = 0;
	public static int CODE_1 = 1;
	public static int CODE_2 = 2;
	public static int CODE_3 = 3;
	public static int CODE_4 = 4;
	public static int CODE_5 = 5;
	public static int CODE_6 = 6;
	public static int LEVEL_0 = 0;
	public static int LEVEL_1 = 1;
	public static int LEVEL_2 = 2;
	public static int LEVEL_3 = 3;
	public static int LEVEL_4 = 4;
	public static int LEVEL_5 = 5;
	public static int LEVEL_6 = 6;
	private int kind = 0;
	private CacheWorker source;
	private Object value;
	private Object index;

	/**
	 * Leaves kind at 0, which matches no KIND constant, and source at null. The typed getters then
	 * return sentinels, and the getters that use source throw NullPointerException.
	 */
	public TypedValue2() {
	}

	public static TypedValue2 ofIndexed(CacheWorker source, int index, String value) {
		TypedValue2 item = new TypedValue2();
		item.kind = KIND_INT_STRING;
		item.source = source;
		item.value = value;
		item.index = new Integer(index);
		return item;
	}

	public static TypedValue2 ofInt(CacheWorker source, int value) {
		TypedValue2 item = new TypedValue2();
		item.kind = KIND_VALUE_INT;
		item.source = source;
		item.value = new Integer(value);
		return item;
	}

	public static TypedValue2 ofKind(CacheWorker source) {
		TypedValue2 item = new TypedValue2();
		item.kind = KIND_NONE;
		item.source = source;
		return item;
	}

	public CacheWorker getSource() {
		return source;
	}

	public boolean isKind(int kind) {
		if (this.kind == kind)
			return true;
		return false;
	}

	public String getString() {
		return kind == KIND_INT_STRING ? (String) value : "";
	}

	public int getIndex() {
		return kind == KIND_INT_STRING ? ((Integer) index).intValue() : -1;
	}

	/**
	 * Also true for -1 on any kind other than int, since getIntValue returns -1 there.
	 */
	public boolean hasIntValue(int value) {
		if (getIntValue() == value)
			return true;
		return false;
	}

	public int getIntValue() {
		return kind == KIND_VALUE_INT ? ((Integer) value).intValue() : -1;
	}

	public float getScore() {
		return source.getProgress();
	}

	/**
	 * Reads progress from the source's group, not from the source itself as getScore does.
	 */
	public float getScoreFromConfig() {
		return source.getGroup().getProgress();
	}

	public URL getUrl() {
		return source.getUrl();
	}

	public URL getAltUrl() {
		return source.getCacheUrl();
	}

	public TaskGroup getConfig() {
		return source.getGroup();
	}

	public boolean isEnabled() {
		return source.isCached();
	}

}
