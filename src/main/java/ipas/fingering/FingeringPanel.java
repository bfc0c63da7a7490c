/*
 * Shows the fingering for one note as three bottom tabs, each pairing a StaffPanel with a
 * ValvePanel that is given the note and a group index of 0, 1 or 2. The session constructor
 * creates the staff panels from the session's notation directory before calling buildLayout,
 * because buildLayout sizes them. It then registers a "FingeringDisplay" listener whose refresh
 * events restyle the panel through applyTheme. setFingering pushes a note to all six displays and
 * enables the second and third tabs only when the note has those symbols. paint draws the themed
 * title image behind the child components.
 */
package ipas.fingering;

import ipas.licensing.AnalyzerSession;
import ipas.licensing.Command;
import ipas.core.StateListener;
import ipas.licensing.SkinDecorator;
import ui.layout.AlignedLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class FingeringPanel extends JPanel {

  /**
   * The last note passed to setFingering, or null until one is set. Its number is compared to skip
   * repeated updates.
   */
  private Note fingeringData = null;
  /**
   * The title image loaded by applyTheme. While it is null, paint draws nothing extra.
   */
  private ImageIcon titleIcon = null;
  private JPanel centerPanel = new JPanel();
  private ValvePanel displayB = new ValvePanel();
  private ValvePanel displayC = new ValvePanel();
  private JTabbedPane tabbedPane = new JTabbedPane();
  private JPanel tab3Panel = new JPanel();
  private StaffPanel thirdDisplay;
  private StaffPanel secondDisplay;
  private StaffPanel firstDisplay;
  private JPanel tab2Panel = new JPanel();
  private JPanel tab1Panel = new JPanel();
  private AlignedLayout tab3Layout = new AlignedLayout();
  private AlignedLayout tab2Layout = new AlignedLayout();
  private AlignedLayout tab1Layout = new AlignedLayout();
  private ValvePanel displayD = new ValvePanel();
  private JPanel northPanel = new JPanel();
  private BorderLayout borderLayout = new BorderLayout();
  private AlignedLayout centerLayout = new AlignedLayout();

  public FingeringPanel() {

    super();

    try {
      buildLayout();
    }
    catch (Exception e) {
      e.printStackTrace();
    }

  }

  public FingeringPanel(AnalyzerSession sess) {

    super();
    try {
      // Each tab gets its own StaffPanel. All three must exist before buildLayout, which sets
      // their preferred sizes.
      thirdDisplay = new StaffPanel(60, 8, sess.getPathConfig().getNotationDir());
      secondDisplay = new StaffPanel(60, 8, sess.getPathConfig().getNotationDir());
      firstDisplay = new StaffPanel(60, 8, sess.getPathConfig().getNotationDir());
      buildLayout();
      // Register for fingering display events to show the figure
      sess.addListener(
        new StateListener() {
          @Override
          public void handleRefresh(Command e) {
            applyTheme(e.getContext());
          }
        }, "FingeringDisplay");
    }
    catch (Exception e) {
      e.printStackTrace();
    }

  }

  //------------------------------------------------------------
  // Build GUI
  //------------------------------------------------------------
  void buildLayout() throws Exception {
    // Main panel


    this.setLayout(centerLayout);
    // Kept non-opaque so the title image, which paint draws before the children, stays visible.
    this.setOpaque(false);

    // Build the tabbed panel
    tabbedPane.setTabPlacement(JTabbedPane.BOTTOM);
    tabbedPane.setBackground(Color.darkGray);
    tabbedPane.setForeground(Color.green);
    tabbedPane.setBorder(BorderFactory.createLoweredBevelBorder());
    tabbedPane.setOpaque(true);
    tab3Panel.setLayout(tab3Layout);
    tab3Panel.setBackground(Color.darkGray);
    tab2Panel.setLayout(tab2Layout);
    tab2Panel.setBackground(Color.darkGray);
    tab1Panel.setLayout(tab1Layout);
    tab1Panel.setBackground(Color.darkGray);

    tab1Panel.setPreferredSize(new Dimension(105, 285));

    thirdDisplay.setPreferredSize(new Dimension(104, 120));
    secondDisplay.setPreferredSize(new Dimension(104, 120));
    firstDisplay.setOpaque(false);
    firstDisplay.setPreferredSize(new Dimension(104, 120));

    tab3Layout.setHgap(0);
    tab3Layout.setFill(false);
    tab2Layout.setHgap(0);
    tab2Layout.setFill(false);
    tab1Layout.setHgap(0);
    tab1Layout.setFill(false);

    // Other constraints
    centerPanel.setLayout(borderLayout);
    // This transparent 25-pixel strip above the tabs is where the title image, drawn at the center
    // panel's top, shows through.
    northPanel.setOpaque(false);
    northPanel.setPreferredSize(new Dimension(10, 25));
    centerPanel.setOpaque(false);
    centerLayout.setAlignment(1);
    centerLayout.setHgap(0);
    centerLayout.setVgap(0);
    centerLayout.setFill(false);
    this.add(centerPanel, null);
    centerPanel.add(northPanel, BorderLayout.NORTH);
    centerPanel.add(tabbedPane, BorderLayout.CENTER);

    tab1Panel.add(firstDisplay, null);
    tab1Panel.add(displayC, null);
    tabbedPane.add(tab1Panel, "1");

    tabbedPane.add(tab2Panel, "2");

    tabbedPane.add(tab3Panel, "3");

    tab2Panel.add(secondDisplay, null);
    tab2Panel.add(displayB, null);

    tab3Panel.add(thirdDisplay, null);
    tab3Panel.add(displayD, null);
  }

  //------------------------------------------------------------
  // Apply the theme settings
  //------------------------------------------------------------
  public void applyTheme(SkinDecorator colorController) {

    // Get backgrounds
    titleIcon = new ImageIcon(colorController.getImage("FingeringTitle.png"));

    // Other items
    tabbedPane.setBackground(colorController.colorScheme.darker());
  }

  @Override
  public void paint(Graphics g) {

    if (titleIcon != null) {
      // Centers the image on the center panel's width. For example, a width of 120 and an icon
      // width of 100 give x = 10, and an icon wider than the panel gives a negative x.
      int x = (centerPanel.getWidth() - titleIcon.getIconWidth()) / 2;
      g.drawImage(titleIcon.getImage(), x, centerPanel.getY(), this);
    }
    // Children are painted after the image, so they appear on top of it.
    super.paint(g);
  }

  //------------------------------------------------------------
  // Set the fingering display
  //------------------------------------------------------------
  public void setFingering(Note data) {

    // Don't draw the same figure twice in a row
    if ((data == null) && (fingeringData == null))
      return;
    // Notes count as the same when their numbers match, so a different Note object with an equal
    // number is also skipped. A change between null and a note always goes through.
    if ((data != null) && (fingeringData != null) && (data.getNumber() == fingeringData.getNumber()))
      return;

    // Draw it
    fingeringData = data;
    // A null note is passed on too, so the displays also receive null when the fingering is
    // removed.
    displayC.setGroup(data, 0);
    displayB.setGroup(data, 1);
    displayD.setGroup(data, 2);
    firstDisplay.showFigurine(data);
    secondDisplay.showFigurine(data);
    thirdDisplay.showFigurine(data);

    // Enabled and disable the various tabs appropriately
    if (data != null && data.hasSecondSymbol()) {
      // Tabs 2 and 3 are retitled and enabled per note, so a note without a second or third symbol
      // leaves that tab blank and unclickable.
      tabbedPane.setTitleAt(1, "2");
      tabbedPane.setEnabledAt(1, true);
    }
    else {
      tabbedPane.setTitleAt(1, "");
      tabbedPane.setEnabledAt(1, false);
    }
    if (data != null && data.hasThirdSymbol()) {
      tabbedPane.setTitleAt(2, "3");
      tabbedPane.setEnabledAt(2, true);
    }
    else {
      tabbedPane.setTitleAt(2, "");
      tabbedPane.setEnabledAt(2, false);
    }
    // Always returns to the first tab, since the previously selected tab may now be disabled.
    tabbedPane.setSelectedIndex(0);
  }

}
