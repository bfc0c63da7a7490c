package app.util;

/**
 * A do-nothing class for easily creating state event listeners
 */
public class StateListenerAdapter {
    
    public void onStart(StateEvent event) {
        
    }
    
    
    public void onChange(StateEvent event) {
        
    }
    
    
    public void onEnd(StateEvent event) {
        
    }
    
    
} // StateListenerAdapter
