package ipas.dialog;

import static ipas.gui.Screens.*;
import static org.junit.jupiter.api.Assertions.*;

import ipas.gui.Screens;
import ipas.licensing.EventAdapter;
import ipas.licensing.ViewEvent;
import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** No sound device exists here, so no microphone line: the player and recorder pop-ups open only with one
 *  (MicController.openPreferredMic), and without one they offer the microphone check instead. */
class AudioPopupsTest {
	@TempDir
	Path home;

	@Test
	void withoutAMicThePlayerAndRecorderOfferTheMicCheckAndStayClosed() throws Exception {
		Screens s = new Screens(home);
		List<String> events = new Vector<>();
		s.session.getEventDispatcher().addListener(new EventAdapter() {
			public void onCancel(ViewEvent e) {
				events.add(e.getText());
			}
		}, "test");
		File wav = home.resolve("song.wav").toFile();
		AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[16000]), format, 8000), AudioFileFormat.Type.WAVE, wav);
		URL url = wav.toURI().toURL();
		Point from = new Point(10, 10), to = new Point(200, 150);

		onEdt(() -> { s.session.getFeaturePanel().show(url, url, "Song", from, to); return null; });
		answer("The microphone setup on your computer appears to have changed.", "  Go To Microphone Check  ");
		assertEquals(List.of("MicCheck"), events);
		assertFalse(s.session.getFeaturePanel().isVisible());

		onEdt(() -> { s.session.getAudioRecorderPanel().open(url, "Song", from, to); return null; });
		answer("The microphone setup on your computer appears to have changed.", "Cancel");
		assertEquals(List.of("MicCheck"), events);
		assertFalse(s.session.getAudioRecorderPanel().isVisible());
	}
}
