package app.grid;

import app.util.FileUtil;
import java.awt.Color;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * GridModel:
 *
 * Represents the model which is used by the grid to recall pan,
 * size, grid size, etc.  This grid model is maintained by all grid
 * implementations and is used during load and save.  It is really
 * just a primitive non-easily constructed compilable version of the
 * actual grid class.
 */

public class GridModel extends Vector
{
  // Version number
  public final int versionMajor = 0;
  /**
   * Written into a new VERS line by load when the file has none, so loaded text files without one
   * read back as version 0.
   */
  public final int versionMinor = 0;

  // ******************************* //
  // *********** CREATORS ********** //
  // ******************************* //

  public GridModel ()
  { }

  /**
   * Reads a text file, one element per line, with line terminators removed.
   */
  public GridModel (String fileName)
      throws IOException
  {
    load (fileName);
  }

  // Copy constructor:
  public GridModel (GridModel b)
  {
    // Every element must be a String, or the cast throws ClassCastException.
    for (int i = 0; i < b.size (); i++)
      {
        addElement (new String ((String) b.elementAt (i)));
      }
  }

  /**
   * readGrid starts at the record size integer, so the four-byte "GRID" tag written by writeGrid
   * must already have been read from the stream.
   */
  public GridModel (DataInputStream dis)
      throws IOException
  {
    readGrid (dis);
  }


  // ******************************* //
  // *********** ACCESSORS ********* //
  // ******************************* //

  public void clear ()
  {
    removeAllElements ();
  }

  // Returns the line which begins with "start"
  public String findLine (String start)
  {
    // Prefix match, first hit wins: "TITL" also matches a line starting "TITLE". Returns null when
    // nothing matches.
    for (int i = 0; i < size (); i++)
      {
        String st;
        st = (String) elementAt (i);

        if (st.startsWith (start))
          return st;
      }

    return null;
  }

  /**
   * Same prefix rule as findLine. Returns -1 when nothing matches.
   */
  public int indexOfLine (String start)
  {
    for (int i = 0; i < size (); i++)
      {
        String st;
        st = (String) elementAt (i);

        if (st.startsWith (start))
          return i;
      }

    return -1;
  }

  // ******************************* //
  // *********** FILE SAVE ********* //
  // ******************************* //

  // Unifies 1-byte strings with regular strings

  public synchronized void writeGridRaw (DataOutputStream dos)
      throws IOException
  {
    // Header:
    dos.writeBytes ("GRID");

    // An integer representing the total number of bytes the
    // entire record will take, including both the size integer and
    // the strings which follow:
    int size = size ();
    // Counts the short line count plus one length byte and up to 255 chars per line, but not the
    // tag or this int. Lines "TITL a" and "VERS 0 0" give 2 + 7 + 9 = 18.
    int totalSize = 2; // for short integer

    for (int i = 0; i < size; i++)
      totalSize += 1 + Math.min (((String) elementAt (i)).length (), 255);
    dos.writeInt (totalSize);

    // The length integer
    dos.writeShort (new Integer (size).shortValue ());

    // Loop through all elements of the grid, outputting one by one:
    for (int i = 0; i < size; i++)
      {
        // Same as with grid length, the save refers to both the
        // length indicator and the string together!
        String st = (String) elementAt (i);
        // The length must fit one byte, so longer lines are cut at 255 chars. byteValue turns 200
        // into -56, which readUnsignedByte reads back as 200.
        int length = Math.min (st.length (), 255);
        dos.writeByte (new Integer (length).byteValue ());
        for (int c = 0; c < length; c++)
          dos.writeByte ((byte) st.charAt (c));
      }
  }

  /**
   * Goes through writeGrid, which rewrites UNIT 2 lines. writeGridRaw writes lines unchanged.
   */
  public void write (DataOutputStream dos)
  throws IOException
  {
       writeGrid(dos);
  }   

  // Unifies 1-byte strings with regular strings

