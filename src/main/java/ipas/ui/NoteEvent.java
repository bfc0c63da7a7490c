/*
 * Pairs a reference MIDI note with a matched note and measures how far apart they are in ticks.
 * The constructor records the reference note-on and its length up to its note-off. attach records
 * a second note and works out its start and end offsets from the reference. applyTolerance then
 * zeroes offsets that fall within the given limits and records flags. Apart from this, instances
 * hold a list of extra MIDI events and a scale value tagged with one of the TYPE constants.
 */
package ipas.ui;

import app.audio.MidiUtil;

import java.util.Vector;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.Track;

public class NoteEvent {
  public static int TYPE_NONE = 0;
  public static int TYPE_NOTE = 1;
  public static int TYPE_REST = 2;
  public static int TYPE_TIE  = 3;
  private MidiEvent startEvent = null;
  private MidiEvent currentEvent = null;
  private MidiEvent nextEvent = null;
  private boolean muted = false;
  private boolean skipped = false;
  /**
   * Ticks from the reference start to the attached note's start; set by attach.
   */
  private int leadingOffset = 0;
  /**
   * Difference between the attached note's end and the reference note's end, in ticks.
   */
  private int trailingOffset = 0;
  /**
   * Length of the reference note in ticks, from its note-on to its note-off.
   */
  private int startOffset = 0;
  /**
   * Length of the attached note in ticks.
   */
  private int spanTicks = 0;
  private Vector events = new Vector();
  private double scale = 0.0;
  private int type = TYPE_NONE;

  /**
   * MidiUtil.findNoteOff locates the reference note's end, and the tick gap is cut to an int.
   */
  public NoteEvent( Track track, MidiEvent evt ) {
    MidiEvent endEvent = MidiUtil.findNoteOff( track, evt );
    startEvent = evt;
    startOffset = new Long(endEvent.getTick() - evt.getTick()).intValue();
  }
  
  public MidiEvent getStartEvent() {
    return startEvent;
  }
  
  public int getStartOffset() {
    return this.startOffset;
  }
  
  public long getStartTick() {
    return startEvent.getTick();
  }
  
  /**
   * Returns the start event's MIDI note number, not a tick.
   */
  public int getStartTickInt() {
    return MidiUtil.getNoteNumber( startEvent );
  }
  
  /**
   * Example: the reference starts at 100 and lasts 50 (ends at 150), and the attached note runs
   * from 110 to 170. Then leadingOffset is 10, spanTicks is 60 and trailingOffset is (110 + 60 -
   * 100) - 50 = 20.
   */
  public void attach( Track track, MidiEvent e ) {
    MidiEvent nextNote = MidiUtil.findNoteOff( track, e );
    
    currentEvent = e;
    nextEvent = nextNote;
    leadingOffset = new Long((e.getTick() - startEvent.getTick())).intValue();
    
    spanTicks = new Long((nextNote.getTick() - e.getTick())).intValue();
    trailingOffset = new Long( (e.getTick() + spanTicks - startEvent.getTick()) - startOffset ).intValue();
    
  }
  
  public MidiEvent getCurrentEvent() {
    return currentEvent;
  }

  public MidiEvent getNextEvent() {
    return nextEvent;
  }

  public long getCurrentTick() {
    if (currentEvent == null) {
      return 0;
    }
    return currentEvent.getTick();
  }
  
  /**
   * With nothing attached this is 0 plus the last span.
   */
  public long getEndTick() {
    return getCurrentTick() + this.spanTicks;
  }

  public int getCurrentTickInt() {
    if (currentEvent == null) {
      return 0;
    }
    return MidiUtil.getNoteNumber( currentEvent );
  }
  
  /**
   * Compares note numbers, not ticks.
   */
  public boolean isOnStart() {
    if (currentEvent == null) {
      return false;
    }
    return (MidiUtil.getNoteNumber( startEvent ) == MidiUtil.getNoteNumber( currentEvent ));
  }
  
  public boolean isMuted() {
    return (muted || !hasCurrentEvent() ? false : true);
  }
  
  public int getLeadingOffset() {
    return leadingOffset;
  }
  
  public boolean isSkipped() {
    return (skipped || !hasCurrentEvent() ? false : true);
  }
  
  public int getTrailingOffset() {
    return trailingOffset;
  }
  
  public boolean hasCurrentEvent() {
    return (currentEvent != null);
  }
  
  /**
   * Turning on installs the start event as the current one only when nothing is attached; turning
   * off detaches.
   */
  private void setActive(boolean onOff) {
    if (onOff) {
      if (hasCurrentEvent()) {
        return;
      }
      currentEvent = startEvent;
    }
    else {
      currentEvent = null;
    }
  }
  
  /**
   * With nothing attached, the start event becomes the current one before the offset is stored.
   */
  public void setTrailingOffset(int offset ) {
    setActive( true );
    trailingOffset = offset;
  }
  
  public void clearTrailingOffset() {
    trailingOffset = 0;
  }

  /**
   * Both ends are inclusive, so a tick equal to the end tick counts as inside.
   */
  public boolean containsTick(long tick) {
    if (!hasCurrentEvent()) {
      return false;
    }
    return (tick >= getCurrentTick() && tick <= getEndTick());
  }

  /**
   * The parameters shadow the fields and act as limits. For example, a trailingOffset field of 20
   * with a limit of 30 sets skipped and resets the field to 0. An offset exactly equal to its
   * limit counts as within it.
   */
  public void applyTolerance(int leadingOffset, int trailingOffset) {
    if (!hasCurrentEvent()) {
      return;
    }
    this.skipped = (Math.abs(this.trailingOffset) <= trailingOffset);
    this.muted = (Math.abs(this.leadingOffset) <= leadingOffset);
    if (this.skipped) {
      this.trailingOffset = 0;
    }
    if (this.muted) {
      this.leadingOffset = 0;
    }
  }
  
  public void addEvent(MidiEvent event) {
    events.addElement(event);
  }
  
  public int getEventCount() {
    return events.size();
  }
  
  public MidiEvent getEventAt( int index ) {
    return (MidiEvent)events.elementAt(index);
  }
  
  public void setScale(double scale, int type) {
    this.scale = scale;
    this.type = type;
  }
  
  public int getType() {
    return this.type;
  }
  
  public double getScale() {
    return this.scale;
  }

}
