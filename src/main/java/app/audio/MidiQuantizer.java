/*
 * Snaps the notes of a MIDI track to a tick grid, then splits them at beat ticks taken from a
 * rhythm track. quantize runs the steps in a fixed order. buildNotes pairs note-on and note-off
 * events into grid-snapped NoteEvents in the shared notes vector. fixOverlaps stretches or drops
 * notes that snapped to zero length, and extendNotes closes gaps of one or three grid steps.
 * fillGaps then inserts generated rests so the list runs from tick 0 to the track end, and
 * processTrack splits whichever note spans each beat tick. Later steps rely on the vector staying
 * in time order, since each note finds its neighbours through it.
 */
package app.audio;

import java.util.Vector;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.Track;

public class MidiQuantizer {
    /**
     * Grid spacing in ticks; snapped starts, ends and durations are multiples of it.
     */
    private int gridSize = 0;
    /**
     * Shared with every NoteEvent built here; a note adds itself in its constructor and finds its
     * neighbours by its position in this vector.
     */
    private Vector notes = new Vector();
    private Track track;
    /**
     * Ticks per quarter note, passed to the time-signature converter and used by scaleTicks.
     */
    private int resolution;
    private boolean removeDuplicates = true;

    public MidiQuantizer(int grid_size, int resolution) {
        this.gridSize = grid_size;
        this.resolution = resolution;
    }

    /**
     * First pass over notes whose start and end snapped to the same tick. A note with more than
     * one grid step free before it is moved back one step and given one step of length. With that
     * much room after it instead, its end is pushed forward one step and it is given one step.
     * Fixed notes try the room before first; other notes try the room after first.
     */
    private void fixOverlaps() {
        int i;
        for (i = 0; i < this.notes.size(); i++) {
            NoteEvent note = getNote(i);
            if (note.isZeroLength()) {
                boolean gap_before;
                if (note.getGapBefore() > ((long) this.gridSize)) {
                    gap_before = true;
                } else {
                    gap_before = false;
                }
                boolean gap_after;
                if (note.getGapAfter() > ((long) this.gridSize)) {
                    gap_after = true;
                } else {
                    gap_after = false;
                }
                if (note.isFixed()) {
                    if (gap_before) {
                        note.setBounds(-((long) this.gridSize), (long) this.gridSize);
                    } else if (gap_after) {
                        note.adjustRange(this.gridSize, this.gridSize);
                    }
                } else if (note.getGapAfter() > ((long) this.gridSize)) {
                    note.adjustRange(this.gridSize, this.gridSize);
                } else if (note.getGapBefore() > ((long) this.gridSize)) {
                    note.setBounds(-((long) this.gridSize), (long) this.gridSize);
                }
            }
        }
        // Any note still at zero length gets one grid step regardless of room; an overlap this
        // causes is handed to the neighbour through shiftStart or shiftEnd.
        for (i = 0; i < this.notes.size(); i++) {
            NoteEvent note = getNote(i);
            if (note.isZeroLength()) {
                if (note.isFixed()) {
                    note.setBounds(-((long) this.gridSize), (long) this.gridSize);
                } else {
                    note.adjustRange(this.gridSize, this.gridSize);
                }
            }
        }
        // Runs backwards so a removal does not shift the indexes still to be visited.
        for (i = this.notes.size() - 1; i >= 0; i--) {
            if (getNote(i).isZeroLength()) {
                this.notes.removeElementAt(i);
            }
        }
        // Only neighbours in the list are compared, so only adjacent notes with identical start
        // and end count as duplicates; the later one is removed.
        if (this.removeDuplicates) {
            for (i = this.notes.size() - 1; i >= 1; i--) {
                if (getNote(i).hasSameRange(getNote(i - 1))) {
                    this.notes.removeElementAt(i);
                }
            }
        }
    }

    private void extendNotes() {
        for (int i = 0; i < this.notes.size(); i++) {
            NoteEvent note = getNote(i);
            long gap = note.getGapAfter();
            // With a 120-tick grid, a note followed by a 120-tick gap gains 120 ticks and one
            // followed by a 360-tick gap gains 360; other gap sizes are left alone.
            if (gap == ((long) this.gridSize)) {
                note.setDuration(note.getDuration() + ((long) this.gridSize));
            }
            if (gap == ((long) (this.gridSize * 3))) {
                note.setDuration(note.getDuration() + ((long) (this.gridSize * 3)));
            }
        }
    }

