package app.midi;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SoundBankTest {

    @TempDir
    Path dir;

    @Test
    void playsTheFileThatTheSoundBankNamesForAnEffect() throws Exception {
        AudioFormat format = new AudioFormat(8000f, 8, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[800]), format, 800),
            AudioFileFormat.Type.WAVE, dir.resolve("good.wav").toFile());
        Files.writeString(dir.resolve("soundBank.txt"), "CORRECT Good.wav // played for a right note\n");
        String base = dir.toString() + "/";
        List<String> played = new ArrayList<>();
        SoundBank bank = new SoundBank(base) {
            public void playClip(String path) {
                played.add(path);
                super.playClip(path);
            }
        };

        bank.playSound("correct");
        bank.playSound("other.wav");
        bank.playClip(null);
        assertEquals(Arrays.asList(base + "good.wav", base + "other.wav", null), played);
    }
}
