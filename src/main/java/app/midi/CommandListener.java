/*
 * No-op command callbacks, one per command kind, so a subclass overrides only those it handles.
 */
package app.midi;

/**
 * Listener for commands.
 * 
 */
public class CommandListener {

    public void onString(Command val) {}
    public void onInt(Command val) {}
    public void onSequencer(Command val) {}
    public void onEmpty(Command val) {}
    
}
