package ipas.e.certificate;

import static ipas.StartFixture.field;
import static org.junit.jupiter.api.Assertions.*;

import app.cast.Annotation;
import app.cast.CastList;
import app.cast.DrillFile;
import app.cast.DrillFileTest;
import app.cast.Performer;
import app.grid.GridView;
import app.sports.model.Point2D2;
import app.util.CreditCardPanel;
import com.wildcrest.j2printerworks.J2FlowPrinter;
import com.wildcrest.j2printerworks.J2Printer;
import com.wildcrest.j2printerworks.J2TextPrinter;
import ipas.TheaterFrame;
import ipas.licensing.AnalyzerSession;
import ipas.pad.SessionState;
import ipas.plugins.DrillStep;
import ipas.plugins.PptManager;
import ipas.script.ScriptRunner;
import ipas.session.SongNavigator;
import ipas.session.StudentProfile;
import ipas.ui.ScriptFile;

import java.awt.Component;
import java.awt.Container;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ProgressMonitor;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The print jobs of the 3D tools, through the panels as their steps open them, printed as page images. */
class PrintJobsTest {
	@TempDir
	static Path home;
	static TheaterFrame frame;
	static AnalyzerSession session;
	static String pptDir, userHome = System.getProperty("user.home");
	static ScriptRunner runner;
	Path out;

	@BeforeAll
	static void startProgram() throws Exception {
		System.setProperty("user.home", home.toString());
		frame = new TheaterFrame(false);
		session = (AnalyzerSession) field(frame, "analyzer");
		session.setActiveSource(new PptManager(session)); // as 3D_STARTUP does
		pptDir = session.getActiveSource().getPracticePaths().pptDir();
		Files.createDirectories(Path.of(pptDir));
	}

	@AfterAll
	static void endProgram() {
		frame.dispose();
		System.setProperty("user.home", userHome);
	}

	@BeforeEach
	void printer(@TempDir Path dir) {
		out = dir;
		System.setProperty("j2printerworks.dir", dir.toString());
	}

	@AfterEach
	void noPrinter() {
		System.clearProperty("j2printerworks.dir");
	}

	/** Loads a script with "drill: 3D_DRILL=opener.3dj" (5 sets; Ann, Bob and Cy) and the print steps that name it, and
	 * starts the drill step for the student: it picks the cast member of that name. */
	static DrillStep drillFor(String student, boolean locked) throws Exception {
		DrillFile d = new DrillFile();
		d.reset(6, DrillFileTest.field());
		d.setTitle("Opener");
		d.printLabel = locked;
		GridView gv = new GridView();
		CastList cast = new CastList();
		String[] names = {"Ann", "Bob", "Cy"};
		for (short id = 1; id <= 3; id++) {
			for (int pg = 0; pg < 6; pg++) {
				Performer p = new Performer(new Point2D2(-5f * id + pg, 2.5f * id), gv);
				p.setPerformerId(null, id);
				p.symbol = names[id - 1].charAt(0);
				d.getPage(pg).addItem(p);
			}
			cast.addMember(new Annotation(id, names[id - 1].charAt(0) + "1", names[id - 1]));
		}
		d.setCastList(cast);
		for (int set = 1; set <= 5; set++)
			d.getTracks().createItem(set);
		Path lesson = Files.createTempDirectory(home, "lesson");
		try (DataOutputStream o = new DataOutputStream(new FileOutputStream(lesson.resolve("opener.3dj").toFile()))) {
			d.saveVersion6(o, 6, new ProgressMonitor(null, "", "", 0, 4));
		}
		Files.writeString(lesson.resolve("print.scp"), "SCRIPT=Print/ID=1000/\ndrill: 3D_DRILL=opener.3dj\n"
				+ "thumbs: 3D_PRINT_THUMBS=drill\nbook: 3D_PRINT_BOOK=drill\ncoords: 3D_PRINT_COORDS=drill\nleader: 3D_PRINT_LEADER=drill\n");
		SongNavigator navigator = (SongNavigator) field(frame, "songNavigator");
		navigator.selectSong(StudentProfile.fromParts(student, "", ""));
		runner = new ScriptRunner(frame, session, navigator, (SessionState) field(frame, "sessionState"));
		runner.loadScript(new ScriptFile(lesson.resolve("print.scp").toString()));
		DrillStep step = (DrillStep) runner.getDirector().findStep("drill");
		step.start();
		return step;
	}

