package ipas.calibration;

import static org.junit.jupiter.api.Assertions.*;

import app.audio.LineSource;
import app.audio.capture.PitchDetector;
import app.audio.capture.packet.AudioPacket;
import app.gauge.ShadowLabel;
import app.ui.dialog.Dialogs;
import ipas.StartFixture;
import ipas.TheaterFrame;
import ipas.account.ProgramFixture;
import ipas.gui.TunerMetronomePanel;
import ipas.licensing.AnalyzerSession;
import ipas.pad.SessionState;
import ipas.panel.GlassPane;
import ipas.session.SongNavigator;
import ipas.script.ScriptEvent;
import ipas.script.ScriptListener;
import ipas.script.ScriptRunner;
import ipas.ui.ScriptFile;
import java.awt.Component;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.sound.sampled.TargetDataLine;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mic check-up tests, fed with generated tones through the analyzer as the microphone feeds it. */
class CheckupTest {

    static AnalyzerSession session;
    static SongNavigator navigator = new SongNavigator();
    static SessionState state = new SessionState();

    @BeforeAll
    static void open(@TempDir Path home) throws Exception {
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        try {
            Dialogs.onEdt(() -> {
                TheaterFrame frame = new TheaterFrame();
                session = new AnalyzerSession(frame, new GlassPane(frame), navigator, state);
            });
        } finally {
            System.setProperty("user.home", userHome);
        }
        session.getDetector().start();
        Dialogs.await("the pitch detector", session.getDetector()::isRunning);
    }

    @AfterAll
    static void stop() {
        session.getDetector().requestStop();
    }

    @AfterEach
    void close() throws Exception {
        Dialogs.closeAll();
    }

    /** packets of a tone of one or two pitches (0 Hz: silence), paced as a microphone delivers them */
    static void play(int packets, double hz, double hz2) throws Exception {
        PitchDetector detector = session.getDetector();
        for (int p = 0; p < packets; p++) {
            short[] samples = new short[2048];
            for (int i = 0; i < samples.length; i++) {
                double t = (p * 2048 + i) * 2 * Math.PI / 22050;
                samples[i] = (short) (hz == 0 ? 0 : 12000 * Math.sin(t * hz) + (hz2 == 0 ? 0 : 9000 * Math.sin(t * hz2)));
            }
            AudioPacket packet = new AudioPacket(2048, session.getAudioCatcher().getFormat(), p * 93, 1.0);
            packet.setSamples(samples);
            Dialogs.await("room in the analyzer queue", () -> detector.getQueuedPackets() < 10);
            detector.queuePacket(packet);
        }
    }

    interface Input {
        void play() throws Exception;
    }

    BlockingQueue<Integer> results = new LinkedBlockingQueue<>();

    /** listens to a panel: each test run gives one result */
    <T extends TestPanel> T listen(T panel) {
        panel.addListener(new TestListener() {
            @Override
            public void onStart(TestEvent event) {
                results.add(event.getValue());
            }
        });
        return panel;
    }

    /** clicks the panel's button, plays once it listens, answers its closing message */
    void walk(TestPanel panel, String button, String prompt, Input input, String message, String answer)
            throws Exception {
        Dialogs.click(panel, button);
        JTextArea text = Dialogs.find(panel, JTextArea.class, null);
        Dialogs.await(prompt, () -> text.getText().startsWith(prompt));
        Dialogs.onEdt(() -> {});
        input.play();
        // the tone test's message comes from the analyzer's thread: give its modal wait time to begin
        JDialog dialog = Dialogs.window(JDialog.class, message);
        Thread.sleep(300);
        Dialogs.click(dialog, answer);
    }

    /** walks the panel's test, returns the result */
    int run(TestPanel panel, String button, String prompt, Input input, String message, String answer)
            throws Exception {
        walk(panel, button, prompt, input, message, answer);
        Integer result = results.poll(5, TimeUnit.SECONDS);
        assertNotNull(result, "no result from " + message);
        return result;
    }

