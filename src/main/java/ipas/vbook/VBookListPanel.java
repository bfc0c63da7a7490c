/*
 * Lets the user pick, add or remove a product from the current user's list. load takes the current
 * user from the coordinator, fills a single-selection list with that user's products, selects the
 * recent product or the first row, sets header and instruction text from the coordinator's catalog
 * and then shows or hides the buttons. Add and remove clicks only fire "AddVBookClick" and
 * "RemoveVBookClick" property changes for listeners to act on; a pick click hands the chosen
 * product to the coordinator, then fires "PickVBookClick". applyTheme loads the images of the
 * three buttons.
 */
package ipas.vbook;

import ui.layout.AlignedLayout;

import ipas.dialog.IconButton;
import ipas.dialog.ShadowBorder;
import ipas.dialog.TheaterButton;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.SkinDecorator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * VBookListPanel.java
 *
 * Lists the current user's products so one can be picked, added or removed.
 */

public class VBookListPanel extends JPanel {

  private VBookCoordinator vbookController; // Vbook task provides ui behavior
  /**
   * Settings taken from the coordinator, used to build the pick button.
   */
  private AnalyzerSession context;

  private int selectedIndex = -1; // Index of the row drawn highlighted
  /**
   * Null until load runs; refreshList does nothing while it is null.
   */
  private UserProfile publicationModel = null; //Model to get object info
  private UserProfile.ProfileProduct selectedItem; //Currently selected list line

  /**
   * Built by the full constructor before buildUi, which sizes it and puts it in pickWrap.
   */
  private TheaterButton pickButton = null; // go with current selected line

  private ShadowBorder spacer = new ShadowBorder(10);
  private JPanel centerPanel = new JPanel();
  private AlignedLayout centerLayout = new AlignedLayout();
  private JPanel listPanel = new JPanel();
  private JLabel instructionLabel = new JLabel();
  private JScrollPane listScroll = new JScrollPane();
  private BorderLayout listLayout = new BorderLayout();
  private JList productList = new JList();
  private IconButton addButton = new IconButton("plusButton");
  private AlignedLayout outerLayout = new AlignedLayout();
  private JPanel wrapperPanel = new JPanel();
  private JPanel pickPanel = new JPanel();
  private FlowLayout pickLayout = new FlowLayout();
  private JPanel pickWrap = new JPanel();
  private BorderLayout pickWrapLayout = new BorderLayout();
  private JLabel headerLabel = new JLabel();
  private JPanel buttonPanel = new JPanel();
  private JPanel borderedPanel = new JPanel();
  private IconButton removeButton = new IconButton("minusButton");
  private AlignedLayout buttonLayout = new AlignedLayout();
  private BorderLayout caseLayout = new BorderLayout();
  private JPanel spacerPanel = new JPanel();

  /**
   * Insets the center content 35 px on the left and 30 px on the right.
   */
  private Border headerBorder = BorderFactory.createEmptyBorder(0, 35, 0, 30);

