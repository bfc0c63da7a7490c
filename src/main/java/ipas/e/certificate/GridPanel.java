/*
 * Lays out added components in a white two-column grid with 30-pixel gaps, adding rows as needed.
 * addBlank pads the grid with an empty white cell, and getPageCount reports how many cells have
 * been added, blanks included.
 */
package ipas.e.certificate;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JPanel;

public class GridPanel
    extends JPanel
{

  private BorderLayout borderLayout = new BorderLayout();
  private JPanel itemsPanel = new JPanel();
  private GridLayout gridLayout = new GridLayout();

  public GridPanel()
  {
    try {
      initComponents();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Load up the component with content.
   */
  void initComponents() throws Exception
  {
    setLayout(borderLayout);
    itemsPanel.setLayout(gridLayout);
    gridLayout.setColumns(2);
    gridLayout.setHgap(30);
    // Zero rows lets GridLayout add rows as items arrive while keeping two columns.
    gridLayout.setRows(0);
    gridLayout.setVgap(30);
    itemsPanel.setBackground(Color.white);
    add(itemsPanel, BorderLayout.CENTER);
  }

  public void addItem(Component lesson)
  {
    itemsPanel.add(lesson);
  }

  public void addBlank()
  {
    JPanel blank = new JPanel();
    blank.setBackground(Color.white);
    itemsPanel.add(blank);
  }

  public int getPageCount()
  {
    // Blank cells are counted too, so after one addItem and one addBlank this returns 2.
    return itemsPanel.getComponentCount();
  }
}
