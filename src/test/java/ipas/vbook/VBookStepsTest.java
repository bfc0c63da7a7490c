package ipas.vbook;

import static ipas.vbook.VBookSite.*;
import static org.junit.jupiter.api.Assertions.*;

import app.util.IniFile;
import ipas.dialog.CommentTag;
import ipas.dialog.TheaterButton;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.EventAdapter;
import ipas.licensing.ViewEvent;
import ipas.toc.TocPanel;
import ipas.vbook.wizard.WizardContext;
import java.io.File;
import java.net.ServerSocket;
import java.util.List;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import org.junit.jupiter.api.Test;

/** The vBook front end through its VBOOK_* script steps, against the publisher's site on a loopback server. */
class VBookStepsTest {
	@Test
	void startupFindsTheSiteAndInstallsOrGoesToExitWithoutIt() throws Exception {
		AnalyzerSession s = started();
		VBookCoordinator plan = s.getActivePlan();
		String docs = s.getPathConfig().getDocumentsDir();
		assertEquals("127.0.0.1:" + port, new IniFile(docs + "lib/settings/settings.ini").getValue("VBook", "PublisherRootDomain", null));
		await(() -> new File(docs + "lib/skins/blue/skin.ini").exists());
		assertEquals("Book One", plan.getProductCatalog().findConfigProduct("P1").getTitle());
		assertNotNull(plan.getEmailServices().findEntry("Local"));

		int dead;
		try (ServerSocket socket = new ServerSocket(0)) {
			dead = socket.getLocalPort();
		}
		AnalyzerSession offline = newSession(dead);
		offline.getSettingsStore().getPreferences().putValue("Launch", "Runs", "1");
		VBookSite run = new VBookSite(offline, "VBOOK_STARTUP", "EXIT", "EXIT: EXIT");
		answer("online settings file");
		assertEquals("EXIT", run.end().getScript().getLabel());
	}

	@Test
	void aNewUserNeedsBothNamesAndIsSignedInWhenSetUp() throws Exception {
		AnalyzerSession s = started();
		VBookSite run = new VBookSite(s, "VBOOK_SETUP/Mode=NewUser/", "EXIT");
		WizardContext wizard = run.await(WizardContext.class);
		click(wizard, "Next >");
		answer("both your first and your last name");
		assertTrue(onEdt(() -> all(wizard, JLabel.class).stream().anyMatch(l -> "New User Setup".equals(l.getText()))));
		String root = s.getActivePlan().getInitTrigger().getSecureBaseUrl();
		assertFalse(new File(root + " ").exists());
		onEdt(() -> {
			List<JTextField> fields = all(wizard, JTextField.class);
			fields.get(0).setText("Ann");
			fields.get(1).setText("Lee");
			return null;
		});
		click(wizard, "Next >");
		onEdt(() -> {
			for (JRadioButton b : all(wizard, JRadioButton.class))
				if (b.getText().startsWith("I do not plan on emailing"))
					b.doClick();
			return null;
		});
		click(wizard, "Next >");
		run.end();
		assertTrue(new File(root + "Ann Lee/profile.ini").exists());
		assertTrue(root.endsWith("Practice Studio/"));
		assertEquals("Ann Lee", s.getActivePlan().getCurrentUser().getFullName());
	}

	@Test
	void theWizardAddsARegisteredProductThenRemovesIt() throws Exception {
		AnalyzerSession s = started();
		UserProfile bob = signIn(s, "Bob", "Ray");
		VBookSite run = new VBookSite(s, "VBOOK_SETUP/Mode=AddProduct/", "VBOOK_SETUP/Mode=RemoveProduct/", "EXIT");
		WizardContext adding = run.await(WizardContext.class);
		enterCode(adding, "X9");
		answer("no publication with the code \"X9\"");
		await(() -> !s.getActivePlan().getProductCatalog().findConfigProduct("P2").isEnabled());
		enterCode(adding, "P2");
		answer("Book Two is retired");
		enterCode(adding, "P1");
		JButton register = await(() -> {
			List<JEditorPane> panes = all(adding, JEditorPane.class);
			return panes.isEmpty() ? null : all(panes.get(0), JButton.class).stream().findFirst().orElse(null);
		});
		assertTrue(queries.get(queries.size() - 1).startsWith("user_license_code=P1&prod_code=P1&prod_title=Book One&"));
		assertTrue(queries.get(queries.size() - 1).endsWith("&login_first_name=Bob&login_last_name=Ray"));
		onEdt(() -> {
			register.doClick();
			return null;
		});
		await(() -> all(adding, JButton.class).stream().anyMatch(b -> "Next >".equals(b.getText()) && b.isEnabled()));
		click(adding, "Next >");
		WizardContext removing = await(() -> {
			List<WizardContext> found = all(run.runner.getStagePanel(), WizardContext.class);
			return found.isEmpty() || found.get(0) == adding ? null : found.get(0);
		});
		assertTrue(new IniFile(bob.getProfileFile()).getValue("Products", "P1", "").startsWith("Book One;groupA;book1;"));
		onEdt(() -> {
			JList list = all(removing, JList.class).get(0);
			((JCheckBox) list.getModel().getElementAt(0)).setSelected(true);
			list.setSelectedIndex(0);
			return null;
		});
		click(removing, "Next >");
		run.end();
		assertNull(new IniFile(bob.getProfileFile()).getValue("Products", "P1", null));
	}