  public synchronized void writeGrid (DataOutputStream dos)
      throws IOException
  {
    // Header:
    dos.writeBytes ("GRID");

    // An integer representing the total number of bytes the
    // entire record will take, including both the size integer and
    // the strings which follow:
    int size = size ();
    int totalSize = 2; // for short integer

    for (int i = 0; i < size; i++)
      totalSize += 1 + Math.min (((String) elementAt (i)).length (), 255);
    dos.writeInt (totalSize);

    // The length integer
    dos.writeShort (new Integer (size).shortValue ());

    // Loop through all elements of the grid, outputting one by one:
    for (int i = 0; i < size; i++)
      {
        // Same as with grid length, the save refers to both the
        // length indicator and the string together!
        String st = (String) elementAt (i);
        
	/* Write UNIT 2 lines out as UNIT 0. */
 	if (st.startsWith("UNIT 2"))
	    st = st.replace ("UNIT 2", "UNIT 0");

        // Measured after the UNIT rewrite. Both prefixes are six chars, so the rewrite does not
        // change the length.
        int length = Math.min (st.length (), 255);
        dos.writeByte (new Integer (length).byteValue ());
        for (int c = 0; c < length; c++)
          dos.writeByte ((byte) st.charAt (c));
      }
  }

  // ******************************* //
  // *********** FILE LOAD ********* //
  // ******************************* //

  // Unifies 1-byte strings with regular strings
  public synchronized void readGrid (DataInputStream dis)
      throws IOException
  {
    // Replaces the current contents rather than appending.
    clear ();

    // Record size, not used:
    dis.readInt ();
    // A signed short, so a negative count reads no lines.
    short length = dis.readShort ();
    for (int i = 0; i < length; i++)
      {
        // Unsigned, so lengths 128 to 255 written by writeGrid come back intact.
        int stringLen = dis.readUnsignedByte ();
        StringBuffer sb = new StringBuffer (stringLen);

        // Read this string into a string buffer:
        for (int c = 0; c < stringLen; c++)
          sb.append ((char) dis.readByte ());

        // Create a new element for the string at the end of the vector:
        addElement (sb.toString ());
      }
  }

  // Loads a file, given the name of a file
  public synchronized GridModel load (String fileName)
      throws IOException
  {
    // Remove old grid:
    clear ();

    // Set up a buffered reader:
    BufferedReader d = new BufferedReader (new FileReader (fileName));
    String fileLine;

    // Read in each line of the file
    while ((fileLine = d.readLine ()) != null)
      addElement (fileLine);

    // Insert information:
    if (getTitle () == null)
      insertElementAt ("TITL " + fileName, 0);

    // Both inserts go to index 0. When both are added, VERS ends up first and TITL second.
    if (getVersion () == -1)
      insertElementAt ("VERS " + Integer.toString (versionMajor)
          + " " + Integer.toString (versionMinor), 0);

    return this;
  }

  public synchronized void saveFile (String fileName)
      throws IOException
  {
    // Writes plain text with CRLF endings, one byte per char. load can read it back.
    DataOutputStream out = new DataOutputStream (new FileOutputStream (fileName));

    for (int i = 0, size = size (); i < size; i++)
      {
        String line = (String) elementAt (i);

        // Write each element:
        for (int c = 0; c < line.length (); c++)
          out.writeByte (line.charAt (c));

        // Write a carrige return an linefeed:
        out.writeByte ('\r');
        out.writeByte ('\n');
      }
  }

  // ******************************* //
  // *********** ANALYSIS ********** //
  // ******************************* //

  public String getLine (int idx)
  {
    return (String) elementAt (idx);
  }

  public String getTitle ()
  {
    // "peel the word off..."
    String s = findLine ("TITL");
    // Returns only the first space-separated word after the keyword, and "" when the keyword
    // stands alone. A file name containing spaces gives a shortened title.
    return s != null ? getToken (s, 1) : null;
  }

  // Retrieves version number:

  public int getVersion ()
  {
    String s = findLine ("VERS");
    // Only the first number after VERS is parsed. A non-numeric value throws
    // NumberFormatException.
    return s != null ? getIntToken (s, 1) : -1;
  }

  // Coverage:

  public boolean hasCoverage ()
  {
    return getCoverage () != null ? true : false;
  }

  /**
   * null removes the first COVR line. Otherwise the first COVR line is replaced, or a new one is
   * appended at the end.
   */
  private void setCoverage (String fileName)
  {
    int cvIndex = indexOfLine ("COVR");

    // Builds out the line:
    String coverageLine = "COVR " + fileName;

    // Set line:
    if (fileName == null | fileName == "")
      {
        // If string is null, then remove the line.
        if (cvIndex != -1)
          removeElementAt (cvIndex);
      }
    else
      {
        if (cvIndex == -1)
          addElement (coverageLine);
        else
          setElementAt (coverageLine, cvIndex);
      }
  }

