/*
 * Holds an ordered list of Performer objects and offers lookup by performer id or shape key,
 * searches by position, bulk flag changes, merging and several sort orders. Key lookups sort the
 * list on demand and then binary-search it. The state field records the current order so repeated
 * lookups skip re-sorting, and adding or inserting clears it. When disabled, sorts are refused and
 * lookups fall back to linear scans in the current order. Each key lookup leaves its index in
 * cursor, which getPrevious and getNext use to step to neighbours.
 */
package app.sports.cast;

import app.cast.Annotation;
import app.cast.CastList;
import app.cast.Performer;
import app.grid.GridView;
import app.sports.model.Point2D2;
import java.util.Vector;

public class Turn extends Vector {
	final static int NONE = 0, LEFT = 1, RIGHT = 2, TOP = 3, BOTTOM = 4, BASELINE = 5;

	public final static int STRONG = 0, WEAK = 1;

	// 0 unsorted, 1 sorted by id, 2 sorted by shape key, 3/4 sorted by formatted text
	int state = NONE;

	/**
	 * When false, every sort method returns false without reordering, and the two fast lookups use
	 * linear scans instead.
	 */
	boolean enabled = true;

	/**
	 * Index of the last key lookup's hit, or where a failed search stopped; getPrevious and
	 * getNext read it, so it only has meaning right after a lookup.
	 */
	private int cursor = -1;

	public Turn() {
	}

	/**
	 * Each Performer is copied through its copy constructor, so the two lists do not share
	 * elements.
	 */
	public Turn(Turn t) {
		int i, n = t.size();
		for (i = 0; i < n; i++) {
			Performer a = t.getItem(i);
			this.addItem(new Performer(a));
		}
	}

	public Performer addItem(Performer a) {
		if (a != null) {
			// An addition can break the current sort order, so the recorded order is cleared
			// first; null is ignored and returned as is.
			resetState();
			addElement(a);
		}
		return a;
	}

	public Performer insertItem(Performer a, int n) {
		if (a != null) {
			resetState();
			insertElementAt(a, n);
		}
		return a;
	}

	/**
	 * Removal keeps the relative order of the rest, so the recorded sort state stays valid;
	 * removeElement drops only the first element equal to a.
	 */
	public boolean removeItem(Performer a) {
		return removeElement(a);
	}

	public void removeFlagged() {
		// Walks backwards so removing an element does not shift indices still to be visited.
		for (int i = size() - 1; i >= 0; i--) {
			Performer a = getItem(i);
			if (a.isSelected())
				removeItem(a);
		}
	}

	public void setAllSelected(boolean b) {
		for (int i = size() - 1; i >= 0; i--)
			getItem(i).setSelected(b);
	}

	public void setAllLocked(boolean b) {
		for (int i = size() - 1; i >= 0; i--)
			getItem(i).setHidden(b);
	}

	/**
	 * Items of t are matched here by performer id, not by reference; matches in this list are
	 * hidden and items with no counterpart are skipped.
	 */
	public void markAll(Turn t) {
		int i, n = t.size();
		for (i = 0; i < n; i++) {
			Performer a = t.getItem(i);
			a = findEquivalent(a);
			if (a != null)
				a.setHidden(true);
		}
	}

	public boolean hasAnySelected() {
		for (int i = size() - 1; i >= 0; i--)
			if (getItem(i).isSelected())
				return true;
		return false;
	}

	/**
	 * Same id matching as markAll, but matches are selected rather than hidden; a null t does
	 * nothing.
	 */
	public void markFrom(Turn t) {
		if (t == null)
			return;
		int i, n = t.size();
		for (i = 0; i < n; i++) {
			Performer a = t.getItem(i);
			a = findEquivalent(a);
			if (a != null)
				a.setSelected(true);
		}
	}

	public void unmarkAll() {
		int i, n = size();
		for (i = 0; i < n; i++) {
			Performer a = getItem(i);
			a.setSelected(false);
		}
	}

	/**
	 * Out-of-range indices give null instead of throwing; getPrevious relies on this at index 0.
	 */
	public Performer getItem(int n) {
		if (n < 0 || n >= size())
			return null;
		return (Performer) elementAt(n);
	}

	public boolean hasAllOf(Turn t) {
		return containsAllMatching(t, false);
	}

