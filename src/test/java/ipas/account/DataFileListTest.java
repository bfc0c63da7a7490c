package ipas.account;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import school.gradebook.GradeTableModel;
import school.gradebook.GradingRules;
import school.gradebook.StudentRoster;

class DataFileListTest {

    static final long DAY = 24L * 60 * 60 * 1000;
    static final long DUE = 1_700_000_000_000L;

    @TempDir
    Path dir;

    private void result(String owner, long assignment, long done, int score) throws Exception {
        String name = dir + "/" + Long.toHexString(done) + "." + owner + ".dat";
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(name))) {
            out.writeLong(assignment);
            out.writeLong(1);
            out.writeLong(done);
            out.writeByte(score);
        }
    }

    /** s1's sheet of section 100: lesson 0x11 due at DUE, default rules (5 points a day overdue) */
    private GradeTableModel sheet() throws Exception {
        String root = dir + "/";
        StudentRoster roster = new StudentRoster();
        roster.add("s1", "Ann", "Lee", "alee", 100);
        roster.save(root + "students.lst");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(root + "100.asn"))) {
            out.writeShort(1);
            out.writeLong(1);
            out.writeBoolean(false);
            new GradingRules().save(out);
            out.writeShort(1);
            out.writeLong(0x11);
            out.writeBoolean(true);
            out.writeLong(DUE - 7 * DAY);
            out.writeLong(DUE);
            for (int i = 0; i < 3; i++) out.writeBoolean(true);
            out.writeShort(0);
        }
        return GradeTableModel.openCourse(root, new StudentRoster(root + "students.lst").findStudent("s1"), "alee");
    }

    @Test
    void ranksStudentsResultsByScoreLessOverdueDeduction() throws Exception {
        GradeTableModel model = sheet();
        result("s1", 0x11, DUE - DAY, 80);          // on time: 80
        result("s1", 0x11, DUE + 3 * DAY + 1, 90);  // 3 days late: 90 - 15
        result("s1", 0x99, DUE + 9 * DAY, 70);      // not on the sheet: as scored
        result("s2", 0x11, DUE - 2 * DAY, 100);     // another student's result
        Files.writeString(dir.resolve("5.s1.dat"), "x");

        DataFileList list = new DataFileList(dir + "/", model);
        assertEquals(3, list.getCount());
        assertArrayEquals(new int[] {80, 75, 70},
                new int[] {list.getEntry(0).getRank(), list.getEntry(1).getRank(), list.getEntry(2).getRank()});
        assertEquals(DUE - DAY, list.getEntry(0).getFile().getDateTime());
        assertTrue(list.getEntry(0).getFile().isValid());
    }
}
