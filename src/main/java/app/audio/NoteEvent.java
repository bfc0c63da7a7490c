/*
 * Represents one note, or a generated rest, as start and end ticks on a quantization grid, tied to
 * its neighbours only by its position in a shared vector. The MIDI constructor rounds the original
 * ticks to the nearest grid line and appends the note to the vector, while the setters truncate to
 * the grid. When a shift leaves the note overlapping a neighbour, the overlap is passed to that
 * neighbour and can ripple along the list. split cuts a note in two, and both halves keep the
 * original MIDI messages.
 */
package app.audio;

import java.util.Vector;

import javax.sound.midi.MidiEvent;

public class NoteEvent {
    private Vector notes;
    private MidiEvent startEvent;
    private MidiEvent endEvent;
    private long originalStartTick;
    private long originalEndTick;
    private long startTick;
    private long endTick;
    private boolean fixed;
    /**
     * Grid size in ticks; snapToGrid divides by it as a long, so zero makes it throw
     * ArithmeticException.
     */
    private int quantize;
    private boolean modified;
    /**
     * True for rests made by createGap, which have no MIDI events.
     */
    private boolean generated;

    public NoteEvent() {
        this.fixed = false;
        this.modified = false;
    }

    public static NoteEvent createGap(Vector track, long start_tick, long duration, int quantize) {
        NoteEvent event = new NoteEvent();
        event.notes = track;
        event.startTick = start_tick;
        event.endTick = start_tick + duration;
        event.quantize = quantize;
        event.generated = true;
        return event;
    }

    public NoteEvent(Vector notes, MidiEvent startEvent, MidiEvent endEvent, int quantize) {
        this.fixed = false;
        this.modified = false;
        this.notes = notes;
        this.startEvent = startEvent;
        this.endEvent = endEvent;
        this.quantize = quantize;
        this.originalStartTick = startEvent.getTick();
        this.originalEndTick = endEvent.getTick();
        // Rounds to the nearest grid line: with a 120-tick grid, tick 170 becomes 120 and tick 190
        // becomes 240.
        this.startTick = Math.round(((double) this.originalStartTick) / ((double) quantize)) * quantize;
        this.endTick = Math.round(((double) this.originalEndTick) / ((double) quantize)) * quantize;
        if (isZeroLength()) {
            // Compares how far rounding moved the start past the original start with how far the
            // original end lies past the snapped tick. With grid 120 and original ticks 70 and
            // 100, both snap to 120, and 50 > -20 gives true; fixOverlaps reads this.
            this.fixed = this.startTick - this.originalStartTick > this.originalEndTick - this.startTick;
        }
        if (notes != null && !notes.contains(this)) {
            notes.add(this);
        }
    }

    /**
     * Truncates toward zero rather than rounding: with a grid of 120, 250 becomes 240 and -50
     * becomes 0.
     */
    private long snapToGrid(long tick) {
        return (tick / ((long) this.quantize)) * ((long) this.quantize);
    }

    private NoteEvent noteAt(int index) {
        if (index < 0 || index >= this.notes.size()) {
            return null;
        }
        return (NoteEvent) this.notes.elementAt(index);
    }

    public NoteEvent copy() {
        NoteEvent note = new NoteEvent();
        note.notes = this.notes;
        note.startEvent = this.startEvent;
        note.endEvent = this.endEvent;
        note.originalStartTick = this.originalStartTick;
        note.originalEndTick = this.originalEndTick;
        note.startTick = this.startTick;
        note.endTick = this.endTick;
        note.fixed = this.fixed;
        note.quantize = this.quantize;
        note.modified = this.modified;
        note.generated = this.generated;
        return note;
    }

    /**
     * Returns a fresh MidiEvent carrying the original message at the quantized tick; generated
     * rests have no start event to draw on.
     */
    public MidiEvent getStartEvent() {
        return new MidiEvent(this.startEvent.getMessage(), this.startTick);
    }

    public MidiEvent getEndEvent() {
        return new MidiEvent(this.endEvent.getMessage(), this.endTick);
    }

    public boolean isZeroLength() {
        if (getDuration() == 0) {
            return true;
        }
        return false;
    }

    /**
     * A duration that snaps to zero is ignored and the end stays put; with a 120 grid,
     * setDuration(100) changes nothing.
     */
    public void setDuration(long duration) {
        duration = snapToGrid(duration);
        if (duration > 0) {
            setEnd(this.startTick + duration);
        }
    }

