package app.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipperTest {

    @TempDir
    Path dir;

    @Test
    void zipsAFolderAndUnzipsIt() throws Exception {
        Path src = Files.createDirectories(dir.resolve("src"));
        Files.writeString(src.resolve("a.txt"), "alpha");
        Files.writeString(src.resolve("b.txt"), "beta");
        Zipper zipper = new Zipper();
        zipper.zipPath(src.toString(), dir.resolve("pack").toString());
        String zip = dir.resolve("pack.zip").toString();

        Path out = Files.createDirectories(dir.resolve("out"));
        String[] names = zipper.unzip(zip, out.toString());
        Arrays.sort(names);
        assertArrayEquals(new String[] { "a.txt", "b.txt" }, names);
        assertEquals("alpha", Files.readString(out.resolve("a.txt")));
        zipper.unzip(zip, dir.resolve("fresh").toString() + "/");
        assertEquals("beta", Files.readString(dir.resolve("fresh/b.txt")));
    }

    @Test
    void refusesAnEntryThatPointsOutsideTheTarget() throws Exception {
        Path zip = dir.resolve("evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip.toFile()))) {
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write("x".getBytes());
            out.closeEntry();
        }
        Path target = Files.createDirectories(dir.resolve("out"));
        assertThrows(IOException.class, () -> new Zipper().unzip(zip.toString(), target.toString()));
        assertFalse(Files.exists(dir.resolve("escaped.txt")));
    }
}
