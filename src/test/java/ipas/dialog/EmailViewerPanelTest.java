package ipas.dialog;

import static ipas.dialogs.DialogDriver.all;
import static ipas.dialogs.DialogDriver.text;
import static ipas.gui.Screens.*;
import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.sun.net.httpserver.HttpServer;
import ipas.gui.Screens;
import ipas.vbook.UserProfile;
import ipas.vbook.VBookCoordinator;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EmailViewerPanelTest {
	@TempDir
	Path home;
	HttpServer server;
	GreenMail mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());

	@AfterEach
	void stop() {
		server.stop(0);
		mail.stop();
	}

	@Test
	void sendsTheComposedMailWithTheRecordingThroughSmtp() throws Exception {
		mail.start();
		mail.setUser("ann@example.org", "ann@example.org", "secret");
		server = serve(home.resolve("site"));
		String host = "127.0.0.1:" + server.getAddress().getPort();
		String service = "Server=127.0.0.1\nPort1=" + mail.getSmtp().getPort() + "\nAuthentication=false\nSSL=false\n";
		write(home.resolve("site/vbook/startingPoint.ini"), "[Paths]\nPublisherRootDomain=" + host + "\nPublisherRootPath=vbook/\n");
		write(home.resolve("site/vbook/master.ini"), "[System]\nEnabled=true\n");
		write(home.resolve("site/vbook/email.services.ini"), "[Local]\n" + service);
		write(home.resolve("site/vbook/publisher.settings.ini"), "[Products]\nP1=Book One;groupA;book1;30;5\n[Security]\nTotalProducts=1\n"
				+ "[Password Email]\nSubject=Password\nContent=<password>\n[Teacher Email]\nSubject=Work\nContent=From <wholeName>\n");
		Screens s = new Screens(home, publisher(host));
		s.run("SCRIPT=Start/ID=10/", "VBOOK_STARTUP", "SETVAR=started/Text=yes/");
		s.done.get(10, TimeUnit.SECONDS);

		Path ann = home.resolve("Practice Studio/Ann Lee");
		write(ann.resolve("profile.ini"), "[SignIn]\nFirstName=Ann\nLastName=Lee\n[UserEmail]\nAddress=ann@example.org\nPassword=secret\n"
				+ "[TeacherEmail]\nAddress=teacher@example.org\n[EmailService]\nName=Local\n" + service
				+ "[Products]\nP1=Book One;groupA;book1;" + System.currentTimeMillis() + ";;30;0;K\n");
		Files.write(Files.createDirectories(ann.resolve("Book One")).resolve("take1.wav"), new byte[] { 1, 2, 3 });
		VBookCoordinator book = s.session.getActivePlan();
		onEdt(() -> {
			UserProfile user = new UserProfile(ann + "/");
			book.setCurrentUser(user);
			book.selectBook(user.findProduct("P1"));
			return null;
		});
		s.run("SCRIPT=Files/ID=11/", "VBOOK_MYFILES_MANAGER");
		JTable files = await(() -> {
			List<JTable> found = all(s.runner.getStagePanel(), JTable.class);
			return found.isEmpty() || found.get(0).getRowCount() != 1 ? null : found.get(0);
		});
		onEdt(() -> { files.setValueAt(true, 0, 0); return null; });
		press(s.runner.getStagePanel(), "  Email Selected Files  ");

		EmailViewerPanel composer = await(() -> {
			List<EmailViewerPanel> found = all(s.frame.getLayeredPane(), EmailViewerPanel.class);
			return found.isEmpty() || !found.get(0).isVisible() ? null : found.get(0);
		});
		// the default skin's blank emailViewer.png gives the composer a size that holds its form
		await(() -> composer.getSize().equals(composer.getPreferredSize()));
		assertNotNull(onEdt(() -> text(composer, "teacher@example.org")));
		assertNotNull(onEdt(() -> text(composer, "Book One from Lee Ann")));
		onEdt(() -> { all(composer, JTextArea.class).get(0).setText("My take of page 2"); return null; });
		press(composer, "Send");

		assertTrue(mail.waitForIncomingEmail(10000, 1));
		MimeMessage sent = mail.getReceivedMessages()[0];
		assertEquals("teacher@example.org", sent.getAllRecipients()[0].toString());
		assertEquals("Book One from Lee Ann", sent.getSubject());
		Multipart parts = (Multipart) sent.getContent();
		assertTrue(parts.getBodyPart(0).getContent().toString().contains("My take of page 2"));
		assertEquals("take1.wav", parts.getBodyPart(1).getFileName());
	}
}
