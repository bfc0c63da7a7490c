package app.midi;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WaveRecorderTest {

    @TempDir
    Path dir;

    /** Records 800 byte samples and 800 short samples; the state events are recording, stopping, idle. */
    private File record(WaveRecorder recorder, AudioFormat format, String name) throws Exception {
        CountDownLatch recording = new CountDownLatch(1);
        CountDownLatch idle = new CountDownLatch(3);
        SignalListener listener = new SignalListener() {
            public void onStop(WaveEvent e) {
                recording.countDown();
                idle.countDown();
            }
        };
        recorder.addListener(listener);
        recorder.configure(format, dir.resolve(name).toString());
        recorder.startRecording();
        assertTrue(recording.await(5, TimeUnit.SECONDS));
        byte[] bytes = new byte[1600];
        short[] shorts = new short[800];
        for (int i = 0; i < 800; i++) {
            short s = (short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 8000));
            bytes[2 * i] = (byte) (s >> 8);
            bytes[2 * i + 1] = (byte) s;
            shorts[i] = s;
        }
        recorder.addByteSamples(bytes);
        recorder.addShortSamples(shorts);
        recorder.stopRecording();
        assertTrue(idle.await(5, TimeUnit.SECONDS));
        recorder.removeListener(listener);
        return dir.resolve(name + ".wav").toFile();
    }

    @Test
    void writesWaveFilesThatJavaSoundReadsBack() throws Exception {
        AudioFormat format = new AudioFormat(8000f, 16, 1, true, true);
        WaveRecorder recorder = new WaveRecorder();
        for (String name : new String[] {"first", "second"}) {
            File wav = record(recorder, format, name);
            byte[] data = Files.readAllBytes(wav.toPath());
            assertEquals(data.length - 8, ByteBuffer.wrap(data, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
            try (AudioInputStream in = AudioSystem.getAudioInputStream(wav)) {
                assertEquals(1600, in.getFrameLength());
                assertEquals(8000f, in.getFormat().getSampleRate());
                assertEquals(16, in.getFormat().getSampleSizeInBits());
                short[] samples = new short[1600];
                ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
                assertEquals(samples[100], samples[900]);
                assertEquals((short) (8000 * Math.sin(100 * 2 * Math.PI * 440 / 8000)), samples[100]);
            }
        }
    }
}
