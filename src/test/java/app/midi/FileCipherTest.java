package app.midi;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileCipherTest {

    @TempDir
    Path dir;

    @Test
    void encryptedLessonMidiRoundTrips() throws Exception {
        Sequence seq = new Sequence(Sequence.PPQ, 480);
        Track track = seq.createTrack();
        track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 90), 0));
        track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60, 0), 480));
        File mid = dir.resolve("song.mid").toFile();
        MidiSystem.write(seq, 0, mid);
        String pmd = dir.resolve("song.pmd").toString();
        String back = dir.resolve("back.mid").toString();

        assertFalse(FileCipher.isEncrypted(mid.getPath()));
        FileCipher.encrypt(mid.getPath(), pmd);
        assertTrue(FileCipher.isEncrypted(pmd));
        assertThrows(Exception.class, () -> FileCipher.encrypt(pmd, back));
        assertThrows(Exception.class, () -> MidiSystem.getSequence(new File(pmd)));

        FileCipher.decrypt(pmd, back);
        assertArrayEquals(Files.readAllBytes(mid.toPath()), Files.readAllBytes(Path.of(back)));
        assertEquals(480, MidiSystem.getSequence(new File(back)).getTickLength());
        assertThrows(Exception.class, () -> FileCipher.decrypt(back, pmd));
    }
}
