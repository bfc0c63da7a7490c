/*
 * Shows one score in a large centered label over a skin image, optionally after a brief run of
 * random numbers. showScore stores the final text, then either shows it at once or logs "SCORING"
 * and starts a 40 ms timer. That timer's ticks show random values until a countdown runs out.
 * Refresh commands from the session reapply the background image, font and color.
 */
package ipas.panel;

import ipas.licensing.AnalyzerSession;
import ipas.licensing.Command;
import ipas.core.StateListener;
import ipas.licensing.SkinDecorator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class ScorePanel extends JPanel {

  private JLabel label = new JLabel();
  private Timer scoringTimer = new Timer(40, new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      onScoreUpdate();
    }
  });
  /**
   * Ticks left in the random-number run; showScore sets it to 15.
   */
  private int scoreCount = 0;
  private String finalScore;

  private ImageIcon background = null;
  private AnalyzerSession hub; // Event communications.

  public ScorePanel() {
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public ScorePanel(AnalyzerSession hub) {
    this();
    this.hub = hub;

    hub.addListener(new StateListener() {
      @Override
      public void handleRefresh(Command comd) {
        applyTheme((SkinDecorator) comd.getContext());
      }
    }, "ThisScorePanel");

  }

  void jbInit() throws Exception {
    this.setPreferredSize(new Dimension(110, 65));
    setOpaque(false);
    this.setLayout(null);
    label.setText("");
    label.setBounds(new Rectangle(0, 24, 110, 41));
    label.setForeground(Color.green);
    label.setHorizontalAlignment(SwingConstants.CENTER);
    label.setBackground(Color.darkGray);
    label.setFont(new java.awt.Font("Dialog", 1, 28));
    add(label, null);
  }

  /**
   * While the score animation runs, show random
   * numbers; at the end show the final score.
   */
  private void onScoreUpdate() {
    // Pre-decrement: starting from 15, ticks one to fourteen show random numbers and the fifteenth
    // shows the final score, about 600 ms in all.
    if (--scoreCount <= 0) {
      scoringTimer.stop();
      label.setText(finalScore);
      return;
    }

    // Math.random() is in [0, 1), so the truncated value runs from 0 to 99.
    Double value = new Double(Math.random() * 100);

    label.setText(Integer.toString(value.intValue()));
  }

  public void applyTheme(SkinDecorator decor) {
    background = new ImageIcon(decor.getImage("ThisScorePanel.png"));
    label.setFont(decor.scoreFont);
    label.setForeground(decor.scoreFontColor);
    this.repaint();
  }

  @Override
  public void paint(Graphics g) {
    if (background != null) g.drawImage(background.getImage(), 0, 0, this);
    super.paint(g);
  }

  public void showScore(int number, boolean doit) {
    finalScore = (number) + "";
    label.setText("");

    if (doit) {
      hub.logMessage("SCORING");
      scoringTimer.start();
      scoreCount = 15;
    } else label.setText(finalScore);

  }

  /**
   * Leaves the timer alone; if an animation is running, it ends by showing this empty score.
   */
  public void clear() {
    finalScore = "";
    label.setText("");
  }

}
