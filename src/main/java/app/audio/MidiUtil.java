package app.audio;

import java.util.Map;
import java.util.WeakHashMap;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * Tests and searches on MidiEvents and Tracks.
 */
public class MidiUtil {

    // events marked as visited, with the order of their visit
    private static Map visited = new WeakHashMap();

    public static boolean isCommand(MidiEvent event, int command) {
        MidiMessage m = event.getMessage();
        return (m instanceof ShortMessage) && ((ShortMessage) m).getCommand() == command;
    }

    public static boolean isNoteOn(MidiEvent event) {
        return isCommand(event, ShortMessage.NOTE_ON) && ((ShortMessage) event.getMessage()).getData2() > 0;
    }

    public static boolean isNoteOff(MidiEvent event) {
        return isCommand(event, ShortMessage.NOTE_OFF)
            || (isCommand(event, ShortMessage.NOTE_ON) && ((ShortMessage) event.getMessage()).getData2() == 0);
    }

    public static boolean isNoteEvent(MidiEvent event) {
        return isNoteOn(event) || isNoteOff(event);
    }

    /** The note (key) number of a channel message, -1 for other messages. */
    public static int getNoteNumber(MidiEvent event) {
        MidiMessage m = event.getMessage();
        if (!(m instanceof ShortMessage)) return -1;
        return ((ShortMessage) m).getData1();
    }

    /** A pitch bend as a fraction of the full bend, -1..1. */
    public static double getBendValue(MidiEvent event) {
        ShortMessage m = (ShortMessage) event.getMessage();
        int value = (m.getData2() << 7) | m.getData1();
        return (value - 8192) / 8192.0;
    }

    public static boolean isMessageType(MidiEvent event, int metaType) {
        MidiMessage m = event.getMessage();
        return (m instanceof MetaMessage) && ((MetaMessage) m).getType() == metaType;
    }

    public static byte[] getMessageData(MidiEvent event) {
        return ((MetaMessage) event.getMessage()).getData();
    }

    private static int indexOf(Track track, MidiEvent event) {
        for (int i = 0; i < track.size(); i++) {
            if (track.get(i) == event) return i;
        }
        return -1;
    }

    /** The note-off of the same channel and key that follows a note-on, or null. */
    public static MidiEvent findNoteOff(Track track, MidiEvent noteOn) {
        ShortMessage on = (ShortMessage) noteOn.getMessage();
        for (int i = indexOf(track, noteOn) + 1; i < track.size(); i++) {
            MidiEvent e = track.get(i);
            if (isNoteOff(e) && getNoteNumber(e) == on.getData1()
                && ((ShortMessage) e.getMessage()).getChannel() == on.getChannel()) return e;
        }
        return null;
    }

    /** The next note event after the given one, or null. */
    public static MidiEvent findNextEvent(Track track, MidiEvent event) {
        for (int i = indexOf(track, event) + 1; i < track.size(); i++) {
            if (isNoteEvent(track.get(i))) return track.get(i);
        }
        return null;
    }

    /** The last note-on at or before the tick, or null. */
    public static MidiEvent eventAt(Track track, long tick) {
        MidiEvent found = null;
        for (int i = 0; i < track.size() && track.get(i).getTick() <= tick; i++) {
            if (isNoteOn(track.get(i))) found = track.get(i);
        }
        return found;
    }

    public static synchronized void markVisited(MidiEvent event) {
        if (!visited.containsKey(event)) visited.put(event, Integer.valueOf(visited.size()));
    }

    /** The visit order of an event marked visited, -1 for the others. */
    public static synchronized int getEventIndex(MidiEvent event) {
        Integer index = (Integer) visited.get(event);
        return (index == null) ? -1 : index.intValue();
    }

    /** A note-on that is not yet visited. */
    public static synchronized boolean isPendingEvent(MidiEvent event) {
        return isNoteOn(event) && !visited.containsKey(event);
    }

    /** The ticks the sequencer plays in the given milliseconds at its tempo and rate. */
    public static int msToTicks(Sequencer sequencer, long ms) {
        Sequence sequence = sequencer.getSequence();
        if (sequence == null) return 0;
        double ticksPerMs = sequence.getResolution() * 1000.0 / sequencer.getTempoInMPQ() * sequencer.getTempoFactor();
        return (int) Math.round(ms * ticksPerMs);
    }
}
