package ipas.dialogs;

import app.gauge.ShadowLabel;
import ipas.TheaterFrame;
import ipas.licensing.AnalyzerSession;
import ipas.pad.SessionState;
import ipas.panel.GlassPane;
import ipas.session.SongNavigator;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Answers the program's modal dialogs from a watcher thread, step by step: each step waits for a showing window
 *  holding a text that starts with its cue, then acts on it on the event thread. Also builds the session as the
 *  main window does, with its documents under a test folder. */
public class DialogDriver extends Thread {
	private final ConcurrentLinkedQueue<Object[]> steps = new ConcurrentLinkedQueue<>();

	public static AnalyzerSession session(Path home) {
		String user = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		try {
			TheaterFrame frame = new TheaterFrame();
			return new AnalyzerSession(frame, new GlassPane(frame), new SongNavigator(), new SessionState());
		} finally {
			System.setProperty("user.home", user);
		}
	}

	public DialogDriver then(String cue, Consumer<Window> action) {
		steps.add(new Object[] { cue, action });
		return this;
	}

	@SuppressWarnings("unchecked")
	public void run() {
		for (long end = System.currentTimeMillis() + 20000; !steps.isEmpty() && System.currentTimeMillis() < end;) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && text(w, (String) steps.peek()[0]) != null) {
					Window found = w;
					Consumer<Window> action = (Consumer<Window>) steps.poll()[1];
					SwingUtilities.invokeLater(() -> action.accept(found));
					break;
				}
			try {
				sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public boolean finish() throws InterruptedException {
		join(25000);
		return steps.isEmpty();
	}

	public static String textOf(Component c) {
		return c instanceof AbstractButton ? ((AbstractButton) c).getText() : c instanceof JLabel ? ((JLabel) c).getText()
				: c instanceof ShadowLabel ? ((ShadowLabel) c).getText() : c instanceof JTextComponent ? ((JTextComponent) c).getText() : null;
	}

	/** the first component, in tree order, whose text starts with the cue */
	public static Component text(Container c, String cue) {
		for (Component child : all(c, Component.class))
			if (textOf(child) != null && textOf(child).startsWith(cue))
				return child;
		return null;
	}

	public static void click(Container c, String cue) {
		for (AbstractButton b : all(c, AbstractButton.class))
			if (b.getText() != null && b.getText().startsWith(cue)) {
				b.doClick();
				return;
			}
		throw new AssertionError("no button " + cue);
	}

	public static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new Vector<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container) child, type));
		}
		return found;
	}

	/** types into a field as a user does: the text, then a key release */
	public static void type(JTextComponent field, String s) {
		field.setText(s);
		KeyEvent release = new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_A, 'a');
		for (KeyListener l : field.getKeyListeners())
			l.keyReleased(release);
	}
}
