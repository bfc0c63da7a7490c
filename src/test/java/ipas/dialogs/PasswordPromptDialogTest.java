package ipas.dialogs;

import static ipas.dialogs.DialogDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import app.gauge.ShadowLabel;
import ipas.session.StudentProfile;
import java.util.List;
import java.util.Vector;
import javax.swing.JPasswordField;
import org.junit.jupiter.api.Test;

class PasswordPromptDialogTest {
	@Test
	void refusesAWrongPasswordTwiceThenNoMore() throws Exception {
		StudentProfile student = new StudentProfile(null, "Ann Lee", "17", "tuba", "Flute");
		List<Object> seen = new Vector<>();
		DialogDriver driver = new DialogDriver().then("Type your password", w -> {
			JPasswordField field = all(w, JPasswordField.class).get(0);
			for (String guess : new String[] { "trumpet", "horn" }) {
				field.setText(guess);
				click(w, "Enter");
				seen.add(all(w, ShadowLabel.class).get(0).getText());
			}
			seen.add(text(w, "Enter").isEnabled());
			click(w, "Cancel");
		});
		driver.start();

		assertFalse(new PasswordPromptDialog(null, student, null).showDialog());
		assertTrue(driver.finish());
		assertEquals(List.of("Incorrect password.  Try again.", "Incorrect password.", false), seen);
	}
}
