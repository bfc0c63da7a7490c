package ipas.notation;

import java.awt.Graphics;

/**
  A LedgerSymbol is a symbol that is located above or below the
  staff.  This type of symbol gets additional ledger lines.
*/

public class LedgerSymbol extends PlacedSymbol {

  public LedgerSymbol() {
  }

  public LedgerSymbol(SymbolEntry entry, Staff staff, int x, int y) {
    super(entry, staff, x, y);
  }

  @Override
  public void draw(Graphics g) {
    // The symbol is drawn first and the ledger lines after it, so the lines lie over it.
    super.draw(g);
    getStaff().drawLedgerLines(g, getX(), getY());
  }

}
