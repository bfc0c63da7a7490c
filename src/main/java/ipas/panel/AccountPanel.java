/*
 * Builds a fixed sign-in status panel: a header label over a dark, lowered-bevel box that holds
 * two centered green labels. The constructor runs jbInit, which sets fonts, colors and the gaps of
 * both aligned layouts before adding the components. An exception during setup is printed, and the
 * panel stays as far as it got. Nothing in this class changes the labels afterward.
 */
package ipas.panel;

import ui.layout.AlignedLayout;

import app.gauge.ShadowLabel;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class AccountPanel extends JPanel {
  private JLabel notLoggedLabel = new JLabel();
  private AlignedLayout gridLayout = new AlignedLayout();
  private ShadowLabel headerLabel = new ShadowLabel();
  private JPanel loginBox = new JPanel();
  private JLabel noAccountLabel = new JLabel();
  private JPanel spacer = new JPanel();
  private AlignedLayout outerLayout = new AlignedLayout();

  public AccountPanel() {
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  void jbInit() throws Exception {
    loginBox.setLayout(gridLayout);
    loginBox.setBorder(BorderFactory.createLoweredBevelBorder());
    loginBox.setBackground(Color.darkGray);
    headerLabel.setFont(new java.awt.Font("Dialog", 0, 16));
    headerLabel.setText("Online Access");
    gridLayout.setVgap(2);
    gridLayout.setHgap(2);
    gridLayout.setAlignment(1);
    notLoggedLabel.setText("Not Logged On");
    notLoggedLabel.setHorizontalAlignment(SwingConstants.CENTER);
    notLoggedLabel.setForeground(Color.green);
    notLoggedLabel.setFont(new java.awt.Font("Dialog", 0, 12));
    this.setLayout(outerLayout);
    noAccountLabel.setFont(new java.awt.Font("Dialog", 0, 12));
    noAccountLabel.setForeground(Color.green);
    noAccountLabel.setHorizontalAlignment(SwingConstants.CENTER);
    noAccountLabel.setText("No Account");

    // Non-opaque so the container behind shows around the header; the spacer is made transparent
    // the same way.
    this.setOpaque(false);
    spacer.setOpaque(false);
    outerLayout.setHgap(0);
    outerLayout.setVgap(0);
    loginBox.add(notLoggedLabel, null);
    loginBox.add(noAccountLabel, null);
    // Add order sets the stacking in the outer layout: spacer first, then header, then the box.
    this.add(spacer, null);
    this.add(headerLabel, null);
    this.add(loginBox, null);
  }
}
