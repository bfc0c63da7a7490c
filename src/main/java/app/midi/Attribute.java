/*
 * Tagged value carried to listeners. Each factory fixes a kind code, stores the value and records
 * the player that created it. Each accessor returns the value only when the kind matches, and
 * otherwise returns null or -1. The long kind also carries a byte, which is read through asByte.
 */
package app.midi;

public class Attribute {

    public static int KIND_STRING = 1;
    public static int KIND_INT = 2;
    public static int KIND_LONG = 4;
    
    /**
     * Stays 0 only on direct construction, in which case every accessor returns its fallback.
     */
    private int kind = 0;

    private Object value;
    
    private Object byteValue;
    
    private WaveSyncPlayer owner;

    
    public static Attribute ofString(WaveSyncPlayer ef, String val) {
        Attribute x = new Attribute();
        x.kind = KIND_STRING;
        x.value = val;
        x.owner = ef;
        return x;
    }
    
    public static Attribute ofInt(WaveSyncPlayer ef, int val) {
        Attribute x = new Attribute();
        x.kind = KIND_INT;
        x.value = (new Integer(val));
        x.owner = ef;
        return x;
    }

    public static Attribute ofLongByte(WaveSyncPlayer ef, long val, byte b) {
        Attribute x = new Attribute();
        x.kind = KIND_LONG;
        x.value = (new Long(val));
        x.byteValue = (new Byte(b));
        x.owner = ef;
        return x;
    }
    
    public WaveSyncPlayer getOwner() {
        return owner;
    }
    
    public String asString() {
        if (kind == KIND_STRING)
            return (String) value;
        return null;
    }

    public int asInt() {
        if (kind == KIND_INT)
            return ((Integer) value).intValue();
        return -1;
    }

    /**
     * A stored -1 cannot be told apart from the wrong-kind fallback.
     */
    public long asLong() {
        if (kind == KIND_LONG)
            return ((Long) value).longValue();
        return -1;
    }
    
    public byte asByte() {
        if (kind == KIND_LONG)
            return ((Byte) byteValue).byteValue();
        return (byte)-1;
    }

}
