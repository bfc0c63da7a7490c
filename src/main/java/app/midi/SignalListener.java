package app.midi;

/**
 * Listener class to listen to events associated with starting and stopping. 
 * @see WaveEvent
 */
public class SignalListener {

    /**
     * No-op defaults; a subclass overrides onStart, onStop or both.
     */
    public void onStart(WaveEvent e) {}
    public void onStop(WaveEvent e) {}
    
}
