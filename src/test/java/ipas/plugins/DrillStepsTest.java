package ipas.plugins;

import static ipas.StartFixture.field;
import static org.junit.jupiter.api.Assertions.*;

import app.board.view.BoardView;
import app.cast.Annotation;
import app.cast.CastList;
import app.cast.DrillFile;
import app.cast.DrillFileTest;
import app.cast.Performer;
import app.figurine.FieldView;
import app.grid.GridView;
import app.sports.model.Point2D2;
import app.ui.dialog.Dialogs;
import ipas.TheaterFrame;
import ipas.dpad.DrillView;
import ipas.dpad.PerspectivePanel;
import ipas.dpad.PlaybackPanel;
import ipas.gui.BlinkingButton;
import ipas.core.StateListener;
import ipas.licensing.AnalyzerSession;
import ipas.marchpad.PadPurchasePanel;
import ipas.marchpad.PadTestPanel;
import ipas.pad.SessionState;
import ipas.script.ScriptEvent;
import ipas.script.ScriptListener;
import ipas.script.ScriptRunner;
import ipas.session.SongNavigator;
import ipas.session.StudentProfile;
import ipas.ui.ScriptFile;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JSlider;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The 3D steps of a lesson script run in the main window: 3D_DRILL picking the performer and hosting the simulator, 3D_PADTEST. */
class DrillStepsTest {
	@TempDir
	static Path home;
	static TheaterFrame frame;
	static AnalyzerSession session;
	static String userHome = System.getProperty("user.home");
	ScriptRunner runner;
	CompletableFuture<ScriptEvent> end = new CompletableFuture<>();
	/** with music: "opener.wav" of 3 s beside the drill, its sets synchronised at 0, 0.8, 1.6 and 2.4 s */
	boolean music;

	@BeforeAll
	static void startProgram() throws Exception {
		System.setProperty("user.home", home.toString());
		frame = new TheaterFrame(false);
		session = (AnalyzerSession) field(frame, "analyzer");
		session.setActiveSource(new PptManager(session)); // as 3D_STARTUP does
		session.addListener((StateListener) field(frame, "crewListener"), "Theater"); // as opening the window does
		frame.pack(); // laid out, not shown: no start-up script
		frame.setSize(900, 700);
	}

	@AfterAll
	static void endProgram() {
		frame.dispose();
		System.setProperty("user.home", userHome);
	}

