/*
 * Shows a score card as monospaced text over a skin image, or a "PRACTICE" / "MODE" notice in its
 * place while disabled. showCard fills the read-only text area from the score text formatted with
 * the argument 9. setEnabled hides or shows that area and repaints; paint draws background, then
 * notice, then children. When built with a session, every refresh reapplies the skin's image, font
 * and color.
 */
package ipas.panel;

import ipas.licensing.AnalyzerSession;
import ipas.licensing.Command;
import ipas.core.StateListener;
import ipas.licensing.SkinDecorator;
import ipas.ui.ScoreText;

import ui.layout.AlignedLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class ScoreCardPanel extends JPanel {
  /**
   * Own flag read by paint; setEnabled below does not call the superclass, so only this field and
   * the text's visibility change.
   */
  private boolean enabled = true;

  private JTextArea text = new JTextArea();
  private AlignedLayout layout = new AlignedLayout();
  private JPanel wrapper = new JPanel();
  private ImageIcon background = null;

  public ScoreCardPanel() {
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public ScoreCardPanel(AnalyzerSession hub) {
    this();

    hub.addListener(new StateListener() {
      @Override
      public void handleRefresh(Command comd) {
        applyTheme((SkinDecorator) comd.getContext());
      }
    }, "ScoreCardPanel");

  }

  void jbInit() throws Exception {
    this.setPreferredSize(new Dimension(110, 174));
    wrapper.setLayout(layout);
    wrapper.setPreferredSize(new Dimension(0, 150));
    // Fixed bounds are needed because the panel's layout is null.
    wrapper.setBounds(new Rectangle(10, 30, 100, 140));
    wrapper.setOpaque(false);
    wrapper.setBackground(Color.darkGray);
    text.setEditable(false);
    text.setOpaque(false);
    text.setForeground(Color.green);
    text.setFont(new java.awt.Font("Monospaced", 0, 10));
    text.setBorder(null);
    text.setMargin(new Insets(0, 0, 0, 0));
    // Replaces the null border set two lines above, leaving no border area around the text.
    text.setBorder(BorderFactory.createEmptyBorder());

    this.setLayout(null);
    this.setOpaque(false);
    wrapper.add(text, null);
    this.add(wrapper, null);
  }

  public void showCard(ScoreText scoreCard) {
    text.setText(scoreCard.formatCard(9));
  }

  public void applyTheme(SkinDecorator decor) {
    background = new ImageIcon(decor.getImage("ScoreCardPanel.png"));
    text.setFont(decor.scoreCardFont);
    text.setForeground(decor.scoreCardFontColor);
    this.repaint();
  }

  // Disabled to add a special message of practice mode...
  @Override
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
    text.setVisible(enabled);
    this.repaint();
  }

  @Override
  public void paint(Graphics g) {
    if (background != null) g.drawImage(background.getImage(), 0, 0, this);

    // The notice is drawn before super.paint, at fixed pixel positions in the panel.
    if (!enabled) {
      g.setColor(Color.green);
      g.drawString("PRACTICE", 25, 90);
      g.drawString("MODE", 38, 110);
    }
    super.paint(g);
  }

}
