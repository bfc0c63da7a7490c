package ipas.account;

import static ipas.account.ProgramFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import app.updater.UpdateDialog;
import ipas.command.ExitStep;
import ipas.command.CommandBase;
import ipas.script.ScriptEvent;
import ipas.script.ScriptListener;
import ipas.script.ScriptRunner;
import ipas.session.StudentProfile;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import school.gradebook.GradeTableModel;
import school.gradebook.GradingRules;
import school.gradebook.StudentRoster;

/** The student's assignment sheet, opened by the UTILITIES "Assignments" button for the student LOGON selected, with
 *  the school account in the offline mirror the program uses instead of the FTP server. */
class AssignmentSheetTest {
	static final long DAY = 24L * 60 * 60 * 1000, NOW = System.currentTimeMillis();
	@TempDir
	static Path home;
	static ProgramFixture program;
	static String lesson;
	ScriptRunner runner;
	CompletableFuture<ExitStep> exit = new CompletableFuture<>();

	@BeforeAll
	static void startProgram() throws Exception {
		Path lessons = Files.createDirectories(home.resolve("bridge/lessons/Series1"));
		lesson = lessons.resolve("scales.scp").toString();
		Files.writeString(Path.of(lesson), "S1=Scales/ID=11/\nCONT=Play the scale twice.\n");
		Files.createDirectories(home.resolve("Documents/iPAS/mirror"));
		program = new ProgramFixture(home, "[FTP]\nLocalPath=school/\nOfflineMirror=mirror/\niPASBridge=" + home + "/bridge/\n");
	}

	@AfterAll
	static void endProgram() {
		program.close();
	}

	/** s1's class roster and the sheet of section 100: lesson 0x11, released a week ago, due in a week */
	static void course(String dir) throws Exception {
		Files.createDirectories(Path.of(dir));
		StudentRoster roster = new StudentRoster();
		roster.add("s1", "Ann", "Lee", "alee", 100);
		roster.save(dir + "students.lst");
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(dir + "100.asn"))) {
			out.writeShort(1);
			out.writeLong(1);
			out.writeBoolean(false);
			new GradingRules().save(out);
			out.writeShort(1);
			out.writeLong(0x11);
			out.writeBoolean(true);
			out.writeLong(NOW - 7 * DAY);
			out.writeLong(NOW + 7 * DAY);
			for (boolean b : new boolean[] {false, true, true}) out.writeBoolean(b);
			out.writeShort(0);
		}
	}

	/** the local copy of the course, s1's result of lesson 0x11 (88, done yesterday) and a script run with UTILITIES */
	@BeforeEach
	void lessonDone() throws Exception {
		course(program.docs + "school/");
		Files.createDirectories(Path.of(program.docs, "assessments"));
		long done = NOW - DAY;
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(program.docs + "assessments/" + Long.toHexString(done) + ".s1.dat"))) {
			out.writeLong(0x11);
			out.writeLong(1);
			out.writeLong(done);
			out.writeByte(88);
		}
		runner = program.runner(home, "SCRIPT=Assignments/ID=2/\nlesson: SCRIPT/\ntools: UTILITIES=Utilities\nEXIT=lesson/\n");
		runner.addScriptListener(new ScriptListener() {
			public void onCommand(ScriptEvent e) {
				exit.complete(e.getScript());
			}
		});
	}

	/** LOGON selected the student with this password; the Assignments button opens the sheet */
	ContentDialog openSheet(String password) throws Exception {
		program.navigator.selectSong(new StudentProfile(program.navigator.getSongs(), "Ann Lee", "s1", password, null));
		CommandBase tools = start(runner, "tools");
		press(tools.getView(), "Assignments");
		return window(ContentDialog.class);
	}

	@Test
	void theSheetShowsTheLessonResultTransmitsItAndStartsTheLesson() throws Exception {
		ContentDialog sheet = openSheet("alee");
		SwingUtilities.invokeAndWait(() -> {});
		GradeTableModel grades = (GradeTableModel) find(sheet, JTable.class, null).getModel();
		assertEquals(88, grades.findRowById(0x11).getPoints());
		assertEquals("[Series1]     Lesson:  Scales", grades.getValueAt(grades.indexOfId(0x11), GradeTableModel.COL_LESSON));

		course(program.docs + "mirror/");
		press(sheet, "Transmit Assignments");
		answer("Your assignment list has been successfully updated.", "OK");
		assertEquals(88, GradeTableModel.load(program.docs + "mirror/s1.alee.log").findRowById(0x11).getPoints());

		SwingUtilities.invokeAndWait(() -> find(sheet, AssignmentPanel.class, null).selectAssignmentById(0x11));
		press(sheet, "Start >");
		answer("This assignment grade has already been turned in", "Yes");
		waitFor("the lesson to start", exit::isDone);
		assertEquals(lesson, exit.get().getLaunchTrack().getFullPath());
		assertFalse(sheet.isShowing());
	}

	@Test
	void checkForUpdatesOpensTheUpdater() throws Exception {
		press(start(runner, "tools").getView(), "Check for Updates");
		UpdateDialog updater = window(UpdateDialog.class);
		press(updater, "Cancel");
		waitFor("the updater to close", () -> !updater.isShowing());
	}

	@Test
	void aWrongPasswordDropsTheRosterAndAsksTheSchoolAccount() throws Exception {
		for (String name : new String[] {"students.lst", "100.asn", "s1.alee.log"})
			Files.deleteIfExists(Path.of(program.docs, "mirror", name));
		ContentDialog sheet = openSheet("bad");
		answer("Could not match your password on this computer.", "OK");
		answer("Your assignments were not updated.", "OK");
		assertFalse(Files.exists(Path.of(program.docs, "school/students.lst")));
		assertFalse(find(sheet, JTable.class, null).getModel() instanceof GradeTableModel);
		SwingUtilities.invokeAndWait(sheet::dispose);
	}
}
