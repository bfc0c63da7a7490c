package app.util;

/**
 * A do-nothing class for easily creating state event listeners
 */
public class StateListenerAdapter implements CacheListener {
    
    /**
     * Subclasses override only the events they need; the rest stay empty.
     */
    public void onStart(TypedValue2 event) {
        
    }
    
    
    public void onChange(TypedValue2 event) {
        
    }
    
    
    public void onEnd(TypedValue2 event) {
        
    }
    
    
} // StateListenerAdapter
