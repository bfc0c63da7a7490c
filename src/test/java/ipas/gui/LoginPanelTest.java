package ipas.gui;

import static ipas.dialogs.DialogDriver.all;
import static ipas.dialogs.DialogDriver.type;
import static ipas.gui.Screens.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import javax.swing.AbstractButton;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import school.gradebook.StudentRoster;

class LoginPanelTest {
	@TempDir
	Path home;

	@Test
	void logsInOnlyWithBothFieldsAndTheRightPassword() throws Exception {
		Path docs = home.resolve("Documents/iPAS");
		StudentRoster roster = new StudentRoster();
		roster.add("s1", "Ann", "Lee", "alee", 100);
		for (String dir : new String[] { "roster", "mirror" })
			roster.save(Files.createDirectories(docs.resolve(dir)) + "/students.lst");
		Screens s = new Screens(home, "[Preferences]", "LabLogIn=true", "[FTP]", "Account=acme", "LocalPath=roster/",
				"OfflineMirror=mirror/");
		s.run("SCRIPT=Logon/ID=8/", "LOGON=Please log in/", "SETVAR=in/Text=yes/");
		LoginPanel login = s.await(LoginPanel.class);
		JTextField id = all(login, JTextField.class).get(0);
		JPasswordField password = all(login, JPasswordField.class).get(0);
		AbstractButton logIn = onEdt(() -> (AbstractButton) ipas.dialogs.DialogDriver.text(login, "LOG IN"));

		onEdt(() -> { type(id, "s1"); return null; });
		assertFalse(logIn.isEnabled()); // no password
		onEdt(() -> { type(password, "bad"); return null; });
		assertTrue(logIn.isEnabled());
		press(login, "LOG IN");
		answer("iPAS will need to connect", "OK"); // the roster is checked again, here in the offline mirror
		answer("Incorrect Password.", "OK");
		assertNull(s.navigator.getSelectedSong());
		assertFalse(s.done.isDone());

		onEdt(() -> { type(password, "alee"); return null; });
		press(login, "LOG IN");
		assertNull(s.done.get(10, TimeUnit.SECONDS).getScript());
		assertEquals("Ann Lee", s.navigator.getSelectedSong().getName());
		assertEquals("s1", s.navigator.getSelectedSong().getStudentId());
	}
}
