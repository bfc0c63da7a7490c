package app.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Point;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IniFileTest {

    @TempDir
    Path dir;

    @Test
    void readsEditsAndSavesTypedEncodedAndDirectedSections() throws Exception {
        Path path = dir.resolve("settings.ini");
        Files.writeString(path, "#+Secret\n[General]\nCount=5\nFlag=yes\nColor=10,20,30\nFont=Dialog;1;14\n\n"
                + "[Secret]\nPin=1234\n");
        IniFile ini = new IniFile(path.toString());
        assertEquals(5, ini.getInt("general", "COUNT", 0));
        assertEquals(-1, ini.getInt("General", "Missing", -1));
        assertTrue(ini.getBoolean("General", "Flag", false));
        assertEquals(new Color(10, 20, 30), ini.getColor("General", "Color", Color.black));
        assertEquals(14, ini.getFont("General", "Font", null).getSize());
        assertEquals("1234", ini.getValue("Secret", "Pin", null));

        ini.setLong("General", "Stamp", 1234567890123L);
        ini.setPoint("General", "Where", new Point(3, 4));
        ini.setEncodedValue("User", "p", "s3cret");
        ini.saveIfModified();

        String text = Files.readString(path);
        assertTrue(text.contains("##Secret"));
        assertFalse(text.contains("Pin=1234"));
        assertFalse(text.contains("s3cret"));
        IniFile back = new IniFile(path.toString());
        assertEquals("1234", back.getValue("Secret", "Pin", null));
        assertEquals(1234567890123L, back.getLong("General", "Stamp", 0));
        assertEquals(new Point(3, 4), back.getPoint("General", "Where", null));
        assertEquals("s3cret", back.getDecodedValue("User", "p", ""));
    }

    @Test
    void lineFilterEncodesEveryLine() throws Exception {
        Path path = dir.resolve("login.ini");
        IniFile ini = new IniFile(new TextCodec());
        ini.setFilePath(path.toString());
        ini.putValue("FTP", "H", "ftp.example");
        ini.saveIfModified();

        assertTrue(Files.readAllLines(path).stream().allMatch(line -> line.startsWith("*")));
        assertNull(new IniFile(path.toString()).getValue("FTP", "H", null));
        IniFile back = new IniFile();
        back.setLineFilter(new TextCodec());
        back.loadFromPath(path.toString());
        assertEquals("ftp.example", back.getValue("FTP", "H", null));
    }

    @Test
    void aTemporaryCopyKeepsUnsavedEditsForTheOriginalFile() throws Exception {
        Path path = dir.resolve("a.ini");
        Files.writeString(path, "[S]\nk=1\n");
        IniFile ini = new IniFile(path.toString());
        ini.putValue("S", "k", "2");
        ini.loadTemporarily(dir.resolve("b.ini").toString());
        ini.saveIfModified();

        assertEquals("2", new IniFile(path.toString()).getValue("S", "k", null));
    }
}
