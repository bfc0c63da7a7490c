package app.sports.model;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MediaPlaybackTest {
	@TempDir
	File dir;

	@Test
	void opensAndClosesDrillAudio() throws Exception {
		File wav = new File(dir, "opener.wav");
		byte[] pcm = new byte[8000];
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(8000, 8, 1, true, false), pcm.length),
				AudioFileFormat.Type.WAVE, wav);
		MediaPlayback audio = new MediaPlayback();
		assertEquals(1, audio.open(""));
		assertEquals(2, audio.open("file:" + new File(dir, "missing.wav").getPath()));
		assertEquals(0, audio.open("file:" + wav.getPath()));
		assertTrue(audio.isLoaded());
		audio.closePlayer();
		assertFalse(audio.isLoaded());
	}
}
