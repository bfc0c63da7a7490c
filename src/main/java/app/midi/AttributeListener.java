/*
 * No-op callbacks; subclasses override only the attribute kinds they handle.
 */
package app.midi;

public class AttributeListener {

    public void onAttribute(Attribute val) {}    
    public void onIntAttribute(Attribute val) {}
    public void onLongAttribute(Attribute val) {}
    
}
