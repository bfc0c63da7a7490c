package ipas;

import static ipas.StartFixture.find;
import static ipas.StartFixture.holds;
import static ipas.StartFixture.waitFor;
import static ipas.StartFixture.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.midi.MidiSong;
import app.midi.ScoreTracker;
import app.util.IniFile;
import ipas.dialogs.IniSettings;
import ipas.gui.BlinkingButton;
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
		copy(Path.of("lib/factory/lessons"), program.home.resolve("Documents/iPAS/lessons"));
		TheaterFrame frame = program.start();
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

	private static void copy(Path from, Path to) throws Exception {
		try (Stream<Path> all = Files.walk(from)) {
			for (Path p : (Iterable<Path>) all::iterator)
				if (!Files.isDirectory(p))
					Files.copy(p, Files.createDirectories(to.resolve(from.relativize(p).toString()).getParent()).resolve(p.getFileName().toString()));
		}
	}
}
