package app.cast;

import app.grid.GridView;
import app.sports.model.Point2D2;

import java.util.Vector;

/**
 * A base container class for containing elements for easy list management.
 *
 */
public class ElementList extends Vector
{
public static final int ALL_TYPES     = 0xffff;

/**
 * Return the number that matches the given flag.
 */
public int countMatching(int abc) {
    // ALL_TYPES counts every element without testing flags, even those with no bit in common with
    // 0xffff.
    if (abc == ALL_TYPES)
        return count();

    int count = 0;

    int n = size();
    for (int i = 0; i < n; i++) {
        Element2 e = getItem(i);
        if (e.hasFlag(abc))
            count++;
    }
    return count;
}

public int count() {
    return size();
}

/**
 */
public Element2 addItem(Element2 e) {
    addElement(e);
    return e;
}

/**
 */
public void removeItem(Element2 e) {
    removeElement(e);
}

/**
 * Delete the items with the same type as those in the given list.
 */
public void removeItems(ElementList deleteList) {
    // Items are matched by type id, not identity. When no element here has that type, findSameType
    // gives null, which removeElement ignores.
    for (int i  = deleteList.size() - 1; i >= 0; i--)
        removeItem(findSameType(deleteList.getItem(i)));
}

/**
 * Return the element at the indexed position.
 */
public Element2 getItem(int index) {
    // Out-of-range indexes give null instead of throwing.
    return (index < 0) | (index >= count()) ? null : (Element2)elementAt(index);
}

/**
 */
public Element2 findByType(short typeId) {

    // given an unique id, find its counterpart element

    int n = size();
    // The first element with the id wins, so duplicates at higher indexes are never returned.
    for (int i = 0; i < n; i++) {
        Element2 e = getItem(i);
        if (typeId == e.getTypeId())
            return e;
    }
    return null;
}

/**
 * Return top element that matches the given point.
 */
public Element2 findMatching(Point2D2 hp) {
    // The lowest index counts as the top when several elements match.
    for (int i = 0; i < size(); i++) {
        Element2 e = getItem(i);
        if (e.matches(hp))
            return e;
    }
    return null;
}

/**
 * Return element matching the typeId of the given one..
 */
public Element2 findSameType(Element2 a) {
    return findByType(a.getTypeId());
}

/**
 * Iterate through and remove all elements with the given flags.
 */
public void removeMatching(int flag) {
    // Walk backwards so removals do not shift elements still to be visited.
    for (int i = size() - 1; i >= 0; i--) {
        Element2 e = getItem(i);
        if (e.hasFlag(flag))
            removeItem(e);
    }
}

/**
 * Reset all elements.
 */
public void resetAll() {
    int n = size();
    for (int i = 0; i < n; i++)
        getItem(i).reset();
}

/**
 * Draw all elements using enclosed method.
 */
public void drawAll(GridView view) {
    int n = size();
    for (int i = 0; i < n; i++)
        getItem(i).drawOn(view);
}

} // class ElementList
