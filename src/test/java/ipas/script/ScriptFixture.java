package ipas.script;

import ipas.TheaterFrame;
import ipas.licensing.AnalyzerSession;
import ipas.pad.SessionState;
import ipas.panel.GlassPane;
import ipas.session.SongNavigator;
import ipas.ui.ScriptFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** A session built as the main window builds it (documents under a test folder) and a script run through it:
 *  the runner's end (onCommand) or abort (onAbort) completes {@link #done}. */
class ScriptFixture extends ScriptListener {
	static Path home;
	static AnalyzerSession session;
	static SongNavigator navigator = new SongNavigator();
	static SessionState state = new SessionState();
	final CompletableFuture<ScriptEvent> done = new CompletableFuture<>();
	ScriptRunner runner;

	static synchronized AnalyzerSession session() throws Exception {
		if (session == null) {
			String user = System.getProperty("user.home");
			home = Files.createTempDirectory("scripttests");
			System.setProperty("user.home", home.toString());
			try {
				TheaterFrame frame = new TheaterFrame();
				session = new AnalyzerSession(frame, new GlassPane(frame), navigator, state);
			} finally {
				System.setProperty("user.home", user);
			}
		}
		return session;
	}

	/** writes the script lines to a file and loads it into a new runner */
	ScriptFixture(String... lines) throws Exception {
		session();
		Path file = Files.createTempFile(home, "test", ".scp");
		Files.writeString(file, String.join("\n", lines) + "\n");
		runner = new ScriptRunner(null, session, navigator, state);
		runner.addScriptListener(this);
		runner.loadScript(new ScriptFile(file.toString()));
	}

	ScriptEvent run() throws Exception {
		runner.start();
		return end();
	}

	ScriptEvent end() throws Exception {
		return done.get(10, TimeUnit.SECONDS);
	}

	public void onCommand(ScriptEvent event) {
		done.complete(event);
	}

	public void onAbort(ScriptEvent event) {
		done.complete(event);
	}
}
