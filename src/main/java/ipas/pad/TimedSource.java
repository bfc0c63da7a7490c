package ipas.pad;

import app.audio.capture.AudioCatcher;
import app.audio.capture.packet.AudioClock;
import app.midi.ScoreTracker;

/**
 * A timing source that advances by a fixed step while the underlying
 * clock repeats the same value.
 *
 */
public class TimedSource extends AudioClock {

  // the last offset sent to the audiocatcher
  private long currentTime = -1;
  // the last value read from the source audio pump
  private long previousRaw = -1;
  // the buffer duration reported by the audio source
  private double scale = 0;
  // the tick rate to increase by
  private int stepSize = 0;

  // the actual clock that ticks
  private ScoreTracker source;

  public TimedSource() {
    super();
  }

  public TimedSource(ScoreTracker clock) {
    super();
    source = clock;
  }

  /**
   * Resets after the new catcher is set, so stepSize uses its buffer duration.
   */
  public void setSource(AudioCatcher catcher) {
    super.setSource( catcher );
    // reset the counters
    reset();
  }

  public void reset() {
    super.reset();
    // determine audio sample duration
    if (getSource() != null && source != null) {
      // stepSize is rate times buffer duration, truncated, e.g. 480 x 0.02 = 9.6 gives 9. Without
      // both sources it keeps its old value, 0 at first.
      scale = getSource().getBufferDuration();
      // calculate the increase in position per tick
      stepSize = new Double( source.getRate() * scale).intValue();
    }
    // clear the tracked values
    currentTime = -1;
    previousRaw = -1;
  }

  public long getPosition() {

    // Needs the ScoreTracker constructor; the no-arg one leaves source null.
    if (source.isStopped()) {
      // if player has stopped, resume from current position
      setOffset( source.getTick() );
    } else {

      long rawValue = source.getTick();

      // Each repeated tick advances by stepSize; a previousRaw of -1 makes the first read count as
      // new.
      if (rawValue == previousRaw) {
        // repeat the last measured value
        currentTime += stepSize;
      } else {
        // accept the new read
        previousRaw = rawValue;
        currentTime = rawValue;
      }
      // set the offset
      setOffset( currentTime );
    }
    return super.getPosition();
  }

  public double getRate() {
    return source.getRate();
  }
}