  public void clearCoverage ()
  {
    setCoverage (null);
  }

  public String getCoverage ()
  {
    String line;

    // Return null if there is no coverage line:
    if ((line = findLine ("COVR")) == null)
      return null;

    // Otherwize, strip off the prefix with the stripCoverPrefix ()
    // function:
    return stripCoverPrefix (line);
  }

  // Resolve coverage is used to search around for a piece of coverage which might have the same name but which
  // might be in a different path than the grid.

  // Returns 0 if there is no coverage line.  Returns 1
  // if found by nominal path (already valid).  Returns 2 if
  // coverage was found in a search path.  Returns -1 if no
  // coverage was found.

  public int resolveCoverage (String defaultPath, String gridPath)
  {
    // Search order: the grid's own directory, then the stored path, then defaultPath. A hit in the
    // grid directory wins and returns 2 even if the stored path also exists.
    String coverage = getCoverage (); // This is the coverage name

    if (coverage == null)
      return 0;

    // Pickoff the last peice of the coverage name, so we have
    // only the file part, no preceding directory information:
    String root = FileUtil.getFileName (coverage);

    // Check the grid's own path:
    if (gridPath != null)
      {
        // On a hit, the COVR line is rewritten to the found path, so later getCoverage calls
        // return it.
        String searchPath = FileUtil.joinPath (FileUtil.normalizePath (gridPath), root);

        // If the grid path works, then great, just return with the
        // correct coverage path:
        if (FileUtil.exists (searchPath))
          {
            // Yess, is there.. set coverage...
            setCoverage (searchPath);

            // Coverage is okay:
            return 2;
          }
      }


    // The stored path is kept as is, and no line is changed.
    if (FileUtil.exists (coverage))
      {
        // Coverage is valid...
        return 1;
      }

    // Set up search path:
    String searchPath = defaultPath + root;

    // defaultPath is joined by plain concatenation, so it needs a trailing separator: "lib/" +
    // "a.cov" gives "lib/a.cov".
    if (FileUtil.exists (searchPath))
      {
        // Yess, is there.. set coverage...
        setCoverage (searchPath);

        // Coverage is okay:
        return 2;
      }

    // All search path's have failed..
    return -1;
  }

  // Returns requested token in a string, or returns an empty string.

  public static String getToken (String st, int position)
  {
    int s, e;
    s = e = 0;

    // Append a space to ensure that we have at least one space...
    st = st + ' ';

    // Resize string until we find the correct space, then use that
    // space marker as the index into the string:
    for (int i = 0; i < position; i++)
      {
        // Position 0 returns "" because e stays 0. Two spaces in a row give "" for that position.
        // Asking past the last word also gives "". Example: getToken("GRID 8 5 8 5 x 2", 6)
        // returns "2".
        s = st.indexOf (" ", s) + 1;
        e = st.indexOf (" ", s);
        if (e < 0)
          return "";
      }

    // Check to see if we got anything:
    if (e <= 0 | s == e)
      return "";

    return st.substring (s, e);
  }

  public static int getIntToken (String st, int position)
  {
    // A missing token arrives as "", which throws NumberFormatException.
    return Integer.parseInt (getToken (st, position));
  }

  public static float getFloatToken (String st, int position)
  {
    // Float.valueOf("") throws NumberFormatException.
    return Float.valueOf (getToken (st, position)).floatValue ();
  }

  public static Color getColorToken (String st, int position)
  {
    // Reads three consecutive tokens as red, green and blue: "COLR 255 0 0" at position 1 is red.
    // Values outside 0 to 255 throw IllegalArgumentException.
    return new Color
        (getIntToken (st, position++),
        getIntToken (st, position++),
        getIntToken (st, position++));
  }

  public static String stripCoverPrefix (String st)
  {
    if (st == null)
      return "";

    // Drops the five chars "COVR " and keeps any spaces inside the path. The line must be at least
    // 5 chars long.
    return st.substring (5, st.length ());
  }

  public String toString ()
  {
    StringBuffer sb = new StringBuffer ();

    sb.append ("GridModel Dump\n");

    // Loop through all elements of the grid, outputting one by one:
    for (int i = 0; i < size (); i++)
      sb.append ("  " + (String) elementAt (i) + '\n');

    sb.append ("Total lines: " + size () + '\n');
    return sb.toString ();
  }
}
