package app.util;

import java.util.Vector;

/**
 * The background e-mail senders of one queue, with their overall progress.
 */
public class CheckGroup {
	private Vector<EmailSender> checks = new Vector<EmailSender>();

	public synchronized void addCheck(EmailSender sender) {
		checks.addElement(sender);
	}

	public synchronized void clear() {
		checks.removeAllElements();
	}

	public synchronized EmailSender[] getItems() {
		return checks.toArray(new EmailSender[checks.size()]);
	}

	/** true when every sender of the group is done */
	public synchronized boolean allPassed() {
		for (int i = 0; i < checks.size(); i++)
			if (!checks.elementAt(i).isState(TypedValue.TYPE_4))
				return false;
		return true;
	}

	/** mean progress of the senders, 0..100 */
	public synchronized float getPercent() {
		if (checks.isEmpty())
			return 0;
		float sum = 0;
		for (int i = 0; i < checks.size(); i++)
			sum += checks.elementAt(i).getProgress();
		return sum / checks.size();
	}
}
