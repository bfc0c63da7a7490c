/*
 * Estimates a playback slowdown for a MIDI track by summing two parts: one from how low its
 * pitches are and one from how short the gaps between note events are. Each part is scaled by a
 * preset factor and capped at that factor. The two presets are static, so setAdjustments on any
 * instance changes the result for all instances.
 */
package ipas.licensing;

import app.audio.MidiUtil;
import app.audio.PitchMapper;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.Track;

public class SlowdownCalculator {

    static int presetCountA = 0;
    static int presetCountB = 0;
    private AnalyzerSession host;
    private float bpm;

    public SlowdownCalculator(AnalyzerSession host) {
        this.host = host;
    }

    /**
     * Scales the factor by the ratio of short to long gaps between
     * note events, capped at the factor.
     */

    private int scaleByGapRatio(Track track, int factor) {

        int shortCount = 0;
        int longCount = 0;

        // At 120 bpm, beatsPerSecond is 2 and eighthNoteTime is 0.48. That gives longTime 120
        // ticks and shortTime 60.
        double beatsPerSecond = (bpm/60.0);
        double eighthNoteTime = beatsPerSecond*240/1000;

        int longTime = new Double(eighthNoteTime*250).intValue();

        int shortTime = new Double(eighthNoteTime*125).intValue();

        int trackSize = track.size();
        for (int i=0; i<trackSize; i++) {

            MidiEvent event = track.get(i);

            if (MidiUtil.isNoteEvent(event)) {

                long thisTick = event.getTick();
                long nextTick = MidiUtil.findNextEvent(track, event).getTick();
                long gap = nextTick - thisTick;

                // Gaps below shortTime count as short twice, gaps between the two thresholds once,
                // and longer gaps count as long.
                if (gap<longTime)
                    shortCount++;
                else
                    longCount++;

                if (gap<shortTime)
                    shortCount++;
            }
        }

        // With no long gaps the ratio is infinite, and the cap returns the factor. With no note
        // events it is NaN, which rounds to 0.
        double percent = ((double) shortCount)/longCount;

        long result = Math.min(Math.round(factor * percent), factor);

        return new Long(result).intValue();
    }

    /**
     * Scales the factor by the ratio of pitches below the reference pitches
     * to those above, capped at the factor.
     */

    private int scaleByPitch(Track track, int factor) {

        PitchMapper pitchMapper = host.getTuning();

        int high = pitchMapper.nearestNote(97.999);
        int mid = pitchMapper.nearestNote(48.999);
        int low = pitchMapper.nearestNote(24.5);

        int shortCount = 0;
        int longCount = 0;

        int trackSize = track.size();
        for (int i=0; i<trackSize; i++) {

            MidiEvent event = track.get(i);

            if (MidiUtil.isNoteEvent(event)) {

                int pitch = MidiUtil.getNoteNumber(event);

                // A pitch below low counts three times as short. Example: factor 10, one note
                // below low and one above high gives 3/1 = 3, so 30 is capped at 10.
                if (pitch<high)
                    shortCount++;
                else
                    longCount++;

                if (pitch<mid)
                    shortCount++;

                if (pitch<low)
                    shortCount++;
            }
        }

        double percent = ((double) shortCount)/longCount;

        long result = Math.min(Math.round(factor * percent), factor);

        return new Long(result).intValue();
    }

    public int computeSlowdown(Track track, float bpm) {

        // Must be set before scaleByGapRatio runs, because it derives its tick thresholds from
        // bpm.
        this.bpm = bpm;

        int result = scaleByPitch(track, presetCountB);

        // When the pitch part is 0, the gap part uses half of preset A, with integer division, so
        // 7 becomes 3.
        if (result == 0) {
            result = scaleByGapRatio(track, (presetCountA/2));
        }
        else {
            result += scaleByGapRatio(track, presetCountA);
        }

        return result;
    }

    /**
     * Sets the adjustments. The computed slowdown is at most AbcA + AbcB.
     */

    public void setAdjustments(int AbcA, int AbcB) {

        presetCountA = AbcA;
        presetCountB = AbcB;
    }

    public void resetAdjustments() {
        setAdjustments(0, 0);
    }

    public boolean hasAdjustments() {
        // The bitwise OR is nonzero exactly when either preset is nonzero.
        return (presetCountA | presetCountB) != 0;
    }
}
