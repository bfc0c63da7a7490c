/*
 * Event listener whose onChange ignores every GridViewEvent unless a subclass overrides it.
 */
package app.grid;

import java.util.EventListener;

public class DataListener implements EventListener {
	
	public DataListener() { super(); }
	
	public void onChange( GridViewEvent evt ) {}
	
}
