package ipas.purchase;

import static ipas.dialogs.DialogDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import app.account.AppSettings;
import app.auth.errors.AccountServer;
import app.util.CreditCardPanel;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import jakarta.mail.internet.MimeMessage;
import ibizpay.Icharge;
import ipas.dialogs.DialogDriver;
import ipas.licensing.AnalyzerSession;
import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Path;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ActivationWizardTest {
	@TempDir
	Path dir;
	AnalyzerSession session;
	ActivationPanel2 wizard;

	@BeforeEach
	void openWizard() {
		session = session(dir.resolve("home"));
		wizard = new ActivationPanel2(session);
		wizard.showWelcomePanel();
	}

	/** whether the card holding the text is the one shown (the wizard itself is never put on screen) */
	static boolean shown(Container in, String cue) {
		for (Component c = text(in, cue); c != in; c = c.getParent())
			if (!c.isVisible())
				return false;
		return true;
	}

	/** from the welcome card to the code card, where a wrong code is refused */
	ActivationPanel3 enterAWrongCode() throws Exception {
		click(wizard, "Activate");
		ActivationPanel3 codeCard = all(wizard, ActivationPanel3.class).get(0);
		assertTrue(shown(wizard, "Enter your 3D Performer"));
		assertFalse(shown(wizard, "Buy!"));
		DialogDriver driver = new DialogDriver().then("Invalid Code", w -> click(w, "OK"));
		driver.start();
		type(all(codeCard, JTextField.class).get(0), "PPT12345-K0000-000");
		click(codeCard, "Activate");
		assertTrue(driver.finish());
		return codeCard;
	}

	@Test
	void walksFromWelcomeToTheCodeAndBackAndOnToEzSetup() throws Exception {
		ActivationPanel3 codeCard = enterAWrongCode();
		click(codeCard, "< Go Back");
		assertTrue(shown(wizard, "Buy!"));

		click(wizard, "Activate");
		type(all(codeCard, JTextField.class).get(0), "EZ12345-000");
		click(codeCard, "Activate");
		assertTrue(shown(wizard, "Enter your EZ PPT Setup Code"));
	}

	@Test
	void buysTheProgramDeclinedByTheGatewayThenApproved() throws Exception {
		AccountServer server = new AccountServer(dir.resolve("server").toFile(), "secret");
		server.put("accounts/system.txt", "[Catalog.PPT.01]\nPPT:SGL=49.00;PPT;365\n");
		try {
			session.getFtpCache().initializeWithPaths(new File(server.root, "params.txt").getPath(), null,
					new AppSettings(server.settings), server.root + "/local/", null);
			buy();
		} finally {
			server.server.stop();
		}
	}

	void buy() throws Exception {
		click(wizard, "Buy!");
		PurchasePanel2 buy = all(wizard, PurchasePanel2.class).get(0);
		for (int i = 0; i < 100 && !text(buy, "Continue >").isEnabled(); i++)
			Thread.sleep(100);
		assertTrue(shown(buy, "Price: $49.00"));

		click(buy, "Continue >");
		all(buy, CreditCardPanel.class).get(0).fillSampleData();
		click(buy, "   Click Here to Purchase for $49.00");
		assertTrue(shown(buy, "The Credit Card Verification failed"));
		assertFalse(session.getTestReporter().isActive());

		Icharge.setTestApproval(true);
		try {
			click(buy, "Try Again");
			click(buy, "   Click Here to Purchase for $49.00");
		} finally {
			Icharge.setTestApproval(false);
		}
		assertTrue(shown(buy, "Thank you for your purchase."));
		assertTrue(shown(buy, "PPT"));
		assertTrue(session.getTestReporter().isActive());
	}

	@Test
	void mailsTheGroupRegistration() throws Exception {
		int port = 587;
		try (ServerSocket probe = new ServerSocket(port)) {
		} catch (Exception busy) {
			port = 25;
		}
		GreenMail mail = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"))
				.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		mail.start();
		try {
			session.getSettingsStore().getPreferences().setEncodedValue("Mail", "MastHst", "127.0.0.1");
			ActivationPanel3 codeCard = enterAWrongCode();
			// behind the group activation check: the code card reports the group install done
			for (PropertyChangeListener l : codeCard.getPropertyChangeListeners())
				l.propertyChange(new PropertyChangeEvent(codeCard, "PanelState", "", "completed_group_install"));

			GroupRegistrationPanel survey = all(wizard, GroupRegistrationPanel.class).get(0);
			assertTrue(shown(wizard, "What is the name of your performing group"));
			for (JComboBox<?> box : all(survey, JComboBox.class))
				if (box.getItemCount() == 6)
					box.setSelectedIndex(2);
			type(all(survey, JTextField.class).get(0), "Central High Band");
			type(all(survey, JTextField.class).get(1), "Springfield");
			click(survey, "Continue");

			assertTrue(mail.waitForIncomingEmail(10000, 1));
			MimeMessage sent = mail.getReceivedMessages()[0];
			assertEquals("pptreg@vendor.example", sent.getAllRecipients()[0].toString());
			assertTrue(sent.getSubject().startsWith("iPAS Group Registration"));
			String body = sent.getContent().toString();
			assertTrue(body.contains("Group Name: Central High Band") && body.contains("Group Size: 100 to 200"), body);
			assertTrue(session.getSettingsStore().getRegistrationBoolean("Skip", false));
		} finally {
			mail.stop();
		}
	}
}
