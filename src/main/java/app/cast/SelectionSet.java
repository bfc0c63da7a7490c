package app.cast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import app.sports.cast.Turn;

/**
 * A list of Selections container is used to analyse a selection.
 */
public class SelectionSet extends Vector
{
// convenience

public SelectionSet() {
}

/**
 * To read from the stream format.
 */
public SelectionSet(DataInputStream istrom) throws IOException {
    istrom.readInt(); // skip the length
    // write caps the count at 127, so this signed byte stays non-negative.
    int count = istrom.readByte();

    for (int i = 0; i < count; i++)
        add(new ItemSet(istrom));
}

private int computeCheckValue() {
    // byte count of the data part: one count byte plus each selection

    int value = 1;
    // Uses the same 127 cap as write, so the length matches the bytes written. Sizes 5 and 7 give
    // 1+5+7 = 13.
    int count = Math.min(size(), 127);
    for (int i = 0; i < count; i++)
        value += getSelection(i).computeSize();
    return value;
}

public void write(String tag, DataOutputStream os) throws IOException {

    os.writeBytes(tag);

    // write the length of the data that follows

    os.writeInt(computeCheckValue());

    // at most 127 selections fit in the count byte.

    int count = Math.min(size(), 127);
    // Selections beyond the 127th are not written.
    os.writeByte(count);
    for (int i = 0; i < count; i++)
        getSelection(i).writeTo(os);
}

/**
 * Copy constructor.
 *
 * @param other is the list to clone suitably.
 */
public SelectionSet(SelectionSet other) {
    // Each ItemSet is copied, so the two sets share no ItemSet objects.
    for (int i = 0; i < other.size(); i++)
        add(new ItemSet(other.getSelection(i)));
}

/**
 * return index of latest index list containing the given page.
 */
public int findIndexAt(Turn pa) {
    // Searching from the end returns the most recently added match.
    for (int i = size() - 1; i >= 0; i--)
        if (getSelection(i).allResolvedBy(pa))
            return i;
    return -1;
}

/**
 * Return the list that matches this one.
 */
private int indexOfSelection(ItemSet sd) {
    // search most efficiently from bottom of stack.

    for (int i = size() - 1; i >= 0; i--)
        if (getSelection(i).isIdenticalTo(sd))
            return i;
    return -1;
}

/**
 * Add only if its not there in the stack.
 *
 * @param sd ItemSet.
 */
public boolean addIfAbsent(ItemSet sd) {
    // Duplicates are judged by isIdenticalTo, not equals.
    boolean addIt = indexOfSelection(sd) == -1;
    if (addIt)
        add(sd);
    return addIt;
}

/**
 * Return the selection at index i.
 *
 * @param i index
 * @return the corresponding ItemSet object.
 */
public ItemSet getSelection(int i) {
    return (i < 0) | (i >= size()) ? null : (ItemSet)elementAt(i);
}

/**
 * Find out how many of the list arent locked.
 *
 * @return the number of selections of an unlocked segment.
 */
public int countUnselected() {
    int count = 0;
    for (int i = 0; i < size(); i++) {
        if (!getSelection(i).locked)
            count++;
    }
    return count;
}

/**
 * Locate and return the first unselected item set.
 *
 * @return the first unlocked selection, or null.
 */
public ItemSet firstUnselected() {
    for (int i = 0; i < size(); i++) {
        ItemSet set = getSelection(i);
        if (!set.locked)
            return set;
    }
    return null;
}

/**
 * Remove the given selection segment.
 *
 * @param sel is the selection.
 */
public void removeSelection(ItemSet sel) {
    // Vector.remove uses equals, unlike removeSelectionIfPresent, which uses isIdenticalTo.
    remove(sel);
}

/**
 * If the same selection can be found.
 *
 * @param sd the selection to look for
 * @return true if the selection is found
 */
public boolean removeSelectionIfPresent(ItemSet sd) {
    int i = indexOfSelection(sd);
    if (i == -1)
        return false;
    remove(i);
    return true;
}

/**
 * Remove selection that doesnt map to current page.
 */
public void removeOrphanedSelections(Floorplan pa)
{
    // Walk backwards so removals do not shift unvisited indexes.
    for (int i = size() - 1; i >= 0; i--) {
        ItemSet sel = getSelection(i);
        if (sel.noneResolvedBy(pa)) {
            System.out.println("Found an orphaned selection: ix=" + i + " pg=" +  pa.getPageNumber());
            removeSelection(sel);
        }
    }
}

}
