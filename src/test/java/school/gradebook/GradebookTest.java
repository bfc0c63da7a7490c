package school.gradebook;

import static org.junit.jupiter.api.Assertions.*;

import app.util.IniFile;
import app.util.SwingUtils;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.List;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GradebookTest {

    static final long DAY = 24L * 60 * 60 * 1000;
    static final long DUE = SwingUtils.truncateToDay(System.currentTimeMillis()) - 10 * DAY;

    @TempDir
    Path dir;

    /** Class roster, assignment sheet of section 100, s1's log and two lesson scripts, in folder d. */
    static String course(Path d) throws Exception {
        String root = d + "/";
        StudentRoster roster = new StudentRoster();
        roster.add("s1", "Ann", "Lee", "alee", 100);
        roster.add("s2", "Bob", "Kay", "bkay", 100);
        roster.save(root + "students.lst");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(root + "100.asn"))) {
            out.writeShort(1);
            out.writeLong(777);
            out.writeBoolean(true);
            new GradingRules().save(out);
            out.writeShort(2);
            for (long id : new long[] {0x11, 0x22}) {
                out.writeLong(id);
                out.writeBoolean(true);
                out.writeLong(DUE - 7 * DAY);
                out.writeLong(DUE);
                for (boolean b : new boolean[] {false, true, true}) out.writeBoolean(b);
            }
            out.writeShort(2);
            student(out, "s1", DUE + 3 * DAY + 5 * 3600_000, 90, 1);
            student(out, "s2", DUE - DAY, 95, 0);
        }
        GradeTableModel log = new GradeTableModel("s1");
        Assignment a = new Assignment(0x22);
        a.timing.timestamp = DUE - 2 * DAY;
        a.timing.kind = 70;
        a.fileInfo.timestamp = 0xabc;
        log.addRow(a);
        log.saveFile(root + "s1.alee.log");
        Files.createDirectories(d.resolve("lessons/Series1"));
        Files.writeString(d.resolve("lessons/Series1/scales.scp"), "S1=Scales/ID=11/\n");
        Files.writeString(d.resolve("lessons/Series1/arps.scp"), "S2=Arpeggios/ID=22/\n");
        return root;
    }

    private static void student(DataOutputStream out, String id, long done, int grade, int extension) throws Exception {
        out.write(id.length());
        out.write(id.getBytes());
        Assignment a = new Assignment(0x11);
        a.timing.timestamp = done;
        a.timing.kind = (byte) grade;
        a.scoreInfo.second = (byte) extension;
        a.writeWithScore(out);
        out.writeLong(0);
    }

    private GradeTableModel openS1(String root) throws Exception {
        return GradeTableModel.openCourse(root, new StudentRoster(root + "students.lst").findStudent("s1"), "alee");
    }

    @Test
    void readsAssignmentSheetAndLogIntoGradeTableAndSavesIt() throws Exception {
        String root = course(dir);
        GradeTableModel model = openS1(root);
        assertEquals(2, model.getRowCount());
        int sheet = model.indexOfId(0x11), logged = model.indexOfId(0x22);
        assertEquals(90, model.getValueAt(sheet, GradeTableModel.COL_GRADE));
        assertEquals(new Timestamp(DUE + DAY), model.getValueAt(sheet, GradeTableModel.COL_DUE));
        assertEquals(70, model.getValueAt(logged, GradeTableModel.COL_GRADE));
        assertEquals(0xabcL, model.getValueAt(logged, GradeTableModel.COL_GO));

        model.setValueAt(85, logged, GradeTableModel.COL_GRADE);
        model.saveFile(root + "s1.alee.log");
        Assignment saved = GradeTableModel.load(root + "s1.alee.log").findRowById(0x22);
        assertEquals(85, saved.getPoints());
        assertEquals(0xabc, saved.getSubmittedDate());
    }

    @Test
    void gradeLessOverdueDeduction() throws Exception {
        GradeTableModel model = openS1(course(dir));
        int row = model.indexOfId(0x11);
        // turned in 3 days after the due date, which was extended by 1 day: 2 days at 5 points
        assertEquals(10, model.getRow(row).getOverdueDeduction(model.getSession()));
        assertEquals(75, model.syncSession());
        JTable table = new JTable(model);
        JLabel cell = (JLabel) new NoteCellRenderer(model).getTableCellRendererComponent(table, 90, false, false, row, 4);
        assertEquals("90-10", cell.getText());

        model.getSession().gradeMode = GradingRules.MODE_MERIT;
        assertEquals(80, model.syncSession());
    }

    @Test
    void lessonCatalogKeepsTop10Lists() throws Exception {
        String root = course(dir);
        LessonCatalog catalog = new LessonCatalog(new String[] {root}, root);
        assertEquals("[Series1]     Lesson:  Scales", catalog.getLessonLabel(0x11));
        catalog.loadAssignment(new StudentRoster(root + "students.lst"), root + "100.asn");

        LessonCatalog reloaded = new LessonCatalog(new String[] {root}, root);
        assertEquals(List.of("Bob Kay", "Ann Lee"), reloaded.findLesson(0x11).getScores().names);
        assertFalse(reloaded.findLesson(0x22).hasScores());
    }

    @Test
    void mainWindowOpensOnCourse() throws Exception {
        String root = course(Files.createDirectories(dir.resolve("Documents/iPAS/school"))), home = System.getProperty("user.home");
        IniFile prefs = new IniFile();
        prefs.putValue("FTP", "LocalPath", "school/"); // under the documents folder, where the sync keeps the class
        prefs.putValue("FTP", "iPASBridge", root);
        System.setProperty("user.home", dir.toString());
        try {
            SwingUtilities.invokeAndWait(() -> {
                MainWindow window = new MainWindow(null, prefs);
                window.setVisible(true);
                JTable table = window.table;
                assertEquals("s2", window.model.getTitle());
                assertEquals(8, table.getColumnCount());
                assertEquals("[Series1]     Lesson:  Scales", table.getValueAt(0, GradeTableModel.COL_LESSON));
                assertEquals(95, table.getValueAt(0, GradeTableModel.COL_GRADE));
                for (int r = 0; r < table.getRowCount(); r++)
                    for (int c = 0; c < table.getColumnCount(); c++)
                        table.prepareRenderer(table.getCellRenderer(r, c), r, c);
                window.saveButton.doClick();
                window.dispose();
            });
        } finally {
            System.setProperty("user.home", home);
        }
        assertTrue(Files.exists(Path.of(root + "s2.bkay.log")));
    }
}
