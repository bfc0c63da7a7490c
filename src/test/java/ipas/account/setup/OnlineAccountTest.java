package ipas.account.setup;

import static ipas.StartFixture.field;
import static ipas.account.ProgramFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import app.account.AppSettings;
import app.auth.errors.AccountServer;
import app.auth.errors.FtpTaskManager;
import app.online.gui.dialog.DrillTableModel;
import app.cast.Annotation;
import app.cast.CastList;
import app.cast.DrillFile;
import app.cast.DrillFileTest;
import app.cast.Performer;
import app.grid.GridView;
import app.leaderboard.ScoreTable;
import app.sports.model.Point2D2;
import ipas.account.ProgramFixture;
import ipas.command.CommandBase;
import ipas.gui.BlinkingButton;
import ipas.pad.SessionState;
import ipas.core.Preferences;
import ipas.plugins.DrillStep;
import ipas.plugins.PptManager;
import ipas.plugins.PracticePaths;
import ipas.script.ScriptRunner;
import ipas.session.StudentProfile;
import ipas.ui.NoteStateSource;
import ipas.ui.ScriptFile;

import java.awt.Component;
import java.awt.Container;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The 3D online account jobs through the steps that open their panels, against an FTP server holding the account
 *  "Acme.School" (groups Administrator/boss, Teacher/Secret) that the program's settings name. */
public class OnlineAccountTest {
	@TempDir
	static Path home;
	static ProgramFixture program;
	static AccountServer ftp;
	static Preferences prefs;
	static PracticePaths paths;

	@BeforeAll
	static void startProgram() throws Exception {
		ftp = new AccountServer(Files.createDirectories(home.resolve("server")).toFile(), "secret");
		program = new ProgramFixture(home, "[FTP]\nAccount=Acme.School\nUser=Teacher\nPassword=Secret\nAutoFillPassword=true\n"
				+ "[Accounts]\nhome1=Acme.School\n");
		prefs = program.session.getSettingsStore();
		// the program's FTP session, its server parameters pointed at the test server
		FtpTaskManager cache = new FtpTaskManager();
		cache.initializeWithPaths(ftp.root + "/params.txt", null, new AppSettings(prefs.getPreferences()), program.docs + "ppt/ftpCache/", null);
		Field f = program.session.getClass().getDeclaredField("ftpCache");
		f.setAccessible(true);
		f.set(program.session, cache);
		program.session.setActiveSource(new PptManager(program.session)); // as 3D_STARTUP does
		paths = program.session.getActiveSource().getPracticePaths();
	}

	@AfterAll
	static void endProgram() {
		program.close();
		ftp.server.stop();
	}

	/** a drill of 1 set with the cast member Ann (ID 1) */
	public static void saveDrill(String title, Path file) throws Exception {
		DrillFile d = new DrillFile();
		d.reset(2, DrillFileTest.field());
		d.setTitle(title);
		GridView gv = new GridView();
		for (int pg = 0; pg < 2; pg++) {
			Performer p = new Performer(new Point2D2(-5f + pg, 2.5f), gv);
			p.setPerformerId(null, (short) 1);
			p.symbol = 'A';
			d.getPage(pg).addItem(p);
		}
		CastList cast = new CastList();
		cast.addMember(new Annotation((short) 1, "A1", "Ann"));
		d.setCastList(cast);
		d.getTracks().createItem(1);
		try (DataOutputStream o = new DataOutputStream(new FileOutputStream(file.toFile()))) {
			d.saveVersion6(o, 6, new ProgressMonitor(null, "", "", 0, 4));
		}
	}

	@Test
	void setsUpThe3DAccountAndRefusesAWrongGroupPassword() throws Exception {
		CommandBase step = start(program.runner(home, "SCRIPT=Setup/ID=3/\nsetup: 3D_SETUP_ACCOUNT=/\n"), "setup");
		AccountSetupPanel setup = panel(step, AccountSetupPanel.class);

		test(setup, "Administrator", "BOSS"); // the right password in other letter case
		answer("The Group Password is incorrect.", "OK");
		assertTrue(step.isActive());
		assertEquals("Teacher", prefs.getFtpUser());

		test(setup, "Administrator", "boss");
		answer("The 3D Online Account information has been verified and saved.", "OK");
		waitFor("the step to end", () -> !step.isActive());
		assertEquals("Administrator", prefs.getFtpUser());
		assertEquals("boss", prefs.getFtpPassword());
	}

