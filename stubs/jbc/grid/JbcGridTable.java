// Stands in for jbc.grid.JbcGridTable (JBC grid component, not served): a JTable with an alternate row colour.
package jbc.grid;

import java.awt.Color;

import javax.swing.JTable;

public class JbcGridTable extends JTable {
  private Color alternateBackground = new Color(235, 235, 235);

  public Color getAlternateBackgroundColor() {
    return alternateBackground;
  }
}
