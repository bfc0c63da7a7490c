package app.audio.capture.packet;

import java.util.Vector;

//=============================================//
//	TimeIndex
//
//	Holds a list of time spans in a timeline, each span
//	becoming current when the time of the last seek
//	falls within it.
//
//=============================================//

public class TimeIndex {

	/**
	 * Spans must be added in increasing start time. Each span ends where the next begins, and the
	 * last one stays open to Long.MAX_VALUE.
	 */
	Vector spans = new Vector();
	TimeSpan current = null;
	int cursor = 0;

	//=========================//

	private class TimeSpan {
		long startTime;
		long endTime;
		double startValue;
		double endValue;

		public TimeSpan(long startTime, double startValue, double endValue) {
			this.startTime = startTime;
			endTime = Long.MAX_VALUE;
			this.startValue = startValue;
			this.endValue = endValue;
		}

		public int compareTime(long time) {
			// Spans are half-open: startTime is included, endTime is not.
			if (time < startTime) {
				return -1;
			}
			if (time >= endTime) {
				return 1;
			}
			return 0;
		}
}

private TimeSpan spanAt (int i) {
	return (TimeSpan) spans.elementAt(i);
}

public void addSpan(long startTime, double startValue, double endValue) {

	//	the new time span ends the previous one

	if (spans.size() > 0) {
		spanAt(spans.size() - 1).endTime = startTime;
	}

	spans.addElement(new TimeSpan(startTime, startValue, endValue));

	// Resetting the cursor makes the next seek scan from the first span.
	cursor = 0;
}

public void clear() {
	spans.removeAllElements();
	current = null;
	cursor = 0;
}

public void seek(long time) {

	int i;
	TimeSpan span;
	int cmp = 0;

	// reset the list cursor if we are seeking backwards

	if (current != null) {
		// A time inside the current span is a no-op. An earlier time restarts the scan at 0,
		// because the scan only moves forward.
		cmp = current.compareTime(time);
		if (cmp == 0) {
			return;
		} else if (cmp < 0) {
			cursor = 0;
		}
	}

	// search the list from the current cursor position

	for (i = cursor; i < spans.size(); i++) {
		span = spanAt(i);

		cmp = span.compareTime(time);
		// Because spans are ordered, a span starting after time means no later span can match. A
		// time before the first span leaves no current span.
		if (cmp < 0) {
			current = null;
			break;
		} else if (cmp == 0) {
			current = span;
			cursor = i;
			break;
		}
	}
}

public double getCurrentStartValue() {
	// -1 means no span is current.
	if (current == null) {
		return -1;
	} else {
		return current.startValue;
	}
}

public double getCurrentEndValue() {
	if (current == null) {
		return -1;
	} else {
		return current.endValue;
	}
}
}
