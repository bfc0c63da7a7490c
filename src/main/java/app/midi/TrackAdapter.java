/*
 * Track callbacks with empty bodies, so a subclass overrides only the events it needs.
 */
package app.midi;

public class TrackAdapter {
    public void onBegin(Message e) {}
    public void onEnd(Message e) {}
    public void onChange(Message e) {}
}
