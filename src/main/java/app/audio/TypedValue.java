/*
 * Pairs an arbitrary object with one or two payload values and an integer type tag chosen by the
 * factory that built it. Each factory sets the tag and places its values in the first and second
 * slots. Each typed getter checks the tag before casting those slots, returning -1 or null when
 * the tag differs.
 */
package app.audio;

/*
 * Holds an object together with up to two typed values;
 * the getters return them only when the stored type matches.
 */
public class TypedValue {
	public static int TYPE_STRING = 1;
	public static int TYPE_INT = 2;
	public static int TYPE_FLOAT = 3;

	public static int TYPE_BYTES = 11;
	public static int TYPE_LIST = 12;
	public static int TYPE_OBJECT = 13;

	public static int KIND_1 = 1;
	public static int KIND_2 = 2;
	public static int KIND_3 = 3;
	public static int KIND_4 = 4;
	public static int KIND_5 = 5;
	public static int KIND_6 = 6;
	public static int KIND_7 = 7;

	public static int KIND_21 = 21;
	public static int KIND_22 = 22;

	public static int KIND_31 = 31;
	public static int KIND_32 = 32;
	public static int KIND_33 = 33;
	public static int KIND_34 = 34;
	public static int KIND_35 = 35;
	public static int KIND_36 = 36;

	public static int LEVEL_1 = 1;
	public static int LEVEL_2 = 2;
	public static int LEVEL_3 = 3;
	public static int LEVEL_4 = 4;
	public static int LEVEL_5 = 5;
	public static int LEVEL_6 = 6;
	public static int LEVEL_7 = 7;
	public static int LEVEL_8 = 8;
	public static int LEVEL_9 = 9;

	private int type;
	private Object second;
	private Object first;
	/**
	 * The untyped object that every factory stores; getObject returns it whatever the type.
	 */
	private Object value;

	public TypedValue() {
		// Type 0 matches none of the TYPE_ constants, so every typed getter on a default instance
		// returns -1 or null.
		type = 0;
	}

	/**
	 * The string goes in second and the int in first; asString and getStringInt read them back.
	 */
	public static TypedValue ofStringAndInt(Object nival, int NIXXX, String s) {
		TypedValue rc = new TypedValue();
		rc.type = TypedValue.TYPE_STRING;
		rc.value = nival;
		rc.second = s;
		rc.first = new Integer(NIXXX);
		return rc;
	}

	public static TypedValue ofInt(Object nival, int nint) {
		TypedValue rc = new TypedValue();
		rc.type = TypedValue.TYPE_INT;
		rc.value = nival;
		rc.second = new Integer(nint);
		return rc;
	}

	/**
	 * f1 lands in first and f2 in second; getFloatFirst and getFloat read them back in that order.
	 */
	public static TypedValue ofFloatPair(Object nival, float f1, float f2) {
		TypedValue rc = new TypedValue();
		rc.type = TypedValue.TYPE_FLOAT;
		rc.second = new Float(f2);
		rc.first = new Float(f1);
		rc.value = nival;
		return rc;
	}

	public static TypedValue ofFloatPairCopy(Object nival, float f1, float f2) {
		TypedValue rc = new TypedValue();
		rc.type = TypedValue.TYPE_FLOAT;
		rc.second = new Float(f2);
		rc.first = new Float(f1);
		rc.value = nival;
		return rc;
	}

	/**
	 * Only first is set here, so getFloatFirst is the getter that matches this factory.
	 */
	public static TypedValue ofFloat(Object nival, float flo) {
		TypedValue rc = new TypedValue();
		rc.type = TypedValue.TYPE_FLOAT;
		rc.value = nival;
		rc.first = new Float(flo);
		return rc;
	}

	public String asString() {
		if (type == TypedValue.TYPE_STRING) {
			return (String) second;
		} else {
			return null;
		}
	}

	public int getStringInt() {
		if (type == TypedValue.TYPE_STRING) {
			return ((Integer) first).intValue();
		} else {
			// This -1 fallback looks the same as a stored -1, so callers that need to tell them
			// apart should check hasType first.
			return -1;
		}
	}

	public int getInt() {
		if (type == TypedValue.TYPE_INT) {
			return ((Integer) second).intValue();
		} else {
			return -1;
		}
	}

	public long getLong() {
		if (type == TypedValue.TYPE_FLOAT) {
			// The stored float is truncated toward zero, so 2.9f gives 2 and -2.9f gives -2.
			return ((Float) second).longValue();
		} else {
			return -1;
		}
	}

	public float getFloatFirst() {
		if (type == TypedValue.TYPE_FLOAT) {
			return ((Float) first).floatValue();
		} else {
			return -1;
		}
	}

	public float getFloat() {
		if (type == TypedValue.TYPE_FLOAT) {
			return ((Float) second).floatValue();
		} else {
			return -1;
		}
	}

	public Object getObject() {
		return value;
	}

	public boolean hasType(int what) {
		if (type == what) {
			return true;
		} else {
			return false;
		}
	}
}