    /**
     * getNext looks up the current index each time, so a rest inserted before the current note
     * does not disturb the walk. The first gap is measured from tick 0.
     */
    private void fillGaps() {
        if (this.notes.size() != 0) {
            NoteEvent note = (NoteEvent) this.notes.firstElement();
            NoteEvent last = null;
            while (note != null) {
                long gap;
                long gap_start;
                if (last == null) {
                    gap = note.getStartTick();
                    gap_start = 0;
                } else {
                    gap = note.getStartTick() - last.getEndTick();
                    gap_start = last.getEndTick();
                }
                if (gap > 0) {
                    this.notes.add(note.getIndex(), NoteEvent.createGap(this.notes, gap_start, gap, this.gridSize));
                }
                last = note;
                note = note.getNext();
            }
            // After the walk, a trailing rest is added so the list reaches the track's last tick
            // as reported by Track.ticks.
            last = (NoteEvent) this.notes.lastElement();
            long gap = this.track.ticks() - last.getEndTick();
            if (gap > 0) {
                this.notes.add(NoteEvent.createGap(this.notes, last.getEndTick(), gap, this.gridSize));
            }
        }
    }

    private void buildNotes() {
        for (int i = 0; i < this.track.size(); i++) {
            MidiEvent event = this.track.get(i);
            if (MidiUtil.isNoteOn(event)) {
                MidiEvent note_on = event;
                // A note-on with no matching note-off yields no note; the constructor adds itself
                // to notes, so its result need not be kept.
                MidiEvent note_off = MidiUtil.findNoteOff(this.track, note_on);
                if (note_off != null) {
                    new NoteEvent(this.notes, note_on, note_off, this.gridSize);
                }
            }
        }
    }

    /**
     * Only the first note that strictly contains the tick is split; a note starting or ending
     * exactly on it stays whole.
     */
    private void splitNoteAt(long tick) {
        for (int i = 0; i < this.notes.size(); i++) {
            NoteEvent note = getNote(i);
            if (note.containsTick(tick, false)) {
                note.split(tick);
                return;
            }
        }
    }

    /**
     * A time-signature event sets the beat length and the tick that beats must reach. The
     * end-of-track event moves that tick to the later end of the two tracks.
     */
    private void processTrack(Track rhythm) {
        long beatSize = 0;
        long nextTick = 0;
        long nextTickIncrement = 0;
        long currentTick = 0;
        for (int i = 0; i < rhythm.size(); i++) {
            MidiEvent event = rhythm.get(i);
            if (MidiUtil.isMessageType(event, MidiMessages.META_TIME_SIGNATURE)) {
                currentTick = event.getTick();
                TempoConverter tempoConverter = new TempoConverter(MidiUtil.getMessageData(event), this.resolution);
                nextTickIncrement = tempoConverter.getBeatLength();
            } else if (MidiUtil.isMessageType(event, MidiMessages.META_END_OF_TRACK)) {
                currentTick = Math.max(this.track.ticks(), rhythm.ticks());
            }
            // a newly read beat length only takes effect from the following event on
            if (beatSize > 0) {
                // Splits at each beat up to currentTick: with 480-tick beats and currentTick 1440,
                // notes are split at 480, 960 and 1440.
                while (nextTick < currentTick) {
                    nextTick += beatSize;
                    splitNoteAt(nextTick);
                }
            }
            beatSize = nextTickIncrement;
        }
    }

    public void quantize(Track track, Track rhythm) {
        this.track = track;
        buildNotes();
        fixOverlaps();
        extendNotes();
        fillGaps();
        processTrack(rhythm);
    }

    /**
     * One quarter note maps to max_tick units: tick 240 at resolution 480 with max_tick 100 gives
     * 50.
     */
    public int scaleTicks(long tick, int max_tick) {
        return Math.round(((float) tick) / ((float) this.resolution) * ((float) max_tick));
    }

    public int getNoteCount() {
        return this.notes.size();
    }

    public int getResolution() {
        return this.resolution;
    }

    /**
     * Returns null, not an exception, for an index outside the list.
     */
    public NoteEvent getNote(int index) {
        if (index < 0 || index >= this.notes.size()) {
            return null;
        }
        return (NoteEvent) this.notes.elementAt(index);
    }

    public long getEndTick() {
        if (this.notes.size() == 0) {
            return 0;
        }
        return ((NoteEvent) this.notes.lastElement()).getEndTick();
    }
}
