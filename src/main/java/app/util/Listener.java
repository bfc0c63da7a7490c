/*
 * Base class whose change, remove and add hooks do nothing.
 */
package app.util;

public class Listener {
	
	public void onChange(TypedValue arg) {
	}
	
	public void onRemove(TypedValue arg) {
	}
	
	public void onAdd(TypedValue arg) {
	}
}
