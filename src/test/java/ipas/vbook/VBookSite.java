package ipas.vbook;

import app.util.IniFile;
import com.sun.net.httpserver.HttpServer;
import ipas.TheaterFrame;
import ipas.dialog.MessageDialog;
import ipas.licensing.AnalyzerSession;
import ipas.pad.SessionState;
import ipas.panel.GlassPane;
import ipas.script.ScriptEvent;
import ipas.script.ScriptListener;
import ipas.script.ScriptRunner;
import ipas.session.SongNavigator;
import ipas.ui.ScriptFile;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/** The publisher's site on a loopback HTTP server, sessions built as the main window builds them (documents and
 *  install folder under a test folder, settings pointing at the site) and scripts run through the script engine. */
class VBookSite extends ScriptListener {
	static final String[][] FILES = {
		{ "startingPoint.ini", "[Paths]\nPublisherRootDomain=127.0.0.1:PORT\nPublisherRootPath=vbook/\n" },
		{ "publisher.settings.ini", "[Products]\nP1=Book One;groupA;book1;30;5\nP2=Book Two;groupA;book2\n[Security]\nTotalProducts=2\n"
			+ "[Password Email]\nSubject=Password\nContent=<password>\n[Teacher Email]\nSubject=Work\nContent=From <wholeName>\n"
			+ "[Text]\nPickProductHeader=My Books\nPickProductInstruction=Pick a book\n[Hybrid Updates]\nSkins=blue.zip\n" },
		{ "email.services.ini", "[Local]\nServer=127.0.0.1\nPort1=25\nAuthentication=false\nSSL=false\n" },
		{ "master.ini", "[System]\nEnabled=true\n[EnabledProducts]\nP2=false\n[Text]\nProductDisabledNote=Book Two is retired\n" },
		{ "registered.htm", "<html><body>Registered</body></html>" },
		{ "groupA/book1/product.info.ini", "[General]\nProductShortTitle=B1\nTunerInstrument=Trumpet\n"
			+ "[Table of Contents]\nIntro=intro.htm\nTwo=page2.htm\n" },
		{ "groupA/book1/intro.htm", "<html><body><!--ipas:btn:rightPageButton=\"page2.htm\"-->Intro</body></html>" },
		{ "groupA/book1/page2.htm", "<html><body>Page two</body></html>" },
		{ "groupA/book1/expired.htm", "<html><body>Expired</body></html>" } };
	static int port;
	static final List<String> queries = new Vector<>();
	static AnalyzerSession session;
	final CompletableFuture<ScriptEvent> done = new CompletableFuture<>();
	ScriptRunner runner;

	/** the site, and a session that ran VBOOK_STARTUP against it */
	static synchronized AnalyzerSession started() throws Exception {
		if (session == null) {
			Path site = Files.createTempDirectory("vbooksite");
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			port = server.getAddress().getPort();
			for (String[] f : FILES) {
				Path p = site.resolve("vbook/" + f[0]);
				Files.createDirectories(p.getParent());
				Files.writeString(p, f[1].replace("PORT", "" + port));
			}
			Files.createDirectories(site.resolve("vbook/downloads"));
			try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(site.resolve("vbook/downloads/blue.zip")))) {
				zip.putNextEntry(new ZipEntry("blue/skin.ini"));
				zip.write("[Skin]\n".getBytes());
			}
			server.createContext("/", ex -> {
				byte[] body;
				Path p = site.resolve(ex.getRequestURI().getPath().substring(1));
				if (p.toString().endsWith(".php")) {
					queries.add(ex.getRequestURI().getQuery());
					body = "<html><body><form action=\"registered.htm\"><input type=\"submit\" value=\"Register\"></form></body></html>".getBytes();
				} else
					body = Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
				ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null)
					ex.getResponseBody().write(body);
				ex.close();
			});
			server.start();
			AnalyzerSession s = newSession(port);
			new VBookSite(s, "VBOOK_STARTUP", "EXIT", "EXIT: EXIT").end();
			session = s;
		}
		return session;
	}

	/** a session whose settings point at the site on the given port */
	static AnalyzerSession newSession(int sitePort) throws Exception {
		Path dir = Files.createTempDirectory("vbook");
		String home = System.getProperty("user.home"), installDir = System.getProperty("user.dir");
		System.setProperty("user.home", dir.toString());
		System.setProperty("user.dir", dir.toString());
		try {
			TheaterFrame frame = new TheaterFrame();
			AnalyzerSession s = new AnalyzerSession(frame, new GlassPane(frame), new SongNavigator(), new SessionState());
			IniFile ini = s.getSettingsStore().getPreferences();
			String host = "127.0.0.1:" + sitePort;
			ini.putValue("VBook", "LevelNames", "Practice Studio;Teacher Studio;Web Designer;Programmer");
			ini.putValue("VBook", "PublisherStartingPointIP", host);
			ini.putValue("VBook", "PublisherStartingPointDomain", host);
			ini.putValue("VBook", "PublisherStartingPointPath", "vbook/");
			ini.putValue("MasterSwitches", "IP", host);
			ini.putValue("MasterSwitches", "Host", host);
			ini.putValue("MasterSwitches", "Path", "vbook/master.ini");
			return s;
		} finally {
			System.setProperty("user.home", home);
			System.setProperty("user.dir", installDir);
		}
	}

	/** runs the script lines in a new runner of the session */
	VBookSite(AnalyzerSession s, String... lines) throws Exception {
		Path file = Files.createTempFile("vbook", ".scp");
		Files.writeString(file, String.join("\n", lines) + "\n");
		runner = new ScriptRunner(null, s, new SongNavigator(), new SessionState());
		runner.addScriptListener(this);
		runner.loadScript(new ScriptFile(file.toString()));
		runner.start();
	}

	ScriptEvent end() throws Exception {
		return done.get(10, TimeUnit.SECONDS);
	}

	public void onCommand(ScriptEvent event) {
		done.complete(event);
	}

	public void onAbort(ScriptEvent event) {
		done.completeExceptionally(new AssertionError(event.getMessage()));
	}

	/** waits for the first component of the type on the stage */
	<T> T await(Class<T> type) throws Exception {
		return await(() -> {
			List<T> found = all(runner.getStagePanel(), type);
			return found.isEmpty() ? null : found.get(0);
		});
	}

	static <T> T await(Callable<T> found) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			T t = onEdt(found);
			if (t != null && !Boolean.FALSE.equals(t))
				return t;
		}
		throw new AssertionError("timed out");
	}

	static <T> T onEdt(Callable<T> job) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		SwingUtilities.invokeLater(() -> {
			try {
				result.complete(job.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		return result.get(10, TimeUnit.SECONDS);
	}

	static void click(Container c, String text) throws Exception {
		onEdt(() -> {
			for (AbstractButton b : all(c, AbstractButton.class))
				if (text.equals(b.getText())) {
					b.doClick();
					return b;
				}
			throw new AssertionError("no button " + text);
		});
	}

	/** waits for a message dialog holding the cue and answers it with its first button */
	static void answer(String cue) throws Exception {
		await(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof MessageDialog && w.isShowing() && all(w, JTextArea.class).get(0).getText().contains(cue)) {
					for (JButton b : all(w, JButton.class))
						if (b.isVisible() && b.getText().length() > 0) {
							b.doClick();
							return true;
						}
				}
			return false;
		});
	}

	static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new Vector<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container) child, type));
		}
		return found;
	}
}
