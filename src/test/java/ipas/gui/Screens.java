package ipas.gui;

import static ipas.dialogs.DialogDriver.all;
import static ipas.dialogs.DialogDriver.text;

import com.sun.net.httpserver.HttpServer;
import ipas.TheaterFrame;
import ipas.licensing.AnalyzerSession;
import ipas.pad.SessionState;
import ipas.panel.GlassPane;
import ipas.script.ScriptEvent;
import ipas.script.ScriptListener;
import ipas.script.ScriptRunner;
import ipas.session.SongNavigator;
import ipas.ui.ScriptFile;
import java.awt.Container;
import java.awt.Window;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/** The screens as script commands open them: a session built as the main window builds it (documents and install
 *  folder under a test folder, lines added to the factory settings), scripts run through the engine, the publisher's
 *  site on loopback, and hands that look and press on the event thread and answer the dialogs. */
public class Screens extends ScriptListener {
	public final Path home;
	public final AnalyzerSession session;
	public final TheaterFrame frame;
	public final SongNavigator navigator = new SongNavigator();
	public final SessionState state = new SessionState();
	public CompletableFuture<ScriptEvent> done;
	public ScriptRunner runner;

	public Screens(Path home, String... settings) throws Exception {
		this.home = home;
		Path ini = home.resolve("Documents/iPAS/lib/settings/settings.ini");
		Files.createDirectories(ini.getParent());
		Files.writeString(ini, String.join("\n", settings) + "\n" + Files.readString(Path.of("lib/factory/settings.ini")));
		String user = System.getProperty("user.home"), installDir = System.getProperty("user.dir");
		System.setProperty("user.home", home.toString());
		System.setProperty("user.dir", home.toString());
		try {
			frame = new TheaterFrame();
			session = new AnalyzerSession(frame, new GlassPane(frame), navigator, state);
		} finally {
			System.setProperty("user.home", user);
			System.setProperty("user.dir", installDir);
		}
	}

	/** runs the script lines; done completes when it ends */
	public void run(String... lines) throws Exception {
		done = new CompletableFuture<>();
		Path file = Files.createTempFile(home, "test", ".scp");
		Files.writeString(file, String.join("\n", lines) + "\n");
		runner = new ScriptRunner(frame, session, navigator, state);
		runner.addScriptListener(this);
		runner.loadScript(new ScriptFile(file.toString()));
		runner.start();
	}

	public void onCommand(ScriptEvent event) {
		done.complete(event);
	}

	public void onAbort(ScriptEvent event) {
		done.completeExceptionally(new AssertionError(event.getMessage()));
	}

	/** shows the script's stage in a window, under the program's glass pane */
	public JFrame showStage() throws Exception {
		return onEdt(() -> {
			JFrame window = new JFrame();
			window.setGlassPane(new GlassPane(frame));
			window.setContentPane(runner.getStagePanel());
			window.setSize(900, 500);
			window.setVisible(true);
			return window;
		});
	}

	/** the first component of the type on the script's stage, once shown */
	public <T> T await(Class<T> type) throws Exception {
		return await(() -> {
			List<T> found = all(runner.getStagePanel(), type);
			return found.isEmpty() ? null : found.get(0);
		});
	}

	public static <T> T await(Callable<T> found) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			T t = onEdt(found);
			if (t != null && !Boolean.FALSE.equals(t))
				return t;
		}
		throw new AssertionError("timed out");
	}

	public static <T> T onEdt(Callable<T> job) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		SwingUtilities.invokeLater(() -> {
			try {
				result.complete(job.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		return result.get(20, TimeUnit.SECONDS);
	}

	/** an HTTP server on loopback serving the files under the folder */
	public static HttpServer serve(Path root) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			Path p = root.resolve(ex.getRequestURI().getPath().substring(1));
			byte[] body = Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
				ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		return server;
	}

	/** settings lines pointing the book viewer at the publisher's site on that host */
	public static String[] publisher(String host) {
		return new String[] { "[VBook]", "LevelNames=Practice Studio;Teacher Studio;Web Designer;Programmer",
				"PublisherStartingPointIP=" + host, "PublisherStartingPointDomain=" + host, "PublisherStartingPointPath=vbook/",
				"[MasterSwitches]", "IP=" + host, "Host=" + host, "Path=vbook/master.ini" };
	}

	/** writes the file, making its folders */
	public static Path write(Path file, String text) throws Exception {
		Files.createDirectories(file.getParent());
		return Files.writeString(file, text);
	}

	/** presses the button without waiting for what it opens */
	public static void press(Container c, String label) throws Exception {
		AbstractButton b = onEdt(() -> {
			for (AbstractButton found : all(c, AbstractButton.class))
				if (label.equals(found.getText()))
					return found;
			throw new AssertionError("no button " + label);
		});
		SwingUtilities.invokeLater(b::doClick);
	}

	/** waits for a showing window with a text starting with the cue and presses its button */
	public static void answer(String cue, String button) throws Exception {
		Window w = await(() -> {
			for (Window found : Window.getWindows())
				if (found.isShowing() && text(found, cue) != null)
					return found;
			return null;
		});
		press(w, button);
		await(() -> !w.isShowing());
	}
}
