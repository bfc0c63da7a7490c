package app.audio;

/**
 * Keeps 16 slots and hands out the slot that holds a given value.
 */
public class SlotAllocator
{
    /**
     * -1 marks an empty slot, so slotFor(-1) returns the highest empty slot and stores nothing.
     */
    private static int EMPTY = -1;
    private int[] slots;

    public void clear()
    {
        for (int i = 0; i < 16; i++) {
            slots[i] = EMPTY;
        }
    }

    /**
     * Returns the slot already holding the value; otherwise stores the
     * value in the lowest empty slot (slot 0 if none is empty).
     */
    public int slotFor(int value)
    {
        int bestSlot = 0; // used when no slot is empty
        // Scanning downward leaves bestSlot at the lowest empty index. When all 16 are full, slot
        // 0 is overwritten.
        for (int i = 15; i >= 0; i--) {
            if (slots[i] == value) {
                return i;
            }
            if (slots[i] == EMPTY) {
                bestSlot = i;
            }
        }

        int result = bestSlot;
        slots[result] = value;
        return result;
    }

    public SlotAllocator()
    {
        slots = new int[16];
        clear();
    }
}
