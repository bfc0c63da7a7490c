/*
 * Holds a reference to a sub-plan and passes control on at once. The constructor reads the source
 * file, an ID and the series, group and file parts of a path. The RECALL option first copies every
 * field except the ID from a ScriptStep stored in the flow's session stats. configure appends
 * extra sub texts to items. open stores this step in session stats under a path, which is the
 * store RECALL reads from. getFullPath joins the path parts.
 */
package ipas.command;

import java.util.Vector;

/**
 * This command loads the next sub-plan.
 */

public class ScriptStep extends CommandBase {
    public static String SCRIPT_TAG = "SCRIPT";

    private String sourceFile;
    /**
     * A raw Vector of sub texts, added to by configure and by copyFrom.
     */
    private Vector items = new Vector();
    private String id = null;
    private String series = null;
    private String group = null;
    private String file = null;
    private String title = null;
    private String caption = null;

    public ScriptStep(TrackParams dir) {
        super(dir, SCRIPT_TAG);
        sourceFile = dir.getSub();
        id = dir.getString("ID", (String)null);
        if (dir.hasOption("RECALL")) {
            String recallId = dir.getString("RECALL", (String)null);
            // Recall runs before the options below, so a Series or Group given here overrides the
            // recalled value. File is always reassigned, so a recalled file becomes null when no
            // File option is given.
            ScriptStep recallScript = (ScriptStep)(getFlow().getSessionStats().get(recallId));
            if (recallScript != null) {
                copyFrom(recallScript);
            }
        }
        if (dir.hasOption("Series")) {
            setSeries(dir.getString("Series", (String)null));
        }
        if (dir.hasOption("Group")) {
            setGroup(dir.getString("Group", (String)null));
        }
        file = dir.getString("File", (String)null);
        // The value "startup", in any case, is replaced by the configured startup script file.
        if ((file != null) && file.equalsIgnoreCase("startup")) {
            file = getFlow().getPathConfig().getStartupScriptFile();
        }
    }

    /**
     * Applies copy constructor semantics to this script step.  Takes all of
     * the properties of the specified script step and puts them in this
     * script step.
     *
     * @param other step from which items should be copied.
     *
     */
    private void copyFrom(ScriptStep other) {
        sourceFile = other.sourceFile;
        // Items are appended to whatever this step already holds rather than replacing them.
        for (int i = 0; i < other.items.size(); i++) {
            items.addElement(other.items.elementAt(i));
        }
        series = other.series;
        group = other.group;
        file = other.file;
        title = other.title;
        caption = other.caption;
    }

    @Override
    public void configure(TrackParams dir) {
        items.add(dir.getSub());
    }

    @Override
    public synchronized void start() {
        if (isActive()) {
            return;
        }
        super.start();
        // Starting only marks the step done and moves on; the step has no effect on the stage.
        stop();
        advance();
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public String getSeries() {
        return this.series;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getGroup() {
        return this.group;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return this.caption;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getFile() {
        return this.file;
    }

    public String getFullPath() {
        if (this.file == null) {
            return null;
        }
        // Parts are inserted at the front in reverse order. File "a.txt", group "g" and series "s"
        // give the lessons directory followed by "s/g/a.txt". With no series, the result is
        // "g/a.txt" and the lessons directory is not added.
        StringBuffer sb = new StringBuffer(this.file);
        if (this.group != null) {
            sb.insert(0, '/');
            sb.insert(0, this.group);
        }
        if (this.series != null) {
            sb.insert(0, '/');
            sb.insert(0, this.series);
            sb.insert(0, getFlow().getPathConfig().getLessonsDir());
        }
        return sb.toString();
    }

    public String getId() {
        return id;
    }

    public String getSourceFile() {
        return sourceFile;
    }

    public void open(String path) {
        if (path == null) return;
        // A null path is ignored; otherwise a later RECALL using the same key gets this step.
        getFlow().getSessionStats().put(path, this);
    }
}
