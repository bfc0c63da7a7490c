/*
 * Paints five horizontal staff lines on a dark panel, then every added symbol in insertion order.
 * Line positions derive from a middle y and a spacing. Symbols can call back into drawLedgerLines
 * to add short lines above or below the staff.
 */
package ipas.notation;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.JPanel;

/**
  Staff draws a staff with possible ledger lines, and can
  draw symbols on the staff.
*/

public class Staff extends JPanel {
  private int[] lineYs = new int[5];
  private int spacing = 8;
  private Vector symbols = new Vector();

  public Staff() {
    try {
      initLayout();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public Staff(int staffMiddleY, int spacing) {
    this();
    setSpacing(staffMiddleY, spacing);
  }

  private void initLayout() throws Exception {
    setBackground(Color.darkGray);
    setForeground(Color.green);
    setLayout(null);
  }

  /**
   * Fills the five line positions symmetrically around the middle, with index 0 as the top line:
   * middle 40 and spacing 8 give 24, 32, 40, 48, 56.
   */
  public void setSpacing(int staffMidY, int spacing) {
    int y ;
    this.spacing = spacing;
    for (int i = 0; i < 3; i++) {
      y = i * spacing;
      lineYs[2 + i] = staffMidY + y;
      lineYs[2 - i] = staffMidY - y;
    }
  }

  public void addSymbol(PlacedSymbol symbol) {
    if (symbol != null)
      symbols.addElement(symbol);
    repaint();
  }

  public void clearSymbols() {
    symbols.removeAllElements();
    repaint();
  }

  @Override
  public void paint(Graphics g) {
    g.setColor(getForeground());
    int w = getWidth();
    for (int i = 0; i < 5; i++)
      g.drawLine(0, lineYs[i], w, lineYs[i]);
    for (int i = 0; i < symbols.size(); i++)
      ((PlacedSymbol) symbols.elementAt(i)).draw(g);
  }

  public int getMiddleY() {
    return lineYs[2];
  }

  public int getLineY(int index) {
    // Numbers the lines from the bottom: 1 gives the lowest line and 5 the top one.
    return lineYs[5 - index];
  }

  public int getSpacing() {
    return spacing;
  }

  public void drawLedgerLines(Graphics g, int x, int y) {
    drawLedgerLines(g, x, y, 14);
  }

  public void drawLedgerLines(Graphics g, int x, int y, int width) {
    int yy;
    // y is measured from the middle line, and ledger lines start three spacings out, one spacing
    // past the outer staff line. With spacing 8, y=-30 draws only at -24. Below the staff a
    // 3-pixel tolerance lets y=21 already draw at +24. A y of 0 draws nothing.
    if (y < 0) {
      yy = -spacing * 3;
      while (yy >= y) {
        int p = yy + getMiddleY();
        yy -= spacing;
        g.drawLine(x-4,p,x+width+4,p);
      }
    }
    else if (y > 0) {
      yy = spacing * 3;
      while (yy-3 <= y) {
        int p = yy + getMiddleY();
        yy += spacing;
        g.drawLine(x-4,p,x+width+4,p);
      }
    }
  }
}