    public long getDuration() {
        return this.endTick - this.startTick;
    }

    /**
     * If the new start passes the end, the end is dragged along so it never precedes the start.
     */
    public void setStart(long start) {
        this.startTick = snapToGrid(start);
        this.endTick = Math.max(this.startTick, this.endTick);
    }

    public void setEnd(long end) {
        this.endTick = snapToGrid(end);
        this.startTick = Math.min(this.startTick, this.endTick);
    }

    /**
     * Finds this note's index on every call, so the result stays right after insertions or
     * removals, at linear cost.
     */
    public NoteEvent getPrevious() {
        return noteAt(this.notes.indexOf(this) - 1);
    }

    public NoteEvent getNext() {
        return noteAt(this.notes.indexOf(this) + 1);
    }

    /**
     * Negative when the notes overlap; 0 for the first note in the list.
     */
    public long getGapBefore() {
        NoteEvent previous = getPrevious();
        if (previous == null) {
            return 0;
        }
        return this.startTick - previous.endTick;
    }

    public long getGapAfter() {
        NoteEvent next = getNext();
        if (next == null) {
            return 0;
        }
        return next.startTick - this.endTick;
    }

    /**
     * If the moved start overlaps the previous note, that note's end moves back by the overlap,
     * which may move the note before it in turn.
     */
    public void shiftStart(long offset) {
        setStart(this.startTick + offset);
        NoteEvent previous = getPrevious();
        if (previous != null) {
            long gap = getGapBefore();
            if (gap < 0) {
                previous.shiftEnd(gap);
            }
        }
    }

    /**
     * On overlap with the next note, the negative gap is passed to that note's shiftStart.
     */
    public void shiftEnd(long offset) {
        setEnd(this.endTick + offset);
        NoteEvent next = getNext();
        if (next != null) {
            long gap = getGapAfter();
            if (gap < 0) {
                next.shiftStart(gap);
            }
        }
    }

    public void setBounds(long offset, long duration) {
        shiftStart(offset);
        setDuration(duration);
    }

    /**
     * setDuration then places the end at start plus duration, so when duration is at least one
     * grid step the shifted end only matters through its effect on the next note.
     */
    public void adjustRange(long offset, long duration) {
        shiftEnd(offset);
        setDuration(duration);
    }

    public boolean hasSameRange(NoteEvent note) {
        if (this.startTick != note.startTick) {
            return false;
        }
        if (this.endTick != note.endTick) {
            return false;
        }
        return true;
    }

    public boolean isFixed() {
        return this.fixed;
    }

    /**
     * For a note spanning 0 to 480, tick 480 counts as contained only when inclusive is true.
     */
    public boolean containsTick(long tick, boolean inclusive) {
        if (inclusive) {
            if (this.startTick > tick || this.endTick < tick) {
                return false;
            }
            return true;
        } else if (this.startTick >= tick || this.endTick <= tick) {
            return false;
        } else {
            return true;
        }
    }

    public int getIndex() {
        return this.notes.indexOf(this);
    }

    public long getStartTick() {
        return this.startTick;
    }

    public long getEndTick() {
        return this.endTick;
    }

    public boolean isGenerated() {
        return this.generated;
    }

    public int getStartEventIndex() {
        if (this.startEvent == null) {
            return -1;
        }
        return MidiUtil.getEventIndex(this.startEvent);
    }

    /**
     * The left half keeps ticks from start to tick and the copy takes the rest. Splitting a 0–960
     * note at 480 leaves this note at 0–480 and inserts a 480–960 copy right after it. The copy
     * shares the vector and MIDI events.
     */
    public void split(long tick) {
        long leftDuration;
        long rightDuration;
        if (this.generated) {
            leftDuration = tick - this.startTick;
            rightDuration = Math.abs(this.endTick - tick);
        } else {
            leftDuration = tick - this.startTick;
            rightDuration = this.endTick - tick;
        }
        NoteEvent note = copy();
        setDuration(leftDuration);
        // The right half starts where the left half now ends, which is the split tick only when it
        // lies on a grid line.
        note.setStart(getEndTick());
        note.setDuration(rightDuration);
        this.modified = true;
        this.notes.add(getIndex() + 1, note);
    }
}
