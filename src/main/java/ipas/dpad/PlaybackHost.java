package ipas.dpad;

/**
 * The view a PlaybackPanel steers; the strip leaves the start marker alone while it plays.
 */
public interface PlaybackHost {

    public boolean isPlaying();
}
