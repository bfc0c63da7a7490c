/*
 * Scans a MIDI track's note events for the lowest and highest note numbers. With no note events
 * the result is low 128, high 0.
 */
package app.midi;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.Track;

import app.audio.MidiUtil;

public class TrackNotes {
  public static NoteRange rangeOf(Track track) {
    int lo = 128;
    int hi = 0;
    for (int n = 0; n < track.size(); n++) {
      MidiEvent ev = track.get(n);
      if (MidiUtil.isNoteEvent(ev)) {
        int note = MidiUtil.getNoteNumber(ev);
        lo = Math.min(note, lo);
        hi = Math.max(note, hi);
      }
    }
    return new NoteRange(lo, hi);
  }
}
