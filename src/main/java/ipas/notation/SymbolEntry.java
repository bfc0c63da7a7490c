package ipas.notation;

import javax.swing.ImageIcon;

/**
  This is a single record from the symbol table that describes an icon
  used by the staff.  It could be a loaded image, or a character from
  a font.
*/

public class SymbolEntry {
  private SymbolTable table;
  private int index = 0;
  private int width = 0;
  private int height = 0;
  private String imageName = null;
  private String key;
  
  /**
   * The record has fixed columns: index in 0-2, width in 4-7, height in 9-12, key from 14 on.
   * Example: "065 0012 0020 clef". A shorter record or a non-digit field throws.
   */
  public SymbolEntry(SymbolTable table, String record) {
    this.table = table;
    index = Integer.parseInt(record.substring(0,3));
    width = Integer.parseInt(record.substring(4,8));
    height = Integer.parseInt(record.substring(9,13));
    key = record.substring(14);
  }

  public String getImageName() {
    return imageName;
  }

  public ImageIcon getIcon() {
    return imageName == null ? null: table.getIcon(imageName);
  }

  public String getKey() {
    return key;
  }

  public int getHeight() {
    return height;
  }

  public int getWidth() {
    return width;
  }

  public int getIndex() {
    return index;
  }
}
