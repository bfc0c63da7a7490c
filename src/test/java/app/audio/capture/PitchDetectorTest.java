package app.audio.capture;

import static org.junit.jupiter.api.Assertions.*;

import app.audio.ConfigOverride;
import app.audio.NoteNames;
import app.audio.TuningTable;
import app.audio.capture.packet.AudioPacket;
import app.audio.capture.packet.SampleStats;
import app.command.ValueHolder;
import app.command.ValueListener;
import ipas.AppConstants;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.sound.sampled.AudioFormat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PitchDetectorTest {

    @TempDir
    Path dir;

    @Test
    void detectsThePitchOfAToneInCapturedPackets() throws Exception {
        // the parameters the program ships
        String config = AppConstants.pitchRecognitionFile;
        Path ist = dir.resolve("clarinet.ist");
        Files.writeString(ist, "Name = Clarinet\nInstrumentName = Bb Clarinet\nType = 1\nPD_AmplitudeTrigger = -800\n");
        ConfigOverride clarinet = new ConfigOverride(ist.toUri().toURL());

        AudioFormat format = new AudioCatcher(config).getFormat();
        PitchDetector detector = new PitchDetector(config);
        BlockingQueue<SampleStats> results = new LinkedBlockingQueue<>();
        detector.addListener(new ValueListener() {
            public void onValueRemoved(ValueHolder holder) {
                results.add(holder.asLayer());
            }
        });
        detector.setConfigOverride(clarinet);
        detector.start();
        for (int i = 0; i < 100 && !detector.isRunning(); i++) Thread.sleep(10);

        byte[] pcm = new byte[4096];
        for (int packet = 0; packet < 3; packet++) {
            for (int i = 0; i < 2048; i++) {
                short s = (short) (12000 * Math.sin((packet * 2048 + i) * 2 * Math.PI * 440 / 22050));
                pcm[2 * i] = (byte) (s >> 8);
                pcm[2 * i + 1] = (byte) s;
            }
            AudioPacket audio = new AudioPacket(2048, format, packet * 93, 1.0);
            audio.setBytes(pcm);
            detector.queuePacket(audio);
        }
        SampleStats stats = results.poll(5, TimeUnit.SECONDS);
        detector.requestStop();

        assertNotNull(stats);
        assertEquals(SampleStats.KIND_SECONDARY, stats.getIndex());
        assertEquals(440, stats.getLevel(), 5);
        assertEquals(12000, stats.getCount(), 100);
        TuningTable tuning = TuningTable.createEqualTemperament(440);
        int note = tuning.nearestNote(stats.getLevel());
        assertEquals(69, note);
        assertTrue(Math.abs(tuning.getCentsOffset(note, stats.getLevel())) < 20);
        assertEquals("A", new NoteNames().noteNameFor(note));
        assertEquals("B", new NoteNames(clarinet).noteNameFor(note));
    }

    @Test
    void reportsSilenceAsNotReliable() throws Exception {
        String config = AppConstants.pitchRecognitionFile;
        PitchDetector detector = new PitchDetector(config);
        BlockingQueue<SampleStats> results = new LinkedBlockingQueue<>();
        detector.addListener(new ValueListener() {
            public void onValueRemoved(ValueHolder holder) {
                results.add(holder.asLayer());
            }
        });
        detector.start();
        for (int i = 0; i < 100 && !detector.isRunning(); i++) Thread.sleep(10);

        AudioPacket silence = new AudioPacket(2048, new AudioCatcher(config).getFormat(), 0, 1.0);
        silence.setBytes(new byte[4096]);
        detector.queuePacket(silence);
        SampleStats stats = results.poll(5, TimeUnit.SECONDS);
        detector.requestStop();

        assertNotNull(stats);
        assertEquals(SampleStats.KIND_NONE, stats.getIndex());
        assertEquals(0, stats.getLevel());
        assertEquals(0, stats.getCount());
    }
}
