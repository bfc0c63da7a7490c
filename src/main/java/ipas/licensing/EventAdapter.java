/*
 * Supplies a do-nothing body for every view-event callback, so a listener can extend this class
 * and override only the callbacks it needs, as the Tuner does with onNameChanged. Each method
 * ignores its ViewEvent and returns at once.
 */
package ipas.licensing;

/**
 * The EventAdapter provides empty implementations of all the callbacks
 * that the iPAS application can make to view event listeners.
 *
 */
public class EventAdapter {
    public void onSelect(ViewEvent e) { }
    public void onChange(ViewEvent e) { }
    public void onOpen(ViewEvent e) { }
    public void onClose(ViewEvent e) { }
    public void onEnter(ViewEvent e) { }
    public void onReset(ViewEvent e) { }
    public void onDrag(ViewEvent e) { }
    public void onClick(ViewEvent e) { }
    public void onFocus(ViewEvent e) { }
    public void onLoad(ViewEvent e) { }
    public void onExit(ViewEvent e) { }
    public void onNext(ViewEvent e) { }
    public void onInit(ViewEvent e) { }
    public void onFinish(ViewEvent e) { }
    public void onStart(ViewEvent e) { }
    public void onCharge(ViewEvent e) { }
    public void onJump(ViewEvent e) { }
    public void onDone(ViewEvent e) { }
    public void onHold(ViewEvent e) { }
    public void onLink(ViewEvent e) { }
    public void onKey(ViewEvent e) { }
    public void onMove(ViewEvent e) { }
    public void onIdle(ViewEvent e) { }
    public void onElse(ViewEvent e) { }
    public void onCancel(ViewEvent e) { }
    public void onBytes(ViewEvent e) { }
	/**
	 * The Tuner overrides this to remember the label text of a name-change event; the base
	 * version, like the others, does nothing.
	 */
	public void onNameChanged(ViewEvent e) {
	}
}
