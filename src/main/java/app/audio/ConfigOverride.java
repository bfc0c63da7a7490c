package app.audio;

import app.util.ParameterFile;

import java.net.URL;

/**
 * An instrument, read from its .ist parameter file ("key = value // comment" lines):
 * Name, InstrumentName, Score (list order), Type (note-name transposition, a TYPE_ value),
 * Pitch (the MIDI key that sounds for a written middle C), Clef, Attack and Release
 * (added to the grading tolerances) and any PD_ key, which overrides the pitch detector setting.
 */
public class ConfigOverride {

    public static int TYPE_NONE = 0;
    public static int TYPE_MINUS_2 = 1;
    public static int TYPE_MINUS_2_ALT = 2;
    public static int TYPE_MINUS_3 = 3;
    public static int TYPE_MINUS_5 = 4;
    public static int TYPE_PLUS_2 = 5;
    public static int TYPE_PLUS_3 = 6;
    public static int TYPE_PLUS_3_ALT = 7;
    public static int TYPE_PLUS_5 = 8;
    public static int TYPE_PLUS_5_ALT = 9;

    public static int DEFAULT_PITCH = 60;

    private static ConfigOverride defaultInstrument = new ConfigOverride("");

    private ParameterFile params = null;
    private String name;
    private String instrumentName;
    private String clef = "Treble";
    private int score = 0;
    private int type = TYPE_NONE;
    private int pitch = DEFAULT_PITCH;
    private int attack = 0;
    private int release = 0;

    public ConfigOverride(String name) {
        this.name = name;
        instrumentName = name;
    }

    public ConfigOverride(URL url) throws Exception {
        params = new ParameterFile(url, null);
        name = params.getString("Name");
        instrumentName = params.getStringOrDefault("InstrumentName", name);
        clef = params.getStringOrDefault("Clef", clef);
        score = params.getIntOrDefault("Score", score);
        type = params.getIntOrDefault("Type", type);
        pitch = params.getIntOrDefault("Pitch", pitch);
        attack = params.getIntOrDefault("Attack", attack);
        release = params.getIntOrDefault("Release", release);
    }

    public static ConfigOverride getDefault() {
        return defaultInstrument;
    }

    public static int defaultType() {
        return TYPE_NONE;
    }

    /** The written key of a concert MIDI key on an instrument of the given pitch. */
    public static int keyFor(int pitch, int midiKey) {
        return Math.max(0, Math.min(127, midiKey + DEFAULT_PITCH - pitch));
    }

    public String getName() {
        return name;
    }

    public String getInstrumentName() {
        return instrumentName;
    }

    public int getScore() {
        return score;
    }

    public int getType() {
        return type;
    }

    public int getPitch() {
        return pitch;
    }

    public String getClef() {
        return clef;
    }

    public int adjustAttack(int tolerance) {
        return tolerance + attack;
    }

    public int adjustRelease(int tolerance) {
        return tolerance + release;
    }

    public int overrideInt(String key, int value) {
        if (params == null) return value;
        return params.getIntOrDefault(key, value);
    }

    public boolean overrideBoolean(String key, boolean value) {
        if (params == null) return value;
        return params.getBooleanOrDefault(key, value);
    }

    public String toString() {
        return instrumentName;
    }
}
