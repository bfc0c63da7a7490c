package app.util;

/**
 * A fixed size ring of slots. Head is the oldest element, tail the newest;
 * slots can be read and written by index.
 */
public class RingBuffer {
	private Object[] slots;
	private int head = 0;
	private int count = 0;

	public RingBuffer(int capacity) {
		slots = new Object[capacity];
	}

	public synchronized boolean offer(Object item) {
		if (count == slots.length)
			return false;
		slots[advance(head, count)] = item;
		count++;
		return true;
	}

	public synchronized Object poll() {
		if (count == 0)
			return null;
		Object item = slots[head];
		slots[head] = null;
		head = advance(head, 1);
		count--;
		return item;
	}

	public synchronized int size() {
		return count;
	}

	public synchronized boolean isEmpty() {
		return count == 0;
	}

	public synchronized void clear() {
		java.util.Arrays.fill(slots, null);
		head = 0;
		count = 0;
	}

	public synchronized int getHead() {
		return head;
	}

	public synchronized int getTail() {
		return advance(head, count - 1);
	}

	/** index <code>steps</code> slots on from <code>index</code> (back when negative) */
	public int advance(int index, int steps) {
		return ((index + steps) % slots.length + slots.length) % slots.length;
	}

	public synchronized Object getElement(int index) {
		return slots[index];
	}

	public synchronized void setElement(int index, Object item) {
		slots[index] = item;
	}

	/** number of slots from start to end, both included */
	public int countRange(int start, int end) {
		return advance(end, -start) + 1;
	}

	public synchronized int getUsagePercent() {
		return count * 100 / slots.length;
	}
}
