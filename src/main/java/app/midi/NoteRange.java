/*
 * A pair of MIDI note bounds; widen grows both sides by a margin, clamped to 0 to 127.
 */
package app.midi;

public class NoteRange {
  public int low;
  public int high;

  public NoteRange(int lo, int hi) {
    high = hi;
    low = lo;
  }

  public NoteRange widen(int by) {
    return new NoteRange(Math.max(low - by, 0), Math.min(high + by, 127));
  }
}