	/**
	 * Every item of t must have an item with the same id here at an equal position; strict mode
	 * adds five more field checks. An empty t yields true. The id lookup may sort this list as a
	 * side effect.
	 */
	public boolean containsAllMatching(Turn t, boolean strict) {
		for (int i = 0; i < t.size(); i++) {
			Performer b = t.getItem(i);
			Performer a = findByKeyFast(b.getPerformerId());
			if (a == null)
				return false;
			if (!a.position.equalsPoint(b.position))
				return false;
			if (strict) {
				if (a.getExtraFlags() != b.getExtraFlags())
					return false;
				if (a.getOrientation() != b.getOrientation())
					return false;
				if (a.colorIndex != b.colorIndex)
					return false;
				if (a.symbol != b.symbol)
					return false;
				if (a.isMarked() != b.isMarked())
					return false;
			}
		}
		return true;
	}

	/**
	 * Returns the first hit in current list order, not the nearest one.
	 */
	public Performer findMatching(Point2D2 p) {
		int i, n = size();
		for (i = 0; i < n; i++) {
			Performer a = getItem(i);
			if (a.isNearDefault(p))
				return a;
		}
		return null;
	}

	/**
	 * Items sharing b's id are skipped; among those within max, the one with the smallest distance
	 * wins, and because the test is strict, ties keep the earliest.
	 */
	public Performer findNearest(Performer b, float max) {
		int i, n = size();
		Performer near = null;
		float dist, d = Float.MAX_VALUE;
		for (i = 0; i < n; i++) {
			Performer a = getItem(i);
			if (a.hasSameId(b))
				continue;
			if (a.isNear(b.position, max)) {
				dist = a.position.distance(b.position);
				if (dist < d) {
					near = a;
					d = dist;
				}
			}
		}
		return near;
	}

	/**
	 * A null point or an empty list gives null.
	 */
	public Performer findClosest(Point2D2 p) {
		float d = Float.MAX_VALUE;
		Performer at = null;
		if (p == null)
			return at;
		int i, n = size();
		for (i = 0; i < n; i++) {
			Performer a = getItem(i);
			float b = a.position.distance(p);
			if (b < d) {
				d = b;
				at = a;
			}
		}
		return at;
	}

	/**
	 * Selected items of t are skipped; the others merge into the item with the same id here or are
	 * added as copies.
	 */
	public void mergeFrom(Turn t) {
		int i, n = t.size();
		for (i = 0; i < n; i++) {
			Performer a = t.getItem(i);
			if (a.isSelected())
				continue;
			Performer b = findByKeyFast(a.getPerformerId());
			if (b != null)
				b.mergeFrom(a);
			else
				addItem(new Performer(a));
		}
		resetState();
	}

	/**
	 * findByKeyFast sets cursor to a's index; at index 0, getItem(-1) returns null, so the first
	 * item has no previous.
	 */
	public Performer getPrevious(Performer a) {
		if (a == null)
			return null;
		a = findByKeyFast(a.getPerformerId());
		if (a != null) {
			if (cursor < 0)
				return null;
			a = getItem(cursor - 1);
		} else
			a = null;
		return a;
	}

	public Performer getNext(Performer a) {
		if (a == null)
			return null;
		a = findByKeyFast(a.getPerformerId());
		if (a != null) {
			// With size 3 and cursor 2, 3 > 2 so the last item has no next.
			if (cursor + 1 > size() - 1)
				return null;
			a = getItem(cursor + 1);
		} else
			a = null;
		return a;
	}

	public Performer findEquivalent(Performer a) {
		if (a == null)
			return null;
		return findByKeyFast(a.getPerformerId());
	}

	public boolean isResolved() {
		if (state == 1)
			return true;
		return false;
	}

	public boolean isSolved() {
		if (state == 2)
			return true;
		return false;
	}

	public void resetState() {
		state = NONE;
	}

