package ipas.ui;

import app.util.FileUtil;
import ipas.command.TrackParams;
import ipas.command.ScriptStep;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

/**
 * Represents a script file that can store extra info
 * about the file in the SCRIPT tag.
 */

public class ScriptFile  {

  private URL url;
  private Vector lines = new Vector();
  // The current index of the next/prev methods.
  private int index = -1;


  // Creates a ScriptFile file that has no file to
  // attach to yet.
  public ScriptFile() {
    super();
  }

 /**
  * Creates a ScriptFile from an URL instance.
  */
  public ScriptFile (URL url) throws Exception  {
    super();
    this.url = url;
    loadLines();
    if (hasZeroId())
      assignHashId();
  }

  public ScriptFile (String path) throws Exception {
    this (new URL("file:" + path));
  }

 /**
  * Loads the lines from the URL
  */
  private void loadLines()throws Exception {
    InputStream in = url.openStream();
    BufferedReader reader = new BufferedReader(new InputStreamReader (in));
    String line;
    lines.removeAllElements();
    while ((line=reader.readLine()) != null) {
      lines.addElement (line);
    }
    in.close();
  }

 /**
  * Replaces the ID directive with a given id.
  */

  private void updateId (String newId) {
    // Only the first SCRIPT-tagged line changes. Without one, or without an ID, nothing happens.
    int scriptIdx = findKeyedLine();
    if (scriptIdx == -1)
      return;
    String line = getLine (scriptIdx);
    String oldId = new TrackParams(null,line).getString ("ID", null);
    if (oldId == null)
      return;
    String updated =
      line.replaceAll ("/ID="+oldId, "/ID=" + newId);

    // Store the updated line.
    lines.setElementAt (updated, scriptIdx);
  }

 /**
  * Returns true if the ID is zero, indicating
  * a new script file.
  */
  private boolean hasZeroId() {
    int scriptIdx = findKeyedLine();
    if (scriptIdx == -1) {
      return false;
    }
    String line = getLine (scriptIdx);
    TrackParams dir = new TrackParams (null,line);
    String id = dir.getString ("ID","");
    // A missing ID reads as "", so it does not count as zero.
    return id.equalsIgnoreCase("0");
  }

  private int findKeyedLine()  {
    for (int i=0; i < lines.size(); i++) {
      String line = getLine (i);
      if (new TrackParams(null,line).isNamed (ScriptStep.SCRIPT_TAG))
        return i;
    }
    return -1;
  }

 /**
  * Assigns a "well known" 64-bit ID and updates
  * in the ScriptFile.
  */
  private void assignHashId() throws Exception  {
    String path = url.getPath();
    String name = FileUtil.getFileName (path);
    String parent =
      FileUtil.getFileName (new File(path).getParent());
    // Parent folder name plus file name, so equal names in different folders get different IDs,
    // and the same path always gives the same one.
    String combo = parent + name;
    long id = 0;
    for (int i=0; i < combo.length(); i++)  {
      // Overflow wraps silently. Example: "ab" gives 97*31+98 = 3105.
      id *= 31;
      id += combo.charAt(i);
    }
    updateId (Long.toString(Math.abs(id)));
    save();
  }

 /**
  * Saves the file using a new name.
  */
  public void saveTo (String fileName) throws Exception {
    // Goes through firstLine and nextLine, so blank lines are dropped and the read cursor ends
    // past the last line.
    BufferedWriter writer = new BufferedWriter (new FileWriter (fileName));
    String line = firstLine();
    while (line != null) {
      writer.write (line);
      writer.newLine();
      line = nextLine();
    }
    writer.close();
  }

 /**
  * Resaves the file
  */
  public void save() throws Exception {
    saveTo (url.getPath());
  }

  private String getLine (int lineIndex)  {
    if (lineIndex < 0 | lineIndex >= lines.size())
      return null;
    return (String)lines.elementAt (lineIndex);
  }
  /**
  * Returns the next line of text, or null if there are
  * no more lines to read. Empty lines are skipped.
  */
  public String nextLine() {
    int lineIndex = index+1;
    if (lineIndex >= lines.size())
      return null;
    index = lineIndex;
    String line = getLine (lineIndex);
    // The index still moves past the skipped blank lines.
    if (line.length() == 0)
      return nextLine();
    else
      return line;
  }
 /**
  * Returns the first line.
  */
  public String firstLine() {
    index = -1;
    return nextLine();
  }

  public int getIndex() {
    return index;
  }

 /**
  * Returns the script file name.
  */
  public String getPath()  {
    return url.getPath();
  }

 /**
  * Displays the file. If the first line
  * contains "script=scriptName/", the name
  * portion up to the first "/" is returned.
  */
  public String toString()  {
    if (lines.size() == 0)
      return super.toString();
    // Adding "/" makes sure indexOf finds one. Example: "Script=Demo/x" gives "Demo". The match
    // ignores case, but the name keeps its own case.
    String firstLine = getLine(0).trim() + "/";
    if (!firstLine.toLowerCase().startsWith("script="))
      return super.toString();
    // 7 is the length of "script=".
    return firstLine.substring (7, firstLine.indexOf('/'));
  }

 /**
  * Remove the line at lineIndex.
  */
  public void removeLine (int lineIndex) {
    if (lineIndex >= lines.size() | lineIndex < 0)
      return;
    lines.removeElementAt (lineIndex);
  }

 /**
  * Inserts a custom line. Assumes that the
  * line is already formatted. Otherwise use
  * addKeyValue() instead.
  */
  public void insertLine (int lineIndex,String newLine) {
    lines.insertElementAt (newLine, lineIndex);
  }

 /**
  * Adds a new line along with formatting of
  * the INI-style key and value. The prefix
  * is added to the line before the key as:
  * PREFIX:KEY=VALUE, or KEY=VALUE if prefix
  * is blanks.
  */
  public void addKeyValue (int lineIndex, String prefix,
    String key, String value)  {
    StringBuffer buffer = new StringBuffer();
    if (prefix==null)
      prefix = "";
    if (prefix.length() > 0)
      prefix = prefix.trim().toUpperCase() + ":";
    // The prefix is padded to 12 characters but never cut. Example: "gen" becomes "GEN:" plus 8
    // spaces, and null gives 12 spaces.
    while (prefix.length() < 12)
      prefix += " ";
    buffer.append(prefix);
    buffer.append (key.trim().toUpperCase());
    buffer.append ('=');
    buffer.append (value.trim());
    insertLine (lineIndex, buffer.toString());
  }

 /**
  * Parses the COPYRIGHT directives after the first line
  * and builds a copyright text block.
  */
  public String getCopyrightText()  {
    String line=null;
    StringBuffer copyright = new StringBuffer();
    // firstLine uses up the first line, so that line is never checked. It also resets the shared
    // cursor.
    firstLine();
    while ((line = nextLine()) != null)  {
      line = line.trim();
      if (line.toUpperCase().startsWith("COPYRIGHT=")) {
        copyright.append (line.substring (10));
        copyright.append('\n');
      }
    }
    return copyright.toString();
  }
}
