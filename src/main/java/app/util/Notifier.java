/*
 * Holds an ordered list of listeners and sends TypedValue events to them, with start, finish and
 * update mapped to onAdd, onRemove and onChange; it also builds EmailSender tasks tied to this
 * notifier.
 */
package app.util;

import java.util.Vector;

public class Notifier {
	EmailServiceConfig owner;
	String label;
	String key;
	private Vector <Listener> listeners = new Vector <Listener> ();
	public Notifier(EmailServiceConfig owner, String label, String key) {
		this.owner = owner;
		this.label = label;
		this.key = key;
	}
	
	void fireStart(TypedValue value) {
		// Listeners run in the order they were added, and one added twice is called twice.
		for (int ii = 0; ii < listeners.size(); ++ii)
			listeners.elementAt(ii).onAdd(value);
	}
	
	void fireFinish(TypedValue value) {
		for (int ii = 0; ii < listeners.size(); ++ii)
			listeners.elementAt(ii).onRemove(value);
	}
	
	void fireUpdate(TypedValue value) {
		for (int ii = 0; ii < listeners.size(); ++ii)
			listeners.elementAt(ii).onChange(value);
	}
	
	public void addListener(Listener listener) {
		listeners.addElement(listener);
	}
	
	public void removeListener(Listener listener) {
		// Vector.removeElement drops only the first equal entry.
		listeners.removeElement(listener);
	}
	
	public EmailSender createTask(CheckGroup group) {
		EmailSender result = new EmailSender(this, group);
		return result;
	}
	
	public EmailSender createDefaultTask() {
		return createTask(new CheckGroup());
	}
}
