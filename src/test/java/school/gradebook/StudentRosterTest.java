package school.gradebook;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StudentRosterTest {

    @TempDir
    Path dir;

    private static void string(DataOutputStream out, String s) throws Exception {
        out.write(s.length());
        out.write(s.getBytes());
    }

    @Test
    void readsRosterWithSections() throws Exception {
        String path = dir.resolve("roster.dat").toString();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
            out.writeShort(1);
            out.writeShort(3);
            string(out, "~");
            out.writeLong(100);
            for (String s : new String[] {"S1", "Ann", "Lee", "alee"}) string(out, s);
            for (String s : new String[] {"S2", "Bob", "Kay", "bkay"}) string(out, s);
            string(out, "~");
            out.writeLong(200);
            for (String s : new String[] {"s1", "Cy", "Dee", "cdee"}) string(out, s);
        }

        StudentRoster roster = new StudentRoster(path);
        assertEquals(3, roster.size());
        assertEquals("Kay, Bob", roster.getStudent(1).getSortName());
        assertEquals(100, roster.getSection("s2"));
        assertEquals(0, roster.getSection("nobody"));
        assertTrue(roster.getStudent(1).matchesUsername(" BKAY "));
        Student[] dup = roster.findDuplicates();
        assertEquals(2, dup.length);
        assertEquals(200, dup[1].getCreatedAt());

        roster.sortBySectionAndName();
        roster.save(path);
        StudentRoster again = new StudentRoster(path);
        assertEquals("Kay, Bob", again.getStudent(0).getSortName());
        assertEquals(200, again.getStudent(2).getCreatedAt());
    }

    @Test
    void refusesNewerRosterVersion() throws Exception {
        String path = dir.resolve("new.dat").toString();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
            out.writeShort(StudentRoster.version + 1);
            out.writeShort(0);
        }
        assertThrows(Exception.class, () -> new StudentRoster(path));
    }
}
