package ipas.dialogs;

import static ipas.dialogs.DialogDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import ipas.licensing.LicenseChecker;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;
import javax.swing.JTextField;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ActivationDialogTest {
	@TempDir
	Path home;

	@Test
	void newInstallOffersActivationRefusesBadEntriesAndGoesOnAsADemo() throws Exception {
		LicenseChecker checker = session(home).getTestReporter();
		List<Boolean> canContinue = new Vector<>();
		DialogDriver driver = new DialogDriver()
				.then("   I Agree", w -> click(w, "   I Agree"))
				.then("Licensee Name", w -> {
					List<JTextField> fields = all(w, JTextField.class);
					canContinue.add(text(w, "Continue").isEnabled());
					type(fields.get(1), "PPT12345-K0000-000");
					canContinue.add(text(w, "Continue").isEnabled());
					type(fields.get(0), "Central High Band");
					canContinue.add(text(w, "Continue").isEnabled());
					click(w, "Continue");
				})
				.then("Invalid Code", w -> click(w, "OK"))
				.then("Licensee Name", w -> click(w, "Activate Later"))
				.then("This installation of iPAS will operate as a demonstration", w -> click(w, "OK"));
		driver.start();
		checker.runStartupChecks();

		assertTrue(driver.finish());
		assertEquals(List.of(false, false, true), canContinue);
		assertEquals("", checker.getName());
		assertFalse(checker.hasInstallDate());
		assertTrue(checker.hasAnyRestriction());
		assertFalse(checker.getSerialNumber().isEmpty());
	}
}
