package ipas;

import ipas.licensing.AnalyzerSession;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** The program started as IPas starts it, with the user's home (documents) in a test folder, and the hands that
 *  answer its dialogs: find a showing window by its text, press its buttons on the event thread. */
public class StartFixture {
	public final Path home;
	public TheaterFrame frame;
	private final String userHome = System.getProperty("user.home");

	public StartFixture() throws Exception {
		home = Files.createTempDirectory("ipas-home");
		System.setProperty("user.home", home.toString());
	}

	/** the user's settings file, as the program copies it from the factory file */
	public Path settings() {
		return home.resolve("Documents/iPAS/lib/settings/settings.ini");
	}

	/** runs IPas.main and returns the window it opens */
	public TheaterFrame start() throws Exception {
		for (Window w : Window.getWindows())
			if (w instanceof TheaterFrame)
				w.dispose();
		IPas.main(new String[0]);
		waitFor("the main window", () -> {
			for (Window w : Window.getWindows())
				if (w instanceof TheaterFrame && w.isShowing())
					frame = (TheaterFrame) w;
			return frame != null;
		});
		return frame;
	}

	public AnalyzerSession session() throws Exception {
		return (AnalyzerSession) field(frame, "analyzer");
	}

	/** the value of a private field, declared in the object's class or one of its superclasses */
	public static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); ; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null) throw e;
			}
	}

	/** accepts the licence agreement and activates later, as a new user does */
	public void agreeAndActivateLater() throws Exception {
		press(waitForWindow("iPAS USER LICENSE AGREEMENT"), "I Agree");
		press(waitForWindow("Activation Code"), "Activate Later");
		press(waitForWindow("demonstration version until activated"), "OK");
	}

	public void close() {
		if (frame != null)
			frame.dispose();
		System.setProperty("user.home", userHome);
	}

	public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(50))
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
	}

	/** the showing window that holds the text */
	public static Window waitForWindow(String text) throws InterruptedException {
		Window[] found = new Window[1];
		waitFor(text, () -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && holds(w, text))
					found[0] = w;
			return found[0] != null;
		});
		return found[0];
	}

	/** whether a showing label, text or button under c holds the text */
	public static boolean holds(Component c, String text) {
		if (!c.isShowing())
			return false;
		String t = c instanceof JLabel ? ((JLabel) c).getText() : c instanceof JTextComponent
				? ((JTextComponent) c).getText() : c instanceof AbstractButton ? ((AbstractButton) c).getText() : null;
		if (t != null && t.contains(text))
			return true;
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				if (holds(k, text))
					return true;
		return false;
	}

	public static <T> T find(Component c, Class<T> type, java.util.function.Predicate<T> test) {
		if (type.isInstance(c) && c.isShowing() && test.test(type.cast(c)))
			return type.cast(c);
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents()) {
				T t = find(k, type, test);
				if (t != null)
					return t;
			}
		return null;
	}

	/** presses the button with that caption on the event thread */
	public static void press(Component in, String caption) {
		AbstractButton b = find(in, AbstractButton.class, x -> x.getText() != null && x.getText().trim().equals(caption));
		if (b == null)
			throw new AssertionError("no button " + caption);
		SwingUtilities.invokeLater(b::doClick);
	}
}
