package app.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Font;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParameterFileTest {

    @TempDir
    Path dir;

    @Test
    void readsTextParametersAndTheirEncodedCmpForm() throws Exception {
        Path txt = dir.resolve("server.txt");
        Files.writeString(txt, "Host Name = ftp.example // the host\nPort=21\nSecure = yes\nMap = a:1,b:2\n"
                + "Title Font = Dialog,1,12\nBack Color = 1,2,3\nno parameter here\n");
        ParameterFile text = new ParameterFile(txt.toString());
        assertEquals("ftp.example", text.getString("host name"));
        assertEquals(21, text.getInt("PORT"));
        assertTrue(text.getBoolean("Secure"));
        assertArrayEquals(new String[] { "a:1", "b:2" }, text.getStringArray("Map"));
        assertEquals(new Font("Dialog", 1, 12), text.getFont("Title Font", null));
        assertEquals(new Color(1, 2, 3), text.getColor("Back Color", null));
        assertThrows(Exception.class, () -> text.getString("Missing"));
        assertEquals(7, text.getIntOrDefault("Missing", 7));

        text.save("tester", new TextCodec());
        Path cmp = dir.resolve("server.cmp");
        assertFalse(new String(Files.readAllBytes(cmp), StandardCharsets.ISO_8859_1).contains("ftp.example"));
        ParameterFile binary = new ParameterFile(cmp.toString(), new TextCodec());
        assertEquals("ftp.example", binary.getString("Host Name"));
        assertEquals(21, binary.getInt("port"));
        assertArrayEquals(new String[] { "a:1", "b:2" }, binary.getStringArray("map"));
    }
}