	static AbstractButton button(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) return (AbstractButton) k;
			AbstractButton b = k instanceof Container ? button((Container) k, text) : null;
			if (b != null) return b;
		}
		return null;
	}

	static String text(Container c) {
		StringBuilder all = new StringBuilder();
		for (Component k : c.getComponents())
			if (k instanceof JTextComponent) all.append(((JTextComponent) k).getText()).append('\n');
			else if (k instanceof Container) all.append(text((Container) k));
		return all.toString();
	}

	boolean printed(int pages) throws Exception {
		for (int wait = 0; wait < 100 && !Files.exists(out.resolve("page" + pages + ".png")); wait++)
			Thread.sleep(50);
		return Files.exists(out.resolve("page" + pages + ".png")) && !Files.exists(out.resolve("page" + (pages + 1) + ".png"));
	}

	@Test
	void thumbnailReportPrintsFourSetsAPage() throws Exception {
		ThumbnailPanel thumbs = new ThumbnailPanel(frame, drillFor("Ann", false));
		thumbs.showPrintPanel();
		button(thumbs, "Print / Preview").doClick();
		assertTrue(printed(2));
	}

	@Test
	void drillBookPrintsTheCoverAndEverySetTwoPagesASheet() throws Exception {
		DrillBookPanel book = new DrillBookPanel(session, drillFor("Ann", false), "Ann");
		assertTrue(runner.getDirector().findStep("book") instanceof DrillPrintStep);
		book.showPrintCard();
		assertTrue(text(book).contains("personalized drill book for Ann"));
		button(book, "Print / Preview").doClick();
		assertTrue(printed(3));
	}

	@Test
	void coordinateSheetWordsThePerformersSpotAtEachSet() throws Exception {
		Files.writeString(Path.of(pptDir, "options.ini"), "[Printing]\nLeftTerm=Side 1\n");
		CoordPrintPanel coords = new CoordPrintPanel(drillFor("Ann", false), "Ann");
		assertTrue(runner.getDirector().findStep("coords") instanceof DrillPrintStep);
		coords.refresh();
		button(coords, "Print / Preview").doClick();
		assertTrue(printed(1));
		String sheet = ((JTextComponent) field(((List<?>) field(session.getReportPrinter(), "pageables")).get(0), "pane")).getText();
		assertTrue(sheet.contains("Performing as cast member: Ann  Label: A1  Symbol: A  ID: 1"), sheet);
		assertTrue(sheet.contains("#2\t1 \t2 \t3.0 stps inside Side 1 45 yd ln\t18.0 stps in frnt of Visitor hash (HS)"), sheet);
		Files.delete(Path.of(pptDir, "options.ini"));
	}

	@Test
	void authorLockStopsEveryPrinter() throws Exception {
		DrillStep locked = drillFor("Ann", true);
		ThumbnailPanel thumbs = new ThumbnailPanel(frame, locked);
		thumbs.showPrintPanel();
		DrillBookPanel book = new DrillBookPanel(session, locked, "Ann");
		book.showPrintCard();
		CoordPrintPanel coords = new CoordPrintPanel(locked, "Ann");
		coords.refresh();
		for (Container printer : new Container[] {thumbs, book, coords}) {
			assertFalse(button(printer, "Print / Preview").isEnabled());
			assertTrue(text(printer).contains("LOCKED FROM PRINTING BY IT'S AUTHOR"));
		}
	}

	@Test
	void leaderCertificatePrintsOnlyForTheTopOfAnEligibleBoard() throws Exception {
		// Key = the sum of id + score of the entries
		Files.writeString(Path.of(pptDir, "leaders.ini"), "[Download]\nTime=1700000000000\nKey=803\n[:1000]\n1=500:Ann:g\n2=300:Bob:g\n");
		LeaderCertificatePanel ann = new LeaderCertificatePanel(drillFor("Ann", false), "1000");
		ann.showPrintPanel();
		button(ann, "Print / Preview").doClick();
		assertTrue(printed(1));

		LeaderCertificatePanel bob = new LeaderCertificatePanel(drillFor("Bob", false), "1000");
		bob.showPrintPanel();
		assertFalse(button(bob, "Print / Preview").isEnabled());
		assertTrue(text(bob).contains("only be printed for the performer at the top"));

		// one score of three cast members is not more than 40 %
		Files.writeString(Path.of(pptDir, "leaders.ini"), "[Download]\nTime=1700000000000\nKey=501\n[:1000]\n1=500:Ann:g\n");
		ann.showPrintPanel();
		assertFalse(button(ann, "Print / Preview").isEnabled());
		assertTrue(text(ann).contains("Not enough cast members have participated"));

		// an edited board fails its checksum
		Files.writeString(Path.of(pptDir, "leaders.ini"), "[Download]\nTime=1700000000000\nKey=803\n[:1000]\n1=900:Ann:g\n2=300:Bob:g\n");
		ann.showPrintPanel();
		assertFalse(button(ann, "Print / Preview").isEnabled());
	}

	@Test
	void receiptPrintsTheCardNumberMasked() throws Exception {
		CreditCardPanel card = new CreditCardPanel(session.getPathConfig().getSettingsDir());
		card.fillSampleData();
		ReceiptPanel receipt = new ReceiptPanel(session);
		receipt.showDetails(card.toString(), "$49.95", null, "iPAS", null, "1234");
		receipt.printReceipt();
		assertTrue(printed(1));
		assertTrue(text(receipt).contains("Credit Card #xxxx xxxx xxxx 1111"));
		assertFalse(text(receipt).contains("4111"));
	}
}
