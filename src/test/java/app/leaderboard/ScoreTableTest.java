package app.leaderboard;

import static org.junit.jupiter.api.Assertions.*;

import app.util.IniFile;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScoreTableTest {
	@TempDir
	File dir;

	@Test
	void savesRestoresAndRefusesTamperedCache() throws Exception {
		String cache = new File(dir, "leaders.ini").getPath();
		ScoreTable table = new ScoreTable(dir.getPath(), cache);
		table.entriesForTime(1234L).add(new ScoreEntry(table, "Ann", "Brass", 1, 1234L, 87));
		table.entriesForTime(1234L).add(new ScoreEntry(table, "Bob", "Brass", 2, 1234L, 92));
		table.save();

		ScoreTable restored = new ScoreTable(dir.getPath(), cache);
		assertTrue(restored.restore());
		assertEquals("Bob", restored.getBest("1234").getName());
		assertEquals(87, restored.scoreOfTime(1234L, "Ann"));

		IniFile ini = new IniFile(cache);
		ini.putValue(":1234", "1", "99:Ann:Brass");
		ini.saveIfModified();
		assertFalse(restored.restore());
		assertEquals(0, restored.countEntries("1234"));
	}
}
