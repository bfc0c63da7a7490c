/*
 * Loads key-value parameters from a URL into a table and serves them through typed getters. A null
 * codec selects the plain text reader; otherwise the binary reader decodes length-prefixed
 * records, the layout save writes back. Every getter reads through getString, which throws when
 * the key is absent. The OrDefault, font and color getters catch any failure and return the
 * supplied default.
 */
package app.util;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ParameterFile {

  URL source;
  /**
   * Lookups lower-case their argument, so names match regardless of case as long as the stored key
   * is lower case.
   */
  Hashtable values = new Hashtable();
  TextCodec2 codec = new TextCodec2();

  public ParameterFile(String filename, TextCodec2 codec) throws Exception {
    this(new URL("file:" + filename), codec);
  }

  /**
   * Reads the whole source once; with a null codec the text format is used and the codec field
   * stays null.
   */
  public ParameterFile(URL filename, TextCodec2 codec) throws Exception {
    this.codec = codec;
    source = filename;
    if (codec != null) loadBinary();
    else loadText();
  }

  public ParameterFile(String filename) throws Exception {
    this(new URL("file:" + filename), null);
  }

  /**
   * Writes a UTF header naming the author, then each encoded lower-cased key and encoded value,
   * each preceded by its byte length, and ends with -1. The passed codec is used, not the loading
   * one.
   */
  public void save(String author, TextCodec2 codec) throws Exception {
    String filename = FileUtil.addExtension(FileUtil.removeExtension(source.getPath(), "txt"), "cmp");
    DataOutputStream os = new DataOutputStream(new FileOutputStream(filename));
    Enumeration en = values.keys();
    os.writeUTF("/enc/ " + author + '\n');
    while (en.hasMoreElements()) {
      String key = (String) en.nextElement();
      String val = (String) values.get(key);
      byte[] bkey = codec.encode(key.toLowerCase());
      os.writeInt(bkey.length);
      os.write(bkey);
      byte[] bval = codec.encode(val);
      os.writeInt(bval.length);
      os.write(bval);
    }
    os.writeInt(-1);
    os.close();
  }

  private void loadBinary() throws Exception {
    DataInputStream dis = new DataInputStream(source.openStream());
    String desc = dis.readUTF();
    while (desc.length() == -1) {
    }
    // A length of -1 is the end marker written by save; any other value is the key length.
    int len = dis.readInt();
    while (len != -1) {
      byte[] bkey = new byte[len];
      dis.read(bkey);
      byte[] bval = new byte[dis.readInt()];
      dis.read(bval);
      String key = codec.decode(bkey);
      String val = codec.decode(bval);
      values.put(key, val);
      len = dis.readInt();
    }
    dis.close();
  }

  private void loadText() throws Exception {
    InputStream is = source.openStream();
    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    String line;
    while ((line = reader.readLine()) != null) {
      // The appended marker guarantees a match, so a line without a comment keeps its value to the
      // end; e.g. "Width = 10 // px" gives key width and value 10.
      line += "//";
      int equ = line.indexOf("=");
      int c = line.indexOf("//");
      // Lines with no '=' before the comment are ignored; a repeated key keeps its last value.
      if (equ > -1 && equ < c) {
        String key = line.substring(0, equ).toLowerCase().trim();
        String val = line.substring(equ + 1, c).trim();
        values.put(key, val);
      }
    }
    reader.close();
  }

  private Exception missingParameter(String par) {
    return new Exception("The parameter " + par + " is missing in the " + source.getPath() + " parameters file.");
  }

  /**
   * Looks up the key equal to the codec's encoding of the lower-cased name, read back as a String
   * in the platform charset.
   */
  public byte[] getEncodedBytes(String key) throws Exception {
    byte[] bts = codec.encode(key.toLowerCase());
    return getRawBytes(new String(bts));
  }

  public byte[] getRawBytes(String key) throws Exception {
    Object result = values.get(key.toLowerCase());
    if (result == null) throw missingParameter(key);
    return ((String) result).getBytes();
  }

  public int getInt(String par) throws Exception {
    // Non-numeric text throws NumberFormatException, which the OrDefault variant treats like a
    // missing key.
    return new Integer(getString(par)).intValue();
  }

  public int getIntOrDefault(String par, int defaultvalue) {
    try {
      return getInt(par);
    } catch (Exception rr) {
      return defaultvalue;
    }
  }

  public double getDouble(String par) throws Exception {
    return new Double(getString(par)).doubleValue();
  }

  public double getDoubleOrDefault(String par, double defaultvalue) {
    try {
      return getDouble(par);
    } catch (Exception rr) {
      return defaultvalue;
    }
  }

  public boolean getBoolean(String key) throws Exception {
    String val = getString(key).toLowerCase();
    // Values beginning with yes or true, in any case, are true; anything else, including 1, is
    // false.
    if (val.startsWith("yes")) return true;
    if (val.startsWith("true")) return true;
    return false;
  }

  public boolean getBooleanOrDefault(String key, boolean defaultvalue) {
    try {
      return getBoolean(key);
    } catch (Exception rr) {
      return defaultvalue;
    }
  }

  public String getString(String par) throws Exception {
    String result = (String) values.get(par.toLowerCase());
    if (result == null) throw missingParameter(par);
    return new String(result);
  }

  public String[] getStringArray(String par) throws Exception {
    return split(par, ",");
  }

  public String[] split(String par, String delim) throws Exception {
    Vector result = new Vector();
    // The appended delimiter closes the last piece; e.g. "a,,b" gives a, empty, b. The loop stops
    // at index 0, so an empty value or one starting with the delimiter yields an empty array.
    String txt = getString(par) + delim;
    int p = txt.indexOf(delim);
    int old = 0;
    while (p > 0) {
      result.addElement(txt.substring(old, p));
      old = p + 1;
      p = txt.indexOf(delim, old);
    }
    String[] list = new String[result.size()];
    result.copyInto(list);
    return list;
  }

  public String getStringOrDefault(String par, String defaultvalue) {
    try {
      return getString(par);
    } catch (Exception rr) {
      return defaultvalue;
    }
  }

  /**
   * Expects name,style,size; e.g. "Dialog,1,12" gives Font("Dialog", 1, 12). With fewer than two
   * commas, parseFont throws and the default is returned.
   */
  public Font getFont(String key, Font defaultvalue) {
    try {
      String value = getString(key);
      return parseFont(value);
    } catch (Exception ex) {
      return defaultvalue;
    }
  }

  public String getFontName(String key, Font defaultvalue) {
    try {
      String value = getString(key);
      return value.substring(0, value.indexOf(','));
    } catch (Exception ex) {
      return defaultvalue.getName();
    }
  }

  public int getFontStyle(String key, Font defaultvalue) {
    try {
      String value = getString(key);
      int comma = value.indexOf(',');
      return Integer.parseInt(value.substring(comma + 1, value.indexOf(',', comma + 1)));
    } catch (Exception ex) {
      return defaultvalue.getStyle();
    }
  }

  public int getFontSize(String key, Font defaultvalue) {
    try {
      String value = getString(key);
      int comma1 = value.indexOf(',');
      int comma2 = value.indexOf(',', comma1 + 1);
      // With no comma both indexes are -1 and the whole value is parsed, so "12" gives 12.
      return Integer.parseInt(value.substring(comma2 + 1, value.length()));
    } catch (Exception ex) {
      return defaultvalue.getSize();
    }
  }

  private Font parseFont(String value) throws Exception {
    int comma1 = value.indexOf(',');
    int comma2 = value.indexOf(',', comma1 + 1);
    int len = value.length();
    String name = value.substring(0, comma1);
    String style = value.substring(comma1 + 1, comma2);
    String size = value.substring(comma2 + 1, len);
    return new Font(name, Integer.parseInt(style), Integer.parseInt(size));
  }

  /**
   * Out-of-range components make the Color constructor throw, so the default is returned.
   */
  public Color getColor(String key, Color defaultvalue) {
    try {
      String value = getString(key);
      return parseColor(value);
    } catch (Exception ex) {
      return defaultvalue;
    }
  }

  private Color parseColor(String value) {
    int old = 0;
    int indice = 0;
    int red = 0, green = 0, blue = 0;
    // The trailing comma closes the last piece. Unparsable pieces are skipped without advancing
    // indice, so "x,10,20,30" gives 10, 20, 30. Missing components stay 0, and pieces after the
    // third are ignored.
    value = value + ",";
    int len = value.length();
    for (int p = 0; p < len; p++) {
      if (value.charAt(p) == ',') {
        String txt = value.substring(old, p);
        old = p + 1;
        try {
          if (indice == 0) red = new Integer(txt).intValue();
          if (indice == 1) green = new Integer(txt).intValue();
          if (indice == 2) blue = new Integer(txt).intValue();
          indice++;
        } catch (Exception exfrgt) {
        }
      }
    }
    return new Color(red, green, blue);
  }

  public boolean containsKey(String key) {
    return values.containsKey(key.toLowerCase());
  }

}
