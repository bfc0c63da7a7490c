/*
 * Listener base class whose callbacks all do nothing, so subclasses override only the events they
 * handle.
 */
package app.audio;

public class RecorderListener {
    public void onError(TypedValue value) {
    }

    public void onStateChanged(TypedValue value) {
    }

    public void onOpen(TypedValue value) {
    }

    public void onClose(TypedValue value) {
    }

    public void onData(TypedValue value) {
    }

    public void onReset(TypedValue value) {
    }
}
