/*
 * Playback callbacks with empty bodies, so a subclass overrides only the events it needs.
 */
package app.midi;

public class PlaybackAdapter {
    public void onStarted(Datum e) {}
    public void onStopped(Datum e) {}
    public void onUpdated(Datum e) {}
    public void onFinished(Datum e) {}
}