	/** enters the group and its password and presses Test */
	void test(AccountSetupPanel setup, String group, String password) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			List<JTextField> fields = all(setup, JTextField.class);
			fields.get(2).setText(group);
			fields.get(3).setText(password);
		});
		press(setup, " Click Here To Test This Setup");
	}

	@Test
	void sendsTheBestScoreAndReadsTheLeaderBoardBack() throws Exception {
		Path lesson = Files.createDirectories(Path.of(paths.lessonsDir(), "+Acme.Opener")); // as the drill is installed
		saveDrill("Opener", lesson.resolve("opener.3dj"));
		Files.createDirectories(Path.of(paths.pptDir()));
		Files.writeString(Path.of(paths.leadersFile()), "[Download]\nKey=7\n"); // an edited cache
		program.navigator.selectSong(StudentProfile.fromParts("Ann", "", ""));
		ScriptRunner runner = program.runner(lesson, "SCRIPT=Board/ID=1000/\ndrill: 3D_DRILL=opener.3dj\nboard: 3D_LEADER_BOARD=drill\n");
		NoteStateSource played = new NoteStateSource();
		played.output = 850;
		runner.getStartMenu().recordScore(played);
		DrillStep drill = (DrillStep) runner.getDirector().findStep("drill");
		CommandBase board = runner.getDirector().findStep("board");
		runner.getDirector().gotoStep(drill);
		answer("The leader board information is invalid.", "OK");
		LeaderBoardPanel shown = panel(board, LeaderBoardPanel.class);
		press(shown, "  UPDATE LEADER BOARDS");
		String scoreFile = Long.toString(1000, 35) + "." + Integer.toString(1, 35) + "." + Integer.toString(850, 35) + ".scr";
		waitFor("the score on the server", () -> ftp.remote("accounts/acme.school/" + scoreFile).exists());
		ScoreTable leaders = new ScoreTable(paths.lessonsDir(), paths.leadersFile());
		waitFor("the leader board", () -> leaders.restore() && leaders.countEntries("1000") == 1);
		assertEquals(850, leaders.getBest("1000").getScore());
		assertEquals("Ann", leaders.getBest("1000").getName()); // named from the drill's cast list
		waitFor("the list shown again", () -> find(shown, JList.class, null).isVisible());
		SwingUtilities.invokeAndWait(board::stop);

		LeaderBoardPanel again = new LeaderBoardPanel(runner, drill, 10, false);
		SwingUtilities.invokeAndWait(again::activate);
		assertEquals(1, find(again, JList.class, null).getModel().getSize());
		again.deactivate();
	}

	/** is the text on the card the panel shows? */
	static boolean shown(Container panel, String text) {
		for (Component k = find(panel, Component.class, text); k != null; k = k.getParent())
			if (k == panel) return true;
			else if (!k.isVisible()) return false;
		return false;
	}

	@Test
	void downloadsAndInstallsADrillOfTheAccount() throws Exception {
		saveDrill("Finale", ftp.remote("accounts/acme.school/drill.3dj").toPath());
		ftp.put("accounts/acme.school/drill.3dj.o1.sem", "[Properties]\nownersOriginalName=drill.3dj\nownersSanatizedName=drill.3dj\n");
		Files.createDirectories(Path.of(paths.pptDir(), "templates")); // the template, where 3D_STARTUP copies it
		Files.copy(Path.of(program.session.getPathConfig().getFactoryDir(), "ppt/templates/viewer01.scp"), Path.of(paths.viewerTemplate()));
		CommandBase step = start(program.runner(home, "SCRIPT=Import/ID=4/\nimport: 3D_IMPORT_DRILL=/\n"), "import");
		DrillDownloaderPanel importer = panel(step, DrillDownloaderPanel.class);

		press(importer, "  Connect  ");
		waitFor("the account list", () -> shown(importer, "Open"));
		press(importer, "Open");
		waitFor("the sign-on", () -> shown(importer, "Sign On"));
		press(importer, "Sign On");
		waitFor("the drill list", () -> shown(importer, "Click in the check box"));
		JTable drills = all(importer, JTable.class).stream().filter(t -> t.getModel() instanceof DrillTableModel).findFirst().get();
		assertEquals(1, drills.getRowCount());
		SwingUtilities.invokeAndWait(() -> drills.setValueAt(true, 0, 2));
		press(importer, "Download");
		answer("The selected Stridewell 3D Drills have been", "OK");
		waitFor("the step to end", () -> !step.isActive());
		Path installed;
		try (var folders = Files.list(Path.of(paths.lessonsDir()))) {
			installed = folders.filter(f -> f.getFileName().toString().startsWith("+Acme.Finale -")).findFirst().orElseThrow();
		}
		assertTrue(Files.exists(installed.resolve("drill.3dj")));

		// its lesson opens the drill for the performer, the simulator's button beside it
		program.navigator.selectSong(StudentProfile.fromParts("Ann", "", ""));
		ScriptRunner lesson = new ScriptRunner(program.frame, program.session, program.navigator, (SessionState) field(program.frame, "sessionState"));
		lesson.loadScript(new ScriptFile(installed.resolve("viewer.scp").toString()));
		SwingUtilities.invokeAndWait(lesson::start);
		DrillStep drill = (DrillStep) lesson.getDirector().findStep("drill");
		waitFor("the drill", drill::isActive);
		assertEquals("Finale", drill.getDocument().getTitle());
		assertEquals("Ann", drill.getCastInfo().getName());
		assertNotNull(find(program.frame, BlinkingButton.class, "3D View"));
		SwingUtilities.invokeAndWait(drill::stop);
	}
}
