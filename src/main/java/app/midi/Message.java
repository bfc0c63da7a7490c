package app.midi;

/**
 * Represents a message.
 * 
 */
public class Message {

    /**
     * Kind numbers are local to this class; KIND_LONG is 3 here but 4 in Attribute.
     */
    public static int KIND_STRING = 1;
    public static int KIND_INT = 2;
    public static int KIND_LONG = 3;

    private int kind = 0;

    private Object value;
    
    private Object secondValue;
    
    private SessionLog owner;

    /**
     * Returns a message of type string.
     * 
     * @param ef the owner of the message
     * @param val the value
     * @return the message
     */
    public static Message ofString(SessionLog ef, String val) {
        Message x = new Message();
        x.kind = KIND_STRING;
        x.value = val;
        x.owner = ef;
        return x;
    }

    /**
     * Returns a message of type integer.
     * 
     * @param ef the owner of the message
     * @param val the value
     * @return the message
     */
    public static Message ofInt(SessionLog ef, int val) {
        Message x = new Message();
        x.kind = KIND_INT;
        x.value = (new Integer(val));
        x.owner = ef;
        return x;
    }

    /**
     * Returns a message holding a long value and an int value.
     * 
     * @param ef the owner of the message
     * @param mostSignificantPart the long value
     * @param leastSignificantPart the int value
     * @return the message
     */
    public static Message ofLongInt(SessionLog ef, long mostSignificantPart, int leastSignificantPart) {
        // The two parts are stored separately and read back by asLong and asSecondInt; nothing
        // combines them into one number.
        Message x = new Message();
        x.kind = KIND_LONG;
        x.value = (new Long(mostSignificantPart));
        x.secondValue = (new Integer(leastSignificantPart));
        x.owner = ef;
        return x;
    }
    
    /**
     * Returns the message value as a string
     * 
     * @return String the message value 
     */
    public String asString() {
        if (kind == KIND_STRING)
            return (String) value;
        return null;
    }

    /**
     * Returns the message value as an integer.
     *
     * @return the message value
     */
    public int asInt() {
        if (kind == KIND_INT)
            return ((Integer) value).intValue();
        // Also returned for non-integer messages, so it collides with a stored -1.
        return -1;
    }

    /**
     * Returns the message value as a long integer.
     *
     * @return the message value
     */
    public long asLong() {
        if (kind == KIND_LONG)
            return ((Long) value).longValue();
        return -1;
    }
    
    /**
     * Returns the int value stored next to the long value.
     *
     * @return the message value
     */
    public int asSecondInt() {
        // Only messages built with ofLongInt carry a second value; other kinds give -1.
        if (kind == KIND_LONG)
            return ((Integer) secondValue).intValue();
        return -1;
    }
    
    /**
     * Returns the owner of the message.
     * 
     * @return the owner of the message.
     */
    public SessionLog getOwner() {
        return owner;
    }

}
