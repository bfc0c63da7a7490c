/*
 * Tagged value a MidiRecorder hands to its listeners. Each factory sets a private kind code and
 * stores the value and the originating recorder. Each accessor returns the value only for a
 * matching kind, and otherwise returns null or -1. Because the kind codes are private, callers
 * learn the kind only from which accessor returns a non-fallback value.
 */
package app.midi;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.Track;

public class Datum {

    // Packets the data values.

    private static int KIND_STRING = 1;
    private static int KIND_INT = 2;
    private static int KIND_TRACK = 3;
    private static int KIND_EVENT = 4;
    private static int KIND_NEW_EVENT = 5;

    /**
     * 0 matches no kind, so a directly constructed instance returns fallbacks from every accessor.
     */
    private int kind = 0;

    private Object value;

    private MidiRecorder recorder;


    public static Datum ofString(MidiRecorder ef, String val) {
        Datum x = new Datum();
        x.kind = KIND_STRING;
        x.value = val;
        x.recorder = ef;
        return x;
    }

    public static Datum ofInt(MidiRecorder ef, int val) {
        Datum x = new Datum();
        x.kind = KIND_INT;
        x.value = (new Integer(val));
        x.recorder = ef;
        return x;
    }

    public static Datum ofTrack(MidiRecorder ef, Track val) {
        Datum x = new Datum();
        x.kind = KIND_TRACK;
        x.value = val;
        x.recorder = ef;
        return x;
    }

    public static Datum ofEvent(MidiRecorder ef, MidiEvent val) {
        Datum x = new Datum();
        x.kind = KIND_EVENT;
        x.value = val;
        x.recorder = ef;
        return x;
    }

    public static Datum ofNewEvent(MidiRecorder ef, MidiEvent val) {
        Datum x = new Datum();
        x.kind = KIND_NEW_EVENT;
        x.value = val;
        x.recorder = ef;
        return x;
    }

    public String asString() {
        if (kind == KIND_STRING)
            return (String) value;
        return null;
    }

    public int asInt() {
        if (kind == KIND_INT)
            return ((Integer) value).intValue();
        return -1;
    }

    public Track asTrack() {
        if (kind == KIND_TRACK)
            return (Track) value;
        return null;
    }

    public MidiEvent asEvent() {
        // Plain and newly added events share this accessor, so it cannot tell the two kinds apart.
        if (kind == KIND_EVENT || kind == KIND_NEW_EVENT)
            return (MidiEvent) value;
        return null;
    }

    public MidiRecorder getRecorder() {
        return recorder;
    }
}
