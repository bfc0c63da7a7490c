/*
 * Keeps a bounded first-in, first-out list in a Vector, and every add, remove, peek and clear runs
 * through the synchronized operate method. A full queue rejects new items unless overwrite mode
 * drops the oldest ones first. While an input stream is open, offer stores nothing, poll goes to
 * readItem and isEmpty reports false. While an output stream is open, offer also passes each value
 * to writeItem before storing it. peakSize tracks the largest size reached.
 */
package app.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

public class PersistentQueue {
	private int capacity = 0;
	private Vector items = new Vector();
	private int OP_ADD = 0;
	private int OP_REMOVE = 1;
	private int OP_CLEAR = 2;
	private int OP_PEEK = 3;
	private boolean overwrite = false;
	private DataOutputStream output = null;
	private DataInputStream input = null;
	private int peakSize = 0;

	public PersistentQueue(int size) {
		capacity = size;
	}

	protected void finalize() throws Throwable {
		if (output != null)
			closeStreams();
		super.finalize();
	}

	/**
	 * Returns the added, removed or peeked item. It returns null when a non-overwriting add finds
	 * the queue full, when remove or peek finds it empty, and always for clear.
	 */
	private synchronized Object operate(int operation, Object value) {
		Object item = null;
		if (operation == OP_ADD) {
			// Overwrite mode evicts from the front: a queue of capacity 3 holding A, B, C that is
			// given D ends up holding B, C, D.
			if (overwrite) {
				while (isFull())
					items.removeElementAt(0);
			} else {
				if (isFull())
					return null;
			}
			items.addElement(value);
			peakSize = Math.max(items.size(), peakSize);
			item = value;
		} else if (operation == OP_REMOVE) {
			if (items.isEmpty())
				return null;
			item = getItem(0);
			items.removeElementAt(0);
		} else if (operation == OP_PEEK) {
			if (items.isEmpty())
				return null;
			item = getItem(0);
		} else if (operation == OP_CLEAR) {
			if (!items.isEmpty())
				items.removeAllElements();
		}
		return item;
	}

	public void writeItem(DataOutputStream dataOutput, Object value) {
	}

	public Object readItem(DataInputStream dataInput) {
		return null;
	}

	public void openOutputFile(String filePath) {
		try {
			// Any earlier stream, input or output, is closed first, so at most one of the two is
			// open at a time.
			closeStreams();
			output = new DataOutputStream(new FileOutputStream(filePath));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void openInputFile(String filePath) {
		try {
			closeStreams();
			input = new DataInputStream(new FileInputStream(filePath));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void closeStreams() {
		try {
			if (output != null)
				output.close();
		} catch (Exception e) {
		}
		try {
			if (input != null)
				input.close();
		} catch (Exception e) {
		}
		output = null;
		input = null;
	}

	public Object getItem(int index) {
		return items.elementAt(index);
	}

	public boolean isEmpty() {
		if (input != null)
			return false;
		if (items.isEmpty())
			return true;
		return false;
	}

	public boolean isFull() {
		if (items.size() >= capacity)
			return true;
		return false;
	}

	public int remainingCapacity() {
		return capacity - items.size();
	}

	public int size() {
		return items.size();
	}

	public boolean isInputOpen() {
		if (input != null)
			return true;
		return false;
	}

	public boolean offer(Object value) {
		if (input != null)
			return true;
		if (output != null)
			writeItem(output, value);
		if (operate(OP_ADD, value) != null)
			return true;
		return false;
	}

	public Object poll() {
		if (input != null)
			return readItem(input);
		return operate(OP_REMOVE, null);
	}

	public Object peek() {
		return operate(OP_PEEK, null);
	}

	public void clear() {
		operate(OP_CLEAR, null);
	}

	public void setOverwrite(boolean mode) {
		overwrite = mode;
	}

	/**
	 * Gives the high-water mark as an integer percentage of capacity: a peak of 3 with capacity 4
	 * gives 300 / 4 = 75. A capacity of 0 throws ArithmeticException.
	 */
	public int getFillPercent() {
		return peakSize * 100 / capacity;
	}

}
