package ipas.gui;

import static ipas.dialogs.DialogDriver.all;
import static ipas.gui.Screens.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.JList;
import javax.swing.JTextArea;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecordingPickerTest {
	@TempDir
	Path home;

	@Test
	void keepsOneRecordingAndDeletesAnotherWhenConfirmed() throws Exception {
		Screens s = new Screens(home);
		Path dir = Files.createDirectories(Path.of(s.session.getPathConfig().getAssessmentsDir()));
		for (String name : new String[] { "18a00000000.s1", "18b00000000.s1" }) {
			Files.write(dir.resolve(name + ".wav"), new byte[44]);
			Files.write(dir.resolve(name + ".png"), new byte[0]);
			Files.writeString(dir.resolve(name + ".dat"), "[Assessment]\nTitle=Scales\nLesson=Week1.scp\nGrade=88\nTempo=0.9\n");
		}
		s.run("SCRIPT=Recordings/ID=7/", "PLAYLIST=My Recordings/btn1=Done:end/", "end: SETVAR=done/Text=yes/");
		RecordingPicker picker = s.await(RecordingPicker.class);
		JList<?> list = s.await(JList.class);
		String shown = onEdt(() -> all(picker, JTextArea.class).get(0).getText());
		assertTrue(shown.contains("Grade: 88    Tempo: 90%"), shown);

		press(picker, "Keep"); // the newest, selected first
		await(() -> Files.exists(dir.resolve("$18b00000000.s1.wav")) && Files.exists(dir.resolve("$18b00000000.s1.dat")));
		assertFalse(Files.exists(dir.resolve("18b00000000.s1.wav")));

		press(picker, "Delete"); // now the one not kept
		answer("Okay to delete recording", "No");
		assertTrue(Files.exists(dir.resolve("18a00000000.s1.wav")));
		press(picker, "Delete");
		answer("Okay to delete recording", "Yes");
		await(() -> list.getModel().getSize() == 1);
		assertFalse(Files.exists(dir.resolve("18a00000000.s1.wav")) || Files.exists(dir.resolve("18a00000000.s1.dat")));
		assertTrue(Files.exists(dir.resolve("$18b00000000.s1.wav")));

		press(picker, "Done");
		assertNull(s.done.get(10, java.util.concurrent.TimeUnit.SECONDS).getScript());
		assertEquals("yes", s.session.getSessionStats().getString("done"));
	}
}