  public VBookListPanel() {
    try {
      buildUi();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public VBookListPanel(VBookCoordinator vbook) {
    try {
      vbookController = vbook;
      context = vbook.getSettings();
      pickButton = new TheaterButton(context, "enter",
                                             "Go to selected publication");
      buildUi();
      pickButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          onPickClicked(e);
        }
      });
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  private void buildUi() throws Exception {
    centerLayout.setAlignment(1);
    centerLayout.setHgap(0);
    centerLayout.setVgap(5);
    outerLayout.setAlignment(1);
    this.setLayout(outerLayout);
    this.setBorder(null);
    this.setOpaque(false);
    centerPanel.setLayout(centerLayout);
    addButton.setToolTipText("Add to the list");
    addButton.setMargin(new Insets(0, 0, 0, 0));
    removeButton.setToolTipText("Remove from the list");
    removeButton.setMargin(new Insets(0, 0, 0, 0));
    spacerPanel.setPreferredSize(new Dimension(10, 20));
    instructionLabel.setVerticalAlignment(SwingConstants.BOTTOM);
    centerPanel.add(headerLabel);
    centerPanel.add(spacerPanel);
    centerPanel.add(instructionLabel);
    centerPanel.add(listPanel);
    centerPanel.add(pickPanel);
    borderedPanel.setPreferredSize(new Dimension(600, 380));
    borderedPanel.setLayout(caseLayout);
    borderedPanel.setBorder(spacer);
    borderedPanel.setOpaque(false);
    borderedPanel.add(centerPanel, BorderLayout.CENTER);
    headerLabel.setFont(new java.awt.Font("Tahoma", 1, 24));
    headerLabel.setHorizontalAlignment(SwingConstants.CENTER);
    headerLabel.setText("<header here>");
    instructionLabel.setFont(new java.awt.Font("Tahoma", 1, 16));
    instructionLabel.setPreferredSize(new Dimension(140, 16));
    instructionLabel.setText("<instruction line here>");
    listPanel.setLayout(listLayout);
    addButton.setFocusable(false);
    addButton.setFocusPainted(false);
    addButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The old value "" always differs from "click", so every press reaches listeners; the list
        // itself is reloaded only when load runs again.
        firePropertyChange("AddVBookClick", "", "click");
      }
    });
    pickButton.setPreferredSize(new Dimension(60, 60));
    productList.setFont(new java.awt.Font("Tahoma", 1, 18));
    // Single selection, so getSelectedValue and getSelectedIndex refer to one row at most.
    productList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    pickPanel.setOpaque(false);
    pickPanel.setPreferredSize(new Dimension(10, 90));
    pickPanel.setLayout(pickLayout);
    wrapperPanel.setBorder(null);
    wrapperPanel.setOpaque(false);
    pickWrap.setOpaque(false);
    pickWrap.setPreferredSize(new Dimension(80, 80));
    pickWrap.setLayout(pickWrapLayout);
    listScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.
                                            HORIZONTAL_SCROLLBAR_NEVER);
    listScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.
                                          VERTICAL_SCROLLBAR_ALWAYS);
    // Fixed at 260 by 150; rows wider than that are cut off, since the horizontal bar never
    // appears.
    listScroll.setPreferredSize(new Dimension(260, 150));
    centerPanel.setBorder(headerBorder);
    listPanel.setOpaque(false);
    buttonPanel.setOpaque(false);
    buttonPanel.setLayout(buttonLayout);
    removeButton.setFocusPainted(false);
    removeButton.setFocusable(false);
    removeButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        firePropertyChange("RemoveVBookClick", "", "click");
      }
    });
    listPanel.add(listScroll, BorderLayout.CENTER);
    listPanel.add(buttonPanel, BorderLayout.EAST);
    buttonPanel.add(addButton);
    buttonPanel.add(removeButton);
    pickPanel.add(pickWrap);
    pickWrap.add(pickButton, BorderLayout.CENTER);
    // The list becomes the scroll pane's view, so it scrolls when rows overflow the 150 px height.
    listScroll.getViewport().add(productList);
    wrapperPanel.add(borderedPanel);
    this.add(wrapperPanel);

  }

  private void onPickClicked(ActionEvent e) {
    // Nothing selected gives null, and then the user's first product is used instead.
    selectedItem = (UserProfile.ProfileProduct) productList.getSelectedValue();
    if (selectedItem == null) {
      selectedItem = publicationModel.getFirstProduct();
    }
    // The coordinator gets the product before the event fires, so listeners of "PickVBookClick"
    // see the new selection.
    vbookController.selectBook(selectedItem);
    firePropertyChange("PickVBookClick", "", "clicked");
  }

/**
 * updateButtons
 *
 * Hide or show current selected book depending on if something is selected.
 */
  private void updateButtons() {
    // Pick shows only when a row is selected and the user has a product; remove is enabled
    // whenever the user has one. An empty list hides pick and disables remove.
    boolean item = productList.getSelectedIndex() != -1;
    boolean list = publicationModel.getFirstProduct() != null;
    pickButton.setVisible(item && list);
    removeButton.setEnabled(list);
  }

/**
 * refreshList
 *
 * Reload the product list from the current user.
 */
  private void refreshList() {
    // With no model, the list, header and instruction keep their previous contents.
    if (publicationModel == null) {
      return;
    }
    boolean haveLines = publicationModel.getFirstProduct() != null;
    if (!haveLines) {
      // An empty array clears any rows left from an earlier load.
      productList.setListData(new String[0]);
    }
    else {
      productList.setListData(publicationModel.getProducts());
      //highlight the default product.
      UserProfile.ProfileProduct item =
              publicationModel.findProduct(publicationModel.
                                                   getRecentProduct());
      // setSelectedValue with true also scrolls the row into view; if the recent product is not
      // found, the first row is selected.
      if (item != null) {
        productList.setSelectedValue(item, true);
      }
      else {
        productList.setSelectedIndex(0);
      }
    }
    // Header and instruction are looked up by key in the coordinator's catalog on every load.
    headerLabel.setText(vbookController.getProductCatalog().
                        getText("PickProductHeader"));
    instructionLabel.setText(vbookController.getProductCatalog().
                             getText("PickProductInstruction"));
    revalidate();

  }

  public void applyTheme(SkinDecorator theme) {
    pickButton.setImageSource(theme);
    addButton.loadIcons(theme);
    removeButton.loadIcons(theme);
  }

  /**
   * Order matters: refreshList sets the selection that updateButtons reads to decide whether pick
   * shows.
   */
  public void load() {
    publicationModel = vbookController.getCurrentUser();
    refreshList();
    updateButtons();
  }

  public void onHidden() {

  }

  /**
   * Uses each product object itself as the cell component, restyling it on every call: blue when
   * selected, light gray at selectedIndex, white otherwise.
   */
  public class ProductRenderer implements ListCellRenderer {
   public Component getListCellRendererComponent(JList list,
                                                 Object value,
                                                 int index,
                                                 boolean isSelected,
                                                 boolean cellHasFocus) {
     UserProfile.ProfileProduct item = (UserProfile.ProfileProduct) value;
     item.setOpaque(true);
     // A new bold 18 pt font is made for each rendered cell.
     item.setFont(new java.awt.Font("Tahoma", 1, 18));
     item.setText(item.toString());
     if (isSelected) {
       item.setBackground(Color.blue);
     }
     else if (index == selectedIndex) {
       item.setBackground(Color.lightGray);
     }
     else {
       item.setBackground(Color.white);
     }
     return item;
   }
 }

}
