/*
 * Keeps a list of meter settings in which addBeat pads any gap before a new entry with unflagged
 * copies of the entry that was last, one per measure. The level and offset lookups return 4 when
 * the list is empty.
 */
package app.midi;

import java.util.Vector;

class BeatTrack extends Vector {
  public MeterSetting beatAt(int idx) {
    return (MeterSetting) elementAt(idx);
  }

  public int levelAt(int idx) {
    if (isEmpty()) return 4;
    MeterSetting mc = beatAt(idx);
    return mc.denominator;
  }

  public int offsetAt(int idx) {
    if (isEmpty()) return 4;
    MeterSetting mc = beatAt(idx);
    return mc.numerator;
  }

  /**
   * With last at tick 0 and measureTicks 1920, adding m at tick 5760 first inserts fillers at 1920
   * and 3840; only m takes the showMarker flag.
   */
  public void addBeat(MeterSetting m, boolean showMarker, int levelHint) {
    MeterSetting last = last();
    if (last != null) {
      // Fill the gap up to the new entry with copies of the previous one
      for (long t = endTick() + last.measureTicks; t < m.tick; t += last.measureTicks) {
        MeterSetting filler = new MeterSetting(last, levelHint);
        filler.tick = t;
        filler.flagged = false;
        addElement(filler);
      }
    }
    m.flagged = showMarker;
    addElement(m);
  }

  public MeterSetting last() {
    if (size() == 0) return null;
    return beatAt(size() - 1);
  }

  public long endTick() {
    MeterSetting last = last();
    return (last == null) ? 0L : last.tick;
  }
}
