package ipas.pad;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SongListTest {

    @TempDir
    Path dir;

    @Test
    void loadsTheInstrumentFilesOfAFolderOrderedByScore() throws Exception {
        Files.writeString(dir.resolve("flute.ist"), "Name=Flute\nScore=20\nPitch=60\n");
        Files.writeString(dir.resolve("trumpet.ist"), "Name=Trumpet // in B flat\nScore=10\nPitch=58\n");
        Files.writeString(dir.resolve("clarinet.ist"), "Name=Clarinet\nScore=15\n");
        Files.writeString(dir.resolve("notes.txt"), "Name=Not an instrument\n");

        SongList list = new SongList(dir.toString() + "/");

        assertEquals(3, list.getSize());
        assertEquals("Trumpet", list.getSong(0).getName());
        assertEquals("Clarinet", list.getSong(1).getName());
        assertEquals("Flute", list.getSong(2).getName());
        assertEquals(58, list.findSong("TRUMPET").getPitch());
        assertEquals(-1, list.indexOfSong("Tuba"));
    }
}
