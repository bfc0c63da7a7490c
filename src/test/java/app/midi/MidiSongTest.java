package app.midi;

import static org.junit.jupiter.api.Assertions.*;

import app.audio.KeySignatures;
import java.io.File;
import java.nio.file.Path;
import java.util.Hashtable;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MidiSongTest {

    @TempDir
    Path dir;

    private static void meta(Track t, int type, long tick, int... data) throws Exception {
        byte[] b = new byte[data.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) data[i];
        t.add(new MidiEvent(new MetaMessage(type, b, b.length), tick));
    }

    private static void part(Track t, int channel, int program, int note) throws Exception {
        t.add(new MidiEvent(new ShortMessage(ShortMessage.PROGRAM_CHANGE, channel, program - 1, 0), 0));
        for (int tick = 0; tick < 4800; tick += 480) {
            t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, channel, note, 90), tick));
            t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, channel, note, 0), tick + 480));
        }
    }

    /** A lesson: 3/4 then 4/4 at tick 2880, B flat major, 120 bpm; clarinet, trombone and click parts. */
    static File writeLesson(Path dir) throws Exception {
        Sequence seq = new Sequence(Sequence.PPQ, 480);
        Track head = seq.createTrack();
        meta(head, 0x58, 0, 3, 2, 24, 8);
        meta(head, 0x58, 2880, 4, 2, 24, 8);
        meta(head, 0x59, 0, -2, 0);
        meta(head, 0x51, 0, 0x07, 0xA1, 0x20);
        Track clarinet = seq.createTrack();
        part(clarinet, 0, 72, 72);
        meta(clarinet, 0x05, 480, 'b');
        meta(clarinet, 0x05, 960, 'h', 'b');
        part(seq.createTrack(), 1, 58, 60);
        part(seq.createTrack(), 2, 116, 76);
        File mid = dir.resolve("lesson.mid").toFile();
        MidiSystem.write(seq, 1, mid);
        return mid;
    }

    @Test
    void loadsPartsMetersKeyTempoAndMarksOfPlainAndEncryptedLessons() throws Exception {
        File mid = writeLesson(dir);
        new File(dir.toFile(), "lesson.wvs").createNewFile();
        ScoreTracker player = new ScoreTracker(dir.resolve("none.mid").toString());
        MidiSong song = player.loadSong(mid.getPath(), MidiSong.modeFindClick);

        assertEquals(4, song.getTrackCount());
        assertArrayEquals(new String[] {"Bb Clarinet", "Trombone"}, song.getTrackNames());
        assertEquals(KeySignatures.KEY_B_FLAT, song.getKeySignature());
        assertEquals(120, song.getBpm());
        assertEquals(dir.resolve("lesson.wvs").toString(), song.getAudioPath());
        assertEquals(480, song.getShortestInterval(1));

        assertEquals(4, song.getMeasureCount());
        assertEquals(3, song.getMeasureTicks(1));
        assertEquals(1440, song.getMeasureStart(1));
        assertFalse(song.isMeasureRepeat(1));
        assertEquals(4, song.getMeasureTicks(2));
        assertTrue(song.isMeasureRepeat(2));

        Track clarinet = song.getTracks()[1];
        Hashtable accidentals = song.getKeyChanges(clarinet);
        assertEquals(KeySignatures.FLAT, accidentals.get(480L));
        assertEquals(KeySignatures.FLAT, accidentals.get(960L));
        Hashtable harmonic = song.getTrackHarmonicMarks(1);
        assertEquals(Boolean.FALSE, harmonic.get(480L));
        assertEquals(Boolean.TRUE, harmonic.get(960L));

        String pmd = dir.resolve("lesson.pmd").toString();
        FileCipher.encrypt(mid.getPath(), pmd);
        MidiSong encrypted = new MidiSong(player, pmd, MidiSong.modeFindClick);
        assertEquals(4, encrypted.getTrackCount());
        assertEquals(KeySignatures.KEY_B_FLAT, encrypted.getKeySignature());
        assertEquals(song.getTickLength(), encrypted.getTickLength());
    }
}
