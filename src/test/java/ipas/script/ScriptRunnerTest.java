package ipas.script;

import static ipas.StartFixture.field;
import static org.junit.jupiter.api.Assertions.*;

import ipas.command.QuestionSetTrack;
import ipas.licensing.NoteProcessor;
import ipas.licensing.PropertyStore;
import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;
import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/** Small scripts run through the ScriptRunner and the Director. */
class ScriptRunnerTest {

	@Test
	void branchesWithIfGosubAndGoto() throws Exception {
		ScriptFixture f = new ScriptFixture("SCRIPT=Branch/ID=1/", "CONT=Takes a branch.", "SETVAR=color/Text=red/",
				"IF=VARIABLE/Name=color/Value=red/True=isRed/False=notRed/", "notRed: SETVAR=result/Text=wrong/", "GOTO=done",
				"isRed: GOSUB=sub", "SETVAR=after/Text=back/", "GOTO=done", "sub: SETVAR=result/Text=right/", "RETURN",
				"done: SETVAR=color/Forget/", "IF=VARIABLE/Exists=color/True=isRed/");
		ScriptEvent end = f.run();
		assertNull(end.getMessage());
		assertNull(end.getScript());
		PropertyStore vars = ScriptFixture.session.getSessionStats();
		assertEquals("right", vars.getString("result"));
		assertEquals("back", vars.getString("after"));
		assertNull(vars.get("color"));
	}

	@Test
	void returnsFromASubCalledByTheLastLine() throws Exception {
		ScriptEvent end = new ScriptFixture("SCRIPT=G/ID=6/", "GOTO=main", "sub: SETVAR=subResult/Text=right/", "RETURN",
				"main: GOSUB=sub").run();
		assertNull(end.getMessage());
		assertEquals("right", ScriptFixture.session.getSessionStats().getString("subResult"));
	}

	@Test
	void quizStoresAnswersAndScore() throws Exception {
		ScriptFixture f = new ScriptFixture("SCRIPT=Quiz/ID=2/", "quiz: QUESTIONSET",
				"ASK=quiz/Question=Two plus two?/Btns=Three:0;Four:1/", "ASK=quiz/Question=Is C a note?/Btns=Yes:1;No:0/");
		f.runner.start();
		click(f.runner, "Four");
		click(f.runner, "No");
		assertNull(f.end().getMessage());
		QuestionSetTrack set = (QuestionSetTrack) f.runner.getDirector().findStep("quiz");
		assertEquals("1:1", set.getAnswers().get("Two plus two?"));
		assertEquals("0:1", set.getAnswers().get("Is C a note?"));
		assertEquals(50, set.getAnswers().getPercentage());
	}

	@Test
	void setsScoringParameters() throws Exception {
		ScriptFixture f = new ScriptFixture("SCRIPT=Score/ID=3/", "TOLERANCE/Pitch=30/Attack=200/Release=300/",
				"WEIGHT/Intonation=2/Rhythm=3/", "SLOPE=50:100;80:90/");
		ScriptEvent end = f.run();
		assertNull(end.getMessage());
		NoteProcessor scorer = ScriptFixture.session.getAnalysisRunner();
		assertEquals(0.3, (double) field(scorer, "threshold"), 1e-9);
		assertEquals(200, field(scorer, "attackMs"));
		assertEquals(300, field(scorer, "releaseMs"));
		assertEquals(2, scorer.getWeightA());
		assertEquals(3, scorer.getWeightB());
		assertArrayEquals(new int[] { 50, 80 }, (int[]) field(scorer, "levelsIn"));
		assertArrayEquals(new int[] { 100, 90 }, (int[]) field(scorer, "levelsOut"));
	}

	@Test
	void picksALessonFromTheLessonsFolder() throws Exception {
		String lessons = ScriptFixture.session().getPathConfig().getLessonsDir();
		for (String series : new String[] { "Brass", "Strings" }) {
			Path week = Files.createDirectories(Path.of(lessons, series, "Week1"));
			Files.writeString(week.resolve(series + ".scp"), "SCRIPT=" + series + "/ID=11/\n");
		}
		ScriptFixture f = new ScriptFixture("SCRIPT=Start/ID=4/", "lesson: SCRIPT", "PICKSERIES=lesson", "PICKGROUP=lesson",
				"PICKSCRIPT=lesson", "EXIT=lesson");
		f.runner.start();
		JList<?> list = (JList<?>) await(f.runner, k -> k instanceof JList);
		Thread.sleep(400); // the series panel preselects the last series after 200 ms
		SwingUtilities.invokeAndWait(() -> list.setSelectedValue("Brass", false));
		click(f.runner, "Next >");
		// one group and one script: picked without asking
		assertEquals(lessons + "Brass/Week1/Brass.scp", f.end().getScript().getLaunchTrack().getFullPath());
		assertEquals("Brass", ScriptFixture.session.getSessionStats().getString("LAST_SERIES_SELECTED"));
	}

	@Test
	void reportsBadLinesAndLabels() throws Exception {
		ScriptFixture unknown = new ScriptFixture("SCRIPT=E/ID=5/", "SETVAR=ran/Text=yes/", "FLY=away/");
		assertEquals("Unknown script command:FLY=away/", unknown.end().getMessage());
		unknown.runner.start();
		assertEquals("Invalid script line:/GOTO=x/", new ScriptFixture("SCRIPT=E/ID=5/", "/GOTO=x/").end().getMessage());
		ScriptFixture label = new ScriptFixture("SCRIPT=E/ID=5/", "GOTO=nowhere", "SETVAR=ran/Text=yes/");
		assertEquals("Attempting to GOTO a label that does not exist. Label:nowhere", label.run().getMessage());
		Thread.sleep(300);
		assertNull(ScriptFixture.session.getSessionStats().get("ran"));
	}

	/** waits for a component on the runner's stage */
	static Component await(ScriptRunner runner, Predicate<Component> test) throws Exception {
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			Component k = find(runner.getStagePanel(), test);
			if (k != null) return k;
		}
		return fail("not shown");
	}

	static Component find(Container c, Predicate<Component> test) {
		for (Component k : c.getComponents()) {
			Component found = test.test(k) ? k : k instanceof Container ? find((Container) k, test) : null;
			if (found != null) return found;
		}
		return null;
	}

	static void click(ScriptRunner runner, String text) throws Exception {
		AbstractButton b = (AbstractButton) await(runner, k -> k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()));
		SwingUtilities.invokeAndWait(b::doClick);
	}
}
