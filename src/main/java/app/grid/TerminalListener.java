package app.grid;

import java.util.EventListener;

/** Template for event handler. */
public class TerminalListener implements EventListener {
	
	/** Method that should be redefined in subclass. */
	public void onEvent(GridPainterEvent event) {
	}//end onEvent()
	
}//end class TerminalListener
