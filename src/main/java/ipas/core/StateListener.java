/*
 * Callback base class with fifteen empty handlers, one for each kind of Command state change; a
 * subclass overrides only the events it needs and inherits no-ops for the rest.
 */
package ipas.core;

import ipas.licensing.Command;

public class StateListener {
    public void handleSpeedChange(Command state) {}
    public void handleRateChange(Command state) {}
    public void handleRecorderState(Command state) {}
    public void handleTick(Command state) {}
    public void handleVolume(Command state) {}
    public void handleSetting(Command state) {}
    public void handleMessage(Command state) {}
    public void handleSequence(Command state) {}
    public void handleState(Command state) {}
    public void handleScore(Command state) {}
    public void handleDetection(Command state) {}
    public void handleRefresh(Command state) {}
    public void handleMidiEvent(Command state) {}
    public void handleNote(Command state) {}
    public void handlePlayback(Command state) {}
}
