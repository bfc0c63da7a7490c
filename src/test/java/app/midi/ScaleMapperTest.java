package app.midi;

import static org.junit.jupiter.api.Assertions.*;

import app.audio.ConfigOverride;
import app.audio.KeySignatures;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScaleMapperTest {

    @TempDir
    Path dir;

    private ConfigOverride instrument(String text) throws Exception {
        Path ist = dir.resolve("instrument.ist");
        Files.writeString(ist, text);
        return new ConfigOverride(ist.toUri().toURL());
    }

    @Test
    void placesNotesOnTheStaffByKeySignatureClefAndTransposition() throws Exception {
        ScaleMapper mapper = new ScaleMapper(0, 1);
        // treble clef: B4 on the middle line, one step per line or space upwards
        assertEquals(0, mapper.rangeFor(KeySignatures.KEY_C, 71));
        assertEquals(-1, mapper.rangeFor(KeySignatures.KEY_C, 72));
        // MIDI 70 is B flat on the B line in flat keys, A sharp on the A space in sharp keys
        assertEquals(0, mapper.rangeFor(KeySignatures.KEY_B_FLAT, 70));
        assertEquals(1, mapper.rangeFor(KeySignatures.KEY_D, 70));
        assertTrue(mapper.accepts("Bb", 70));
        assertFalse(mapper.accepts("D", 70));

        Slots signature = mapper.rangeOf("Treble", "Bb");
        assertEquals(0, signature.getCount(0));
        assertEquals(3, signature.getCount(1));
        assertEquals(-255, signature.getCount(2));

        // a B flat instrument reads concert A4 as a written B4
        mapper.applySettings(instrument("Name = Clarinet\nPitch = 58 // B flat\nClef = Treble\n"));
        assertEquals(0, mapper.rangeFor(KeySignatures.KEY_C, 69));
        mapper.applySettings(instrument("Name = Trombone\nClef = Bass\n"));
        assertEquals(0, mapper.rangeFor(KeySignatures.KEY_C, 50));
        mapper.applySettings(null);
        assertEquals(0, mapper.rangeFor(KeySignatures.KEY_C, 71));
    }
}
