package app.audio;

/**
 * Clefs, note spellings and the 15 key signatures, numbered as array indexes.
 */
public class KeySignatures {

    public static int TREBLE_CLEF = 0;
    public static int ALTO_CLEF = 1;
    public static int TENOR_CLEF = 2;
    public static int BASS_CLEF = 3;
    public static int CLEF_COUNT = 4;

    // spelling of the chromatic notes, also the accidental marks of a lesson
    public static int NATURAL = 0;
    public static int SHARP = 1;
    public static int FLAT = 2;
    public static int ACCIDENTAL_TYPE_COUNT = 3;

    public static int KEY_C = 0;
    public static int KEY_C_SHARP = 1;
    public static int KEY_D_FLAT = 2;
    public static int KEY_D = 3;
    public static int KEY_E_FLAT = 4;
    public static int KEY_E = 5;
    public static int KEY_F = 6;
    public static int KEY_F_SHARP = 7;
    public static int KEY_G_FLAT = 8;
    public static int KEY_G = 9;
    public static int KEY_A_FLAT = 10;
    public static int KEY_A = 11;
    public static int KEY_B_FLAT = 12;
    public static int KEY_B = 13;
    public static int KEY_C_FLAT = 14;
    public static int SIGNATURE_COUNT = 15;

    public static int DEFAULT = KEY_C;

    private static String[] keyNames = {"C", "C#", "Db", "D", "Eb", "E", "F", "F#", "Gb", "G", "Ab", "A", "Bb", "B", "Cb"};
    private static String[] clefNames = {"TREBLE", "ALTO", "TENOR", "BASS"};

    /** Key index of a name such as "Bb" or "F#"; KEY_C when unknown. */
    public static int parseKey(String name) {
        if (name == null) return DEFAULT;
        for (int i = 0; i < keyNames.length; i++) {
            if (keyNames[i].equalsIgnoreCase(name.trim())) return i;
        }
        return DEFAULT;
    }

    /** Clef index of a name such as "Treble" or "BASS CLEF"; TREBLE_CLEF when unknown. */
    public static int parseClef(String name) {
        if (name == null) return TREBLE_CLEF;
        for (int i = 0; i < clefNames.length; i++) {
            if (name.trim().toUpperCase().startsWith(clefNames[i])) return i;
        }
        return TREBLE_CLEF;
    }
}
