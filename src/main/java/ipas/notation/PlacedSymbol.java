package ipas.notation;

import java.awt.Graphics;

import javax.swing.ImageIcon;

/**
  This draws a SymbolEntry at a specific location relative
  to the Staff.  Without an icon, the entry's index is drawn
  as a character.
*/

public class PlacedSymbol {
  private SymbolEntry entry;
  private Staff staff;
  private int x = 0;
  private int y = 0;
  private ImageIcon icon = null;

  public PlacedSymbol() {
    try {
      init();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void init() throws Exception
  {
  }

  public PlacedSymbol(SymbolEntry entry, Staff staff, int x, int y) {
    this.staff = staff;
    this.entry = entry;
    // The icon is fetched once here. The entry must be non-null.
    icon = entry.getIcon();
    this.x = x;
    this.y = y;
  }

  public Staff getStaff() {
    return staff;
  }

  /**
   * Only the no-icon case draws anything. It draws the entry's index as a character, shifted right
   * by the entry width and down by the entry height from the staff's middle line. An entry with an
   * icon draws nothing.
   */
  public void draw(Graphics g) {
    if (icon == null) {
      String text = (char) entry.getIndex() + "";
      int yy = y + entry.getHeight() + staff.getMiddleY();
      g.drawString(text, x + entry.getWidth(), yy);
    }
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

}