    @Test
    void noiseTestPassesInAQuietRoomAndFailsInANoisyOne() throws Exception {
        NoiseLevelPanel panel = listen(new NoiseLevelPanel(session));
        assertEquals(TestEvent.PASSED, run(panel, "START TEST", "QUIET PLEASE!", () -> play(30, 0, 0),
                "The Noise Level Test passed.", "OK"));
        assertEquals(TestEvent.FAILED, run(panel, "Test Again", "QUIET PLEASE!", () -> play(30, 440, 0),
                "There appears to be too much noise", "No"));
    }

    @Test
    void toneQualityComesFromHowSteadyTheToneIs() throws Exception {
        ToneQualityTestPanel panel = listen(new ToneQualityTestPanel(session));
        assertEquals(TestEvent.PASSED, run(panel, "START TEST", "Play your instrument!", () -> play(50, 440, 0),
                "Tone Quality Test passed.", "OK"));
        // two pitches at once: no reading is reliable
        assertEquals(TestEvent.FAILED, run(panel, "Test Again", "Play your instrument!", () -> play(50, 440, 613),
                "The recording does not appear to be clear enough.", "No"));
    }

    @Test
    void recordLevelTestWantsEnoughLoudReadings() throws Exception {
        RecordLevelTestPanel panel = listen(new RecordLevelTestPanel(session));
        assertEquals(TestEvent.CANCELLED, run(panel, "START TEST", "Play your instrument!", () -> play(5, 440, 0),
                "The microphone level does not appear to be high enough.", "No"));
        assertEquals(TestEvent.PASSED, run(panel, "Test Again", "Play your instrument!", () -> play(20, 440, 0),
                "Recording Level Test passed.", "OK"));
    }

    /** a microphone sounding a tone (hz[0], 0: silence), read at the pace of a real one */
    static LineSource.LineHandle mic(double[] hz) throws Exception {
        Constructor<LineSource.LineHandle> handle = LineSource.LineHandle.class
                .getDeclaredConstructor(LineSource.class, String.class, int.class, int.class);
        handle.setAccessible(true);
        LineSource.LineHandle mic = handle.newInstance(session.getPanel(), "tone", 0, 0);
        Field line = LineSource.LineHandle.class.getDeclaredField("line");
        line.setAccessible(true);
        line.set(mic, toneLine(hz));
        return mic;
    }

    static TargetDataLine toneLine(double[] hz) {
        long[] frames = {0};
        return (TargetDataLine) Proxy.newProxyInstance(CheckupTest.class.getClassLoader(),
                new Class<?>[] {TargetDataLine.class}, (line, method, args) -> {
                    if (!method.getName().equals("read"))
                        return method.getReturnType() == boolean.class ? true : null;
                    byte[] b = (byte[]) args[0];
                    for (int i = (int) args[1]; i + 1 < (int) args[1] + (int) args[2]; i += 2) {
                        short sample = (short) (12000 * Math.sin(frames[0]++ * 2 * Math.PI * hz[0] / 22050));
                        b[i] = (byte) (sample >> 8);
                        b[i + 1] = (byte) sample;
                    }
                    Thread.sleep((int) args[2] * 500L / 22050);
                    return args[2];
                });
    }

    @Test
    void theNoiseTestHearsTheMicrophoneAfterTheRecordLevelTest() throws Exception {
        LineSource.LineHandle mic = mic(new double[] {440});
        // the microphone opened and listening, as the MICTEST step leaves it
        session.getAudioCatcher().openLineHandle(mic);
        session.getAudioCatcher().start();
        try {
            assertEquals(TestEvent.PASSED, run(listen(new RecordLevelTestPanel(session)), "START TEST",
                    "Play your instrument!", () -> {}, "Recording Level Test passed.", "OK"));
            assertEquals(TestEvent.FAILED, run(listen(new NoiseLevelPanel(session)), "START TEST", "QUIET PLEASE!",
                    () -> Thread.sleep(5000), "There appears to be too much noise", "No"));
        } finally {
            session.getAudioCatcher().dispose();
        }
    }