	public void setEnabled(boolean b) {
		enabled = b;
		resetState();
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Sorts by performer id only when that order is not already recorded, so repeated lookups cost
	 * one sort.
	 */
	public boolean ensureSortedByKey() {
		if (!isEnabled())
			return false;

		if (isResolved())
			return true;

		quickSortByKey(0, size() - 1);
		state = 1;
		return true;
	}

	public boolean ensureSortedByIndex() {
		return ensureSorted(0);
	}

	public boolean ensureSorted(int order) {
		if (!isEnabled())
			return false;
		// Order 1 always re-sorts; any other order is skipped when the list is already ascending
		// by shape key.
		if (order != 1 && isSolved())
			return true;
		switch (order) {
			case 1:
				quickSortByByteDesc(0, size() - 1);
				// Descending order is not a tracked state, so the state is cleared and the next
				// ascending-order lookup re-sorts.
				resetState();
				break;
			default:
				quickSortByByte(0, size() - 1);
				state = 2;
		}
		return true;
	}

	/**
	 * States 3 and 4 are not recognised by isResolved or isSolved, so key lookups after a text
	 * sort re-sort the list.
	 */
	public boolean sortByPrefix(CastList annotations) {
		if (!isEnabled())
			return false;
		quickSortFormatted(0, size() - 1, annotations, 0);
		state = 3;
		return true;
	}

	public boolean sortBySuffix(CastList annotations) {
		if (!isEnabled())
			return false;
		quickSortFormatted(0, size() - 1, annotations, 1);
		state = 4;
		return true;
	}

	public boolean sortByWhole(CastList annotations) {
		if (!isEnabled())
			return false;
		quickSortFormatted(0, size() - 1, annotations, 2);
		state = 4;
		return true;
	}

	private void quickSortByKey(int first, int last) {
		int lo = first;
		int hi = last;
		if (lo >= hi)
			return;
		// + binds tighter than >>, so this is (first + hi) / 2; for first 0 and hi 9 the pivot is
		// item 4.
		short midValue = getItem(first + hi >> 1).getPerformerId();
		// Hoare-style partition: lo and hi move inward past items already on the right side of the
		// pivot value, and out-of-place pairs are swapped until they cross.
		while (true) {
			while (getItem(lo).getPerformerId() < midValue)
				++lo;
			while (getItem(hi).getPerformerId() > midValue)
				--hi;
			if (lo <= hi) {
				Performer T = getItem(lo);
				setElementAt(getItem(hi), lo);
				setElementAt(T, hi);

				++lo;
				--hi;
			}
			if (lo > hi)
				break;
		}
		if (first < hi)
			quickSortByKey(first, hi);
		if (lo < last)
			quickSortByKey(lo, last);
	}

	/**
	 * Builds the text key for one item: its symbol alone when no annotation has its id, otherwise
	 * the symbol combined with a label right-aligned to 8 characters and, for order 2, a name
	 * left-aligned to 32.
	 */
	private String formatItem(int ix, CastList annotations, int order) {
		Performer a = getItem(ix);
		Annotation n = annotations.findMember(a.getPerformerId());
		StringBuffer symbol = new StringBuffer(0);
		symbol.append(a.symbol);
		if (n == null)
			return symbol.toString();
		StringBuffer name = new StringBuffer(n.getName()), label = new StringBuffer(n.getLabel());
		int i;
		// Labels shorter than 8 are padded on the left, so "7" becomes seven spaces then "7" and
		// sorts before "12"; longer labels stay as they are.
		for (i = label.length(); i < 8; i++)
			label.insert(0, ' ');
		for (i = name.length(); i < 32; i++)
			name.append(' ');
		if (order == 0)
			return symbol.toString() + label;
		if (order == 1)
			return label + symbol.toString();
		if (order == 2)
			return name + symbol.toString() + label;
		return symbol.toString();
	}

	private void quickSortFormatted(int first, int last, CastList annotations, int order) {
		int lo = first;
		int hi = last;
		if (lo >= hi)
			return;
		// Keys are rebuilt on every comparison rather than cached, and compared without regard to
		// case.
		String s1 = formatItem(first + hi >> 1, annotations, order);
		while (true) {
			while (formatItem(lo, annotations, order).compareToIgnoreCase(s1) < 0)
				++lo;
			while (formatItem(hi, annotations, order).compareToIgnoreCase(s1) > 0)
				--hi;
			if (lo <= hi) {
				Performer T = getItem(lo);
				setElementAt(getItem(hi), lo);
				setElementAt(T, hi);

				++lo;
				--hi;
			}
			if (lo > hi)
				break;
		}
		if (first < hi)
			quickSortFormatted(first, hi, annotations, order);
		if (lo < last)
			quickSortFormatted(lo, last, annotations, order);
	}

	private void quickSortByByte(int first, int last) {
		int lo = first;
		int hi = last;
		if (lo >= hi)
			return;
		int midValue = getItem(first + hi >> 1).getShapeKey();
		while (true) {
			while (getItem(lo).getShapeKey() < midValue)
				++lo;
			while (getItem(hi).getShapeKey() > midValue)
				--hi;
			if (lo <= hi) {
				Performer T = getItem(lo);
				setElementAt(getItem(hi), lo);
				setElementAt(T, hi);

				++lo;
				--hi;
			}
			if (lo > hi)
				break;
		}
		if (first < hi)
			quickSortByByte(first, hi);
		if (lo < last)
			quickSortByByte(lo, last);
	}

	/**
	 * Same partition as quickSortByByte with the comparisons mirrored, giving descending shape
	 * keys.
	 */
	private void quickSortByByteDesc(int first, int last) {
		int lo = first;
		int hi = last;
		if (lo >= hi)
			return;
		int midValue = getItem(first + hi >> 1).getShapeKey();
		while (true) {
			while (getItem(lo).getShapeKey() > midValue)
				++lo;
			while (getItem(hi).getShapeKey() < midValue)
				--hi;
			if (lo <= hi) {
				Performer T = getItem(lo);
				setElementAt(getItem(hi), lo);
				setElementAt(T, hi);

				++lo;
				--hi;
			}
			if (lo > hi)
				break;
		}
		if (first < hi)
			quickSortByByteDesc(first, hi);
		if (lo < last)
			quickSortByByteDesc(lo, last);
	}

	/**
	 * Linear scan in current order; on a miss cursor ends at size().
	 */
	public synchronized Performer findByKey(int n) {
		int i, j = size();
		for (i = 0; i < j; i++) {
			Performer a = getItem(i);
			if (a.getPerformerId() == n) {
				cursor = i;
				return a;
			}
		}
		cursor = i;
		return null;
	}

	private synchronized Performer findByByteKey(Performer a) {
		int i, ky, j = size();
		ky = a.getShapeKey();
		for (i = 0; i < j; i++) {
			Performer b = getItem(i);
			if (ky == b.getShapeKey()) {
				cursor = i;
				return b;
			}
		}
		cursor = i;
		return null;
	}

	/**
	 * For ids [2,5,9] and n 9: cursor 1 holds 5, so first becomes 2; cursor 2 holds 9 and it is
	 * found. For n 7 the search ends with last 1 below first 2 and returns null.
	 */
	public synchronized Performer findByKeyFast(int n) {
		if (!ensureSortedByKey())
			return findByKey(n);
		short k;
		int first = 0, last = size() - 1;
		boolean found = false;
		// On an empty list (0 - 1) >> 1 is -1, the loop is skipped and null is returned.
		cursor = first + last >> 1;
		while (!found && last >= first) {
			k = getItem(cursor).getPerformerId();
			if (n == k)
				found = true;
			else if (n < k)
				last = cursor - 1;
			else
				first = cursor + 1;
			cursor = first + last >> 1;
		}
		if (!found)
			return null;
		return getItem(cursor);
	}

	/**
	 * Binary search needs ascending shape-key order, which ensureSortedByIndex provides.
	 */
	public synchronized Performer findByByteKeyFast(Performer b) {
		if (!ensureSortedByIndex())
			return findByByteKey(b);
		int i, kb;
		int first = 0, last = size() - 1;
		boolean found = false;
		cursor = first + last >> 1;
		kb = b.getShapeKey();
		while (!found && last >= first) {
			Performer a = getItem(cursor);
			i = a.getShapeKey();
			if (kb == i)
				found = true;
			else if (kb < i)
				last = cursor - 1;
			else
				first = cursor + 1;
			cursor = first + last >> 1;
		}
		if (!found)
			return null;
		return getItem(cursor);
	}

	public void updateAll(GridView gh) {
		int j = size();
		for (int i = 0; i < j; i++)
			getItem(i).updateScreenPoint(gh);
	}

	public void resetAll() {
		int j = size();
		for (int i = 0; i < j; i++)
			getItem(i).clearCachedPoint();
	}

	/**
	 * After sorting by shape key, each run of equal getShape values gets one level number: shapes
	 * 4,4,7 get levels 1,1,2 and 2 is returned. An empty list returns 0.
	 */
	public short assignLevels() {
		Performer a;
		// Starts below any ordinary shape value so the first item always opens level 1.
		int n = Integer.MIN_VALUE;
		short lv = 0;
		ensureSortedByIndex();
		for (int i = 0; i < size(); i++) {
			a = getItem(i);
			if (a.getShape() != n) {
				lv++;
				n = a.getShape();
			}
			a.setShape(null, lv);
		}
		return lv;
	}

	public void propagateAll() {
		for (int i = 0; i < size(); i++)
			getItem(i).setPerformerId(this, (short) 0);
	}

	public void setAllType() {
		for (int i = 0; i < size(); i++)
			getItem(i).setKind((byte) 3);
	}

	@Override
	public String toString() {
		StringBuffer t = new StringBuffer();
		for (int i = 0; i < size(); i++) {
			t.append(getItem(i).toString());
			t.append('\n');
		}
		return t.toString();
	}

	/**
	 * Prints an optional header, then up to n items as index, space and item text; n of -1 means
	 * all, and n above size is clamped.
	 */
	public void dump(String t, int n) {
		int i, j;
		if (t != null)
			System.out.println(t);
		if (n == -1)
			n = size();
		j = Math.min(n, size());
		for (i = 0; i < j; i++)
			System.out.println(String.valueOf(i) + ' ' + getItem(i));
	}
}
