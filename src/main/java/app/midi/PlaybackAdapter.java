package app.midi;

public class PlaybackAdapter {
    public void onStarted(PlaybackEvent e) {}
    public void onStopped(PlaybackEvent e) {}
    public void onUpdated(PlaybackEvent e) {}
    public void onFinished(PlaybackEvent e) {}
}
