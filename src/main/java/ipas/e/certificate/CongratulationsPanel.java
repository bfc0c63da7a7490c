/*
 * Shows a leader-board certificate: a white panel with a two-pixel border stacks centered labels
 * in a transparent center panel and puts a watermark image in a transparent footer panel. The
 * constructor loads the watermark from the skin and builds the component tree with placeholder
 * texts. showResult then overwrites the drill title, sync time, submission count, name and score
 * from a score table. Setup failures are only printed, so a panel whose setup threw is left
 * without its labels.
 */
package ipas.e.certificate;

import app.leaderboard.ScoreEntry;
import app.leaderboard.ScoreTable;
import ipas.licensing.SkinDecorator;
import ui.layout.AlignedLayout;
import ui.layout.BorderedLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class CongratulationsPanel
    extends JPanel
{

  /**
   * Formats the table's last sync time with a full date and a short time in the default locale,
   * for timeLabel in showResult.
   */
  private DateFormat dateFormat = DateFormat.getDateTimeInstance(
      DateFormat.FULL, DateFormat.SHORT);
  private ImageIcon watermarkIcon;
  private BorderedLayout mainLayout = new BorderedLayout();
  private JLabel headerLabel = new JLabel();
  private JPanel footerPanel = new JPanel();
  private BorderLayout footerLayout = new BorderLayout();
  private JPanel centerPanel = new JPanel();
  private AlignedLayout centerLayout = new AlignedLayout();
  private JLabel congratsLabel = new JLabel();
  private JLabel youAreLabel = new JLabel();
  private JLabel drillNameLabel = new JLabel();
  private JLabel onLabel = new JLabel();
  private JLabel timeLabel = new JLabel();
  private JLabel performerCountLabel = new JLabel();
  private Border border = BorderFactory.createLineBorder(SystemColor.
      controlText, 2);
  private JLabel nameLabel = new JLabel();
  private JLabel scoreLabel = new JLabel();

  public CongratulationsPanel(SkinDecorator ui)
  {
    try {
      // If the skin lookup or image creation throws, initComponents is skipped and the panel stays
      // empty.
      watermarkIcon = new ImageIcon(ui.getSkinFile("WatermarkSim.png"));
      initComponents();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Load up the component with content.
   */
  private void initComponents() throws Exception
  {
    this.setSize(new Dimension(420, 420));
    this.setLayout(mainLayout);
    headerLabel.setText("");
    footerPanel.setLayout(footerLayout);
    footerPanel.setBorder(null);
    footerPanel.setOpaque(false);
    this.setBackground(Color.white);
    this.setBorder(border);
    centerPanel.setOpaque(false);
    centerPanel.setLayout(centerLayout);
    // Font style 1 is bold, 2 is italic and 0 is plain, and sizes are in points; the same scheme
    // is used for every label below.
    congratsLabel.setFont(new java.awt.Font("Serif", 1, 42));
    congratsLabel.setHorizontalAlignment(SwingConstants.CENTER);
    congratsLabel.setText("Congratulations!");
    youAreLabel.setFont(new java.awt.Font("Serif", 1, 18));
    youAreLabel.setHorizontalAlignment(SwingConstants.CENTER);
    youAreLabel.setText("You are at the top of the Leader Board for");
    centerLayout.setAlignment(1);
    centerLayout.setVgap(8);
    drillNameLabel.setFont(new java.awt.Font("Dialog", 2, 18));
    drillNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
    drillNameLabel.setText("<drill name>");
    onLabel.setFont(new java.awt.Font("Serif", 0, 18));
    onLabel.setToolTipText("");
    onLabel.setHorizontalAlignment(SwingConstants.CENTER);
    onLabel.setText("on");
    timeLabel.setFont(new java.awt.Font("Dialog", 0, 18));
    timeLabel.setHorizontalAlignment(SwingConstants.CENTER);
    timeLabel.setText("<time>");
    performerCountLabel.setFont(new java.awt.Font("Serif", 0, 18));
    performerCountLabel.setHorizontalAlignment(SwingConstants.CENTER);
    performerCountLabel.setText(
        "with X out Y performers scores submitted.");
    nameLabel.setFont(new java.awt.Font("Serif", 1, 18));
    nameLabel.setHorizontalAlignment(SwingConstants.CENTER);
    nameLabel.setText("<name>");
    scoreLabel.setFont(new java.awt.Font("Dialog", 0, 18));
    scoreLabel.setHorizontalAlignment(SwingConstants.CENTER);
    scoreLabel.setText("<score>");
    // The order of the add calls sets the order of the labels from top to bottom, so the name
    // appears right under the heading, before the leader-board line.
    centerPanel.add(congratsLabel);
    centerPanel.add(nameLabel);
    centerPanel.add(youAreLabel);
    centerPanel.add(drillNameLabel);
    centerPanel.add(onLabel);
    centerPanel.add(timeLabel);
    centerPanel.add(performerCountLabel);
    centerPanel.add(scoreLabel);
    footerPanel.add(headerLabel, BorderLayout.NORTH);
    this.add(centerPanel);
    this.add(footerPanel);
    // The watermark is the only visible content of the footer, since headerLabel has empty text.
    headerLabel.setIcon(watermarkIcon);
  }

  /**
   * Populate the panel with the inforamtion about the
   * current leader board.
   * @param drillTitle String
   * @param scoreTable ScoreTable
   * @param performerName String
   * @param cast int
   * @param posted int
   */
  public void showResult(String drillTitle, ScoreTable scoreTable,
                         String performerName, int cast, int posted)
  {
    // Until this runs, the labels show placeholder texts such as the drill name and time markers
    // set in initComponents.
    drillNameLabel.setText(drillTitle);
    // The value from getLastSyncTime is taken by Date as milliseconds since the epoch.
    timeLabel.setText(dateFormat.format(new Date(scoreTable.
        getLastSyncTime())));
    // Posted comes first, so posted 3 and cast 12 give "with 3 out of 12 performer's scores
    // submitted."
    performerCountLabel.setText("with " + posted + " out of " + cast +
                                " performer's scores submitted.");
    // The name shown comes from the returned entry rather than from performerName, and its score
    // fills the last label.
    ScoreEntry top = scoreTable.getBest(performerName);
    nameLabel.setText(top.getName());
    scoreLabel.setText("Your score " + top.getScore());
  }
}
