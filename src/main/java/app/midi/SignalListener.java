package app.midi;

/**
 * Listener class to listen to events associated with starting and stopping. 
 * @see RecorderEvent
 */
public class SignalListener {

    public void onStart(RecorderEvent e) {}
    public void onStop(RecorderEvent e) {}
    
}
