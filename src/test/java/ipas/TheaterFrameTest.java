package ipas;

import static ipas.StartFixture.find;
import static ipas.StartFixture.holds;
import static ipas.StartFixture.waitFor;
import static ipas.StartFixture.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.midi.MidiSong;
import app.midi.ScoreTracker;
import app.util.IniFile;
import ipas.dialogs.IniSettings;
import ipas.account.setup.OnlineAccountTest;
import ipas.gui.BlinkingButton;
import ipas.gui.LessonSelectPanel;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.LicenseChecker;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.Vector;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The program as a new user starts it (IPas on the shipped data, documents in a test folder). */
class TheaterFrameTest {
	private final StartFixture program;

	TheaterFrameTest() throws Exception {
		program = new StartFixture();
	}

	@AfterEach
	void close() {
		program.close();
	}

	@Test
	void startsAnUnactivatedInstallToTheStage() throws Exception {
		TheaterFrame frame = program.start();
		program.agreeAndActivateLater();
		waitFor("the startup script's stage", () -> frame.getCurrentPanel() != null && holds(frame, "Welcome to iPAS!"));
		Thread.sleep(1000); // the first start's note, hidden once the files are installed, does not show after that
		assertTrue(Stream.of(Window.getWindows()).noneMatch(w -> w.isShowing() && holds(w, "Installing Files...")));

		AnalyzerSession session = program.session();
		LicenseChecker licence = session.getTestReporter();
		assertTrue(licence.isKeyValid());
		assertFalse(licence.hasInstallDate());
		assertTrue(licence.isRestricted(IniSettings.STEP_4));
		assertTrue(frame.getToolbar().getTitle().startsWith("iPAS Student Edition Demo"));
		IniFile saved = new IniFile(program.settings().toString());
		assertTrue(saved.getBoolean("Preferences", "License", false));
		assertEquals("11111111", saved.getValue("Licensing", "Restrictions", ""));
	}

	@Test
	void startsTheLessonPickedFromTheStage() throws Exception {
		TheaterFrame frame = program.start(); // the first start installs the sample lessons
		program.agreeAndActivateLater();
		BlinkingButton[] lessons = new BlinkingButton[1];
		waitFor("the Lessons button", () -> (lessons[0] = find(frame, BlinkingButton.class, b -> b.getTrimmedLabel().equals("Lessons"))) != null);
		SwingUtilities.invokeLater(lessons[0]::doClick);

		ScoreTracker player = program.session().getMidiPlayer();
		waitFor("the lesson's song", () -> player.getSong() != null && "Flute".equalsIgnoreCase(player.getSong().getSelectedTrackName()));
		waitFor("the speaker panel", () -> find(frame, JCheckBox.class, b -> b.getText().equals("Solo Line")) != null);
		assertTrue(player.isRoleEnabled(MidiSong.roleSelected));
		assertFalse(player.isRoleEnabled(MidiSong.roleOther)); // demo: the solo line only
	}

	@Test
	void opensADrillInstalledAfterTheFirstStartInALaterSession() throws Exception {
		program.start();
		program.agreeAndActivateLater();
		waitFor("the stage", () -> holds(program.frame, "Welcome to iPAS!"));
		// a drill installed as 3D_IMPORT_DRILL installs it, its lesson from the template the first start installed
		Path docs = program.home.resolve("Documents/iPAS");
		Path drill = Files.createDirectories(docs.resolve("lessons/Stridewell 3D Java Activities/+Acme.Finale - 1"));
		OnlineAccountTest.saveDrill("Finale", drill.resolve("drill.3dj"));
		Files.copy(docs.resolve("ppt/templates/viewer01.scp"), drill.resolve("viewer.scp"));

		TheaterFrame frame = program.start();
		StartFixture.press(waitForWindow("Activation Code"), "Activate Later");
		StartFixture.press(waitForWindow("demonstration version until activated"), "OK");
		BlinkingButton[] lessons = new BlinkingButton[1];
		waitFor("the Lessons button", () -> (lessons[0] = find(frame, BlinkingButton.class, b -> b.getTrimmedLabel().equals("Lessons"))) != null);
		SwingUtilities.invokeLater(lessons[0]::doClick);
		LessonSelectPanel[] series = new LessonSelectPanel[1];
		waitFor("the series", () -> (series[0] = find(frame, LessonSelectPanel.class, p -> true)) != null);
		SwingUtilities.invokeAndWait(() -> {
			series[0].selectLesson("Stridewell 3D Java Activities");
			series[0].clickNext();
		});
		waitFor("the drill", () -> holds(frame, "\"Finale\""));
		assertNotNull(find(frame, BlinkingButton.class, b -> b.getTrimmedLabel().equals("3D View")));
	}

	@Test
	void refusesAnEditedSettingsFile() throws Exception {
		Path settings = Files.createDirectories(program.settings().getParent()).resolve("settings.ini");
		Files.writeString(settings, Files.readString(Path.of("lib/factory/settings.ini")).replace("Restrictions=11111111", "Restrictions=00000000"));
		Vector<Integer> exits = trapExit();
		try {
			TheaterFrame frame = program.start();
			StartFixture.press(waitForWindow("secured information appears to have been altered"), "OK");
			waitFor("the program to end", () -> !exits.isEmpty());
			assertEquals(0, exits.get(0));
			assertTrue(Stream.of(Window.getWindows()).noneMatch(w -> w.isShowing() && holds(w, "USER LICENSE")));
			assertNull(frame.getCurrentPanel());
		} finally {
			System.setSecurityManager(null);
		}
	}

	@Test
	void theCloseButtonEndsTheProgram() throws Exception {
		TheaterFrame frame = program.start();
		program.agreeAndActivateLater();
		waitFor("the stage", () -> frame.getCurrentPanel() != null);
		Vector<JButton> buttons = new Vector<>();
		find(frame.getToolbar(), JButton.class, b -> !buttons.add(b));
		Vector<Integer> exits = trapExit();
		try {
			SwingUtilities.invokeLater(buttons.lastElement()::doClick);
			waitFor("the program to end", () -> !exits.isEmpty());
		} finally {
			System.setSecurityManager(null);
		}
	}

	// System.exit throws instead of ending the test run; the statuses are kept
	private static Vector<Integer> trapExit() {
		Vector<Integer> exits = new Vector<>();
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				exits.add(status);
				throw new SecurityException("exit " + status);
			}
		});
		return exits;
	}
}