	@Test
	void theViewerPagesForwardAndThroughTheTableOfContents() throws Exception {
		AnalyzerSession s = started();
		VBookCoordinator plan = s.getActivePlan();
		UserProfile cy = signIn(s, "Cy", "Dee");
		cy.addProduct("KEY", plan.getProductCatalog().findConfigProduct("P1"));
		List<CommentTag> tags = new Vector<>();
		s.getEventDispatcher().addListener(new EventAdapter() {
			public void onEnter(ViewEvent e) {
				tags.add(e.getOutput());
			}
		}, "test");
		VBookSite run = new VBookSite(s, "VBOOK_PICKER", "VBOOK_VIEWER", "EXIT");
		VBookListPanel picker = run.await(VBookListPanel.class);
		onEdt(() -> {
			for (TheaterButton b : all(picker, TheaterButton.class))
				if (b.nameEquals("enter"))
					b.doClick();
			return null;
		});
		awaitPage(plan, "intro.htm");
		await(() -> "B1".equals(cy.findProduct("P1").getFileName()));
		String right = await(() -> tags.stream().filter(t -> t.matchesName("rightPageButton")).map(CommentTag::getString).findFirst().orElse(null));
		press(s, "rightArrow", right);
		awaitPage(plan, "page2.htm");
		assertEquals("page2.htm", cy.findProduct("P1").getNotes());

		press(s, "tocButton", null);
		JTable toc = await(() -> {
			List<TocPanel> panels = all(s.getSkinDecorator().getLayeredPane(), TocPanel.class);
			return panels.isEmpty() || !panels.get(0).isVisible() || all(panels.get(0), JTable.class).get(0).getRowCount() == 0 ? null
					: all(panels.get(0), JTable.class).get(0);
		});
		assertEquals("Intro", toc.getValueAt(0, 0));
		onEdt(() -> {
			toc.changeSelection(0, 0, false, false);
			return null;
		});
		awaitPage(plan, "intro.htm");
		run.runner.endScript(null);
	}

	@Test
	void anExpiredProductShowsTheExpiredPage() throws Exception {
		AnalyzerSession s = started();
		VBookCoordinator plan = s.getActivePlan();
		UserProfile di = signIn(s, "Di", "Eve");
		UserProfile.ProfileProduct book = di.addProduct("KEY", plan.getProductCatalog().findConfigProduct("P1"));
		book.lastUsedTime -= 40 * 24 * 3600 * 1000L;
		plan.selectBook(book);
		VBookSite run = new VBookSite(s, "VBOOK_VIEWER", "EXIT");
		awaitPage(plan, "expired.htm");
		run.runner.endScript(null);
	}

	private static UserProfile signIn(AnalyzerSession s, String first, String last) {
		UserProfile user = new UserProfile(s.getActivePlan().getInitTrigger().getSecureBaseUrl(), first, last);
		assertTrue(user.trySave(false));
		s.getActivePlan().setCurrentUser(user);
		return user;
	}

	private static void enterCode(WizardContext wizard, String code) throws Exception {
		onEdt(() -> {
			all(wizard, JTextField.class).get(0).setText(code);
			return null;
		});
		click(wizard, "Next >");
	}

	private static void press(AnalyzerSession s, String name, String target) throws Exception {
		onEdt(() -> {
			TheaterButton button = new TheaterButton(s, name);
			button.applyLink(target);
			s.getEventDispatcher().buttonPressed(button);
			return null;
		});
	}

	private static void awaitPage(VBookCoordinator plan, String page) throws Exception {
		await(() -> plan.getDownloadUrl() != null && plan.getDownloadUrl().getFile().endsWith("/" + page));
	}
}
