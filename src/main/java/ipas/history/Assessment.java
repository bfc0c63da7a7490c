package ipas.history;

import app.util.IniFile;

import java.io.File;

/**
 * The assessment of a recorded performance, the .dat file beside its .wav: section [Assessment], keys Title,
 * Lesson, Grade, Tempo (speed) and Messages (';' separated), the file NoteStateSource.fromFile reads too.
 */
public class Assessment {
    public String title;
    public File lesson;
    public int grade;
    public float tempo;
    private String[] tags;

    public static Assessment load(String path) throws Exception {
        IniFile file = new IniFile();
        file.loadFromPath(path);
        Assessment a = new Assessment();
        a.title = file.getValue("Assessment", "Title", "");
        a.lesson = new File(file.getValue("Assessment", "Lesson", ""));
        a.grade = file.getInt("Assessment", "Grade", 0);
        a.tempo = file.getFloat("Assessment", "Tempo", 1.0f);
        a.tags = file.getStringArray("Assessment", "Messages");
        return a;
    }

    public String[] getTags() {
        return tags;
    }
}
