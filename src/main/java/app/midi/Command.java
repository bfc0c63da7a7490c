package app.midi;

import javax.sound.midi.Sequencer;

/**
 * Represents a command.
 * 
 */
public class Command {

    /**
     * Kind numbers are local to this class; in Attribute, Datum and Message, 3 and 4 mean other
     * kinds.
     */
    public static int KIND_STRING = 1;
    public static int KIND_INT = 2;
    public static int KIND_SEQUENCER = 3;
    public static int KIND_EMPTY = 4;

    private int kind = 0;

    private Object value;

    private ScoreTracker owner;

    /**
     * Returns a command of type string.
     * 
     * @param ef the owner of the command
     * @param val the value
     * @return the command
     */    
    public static Command ofString(ScoreTracker ef, String val) {
        Command x = new Command();
        x.kind = KIND_STRING;
        x.value = val;
        x.owner = ef;
        return x;
    }

    /**
     * Returns a command of type integer.
     * 
     * @param ef the owner of the command
     * @param val the value
     * @return the command
     */   
    public static Command ofInt(ScoreTracker ef, int val) {
        Command x = new Command();
        x.kind = KIND_INT;
        x.value = (new Integer(val));
        x.owner = ef;
        return x;
    }

    /**
     * Returns a command of type sequencer.
     * 
     * @param ef the owner of the command
     * @param val the value
     * @return the command
     */   
    public static Command ofSequencer(ScoreTracker ef, Sequencer val) {
        Command x = new Command();
        x.kind = KIND_SEQUENCER;
        x.value = val;
        x.owner = ef;
        return x;
    }
    
    /**
     * Returns a command of type empty.
     * 
     * @param ef the owner of the command
     * @return the command
     */   
    public static Command ofEmpty(ScoreTracker ef) {
        // value stays null, so every accessor returns null or -1; test for this kind with
        // isKind(KIND_EMPTY).
        Command x = new Command();
        x.kind = KIND_EMPTY;
        x.owner = ef;
        return x;
    }
    
    /**
     * Returns the command value as a string
     * 
     * @return String the command value 
     */   
    public String asString() {
        if (kind == KIND_STRING)
            return (String) value;
        return null;
    }

    /**
     * Returns the command value as an integer
     *
     * @return the command value
     */
    public int asInt() {
        // Non-integer commands also return -1, so a stored -1 is only recognisable through
        // isKind(KIND_INT).
        if (kind == KIND_INT)
            return ((Integer) value).intValue();
        return -1;
    }

    /**
     * Returns the command value as a sequencer 
     *
     * @return the command value
     */    
    public Sequencer asSequencer() {
        // Null means either another kind or a null passed to ofSequencer.
        if (kind == KIND_SEQUENCER)
            return (Sequencer) value;
        return null;
    }

    /**
     * Returns the owner of the command
     * 
     * @return the owner
     */    
    public ScoreTracker getOwner() {
        return owner;
    }
    
    /**
     * Returns true if the command is of the specified kind
     * 
     * @param val the kind specified
     * @return boolean true if the kind matches
     */
    public boolean isKind(int val) {
        // Pass one of this class's KIND_* constants, not those of Attribute, Datum or Message.
        if (kind == val)
            return true;
        return false;
    }
     
}
