/*
 * Holds a list of named items, each with a description, info text and optional small and large
 * images, and presents them as a three-column read-only table. Callers set the image directory,
 * add items, optionally sort them by name, and then call configureColumns on the JTable to apply
 * column widths and the icon renderer. Lookup helpers map a typed name prefix to a row, and a row
 * to its tooltip, large image or short name.
 */
package ipas.ui;

import java.awt.Color;
import java.awt.Component;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import jbc.grid.JbcGridTable;

public class ItemTableModel  extends AbstractTableModel   {
  public int
    NAME_COLUMN = 0,
    ICON_COLUMN = 1,
    INFO_COLUMN = 2;
  private int COLUMN_COUNT = 3;
  private Vector items = new Vector();
  private NameComparator comparator = new NameComparator();
  /**
   * Put in front of image file names when each Item is built, so it must be set before addItem;
   * changing it later does not affect items already added.
   */
  private String imageDir = "";

  
  public ItemTableModel() {
    super();
  }
  
  public void configureColumns(JTable results)	{
  // Set the preferred column widths
    for (int i=0; i < getColumnCount(); i++){
      results.getColumnModel()
             .getColumn(i)
             .setPreferredWidth(getColumnWidth(i));
    } 
  // Draw the icon column with its own renderer
    results.getColumnModel().getColumn(ICON_COLUMN)
           .setCellRenderer(new IconCellRenderer());
  }

  public void setImageDir(String theDir)  {
    imageDir = theDir;
  }

  public String getColumnName(int col)  {
    return "";
  }
  public int getRowCount() {
    return items.size();
  }
  public int getColumnCount() {
    return COLUMN_COUNT;
  }
  public Object getValueAt(int row, int col)  {
    Item item = (Item)items.elementAt(row);
    if (col == NAME_COLUMN) {
      return item.name;
    }
    else if (col == INFO_COLUMN) {
      return item.info;
    }
    else {
      // The icon column returns an empty label; IconCellRenderer ignores this value and draws the
      // item's icon itself.
      return new JLabel();
    }
  }
  public int getColumnWidth(int column) {
    if (column == NAME_COLUMN) {
      return 120;
    }
    else if (column == INFO_COLUMN) {
      return 120;
    }
    else if (column == ICON_COLUMN) {
      return 80;
    }
    else {
      return 0;
    }
  }
  public boolean isCellEditable(int row, int col)	{
    return false;
  }
  public void addItem (String name, String description, String info,
                        String iconImage, String bigImage)  {	   items.add(new Item(name, description, info, iconImage, bigImage));
  }
  /**
   * Uses String.compareTo, which is case-sensitive, so "Zebra" sorts before "apple".
   */
  public void sortItems() {
    Collections.sort(items,comparator) ;
  }
  /**
   * Returns the first case-insensitive prefix match in the current order, or -1 if none matches;
   * for example, "ap" finds "Apple" before "Apricot" once sorted. An empty name matches row 0 when
   * any items exist.
   */
  public int findRow (String name)  {
    String matcher = name.toUpperCase();
    for (int i=0; i < items.size(); i++)   {
      Item item = (Item)items.elementAt(i);
      if (item.name.toUpperCase().startsWith(matcher))
        return i;
    }
    return -1;
  }
  public String getTooltip(int row) {
    if (row == -1)  {
      return "";
    }
    else  {
      Item item = (Item)items.elementAt(row);
      return item.name + "\n     " + item.description;
    }
  }
  public ImageIcon getIcon (int row)  {
    if (row == -1)  {
      return null;
    }
    else  {
      Item item = (Item)items.elementAt(row);
      return item.image;
    }
  }
  public String getItemName(int row) {
    if (row == -1)
      return "";
    else  {
      Item item = (Item)items.elementAt(row);
      return item.shortName;
    }
  }

  public class NameComparator implements Comparator  {
    public int compare (Object object1, Object object2)  {
      return ((Item)object1).name.compareTo(((Item)object2).name);
    }
  }

  public class Item {
    String name,description,info;
    ImageIcon icon = null;
    ImageIcon image = null;
    String shortName = "";
    public Item (String theName, String theDescription, String theInfo,
                  String iconImage, String bigImage)  {
      name = theName;
      description = theDescription;
      info = theInfo;
      if (iconImage.length() > 0) {
        icon = new ImageIcon (imageDir + iconImage);
      }
      if (bigImage.length() > 0)  {
        image = new ImageIcon (imageDir + bigImage);
        // Drops the last four characters as an extension, so "tree.gif" gives "tree"; a name
        // shorter than four characters makes substring throw.
        shortName = bigImage.substring (0, bigImage.length()-4);
      }
    }
  }
  
  class IconCellRenderer  extends JLabel implements TableCellRenderer   {
    public IconCellRenderer()  {
      super();
      setHorizontalAlignment(JLabel.CENTER); 
      setOpaque (true);
    }
  
    public Component getTableCellRendererComponent(JTable table,
      Object object, boolean isSelected, boolean hasFocus, 
      int row, int column)  {
      Color alt = table.getBackground();
      if (table instanceof JbcGridTable)  {
        JbcGridTable grid = (JbcGridTable)table;
        alt = grid.getAlternateBackgroundColor();
      }

      // The test (row|1)==row holds for odd rows, so rows 1, 3 and 5 use the alternate color; only
      // a JbcGridTable supplies that color, and other tables keep their normal background.
      if (isSelected)
        setBackground(table.getSelectionBackground());
      else if (!isSelected && (row|1) == row)
        setBackground (alt);
      else
        setBackground(table.getBackground());
        
      // Uses the row index directly on the item list, in the order the model currently holds the
      // items.
      setIcon (((Item)items.elementAt(row)).icon);
      return this;
    }
  }
}
