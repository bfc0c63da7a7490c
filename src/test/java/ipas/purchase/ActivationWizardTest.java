package ipas.purchase;

import static ipas.dialogs.DialogDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import ipas.dialogs.DialogDriver;
import ipas.licensing.AnalyzerSession;
import java.awt.Component;
import java.nio.file.Path;
import javax.swing.JTextField;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ActivationWizardTest {
	@TempDir
	Path home;

	static boolean showing(Component c) {
		return c.isShowing();
	}

	@Test
	void walksFromWelcomeToTheCodeAndBack() throws Exception {
		AnalyzerSession session = session(home);
		ActivationPanel2 wizard = new ActivationPanel2(session);
		javax.swing.JFrame frame = new javax.swing.JFrame();
		frame.add(wizard);
		frame.pack();
		frame.setVisible(true);
		wizard.showWelcomePanel();
		System.out.println("welcome: " + text(wizard, "Buy!").isShowing());
		click(wizard, "Activate");
		System.out.println("code card: " + text(wizard, "Enter your 3D").isShowing() + " " + textOf(text(wizard, "Your Computer ID")));
		DialogDriver driver = new DialogDriver().then("Invalid Code", w -> click(w, "OK"));
		driver.start();
		JTextField field = all(wizard, JTextField.class).get(0);
		type(field, "PPT12345-K0000-000");
		click(wizard, "Activate");
		System.out.println("refused: " + driver.finish());
		click(wizard, "< Go Back");
		System.out.println("back: " + text(wizard, "Buy!").isShowing());
		frame.dispose();
	}
}