    /** runs a script of the MICTEST step; the future completes when the script goes on */
    ScriptRunner micTest(Path dir, CompletableFuture<Boolean> ended) throws Exception {
        Path script = dir.resolve("check.scp");
        Files.writeString(script, "SCRIPT=Check/ID=5/\nMICTEST\n");
        ScriptRunner runner = new ScriptRunner(null, session, navigator, state);
        runner.addScriptListener(new ScriptListener() {
            @Override
            public void onCommand(ScriptEvent event) {
                ended.complete(true);
            }
        });
        runner.loadScript(new ScriptFile(script.toString()));
        Dialogs.onEdt(runner::start);
        return runner;
    }

    /** the check-up's step of that type, once it shows on the stage */
    <T extends Component> T step(ScriptRunner runner, Class<T> type) throws Exception {
        Dialogs.await(type.getSimpleName(), () -> Dialogs.find(runner.getStagePanel(), type, null) != null);
        return Dialogs.find(runner.getStagePanel(), type, null);
    }

    @Test
    void theMicTestStepShowsTheCheckUpAndTheScriptGoesOnWhenItIsGivenUp(@TempDir Path dir) throws Exception {
        CompletableFuture<Boolean> ended = new CompletableFuture<>();
        ScriptRunner runner = micTest(dir, ended);
        RecordLevelTestPanel first = listen(step(runner, RecordLevelTestPanel.class));
        // nothing is heard: the microphone is not found, and the user does not want to restart
        assertEquals(TestEvent.CANCELLED, run(first, "START TEST", "Play your instrument!", () -> {},
                "Have not found the microphone yet.", "No"));
        ended.get(5, TimeUnit.SECONDS);
        assertNull(Dialogs.find(runner.getStagePanel(), TestSequencePanel.class, null));
    }

    @Test
    void theCheckUpEndsWithTheSpeakerTestAndTheTunerAfterItHearsTheMicrophone(@TempDir Path dir) throws Exception {
        System.setProperty("test.soundcard", "on"); // the tuner's synthesizer plays (app.audio.SoundCard)
        ProgramFixture program = new ProgramFixture(dir, "");
        double[] hz = {440};
        LineSource.LineHandle mic = mic(hz);
        program.session.getAudioCatcher().openLineHandle(mic);
        program.session.getPanel().setMic(mic);
        try {
            ScriptRunner runner = program.runner(dir, "SCRIPT=Check/ID=5/\nMICTEST\nTUNE/\n");
            Dialogs.onEdt(runner::start);
            walk(step(runner, RecordLevelTestPanel.class), "START TEST", "Play your instrument!", () -> {},
                    "Recording Level Test passed.", "OK");
            hz[0] = 0;
            walk(step(runner, NoiseLevelPanel.class), "START TEST", "QUIET PLEASE!", () -> Thread.sleep(5000),
                    "The Noise Level Test passed.", "OK");
            hz[0] = 440;
            walk(step(runner, ToneQualityTestPanel.class), "START TEST", "Play your instrument!", () -> {},
                    "Tone Quality Test passed.", "OK");
            SpeakerTestPanel speaker = step(runner, SpeakerTestPanel.class);
            Dialogs.click(speaker, "Play a Sound");
            Dialogs.click(speaker, "Yes");
            Dialogs.click(speaker, "Play Music");
            SwingUtilities.invokeLater(((AbstractButton) StartFixture.field(speaker, "musicYes"))::doClick);
            Dialogs.answer("The speaker checkup passed!", "OK");
            TunerMetronomePanel tuner = step(runner, TunerMetronomePanel.class);
            ShadowLabel note = (ShadowLabel) StartFixture.field(tuner, "noteLabel");
            Dialogs.await("the note played", () -> note.getText().startsWith("A"));
            Dialogs.onEdt(() -> runner.endScript(null));
        } finally {
            program.close();
            System.clearProperty("test.soundcard");
        }
    }
}
