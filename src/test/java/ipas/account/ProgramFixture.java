package ipas.account;

import static ipas.StartFixture.field;

import ipas.TheaterFrame;
import ipas.command.CommandBase;
import ipas.gui.BlinkingButton;
import ipas.licensing.AnalyzerSession;
import ipas.pad.SessionState;
import ipas.script.ScriptRunner;
import ipas.session.SongNavigator;
import ipas.ui.ScriptFile;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import com.sun.net.httpserver.HttpServer;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** The program as its main window builds it, with its documents under a test folder, and the hands that answer
 *  its dialogs: waits for a showing window holding a text and presses its buttons on the event thread. */
public class ProgramFixture {
	public final TheaterFrame frame;
	public final AnalyzerSession session;
	public final SongNavigator navigator;
	/** the documents folder, with a trailing slash */
	public final String docs;
	private final String userHome = System.getProperty("user.home");

	/** settings: ini sections put before the factory settings of a new install */
	public ProgramFixture(Path home, String settings) throws Exception {
		docs = home + "/Documents/iPAS/";
		Path ini = Files.createDirectories(Path.of(docs, "lib/settings")).resolve("settings.ini");
		Files.writeString(ini, settings + "\n" + Files.readString(Path.of("lib/factory/settings.ini"))); // a section's first copy counts
		System.setProperty("user.home", home.toString());
		String installDir = System.getProperty("user.dir");
		System.setProperty("user.dir", Files.createDirectories(home.resolve("install")).toString()); // program folder
		try {
			frame = new TheaterFrame(false);
		} finally {
			System.setProperty("user.dir", installDir);
		}
		session = (AnalyzerSession) field(frame, "analyzer");
		navigator = (SongNavigator) field(frame, "songNavigator");
	}

	public void close() {
		frame.dispose();
		System.setProperty("user.home", userHome);
	}

	/** loads a script as the main window does, from a file in that folder */
	public ScriptRunner runner(Path folder, String script) throws Exception {
		Path file = Files.createTempFile(Files.createDirectories(folder), "test", ".scp");
		Files.writeString(file, script);
		ScriptRunner runner = new ScriptRunner(frame, session, navigator, (SessionState) field(frame, "sessionState"));
		runner.loadScript(new ScriptFile(file.toString()));
		return runner;
	}

	/** serves the files under a folder over HTTP on a free loopback port */
	public static HttpServer serve(Path root) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", x -> {
			Path f = root.resolve(x.getRequestURI().getPath().substring(1));
			byte[] body = Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
			x.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) x.getResponseBody().write(body);
			x.close();
		});
		http.start();
		return http;
	}

	/** has the script's Director run the step labelled so, as a GOTO does */
	public static CommandBase start(ScriptRunner runner, String label) throws InterruptedException {
		CommandBase step = runner.getDirector().findStep(label);
		runner.getDirector().gotoStep(step);
		waitFor(label + " to start", step::isActive);
		return step;
	}

	/** waits for the step's panel of that type on the stage */
	public static <T extends Component> T panel(CommandBase step, Class<T> type) throws InterruptedException {
		waitFor("a " + type.getSimpleName(), () -> find(step.getView(), type, null) != null);
		return find(step.getView(), type, null);
	}

	public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(50))
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + showing());
	}

	private static String showing() {
		StringBuilder all = new StringBuilder();
		for (Window w : Window.getWindows())
			if (w.isShowing()) all.append("\n").append(w.getClass().getSimpleName()).append(texts(w));
		return all.toString();
	}

	private static String texts(Container c) {
		StringBuilder all = new StringBuilder();
		for (Component k : c.getComponents())
			all.append(textOf(k) != null ? " [" + textOf(k) + "]" : k instanceof Container ? texts((Container) k) : "");
		return all.toString();
	}

	public static String textOf(Component c) {
		if (c instanceof BlinkingButton) // paints its own label
			try {
				return ((BlinkingButton) c).getTrimmedLabel();
			} catch (NullPointerException none) {
				return null;
			}
		return c instanceof AbstractButton ? ((AbstractButton) c).getText() : c instanceof JLabel ? ((JLabel) c).getText()
				: c instanceof JTextComponent ? ((JTextComponent) c).getText() : null;
	}

	/** the components of that type, in tree order */
	public static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) found.add(type.cast(k));
			if (k instanceof Container) found.addAll(all((Container) k, type));
		}
		return found;
	}

	/** the first component, in tree order, of that type whose text starts with the cue (any if null) */
	public static <T extends Component> T find(Container c, Class<T> type, String cue) {
		for (T k : all(c, type))
			if (cue == null || textOf(k) != null && textOf(k).startsWith(cue)) return k;
		return null;
	}

	/** waits for a showing window holding a text that starts with the cue */
	public static Window window(String cue) throws InterruptedException {
		return window("a window showing \"" + cue + "\"", w -> find(w, Component.class, cue) != null);
	}

	/** waits for a showing window of that type */
	public static <T extends Window> T window(Class<T> type) throws InterruptedException {
		return type.cast(window("a " + type.getSimpleName(), type::isInstance));
	}

	private static Window window(String what, Predicate<Window> match) throws InterruptedException {
		Window[] found = new Window[1];
		waitFor(what, () -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && match.test(w)) found[0] = w;
			return found[0] != null;
		});
		return found[0];
	}

	/** presses a button on the event thread and returns at once (a modal dialog it opens must not block the test) */
	public static void press(Container c, String button) {
		AbstractButton b = find(c, AbstractButton.class, button);
		if (b == null) throw new AssertionError("no button " + button + showing());
		SwingUtilities.invokeLater(b::doClick);
	}

	/** waits for the window holding the cue, presses its button and waits for it to close */
	public static void answer(String cue, String button) throws InterruptedException {
		Window w = window(cue);
		press(w, button);
		waitFor("\"" + cue + "\" to close", () -> !w.isShowing());
	}
}