	/** Runs the script lines (after a SCRIPT line) for the student, beside "opener.3dj": 4 sets, Ann, Bob and Cy. */
	void run(String student, String... lines) throws Exception {
		DrillFile d = new DrillFile();
		d.reset(4, DrillFileTest.field());
		d.setTitle("Opener");
		CastList cast = new CastList();
		String[] names = {"Ann", "Bob", "Cy"};
		for (short id = 1; id <= 3; id++) {
			for (int pg = 0; pg < 4; pg++) {
				Performer p = new Performer(new Point2D2(-12f * id + 2 * pg, 4f * id), new GridView());
				p.setPerformerId(null, id);
				p.symbol = names[id - 1].charAt(0);
				d.getPage(pg).addItem(p);
			}
			cast.addMember(new Annotation(id, names[id - 1].charAt(0) + "1", names[id - 1]));
		}
		d.setCastList(cast);
		for (int set = 1; set <= 3; set++)
			d.getTracks().createItem(set);
		Path lesson = Files.createTempDirectory(home, "lesson");
		if (music) {
			byte[] pcm = new byte[8000 * 2 * 3];
			AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(8000, 16, 1, true, false), pcm.length / 2),
					AudioFileFormat.Type.WAVE, lesson.resolve("opener.wav").toFile());
			d.getSync().setSource("file:opener.wav", true);
			for (int set = 0; set < 4; set++)
				d.getSync().addSample(0.8 * set);
		}
		try (DataOutputStream o = new DataOutputStream(new FileOutputStream(lesson.resolve("opener.3dj").toFile()))) {
			d.saveVersion6(o, 6, new ProgressMonitor(null, "", "", 0, 4));
		}
		Files.writeString(lesson.resolve("lesson.scp"), "SCRIPT=Drill/ID=1000/\nSKIN=default/\n" + String.join("\n", lines) + "\n");
		SongNavigator navigator = (SongNavigator) field(frame, "songNavigator");
		navigator.selectSong(StudentProfile.fromParts(student, "", ""));
		runner = new ScriptRunner(frame, session, navigator, (SessionState) field(frame, "sessionState"));
		runner.addScriptListener(new ScriptListener() {
			public void onCommand(ScriptEvent e) { end.complete(e); }
			public void onAbort(ScriptEvent e) { end.complete(e); }
		});
		runner.loadScript(new ScriptFile(lesson.resolve("lesson.scp").toString()));
		runner.start();
	}

	/** waits for the condition, laying out the window (not shown) as it goes */
	static void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(frame::validate);
		}
		assertTrue(done.getAsBoolean());
	}

	static <T> T find(Container c, Class<T> type, String text) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && (text == null || text.equals(k instanceof BlinkingButton ? ((BlinkingButton) k).getTrimmedLabel()
					: k instanceof AbstractButton ? ((AbstractButton) k).getText() : ((JTextComponent) k).getText())))
				return type.cast(k);
			T t = k instanceof Container ? find((Container) k, type, text) : null;
			if (t != null) return t;
		}
		return null;
	}

	<T> T shown(Class<T> type, String text) throws Exception {
		waitFor(() -> find(frame, type, text) != null || find(runner.getStagePanel(), type, text) != null);
		T t = find(frame, type, text);
		return t != null ? t : find(runner.getStagePanel(), type, text);
	}

	static void click(AbstractButton b) throws Exception {
		SwingUtilities.invokeAndWait(b::doClick);
	}

	DrillStep drillStep() {
		return (DrillStep) runner.getDirector().findStep("drill");
	}

	@Test
	void picksTheCastMemberNamedAsTheStudentAndMovesOn() throws Exception {
		run("Bob", "drill: 3D_DRILL=opener.3dj");
		assertNull(end.get(10, TimeUnit.SECONDS).getMessage());
		assertEquals("Bob", drillStep().getCastInfo().getName());
		assertEquals(2, drillStep().getDocument().getSelectedPage());
	}

	@Test
	void aStudentNotInTheCastPicksAPerformerOnTheField() throws Exception {
		run("Zed", "drill: 3D_DRILL=opener.3dj");
		click(shown(AbstractButton.class, "  I want to be a \"Guest Performer\"  "));
		DrillView view = shown(DrillView.class, null);
		BoardView canvas = find(view, BoardView.class, null);
		waitFor(() -> canvas.getWidth() > 0);
		Point cy = drillStep().getDocument().getPage(0).findByKeyFast(3).getScreenPoint((GridView) field(view, "hitSpace"));
		SwingUtilities.invokeAndWait(() -> {
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, 0, 0, cy.x, cy.y, 0, false));
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0, 0, cy.x, cy.y, 1, false));
		});
		assertNull(end.get(10, TimeUnit.SECONDS).getMessage());
		assertEquals("Cy", drillStep().getCastInfo().getName());
		assertTrue(drillStep().isPerformerPicked());
	}

	@Test
	void theSimulatorIsRefusedInTheDemo() throws Exception {
		run("Ann", "drill: 3D_DRILL=opener.3dj/navBtns=*3D View:#sim;Done:/");
		BlinkingButton sim = shown(BlinkingButton.class, "3D View");
		SwingUtilities.invokeLater(sim::doClick);
		Dialogs.answer("This tool is a feature of the \"Full Featured\" version", "OK");
		assertNull(end.get(10, TimeUnit.SECONDS).getMessage());
		assertNull(find(runner.getStagePanel(), PerspectivePanel.class, null));
	}

	@Test
	void theSimulatorButtonRunsTheDrillsCountsWithThePlaybackStrip() throws Exception {
		run("Ann", "drill: 3D_DRILL=opener.3dj/navBtns=*3D View:#sim;Done:/");
		BlinkingButton sim = shown(BlinkingButton.class, "3D View");
		assertEquals("Ann", drillStep().getCastInfo().getName());
		assertTrue(drillStep().isActive()); // the step stays for its simulator
		openSimulator(sim);
		PerspectivePanel simulator = shown(PerspectivePanel.class, null);
		assertEquals("Start", sim.getTrimmedLabel());
		click(sim);
		assertTrue(simulator.isPlaying());
		assertEquals("Stop", sim.getTrimmedLabel());
		click(sim);
		assertFalse(simulator.isPlaying());

		// a set chosen on the strip's count slider (the last is set 4) moves the view there
		PlaybackPanel strip = shown(PlaybackPanel.class, null);
		JSlider counts = find(strip, JSlider.class, null);
		SwingUtilities.invokeAndWait(() -> counts.setValue(counts.getMaximum()));
		FieldView world = (FieldView) field(simulator, "world");
		waitFor(() -> world.getLastIndex() == 3);

		// a run in Compete mode goes through every count, records its score and goes back to the start; the stage's
		// buttons stay, the page buttons locked
		click(shown(AbstractButton.class, "Compete Mode"));
		assertTrue(((Component) field(frame, "leftPanel")).isVisible());
		assertFalse(((Component) field(field(frame, "titlePanel"), "titleButton")).isEnabled());
		click(find(strip, AbstractButton.class, "play"));
		assertTrue(simulator.isPlaying());
		waitFor(() -> !simulator.isPlaying());
		assertEquals("1. 0\n", runner.getStartMenu().formatCard(1));
		assertEquals("Start", sim.getTrimmedLabel());

		click(find(strip, AbstractButton.class, "play"));
		click(find(strip, AbstractButton.class, "pause"));
		assertFalse(simulator.isPlaying());

		click(shown(BlinkingButton.class, "Done"));
		assertNull(end.get(10, TimeUnit.SECONDS).getMessage());
		assertNull(find(runner.getStagePanel(), PerspectivePanel.class, null));
		assertNull(find(frame, PlaybackPanel.class, null));
		assertTrue(((Component) field(field(frame, "titlePanel"), "titleButton")).isEnabled());
	}

	/** opens the simulator as the '#' button does past the full-version check */
	void openSimulator(BlinkingButton sim) throws Exception {
		Method open = DrillStep.class.getDeclaredMethod("openSimulator", BlinkingButton.class);
		open.setAccessible(true);
		SwingUtilities.invokeAndWait(() -> {
			try { open.invoke(drillStep(), sim); } catch (ReflectiveOperationException e) { throw new AssertionError(e); }
		});
	}

	@Test
	void aDrillWithMusicRunsToItsLastSyncMark() throws Exception {
		music = true;
		System.setProperty("test.soundcard", "on"); // a sound card plays the music (app.audio.SoundCard)
		try {
			run("Ann", "drill: 3D_DRILL=opener.3dj/navBtns=*3D View:#sim;Done:/");
			BlinkingButton sim = shown(BlinkingButton.class, "3D View");
			openSimulator(sim);
			PerspectivePanel simulator = shown(PerspectivePanel.class, null);
			click(shown(AbstractButton.class, "Compete Mode"));
			long start = System.currentTimeMillis();
			click(sim);
			waitFor(() -> !simulator.isPlaying());
			assertTrue(System.currentTimeMillis() - start >= 2400, "ended after " + (System.currentTimeMillis() - start) + " ms");
			click(shown(BlinkingButton.class, "Done"));
			assertNull(end.get(10, TimeUnit.SECONDS).getMessage());
		} finally {
			System.clearProperty("test.soundcard");
		}
	}

	@Test
	void padTestWithNoPadSaysSoAndThePurchasePromptShowsOnce() throws Exception {
		run("Ann", "3D_PADTEST", "found: 3D_PADTEST=FOUND/navBtns=Continue:/", "3D_PADTEST=FOUND");
		PadTestPanel test = shown(PadTestPanel.class, null);
		assertNotNull(find(test, JTextComponent.class, "No Northfield March Pad is found.  \nCheck your connections and restart the program."));
		click(find(test, AbstractButton.class, "Exit"));
		shown(PadPurchasePanel.class, null);
		click(shown(BlinkingButton.class, "Continue"));
		assertNull(end.get(10, TimeUnit.SECONDS).getMessage()); // the second FOUND step moves on: the prompt was shown this session
		assertNull(find(runner.getStagePanel(), PadPurchasePanel.class, null));
	}
}
