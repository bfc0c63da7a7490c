package ipas.dialogs;

import static ipas.dialogs.DialogDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import app.util.IniFile;
import ipas.licensing.AnalyzerSession;
import java.nio.file.Path;
import javax.swing.JCheckBox;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PreferencesDialogTest {
	@TempDir
	Path home;

	@Test
	void savesPreferencesAndReadsThemBack() {
		AnalyzerSession session = session(home);
		PreferencesDialog dialog = new PreferencesDialog(null, session);
		click(dialog, "Use sound effects.");
		click(dialog, "Use assignment timers");
		click(dialog, "Save");

		IniFile saved = new IniFile(home.resolve("Documents/iPAS/lib/settings/settings.ini").toString());
		assertFalse(saved.getBoolean("Preferences", "SoundEffects", true));
		assertTrue(saved.getBoolean("Preferences", "LessonTimers", false));
		PreferencesDialog reopened = new PreferencesDialog(null, session);
		assertFalse(((JCheckBox) text(reopened, "Use sound effects.")).isSelected());
		assertTrue(((JCheckBox) text(reopened, "Use assignment timers")).isSelected());
	}
}
