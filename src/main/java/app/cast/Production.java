package app.cast;

import app.ui.TypingLabel;
import app.util.FileUtil;
import app.util.IniFile;
import app.util.Zipper;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Vector;

/**
 * A class to manage a Production of DrillDesigns.
 *
 * A production is unpacked into a working directory laid out as:-
 *  contents/
 *   production.ini
 *   <d1>
 *   <d2>
 *   ...
 */
public class Production extends IniFile
{
public static final int LONG_TYPE  = 1;
public static final int VOID_TYPE  = 0;

public static final String PRODUCTION_INI = "production.ini";

// master cast list ini file name inside the content directory
public static final String MASTER_CAST_LIST_INI = "masterCastList.ini";

private String sourcePath = null; // path of .3dz file if opened, productionFilePath
private String workDir;          // temporary working path
private String contentDir;       // production content dir

private boolean opened = false;  // whether this production is open
private Vector entries = new Vector();

/**
 * Constructors.
 */
public Production() {
}

/**
 */
public Production(String productionFilePath, String toWorkDir) {

    // remove the temporary section

    removeSection("Temp");
    sourcePath = productionFilePath;
    setTitle(FileUtil.stripExtension(FileUtil.getFileName(productionFilePath)));
    initDirectories(toWorkDir);
}

/**
 *
 */
public static Production create(String path, String toWorkDir) {

    // create an empty production

    Production p = new Production();
    p.setLong("Wizard", "StartingScriptID", System.currentTimeMillis());
    p.initDirectories(toWorkDir);
    p.sourcePath = path;
    return p;
}

/**
 *
 */
private void initDirectories(String tempDir) {

    // initialize internal filepaths for final file and working directories

    workDir = tempDir + "production." + Integer.toHexString(hashCode()) + File.separator;
    contentDir = workDir+ "contents" + File.separator;	// tmp extracted content contents

    try {
        setFilePath(contentDir + PRODUCTION_INI);
    } catch (MalformedURLException e) {
        e.printStackTrace();
    }
}

/**
 */
private String findFileEntry(IniFile ini, String dequoted) {

    // try and find a section string key for this filename

    String keys[] = ini.getKeys("Files");
    for (int i = 0; i < keys.length; i++)
        if (ini.getValue("Files", keys[i], "").equalsIgnoreCase(dequoted))
            return keys[i];
    return "";
}

/**
 * Write the complete index to the master cast list INI.
 *
 * Files are added to the Files section.
 * Titles are added to the Titles section.
 * Each labelled cast member of a drill is written into a section ":key" under its code.
 */
private void writeIndex() throws IOException {

    IniFile ini = getMasterCastList();
    String names[] = ini.getSections();
    for (int i = 0; i < names.length; i++)
        if (names[i].startsWith(":"))
            ini.removeSection(names[i]);

    // process all the entries

    int nEntries = getEntryCount();
    for (int i = 0; i < nEntries; i++) {
        String path = getEntryName(i);
        String dequoted = FileUtil.getFileName(path);

        // load the drill

        DrillFile drill = new DrillFile();
        drill.openFile(path);

        // look for the entry for this file in the index,
        // if not found create one.

        String fk = findFileEntry(ini, dequoted);
        for (long id = getStartingScriptId() + i; fk.length() == 0; id++)
            if (ini.getValue("Files", Long.toString(id), "").length() == 0)
                fk = Long.toString(id);
        ini.putValue("Files", fk, dequoted);
        ini.putValue("Titles", fk, drill.getTitle());

        // for each performer in the drill,
        // add an entry in the MasterCast for it
        // put the index key to the file, in the cast stuff.

        CastList cast = drill.getCastList();
        for (int j = 0; j < cast.size(); j++) {
            Annotation ca = cast.getMember(j);
            if (ca.hasLabel())
                ini.putValue(":" + fk, "" + ca.getCode(), ca.getName());
        }
    }

    // to flush the ini, to the master cast list ini file
    ini.saveIfModified();
}

/**
 */
private Bundle getEntry(int i) {
    return (Bundle)entries.elementAt(i);
}

/**
 * Save modified production props to file, without closing.
 */
@Override
public void saveIfModified() throws IOException {

    // set the version

    setInt("Wizard", "MajorVersion", 1);
    setInt("Wizard", "MinorVersion", 0);
    super.saveIfModified();
}

/**
 * Open a production from a zip file.
 *
 * Steps:-
 *  Unpack the zip into contents.
 *  Read production index INI file.
 *  Unpack the files named in DrillFiles.
 */
 public void open(TypingLabel progress, boolean expand) throws Exception {
    if (opened)
        return;

    try {
        // make it now

        new File(workDir).mkdirs();

        // unzip the entire production

        Zipper zstrom = new Zipper();
        zstrom.unzip(sourcePath, contentDir);

        // within the unzippped contents isproduction.ini

        loadFromPath(contentDir + PRODUCTION_INI);

        // drop any leftover temporary section

        removeSection("Temp");

        // unpackage all the drill files unless expand is false

        if (expand)
            unpackAll(progress);
        else
            entries.removeAllElements();
        opened = true;
    } catch (Exception exception) {
        throw new Exception("Unable to open 3D Production File. \n" + exception.getMessage());
    }

    // check the version, if version is too new, warn the user

    int ver = getInt("Wizard", "MajorVersion", 0);
    if (ver > 1)         // major version too new?
        throw new Exception("This production has been created on a more current version \n"
         + "of 3D.  Some features in the production may be lost.");
}

/**
 * Find a production entry matching the given path.  Return null if not found.
 */
public Bundle findEntry(String path) {
    if (FileUtil.endsWithSuffix(path, ".3dj"))
        path = FileUtil.replaceExtension(path, ".3dz");
    for (int i = 0; i < entries.size(); i++)
        if (getEntry(i).sourceEndsWith(path))
            return getEntry(i);
    return null;
}

/**
 * Extract all drills into the tmp directory, notify progress thru zip label
 */
public Bundle[] unpackAll(TypingLabel zip) throws Exception {

    // create all the drill bundle entries

    Vector tmp = new Vector();

    String[] drills = getDrillFiles();
    int n = getEntryCount();

    // make and unpack them

    for (int i = 0; i < n; i++) {
        if (zip != null)
            zip.setText("Unpacking 3D Drill Package: " + drills[i]);
        tmp.add(new Bundle(getEntryPath(i), workDir));
    }

    // traditional, copy the entries to a proper array

    Bundle[] ara = new Bundle[tmp.size()];
    tmp.copyInto(ara);
    entries = tmp;
    return ara;
}

/**
 * Write the Production to the SourcePath.
 */
public void save() throws Exception {
    // flush ini settings if modified
    saveIfModified();

    // write master cast list ini before zipping

    writeIndex();

    // safe save: zip to alternate file and then move it overlaying the original

    String tmpPath = workDir+ "~safeSaveProduction.zip";
    FileUtil.deleteRecursively(tmpPath);

    // zip it to avoid data loss

    Zipper zstrom = new Zipper();
    zstrom.setBasePath("~");
    zstrom.zipPath(getContentDir(), tmpPath);

    // overlay old production with new, if the rename fails, the new zip
    // is left in place

    File f = new File(sourcePath);
    f.delete();
    new File(tmpPath).renameTo(f);
}

/**
 *
 */
public Bundle[] getEntries() {
    // enable direct iteration over all the drills in the production

    Vector v = new Vector();
    for (int i = 0; i < getEntryCount(); i++)
        v.add(findEntry(getEntryPath(i)));

    Bundle[] ara = new Bundle[v.size()];
    v.copyInto(ara);
    return ara;
}

/**
 * Return the filename at the indexed position.
 */
public String getEntryName(int index) {
    return getEntry(index).getPackageFilePath();
}

/**
 * Return the number of drills in this production.
 */
public int getEntryCount() {
    return getDrillFiles().length;
}

/**
 * Return the absolute path to the content of the entry at the indexed position.
 */
public String getEntryPath(int index) {
    String[] arr = getDrillFiles();
    if (arr.length == 0)
        return null;
    if (index == -1)
        return null;
    return getContentDir() + arr[index];
}

/**
 */
public int indexOfDrillFile(String path) {
    String drills[] = getDrillFiles();
    for (int i = 0; i < drills.length; i++) {
        if (drills[i].equalsIgnoreCase(path))
            return i;
    }
    return -1;
}

/**
 * Set the list of drill files directly, use carefully
 */
public void setDrillFiles(String[] drills) {
    setStringArray("Wizard", "3DZDrillFiles", drills);
}

/**
 * Return an array of drill file names as saved in the ini file
 */
public String[] getDrillFiles() {
    return getStringArray("Wizard", "3DZDrillFiles");
}

/**
 * Delete the given drill file.
 */
public void removeEntry(String name) {
    String path = getContentDir() + name;

    // remove the entity

    Bundle entry = findEntry(name);
    if (entry != null) {
        entry.clearFolder();
        entries.remove(entry);
    }

    // delete the file too

    new File(path).delete();
}

/**
 * Adds the given DrillEntry to this Production.
 */
public Bundle addEntry(String path) throws Exception {

    // copy the externalPath int the contentPath with the same name

    String basename = FileUtil.getFileName(path);
    String dstPath = getContentDir() + basename;
    FileUtil.copyFile(path, dstPath);

    Bundle e = new Bundle(dstPath, getWorkDir());
    entries.add(e);
    return e;
}

/**
 * Clear the contents of all drills in this production.
 */
public void clearEntries() {
    for (int i = 0; i < entries.size(); i++)
        getEntry(i).clearFolder();
    entries.removeAllElements();
}

/**
 * Return the top level production work directory.
 */
public String getWorkDir() {
    return workDir;
}

/**
 * Given drill file basename, return path or null if not found.
 */
public String findEntryPath(String name) {
    for (int i = 0; i < entries.size(); i++) {
        Bundle e = getEntry(i);
        if (e.getPackageFileName().equalsIgnoreCase(name))
            return e.getPackageFilePath();
    }
    return null;
}

/**
 * Return the content directory.
 */
public String getContentDir() {
    return contentDir;
}

/**
 * Return array of filepaths of all matching names in directory.
 */
public String[] listFiles(String spec) {
    return FileUtil.listFiles(getContentDir(), spec);
}

/**
 * Return the default PROD filename, based on the Title.
 */
public String getProdFileName() {
    return getTitle() + ".prod";
}

/**
 * Return MasterCastList
 */
public IniFile getMasterCastList() {
    return new IniFile(getContentDir() + MASTER_CAST_LIST_INI);
}

/**
 * Return starting script system idnetifier.
 */
public long getStartingScriptId() {
    return getLong("Wizard", "StartingScriptID", System.currentTimeMillis());
}

/**
 * Set the Title string of the Production.
 */
public void setTitle(String title) {
    putValue("Wizard", "Title", title.trim());
}

/**
 * Return Title String.
 */
public String getTitle() {
    return getValue("Wizard", "Title", "untitled");
}

/**
 * Set the multi-line Description for this production.
 */
public void setDescription(String desc) {
    putValue("Wizard", "Description", desc.trim());
}

/**
 *
 */
public String getDescription() {
    return getValue("Wizard", "Description", "");
}

/**
 * If true, generate a leaderboard for this production.
 */
public boolean hasLeaderBoard() {
    return getBoolean("Wizard", "LeaderBoard", true);
}

/**
 * if true, printing enabled in the journal.
 */
public boolean isPrintingEnabled() {
    return getBoolean("Wizard", "Printing", true);
}

/**
 *
 */
@Override
public String toString() {
    return getTitle();
}

} // class Production
