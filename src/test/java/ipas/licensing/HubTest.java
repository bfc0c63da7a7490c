package ipas.licensing;

import static ipas.StartFixture.press;
import static ipas.StartFixture.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.midi.MidiSong;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import ipas.TheaterFrame;
import ipas.core.StateListener;
import ipas.pad.SessionState;
import ipas.panel.GlassPane;
import ipas.session.SongNavigator;
import ipas.ui.MailResult;
import ipas.ui.NoteStateSource;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import jakarta.mail.internet.MimeMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The hub's services, in a session built as the main window builds it (documents in a test folder). */
class HubTest {
	static AnalyzerSession session;

	@BeforeAll
	static void build() throws Exception {
		String user = System.getProperty("user.home");
		System.setProperty("user.home", Files.createTempDirectory("ipas-hub").toString());
		try {
			TheaterFrame frame = new TheaterFrame();
			session = new AnalyzerSession(frame, new GlassPane(frame), new SongNavigator(), new SessionState());
		} finally {
			System.setProperty("user.home", user);
		}
	}

	@Test
	void gradesAPlayedNoteTrackAgainstTheScore() throws Exception {
		MidiSong song = session.getMidiPlayer().loadSong("lib/factory/lessons/First Steps/Warm-ups/Five Notes.mid", MidiSong.modeNamed);
		Track score = song.getTracks()[song.findTrackIndex("Flute")];
		CompletableFuture<NoteStateSource> published = new CompletableFuture<>();
		session.addListener(new StateListener() {
			public void handleScore(Command c) {
				published.complete(c.getSong());
			}
		}, "HubTest");

		NoteStateSource inTune = new NoteStateSource(score, played(score, 8192));
		session.loadScore(inTune);
		assertTrue(published.get(5, TimeUnit.SECONDS) == inTune);
		NoteStateSource sharp = new NoteStateSource(score, played(score, 8192 + 4000));
		session.loadScore(sharp);
		NoteStateSource silent = new NoteStateSource(score, new Sequence(Sequence.PPQ, 480).createTrack());
		session.loadScore(silent);

		assertTrue(inTune.output >= 90, "in tune: " + inTune.output + " sharp: " + sharp.output);
		assertTrue(sharp.output < inTune.output, "sharp: " + sharp.output);
		assertEquals(0, silent.output);
	}

	// the detector's track of a performance: each note of the score played on time, bent by the given amount
	private static Track played(Track score, int bend) throws Exception {
		Track t = new Sequence(Sequence.PPQ, 480).createTrack();
		for (int i = 0; i < score.size(); i++) {
			MidiEvent e = score.get(i);
			if (!(e.getMessage() instanceof ShortMessage))
				continue;
			ShortMessage m = (ShortMessage) e.getMessage();
			t.add(new MidiEvent(new ShortMessage(m.getCommand(), m.getData1(), m.getData2()), e.getTick()));
			if (m.getCommand() == ShortMessage.NOTE_ON && m.getData2() > 0)
				for (int k = 1; k <= 6; k++)
					t.add(new MidiEvent(new ShortMessage(ShortMessage.PITCH_BEND, bend & 127, bend >> 7), e.getTick() + 40 * k));
		}
		return t;
	}

	@Test
	void sendsAnEmailThroughTheMailServer() throws Exception {
		int port = 587;
		try (ServerSocket probe = new ServerSocket(port)) {
		} catch (Exception busy) {
			port = 25;
		}
		GreenMail mail = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp")).withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		mail.start();
		try {
			session.getSettingsStore().getPreferences().setEncodedValue("Mail", "MastHst", "127.0.0.1");
			CompletableFuture<Integer> outcome = new CompletableFuture<>();
			session.addListener(new StateListener() {
				public void handleSetting(Command c) {
					if (c.getLevel() != Command.KIND_REPEAT) // progress
						outcome.complete(c.getLevel());
				}
			}, "HubTest");
			MailResult job = new MailResult(MailResult.EMAIL);
			job.setRecipient("teacher@school.example");
			job.setSubject("student@school.example");
			job.setBody("My lesson");
			job.setSender("I played Five Notes.");
			session.getEmailSender().start(job, "Sending", EmailSender.MODE_SHOW_DIALOG);

			assertEquals(Command.KIND_DO, outcome.get(15, TimeUnit.SECONDS));
			MimeMessage sent = mail.getReceivedMessages()[0];
			assertEquals("teacher@school.example", sent.getAllRecipients()[0].toString());
			assertEquals("My lesson", sent.getSubject());
			assertTrue(sent.getContent().toString().contains("I played Five Notes."));
		} finally {
			mail.stop();
		}
	}

	@Test
	void answersAnAlertYesOrNo() throws Exception {
		for (String answer : new String[] {"Yes", "No"}) {
			CompletableFuture<String> chosen = new CompletableFuture<>();
			session.getDialogManager().showOptionDialog("Quit", "Quit the lesson now?", e -> chosen.complete(e.getActionCommand()));
			press(waitForWindow("Quit the lesson now?"), answer);
			assertEquals(answer.toUpperCase(), chosen.get(5, TimeUnit.SECONDS));
		}
	}
}
