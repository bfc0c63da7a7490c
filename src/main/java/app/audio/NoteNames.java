/*
 * Turns a MIDI note number into a pitch-class name, shifted by a semitone offset that depends on
 * the current key type and spelled with flats, sharps or both. The key type can be set from a
 * ConfigOverride or directly. noteName reads it through semitoneOffset on every call, so a later
 * setKey or setKeyType changes every name produced after it.
 */
package app.audio;

public class NoteNames {
	// 0: flat, 1: sharp, 2: both
	public static int NOTATION_FLAT = 0;
	public static int NOTATION_SHARP = 1;
	public static int NOTATION_BOTH = 2;

	private int notation = NOTATION_BOTH;
	private String[] sharpNames = new String[12];
	private String[] flatNames = new String[12];
	private String[] combinedNames = new String[12];
	private int keyType = ConfigOverride.TYPE_NONE;

	public NoteNames(ConfigOverride key) {
		this(key.getType());

	}

	public NoteNames(int keyType) {
		setKeyType(keyType);
		combinedNames[0] = "C";
		combinedNames[1] = "C# / Db";
		combinedNames[2] = "D";
		combinedNames[3] = "D# / Eb";
		combinedNames[4] = "E";
		combinedNames[5] = "F";
		combinedNames[6] = "F# / Gb";
		combinedNames[7] = "G";
		combinedNames[8] = "G# / Ab";
		combinedNames[9] = "A";
		combinedNames[10] = "A# / Bb";
		combinedNames[11] = "B";

		sharpNames[0] = "C";
		sharpNames[1] = "C#";
		sharpNames[2] = "D";
		sharpNames[3] = "D#";
		sharpNames[4] = "E";
		sharpNames[5] = "F";
		sharpNames[6] = "F#";
		sharpNames[7] = "G";
		sharpNames[8] = "G#";
		sharpNames[9] = "A";
		sharpNames[10] = "A#";
		sharpNames[11] = "B";

		flatNames[0] = "C";
		flatNames[1] = "Db";
		flatNames[2] = "D";
		flatNames[3] = "Eb";
		flatNames[4] = "E";
		flatNames[5] = "F";
		flatNames[6] = "Gb";
		flatNames[7] = "G";
		flatNames[8] = "Ab";
		flatNames[9] = "A";
		flatNames[10] = "Bb";
		flatNames[11] = "B";
	}

	// Uses the default key type
	public NoteNames() {
		this(ConfigOverride.defaultType());
	}

	public void setKey(ConfigOverride k) {
		if (k == null) {
			// A null key falls back to TYPE_NONE rather than throwing.
			keyType = ConfigOverride.TYPE_NONE;
		} else {
			keyType = k.getType();
		}
	}

	public void setKeyType(int kt) {
		keyType = kt;
	}

	/** Get a transposition amount from the current key type */
	private int semitoneOffset() {
		if (keyType == ConfigOverride.TYPE_MINUS_3) {
			return -3;
		}
		if (keyType == ConfigOverride.TYPE_MINUS_2) {
			return -2;
		}
		if (keyType == ConfigOverride.TYPE_MINUS_2_ALT) {
			return -2;
		}
		if (keyType == ConfigOverride.TYPE_PLUS_2) {
			return 2;
		}

		if (keyType == ConfigOverride.TYPE_PLUS_3) {
			return 3;
		}
		if (keyType == ConfigOverride.TYPE_PLUS_3_ALT) {
			return 3;
		}

		if (keyType == ConfigOverride.TYPE_PLUS_5) {
			return 5;
		}
		if (keyType == ConfigOverride.TYPE_PLUS_5_ALT) {
			return 5;
		}

		if (keyType == ConfigOverride.TYPE_MINUS_5) {
			return -5;
		}
		// Every key type not matched above gives an offset of 0.
		return 0;
	}

	public void setNotation(int n) {
		notation = n;
	}

	/** Get a note name for the current notation & key type. */
	public String noteNameFor(int midiNote) {
		return noteName(midiNote, notation);
	}

	/** Get a note name for the current key type */
	public String noteName(int midiNote, int notation) {
		// Negative notes yield an empty string instead of a name.
		if (midiNote < 0) {
			return "";
		}

		// Adding 12 before subtracting the offset keeps the sum non-negative for offsets up to 12
		// before the modulo. With offset -3, note 60 gives (60 + 12 + 3) % 12 = 3, which is "D# /
		// Eb"; with offset 5 it gives 67 % 12 = 7, which is "G".
		int noteInScale = (midiNote + 12 - semitoneOffset()) % 12;
		if (notation == NOTATION_FLAT) {
			return flatNames[noteInScale];
		} else if (notation == NOTATION_SHARP) {
			return sharpNames[noteInScale];
		} else {
			// Any notation value other than flat or sharp uses the combined names, not only
			// NOTATION_BOTH.
			return combinedNames[noteInScale];
		}
	}
}
