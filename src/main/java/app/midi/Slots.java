package app.midi;

import app.audio.KeySignatures;

/**
 *  Holds seven slot counts and an initial value.
 * 
 */
public class Slots {

    /**
     * Package-private so this package fills them; all counts start at zero.
     */
    int[] counts = new int[7];
    
    int initialValue = KeySignatures.DEFAULT;
    
    /**
     * Gets the count stored at the given index.
     *
     * @param val the index of the slot
     * @return the number
     */
    public int getCount(int val) {
        // val must be 0..6; any other index throws ArrayIndexOutOfBoundsException.
        return counts[val];
    }
    
    /**
     * Gets the initial value.
     */
    public int getInitialValue() {
        return initialValue;
    }
    
}
