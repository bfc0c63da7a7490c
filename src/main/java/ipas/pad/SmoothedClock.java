package ipas.pad;

import app.audio.capture.packet.AudioClock;
import app.midi.ScoreTracker;

/**
 * A timing source that takes samples of changing clock ticks from an
 * underlying clock source (ScoreTracker), and uses the spread of recent
 * samples to interpolate tick values between changes.
 *
 */

public class SmoothedClock extends AudioClock {

  // the number of samples to take in order to estimate the rate of change
  private static int SAMPLE_SIZE = 16;

  // the array of the most recent tick samples
  private long[] samples = new long[SAMPLE_SIZE];

  // the index of the most recent sample slot
  private int sampleIndex;
  // the last value taken from the clock
  private long lastValue;
  // the number of consecutive repeated reads
  private int repeatCount;
  // a counter of getPosition() calls
  private long callCount;
  // the actual clock that ticks
  private ScoreTracker source;

  public SmoothedClock() {
    super();
    reset();
  }
  public SmoothedClock(ScoreTracker clock) {
    super();
    source = clock;
    reset();
  }

  public void reset() {
    super.reset();
    // clear all samples
    for (int s = 0; s<samples.length; s++) {
      samples[s] = 0;
    }
    // place next sample at start
    sampleIndex = -1;
    repeatCount = 0;
    // Long.MIN_VALUE makes the first tick count as a new sample.
    lastValue = Long.MIN_VALUE;
    callCount = 0;
  }

  public long getPosition() {
    long rawValue = source.getTick();
    callCount++;
    long actual;
    // A backward tick is replaced by lastValue plus its average per call, e.g. 1600 after 16 calls
    // gives 1700, and that value is remembered.
    if (rawValue < lastValue) {
      // the clock went backwards
      actual = lastValue + (lastValue / callCount);
      rawValue = actual;
    } else if (rawValue == lastValue) {
      // repeat the last measured value
      repeatCount++;
      // how fast are we ticking
      long lowest = Long.MAX_VALUE;
      // Unfilled slots hold 0, so until 16 new ticks arrive lowest is 0 and the step is large.
      long highest = Long.MIN_VALUE;
      for (int i = 0; i<SAMPLE_SIZE; i++) {
        long sample = samples[ i ];
        if (sample<lowest) lowest = sample;
        if (sample>highest) highest = sample;
      }
      // Spread over 16 slots, e.g. samples 1000 to 1600 give 37.5. Repeats weight it r/(r+2): the
      // first adds 13, the second 19, nearing the full step. The result is never stored as a
      // sample.
      double step = (double)(highest - lowest) / (double)SAMPLE_SIZE;
      // weight the ticking by the nuber of repeats accumulated
      actual = rawValue + Math.round(step * (repeatCount / (double)(repeatCount + 2)));

    } else { // store the value and reuse
      // Ring buffer: the index wraps to 0 after slot 15.
      sampleIndex++;
      if (sampleIndex >= SAMPLE_SIZE) {
        sampleIndex = 0;
      }
      // store the most recent sample
      samples[ sampleIndex ] = rawValue;
      repeatCount = 0;
      actual = rawValue;
    }
    // set the offset
    setOffset( actual );
    // remember this value
    lastValue = rawValue;
    return super.getPosition();
  }
}
