package ipas.notation;

import ipas.IPas;

import java.awt.Font;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.ImageIcon;

/**
  SymbolTable is a table of SymbolEntries that can either be images
  or characters in a font.  This class figures out which type is being
  used and loads the appropriate font or icons.
*/

public class SymbolTable {
  public static int FORMAT_FONT = 0;  // symbols are characters in font
  public static int FORMAT_IMAGE = 1; // symbols are in image files
  private String baseUrl;
  /**
   * Indexed by the three-digit record index, so an index must be 0 to 255.
   */
  private SymbolEntry[] entries = new SymbolEntry[256];
  private Hashtable iconsByKey = new Hashtable();
  private Hashtable indexByKey = new Hashtable();
  private String fontName;
  private int fontSize;
  private int format = FORMAT_FONT;
  private Font font;

  /**
    Loads the symbol table in the given directory.
    For FORMAT_IMAGE, the individual icon images are loaded while
    reading the table.  The font named in the table is then loaded.
  */
  public SymbolTable(String baseUrl) {
    try {
      this.baseUrl = baseUrl;
      // The table must load before the font because parsing the @font line is what sets fontName
      // and fontSize.
      loadTable(baseUrl + "/symbolTable.txt");
      loadFont();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Any failure, including a missing resource, is ignored and leaves font null.
   */
  private void loadFont() {
    try {
      InputStream is =
          IPas.class.getResourceAsStream("/ipas/resources/fonts/" + fontName + ".ttf");
      Font font1 = Font.createFont(Font.TRUETYPE_FONT, is);
      is.close();
      font = font1.deriveFont(Font.PLAIN, (float) fontSize);
    }
    catch (Exception e) {
      return;
    }
  }

  public ImageIcon getIcon(String key) {
    // In font format the lookup goes through the entry key. In image format it uses the image
    // name.
    if (format == FORMAT_FONT) {
      SymbolEntry entry = findEntry(key);
      return entry == null ? null : entry.getIcon();
    }
    else
      return (ImageIcon) iconsByKey.get(key);
  }

  private SymbolEntry getEntry(int index) {
    // -1 is the not-found value from getIndex.
    return index == -1 ? null : entries[index];
  }

  private SymbolEntry findEntry(String key) {
    Integer index = (Integer) indexByKey.get(key);
    return index == null ? null : getEntry(index.intValue());
  }

  /**
    Returns the index in the entries array where the key
    is found, or -1 if the entry is not found.
  */
  public int getIndex(String key) {
    Integer index = (Integer) indexByKey.get(key);
    return index == null ? -1 : index.intValue();
  }

  private void parseFontLine(String s) {
    int i = s.indexOf(':');
    fontName = s.substring(6,i);
    fontSize = Integer.parseInt(s.substring(i+1));
  }

  private void parseFormatLine(String s) {
    // Any value not starting with 'f' selects image format. A format line must come before the
    // entries, since addEntry checks the format as each record is read.
    if (s.startsWith("@format=f"))
      format = FORMAT_FONT;
    else
      format = FORMAT_IMAGE;
  }

  /**
   * A repeated index replaces the earlier entry in the array, but the earlier key still maps to
   * that index.
   */
  private void addEntry(String record) {
    SymbolEntry entry = new SymbolEntry(this, record);
    Integer i = new Integer(record.substring(0,3));
    entries[i.intValue()] = entry;
    indexByKey.put(entry.getKey(), i);
    if (format == FORMAT_IMAGE) {
      String imageName = entry.getImageName();
      if (imageName != null)
        iconsByKey.put(imageName,
            new ImageIcon(baseUrl + "" + imageName));
    }
  }

  /**
    Loads the symbolTable.txt file that describes the font or
    graphics symbol set being used as icons.
  */
  private void loadTable(String fileName) throws Exception {
    // fileName is a filesystem path, turned into a file: URL here.
    URL url = new URL("file:" + fileName);
    InputStream is = url.openStream();
    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    String line;
    while ((line = reader.readLine()) != null) {
      // The whole line is lower-cased, so keys and font names end up lowercase, and lookups must
      // use lowercase keys.
      line = line.toLowerCase();
      // Any line that is not blank, a comment starting with '/', or a directive is parsed as an
      // entry. A malformed line throws and ends loading. The constructor catches this and keeps
      // the entries read so far.
      if (line.startsWith("/") | (line.length() == 0)) {
        // comment line, do nothing
      }
      else if (line.startsWith("@font="))
        parseFontLine(line);
      else if (line.startsWith("@format="))
        parseFormatLine(line);
      else
        addEntry(line);
    }
    is.close();
  }

  /**
   * An unknown key maps to -1, so the result is null.
   */
  public PlacedSymbol createSymbol(Staff staff, String key, int x, int y) {
    return createSymbol(staff, getIndex(key), x, y);
  }

  public PlacedSymbol createSymbol(Staff staff, int index, int x, int y) {
    SymbolEntry entry = getEntry(index);
    return entry == null
        ? null
        : new PlacedSymbol(entry, staff, x, y);
  }

  /**
   * Returns null when the key is unknown.
   */
  public LedgerSymbol createLedgerSymbol(Staff staff, String key, int x, int y)
  {
    SymbolEntry entry = findEntry(key);
    return entry == null
        ? null
        : new LedgerSymbol(entry, staff, x, y);
  }

  public LedgerSymbol createLedgerSymbol(Staff staff, int index, int x, int y)
  {
    SymbolEntry entry = getEntry(index);
    return entry == null
        ? null
        : new LedgerSymbol(entry, staff, x, y);
  }

  public Font getFont() {
    return font;
  }

}
