package ipas.dialogs;

import static ipas.dialogs.DialogDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import app.util.IniFile;
import ipas.StartFixture;
import ipas.licensing.AnalyzerSession;
import ipas.pad.SessionState;
import ipas.script.ScriptEvent;
import ipas.script.ScriptListener;
import ipas.script.ScriptRunner;
import ipas.session.SongNavigator;
import ipas.ui.ScriptFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;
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
		// the school account fields were left empty: no account
		assertNull(saved.getValue("FTP", "Account", null));
		assertNull(saved.getValue("Accounts", "home1", null));
		PreferencesDialog reopened = new PreferencesDialog(null, session);
		assertFalse(((JCheckBox) text(reopened, "Use sound effects.")).isSelected());
		assertTrue(((JCheckBox) text(reopened, "Use assignment timers")).isSelected());
	}

	@Test
	void aLockedInstallWithNobodyLoggedOnGoesPastThePreferences() throws Exception {
		AnalyzerSession session = session(home);
		((IniSettings) StartFixture.field(session, "settings")).putValue("Licensing", "Security", "00011100");
		assertTrue(session.getTestReporter().isLocked());
		Path script = home.resolve("prefs.scp");
		Files.writeString(script, "SCRIPT=Prefs/ID=5/\nPREFERENCES\n");
		ScriptRunner runner = new ScriptRunner(null, session, new SongNavigator(), new SessionState());
		CompletableFuture<Boolean> ended = new CompletableFuture<>();
		runner.addScriptListener(new ScriptListener() {
			@Override
			public void onCommand(ScriptEvent event) {
				ended.complete(true);
			}
		});
		runner.loadScript(new ScriptFile(script.toString()));
		SwingUtilities.invokeLater(runner::start);
		// no password is asked for, no preferences are shown: the script goes on
		ended.get(5, TimeUnit.SECONDS);
	}
}
