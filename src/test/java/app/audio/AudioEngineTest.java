package app.audio;

import static org.junit.jupiter.api.Assertions.*;

import app.util.CacheManager;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AudioEngineTest {

    @TempDir
    Path dir;
    HttpServer server;
    LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();

    RecorderListener listener = new RecorderListener() {
        public void onStateChanged(TypedValue v) {
            events.add("state " + v.getInt());
        }

        public void onError(TypedValue v) {
            events.add("error " + v.getStringInt());
        }

        public void onData(TypedValue v) {
            if (v.getFloatFirst() == 0)
                events.add("length " + v.getFloat());
        }
    };

    @BeforeEach
    void startServer() throws Exception {
        byte[] wav = Files.readAllBytes(wav(dir.resolve("a.wav").toFile(), new AudioFormat(8000, 16, 1, true, false), 4000, 1200));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/media/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] body = path.endsWith("a.wav") ? wav : path.endsWith("noise.wav") ? "not audio".getBytes() : null;
            ex.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            if (body != null)
                ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    URL url(String name) throws Exception {
        return new URL("http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/media/" + name);
    }

    // a WAV of constant samples
    static Path wav(File file, AudioFormat format, int frames, int value) throws Exception {
        byte[] data = new byte[frames * format.getFrameSize()];
        for (int i = 0; i < data.length; i += 2) {
            data[i] = (byte) value;
            data[i + 1] = (byte) (value >> 8);
        }
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, frames), AudioFileFormat.Type.WAVE, file);
        return file.toPath();
    }

    String next() throws Exception {
        String e = events.poll(10, TimeUnit.SECONDS);
        assertNotNull(e, "no event");
        return e;
    }

    String nextMatching(String prefix) throws Exception {
        String e;
        while (!(e = next()).startsWith(prefix))
            ;
        return e;
    }

    AudioEngine engine(CacheManager cache) {
        AudioEngine engine = new AudioEngine();
        engine.setCacheManager(cache);
        engine.addListener(listener);
        return engine;
    }

    @Test
    void loadsAWavThroughTheCacheAndWritesItBack() throws Exception {
        CacheManager cache = new CacheManager(dir.resolve("cache").toString());
        AudioEngine engine = engine(cache);
        engine.load(url("a.wav"), true);
        assertEquals("state " + TypedValue.KIND_3, next());
        assertEquals("state " + TypedValue.TYPE_OBJECT, next());
        assertEquals("length 0.5", next());
        assertTrue(new File(cache.getCachedFile(url("a.wav"))).isFile());
        assertFalse(engine.isPlaying());

        File out = dir.resolve("original.wav").toFile();
        engine.writeTo(out.getPath(), true);
        AudioInputStream in = AudioSystem.getAudioInputStream(out);
        assertEquals(4000, in.getFrameLength());
        byte[] pcm = in.readAllBytes();
        assertEquals(1200, (short) ((pcm[100] & 0xFF) | (pcm[101] << 8)));

        // played through the output line, or, where there is none, stopped with an error
        engine.play();
        String end;
        while (!(end = nextMatching("state")).equals("state " + TypedValue.KIND_6) && !end.equals("state " + TypedValue.KIND_7))
            ;
        assertFalse(engine.isPlaying());

        // offline, the cached copy plays
        server.stop(0);
        engine(cache).load(url("a.wav"), true);
        assertEquals("state " + TypedValue.TYPE_OBJECT, nextMatching("state " + TypedValue.TYPE_OBJECT));
    }

    @Test
    void reportsMissingUnsupportedAndUnreachableFiles() throws Exception {
        CacheManager cache = new CacheManager(dir.resolve("cache").toString());
        engine(cache).load(url("gone.wav"), true);
        assertEquals("error " + TypedValue.LEVEL_4, nextMatching("error"));
        engine(cache).load(url("noise.wav"), true);
        assertEquals("error " + TypedValue.LEVEL_6, nextMatching("error"));
        server.stop(0);
        engine(cache).load(url("a.wav"), true);
        assertEquals("error " + TypedValue.LEVEL_5, nextMatching("error"));
    }

    @Test
    void mixesARecordingOverTheOriginalAndSaves() throws Exception {
        AudioFormat mic = new AudioFormat(22050, 16, 1, true, true);
        wav(dir.resolve("recording.wav").toFile(), new AudioFormat(22050, 16, 1, true, false), 22050, 1000);
        wav(dir.resolve("original.wav").toFile(), new AudioFormat(44100, 16, 2, true, false), 88200, 3000);
        Mixer mixer = new Mixer(new LineSource(mic));
        mixer.addListener(listener);
        mixer.setSource(dir.resolve("recording.wav").toString(), dir.resolve("original.wav").toString());
        assertEquals("state " + TypedValue.TYPE_OBJECT, nextMatching("state " + TypedValue.TYPE_OBJECT));
        assertEquals(3, mixer.getChannelLevel(1));

        mixer.setChannelVolume(1, 100);
        mixer.setChannelVolume(2, 100);
        File saved = dir.resolve("mix.wav").toFile();
        assertTrue(mixer.saveTo(saved.getPath(), "wav"));
        AudioInputStream in = AudioSystem.getAudioInputStream(saved);
        assertEquals(22050, in.getFormat().getSampleRate());
        assertEquals(1, in.getFormat().getChannels());
        assertEquals(44100, in.getFrameLength(), 10);
        byte[] pcm = in.readAllBytes();
        assertEquals(4000, (short) ((pcm[22050] & 0xFF) | (pcm[22051] << 8)), 50);  // both, at 0.5 s
        assertEquals(3000, (short) ((pcm[66150] & 0xFF) | (pcm[66151] << 8)), 50);  // the original alone, at 1.5 s
    }
}
