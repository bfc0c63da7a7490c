/*
 * Types an accuracy message out one character at a time, then hands the numeric result to a
 * ScorePanel. showResult builds the message from either the result's lines or its tally, clears
 * the text and starts a 40 ms timer. Each typeText tick shows a longer prefix; once the whole
 * string has been shown, the timer stops and the score panel receives the result's output and
 * animated flag. When built with a session, refresh commands reapply the skin's image, font and
 * color.
 */
package ipas.panel;

import ui.layout.AlignedLayout;

import ipas.licensing.AnalyzerSession;
import ipas.licensing.Command;
import ipas.core.StateListener;
import ipas.licensing.SkinDecorator;
import ipas.ui.NoteStateSource;

import app.ui.InfoTextArea;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.Timer;

public class AccuracyPanel extends JPanel {

  private InfoTextArea text = new InfoTextArea();
  private JPanel wrapper = new JPanel();
  private AlignedLayout layout = new AlignedLayout();

  private AnalyzerSession hub; // Center of event communications.
  private String pendingText;
  /**
   * Fires every 40 ms on the Swing event thread; each tick reveals one more character of
   * pendingText.
   */
  private Timer typeTimer = new Timer(40, new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      typeText();
    }
  });
  /**
   * Length of the prefix now shown; it must pass pendingText.length() before typing ends.
   */
  private int charIndex = 0;
  private ScorePanel scorePanel; // To tell when it's time to show score
  private NoteStateSource result = null;
  private ImageIcon background = null;

  public AccuracyPanel() {
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public AccuracyPanel(AnalyzerSession hub, ScorePanel scorePanel) {
    this();

    this.hub = hub;
    this.scorePanel = scorePanel;

    hub.addListener(new StateListener() {
      @Override
      public void handleRefresh(Command comd) {
        applyTheme((SkinDecorator) comd.getContext());
      }
    }, "AccuracyPanel");

  }

  void jbInit() throws Exception {
    setPreferredSize(new Dimension(110, 95));

    layout.setAlignment(1);
    layout.setFill(false);

    text.setEditable(false);
    text.setForeground(Color.green);
    text.setOpaque(false);
    text.setFont(new java.awt.Font("SansSerif", 0, 12));
    text.setBackground(Color.darkGray);
    wrapper.setLayout(layout);
    wrapper.setPreferredSize(new Dimension(0, 70));
    wrapper.setBounds(new Rectangle(6, 25, 100, 70));
    wrapper.setOpaque(false);
    wrapper.setBackground(Color.darkGray);
    wrapper.add(text, null);
    text.setMargin(new Insets(0, 0, 0, 0));
    text.setBorder(BorderFactory.createEmptyBorder());
    setOpaque(false);
    setLayout(null);
    add(wrapper, null);
  }

  public void applyTheme(SkinDecorator decor) {
    background = new ImageIcon(decor.getImage("AccuracyPanel.png"));
    text.setFont(decor.accuracyFont);
    text.setForeground(decor.accuracyFontColor);
    this.repaint();
  }

  @Override
  public void paint(Graphics g) {
    if (background != null) g.drawImage(background.getImage(), 0, 0, this);
    super.paint(g);
  }

  private void typeText() {
    // The stop test is strictly greater, so the full string gets its own tick. For "ab" the ticks
    // show "", "a" and "ab", and the fourth tick stops and hands the result to the score panel.
    if (charIndex > pendingText.length()) {
      typeTimer.stop();
      if (result != null) scorePanel.showScore(result.output, result.animated);
      return;
    }

    // While animated, a click message is logged on every fourth tick (indices 0, 4, 8, ...).
    if (charIndex % 4 == 0 && result.animated) hub.logMessage("MOUSE_CLICK");
    text.setText(pendingText.substring(0, charIndex++));
  }

  public void showResult(NoteStateSource result) {
    this.result = result;
    // A null result stops any typing in progress and leaves the current text in place.
    if (result == null) {
      typeTimer.stop();
      return;
    }
    StringBuffer ttext = new StringBuffer();

    // Without a tally, the result's own lines are joined with newlines, each prefixed by three
    // spaces in the INDENTED style.
    if (result.tally == null) {
      String text[] = result.getLines();
      for (int i = 0; i < text.length; i++) {
        if (i > 0) ttext.append('\n');
        if (result.style == NoteStateSource.INDENTED) ttext.append("   ");
        ttext.append(text[i]);
      }
    } else {
      // With a tally, 5 of 5 correct gives "All of your" and 3 of 5 gives "3 out of 5". Each is
      // followed by "answers" and "were correct." on their own lines.
      if (result.tally.countPositive() == result.tally.getEntryCount())
        ttext.append("All of your\n");
      else
        ttext.append(
            result.tally.countPositive() + " out of " + result.tally.getEntryCount() + "\n");

      ttext.append("answers\n");
      ttext.append("were correct.");
    }

    // Clear the panel and type in the string
    // character by character.
    pendingText = ttext.toString();
    text.setText("");
    charIndex = 0;
    typeTimer.start();
  }

  /**
   * Does not stop the timer; a tick still running then finds charIndex past the empty string,
   * stops and passes any current result to the score panel.
   */
  public void clear() {
    pendingText = "";
    text.setText("");
  }

}
