/*
 * Shows the current step's title in one of two skin-chosen styles, switched by a CardLayout. Style
 * 1 is a text label with a small popout bar to its left; setModel picks image, hidden, centered,
 * scrolling, flashing or plain display. The scrolling path runs popTimer to grow the popout,
 * slideTimer to slide the text in, then popTimer again to shrink it. Style 2 is a row of left
 * arrow, table-of-contents button and right arrow whose links, visibility and enabled state are
 * passed straight through. The three timers share slideWidth, textIndex, popping and fullText, and
 * reset stops them all.
 */
package ipas.panel;

import app.gauge.ShadowLabel;

import ipas.AppConstants;
import ipas.command.TitleStep;
import ipas.dialog.TheaterButton;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.Command;
import ipas.core.StateListener;
import ipas.licensing.SkinDecorator;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class TitlePanel extends JPanel {

  // Title style chosen by the skin: 1 or 2.
  private int themeMode = 1;

  private JPanel westPanel = new JPanel();
  private JPanel popout = new JPanel();
  private BorderLayout westLayout = new BorderLayout();
  private Border border;
  private AnalyzerSession hub;
  private TitleStep model = null;

  // For animating text slide-in.
  private int slideWidth = 0;
  /**
   * True while the popout grows and the text slides in, false while it shrinks. slideWidth, the
   * popout's width in pixels, is held between 0 and 10 by animatePopup.
   */
  private boolean popping = false;
  /**
   * Start of the visible suffix of fullText; it counts down to -1, which ends the slide.
   */
  private int textIndex = 0;
  private String fullText;

  private JPanel textHolder = new JPanel();
  private ShadowLabel label = new ShadowLabel();
  private BorderLayout textLayout = new BorderLayout();
  private JLabel iconLabel = new JLabel(); // An alternative display
  private Color themeColor = AppConstants.primaryColor;
  private Color borderColor = themeColor;
  private Color brightColor = AppConstants.primaryColor.brighter();

  private JPanel centerPanel = new JPanel();
  private BorderLayout centerLayout = new BorderLayout();

  // Cards for the two title styles, and the parts of the second style.
  private CardLayout cards = new CardLayout(); // Maps to skin theme
  private JPanel titleCard = new JPanel(); // Hold 3-section pane
  private BorderLayout titleLayout = new BorderLayout();
  private TheaterButton leftArrow = null;
  private TheaterButton rightArrow = null;
  private JPanel leftSlot = new JPanel();
  private JPanel eastSlot = new JPanel();
  private BorderLayout eastLayout = new BorderLayout();
  private BorderLayout leftLayout = new BorderLayout();
  private TheaterButton titleButton;

  /**
   * Each 25 ms tick shows one more character, growing the text from its right end.
   */
  private Timer slideTimer = new Timer(25, new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      typeText();
    }
  });

  /**
   * Swaps the label between red and the bright color every 500 ms.
   */
  private Timer blinkTimer = new Timer(500, new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      blinkText();
    }
  });

  /**
   * Moves the popout one pixel per 25 ms tick, so a full grow or shrink takes ten ticks.
   */
  private Timer popTimer = new Timer(25, new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      animatePopup();
    }
  });

  JPanel buttonHolder = new JPanel();

  public TitlePanel() {
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public TitlePanel(AnalyzerSession hub) {
    try {
      this.hub = hub;
      // The buttons must exist before jbInit, which sets the title button's font and places all
      // three.
      leftArrow = new TheaterButton(hub, "leftArrow", "Page left");
      rightArrow = new TheaterButton(hub, "rightArrow", "Page right");
      titleButton = new TheaterButton(hub, "tocButton",
          "Show the Table of Contents");
      titleButton.setText("Untitled");
      jbInit();
      popout.setVisible(false);

      hub.addListener(new StateListener() {
        @Override
        public void handleRefresh(Command comd) {
          applyTheme((SkinDecorator) comd.getContext());
        }
      }, "TitlePanel");

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  void jbInit() throws Exception {

    border = BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.blue,
        Color.blue, new Color(0, 0, 124), new Color(0, 0, 178));

    this.setLayout(cards);
    westPanel.setMinimumSize(new Dimension(10, 10));
    westPanel.setOpaque(false);
    westPanel.setPreferredSize(new Dimension(20, 10));
    westPanel.setLayout(westLayout);
    popout.setBackground(Color.blue);
    popout.setBorder(border);

    popout.setMinimumSize(new Dimension(0, 0));
    popout.setPreferredSize(new Dimension(10, 10));
    this.setOpaque(false);
    this.setPreferredSize(new Dimension(10, 50));

    this.addComponentListener(new ComponentAdapter() {
      @Override
      public void componentResized(ComponentEvent e) {
        onResize(e);
      }
    });

    label.setBackground(Color.white);
    label.setForeground(brightColor);
    label.setPreferredSize(new Dimension(280, 45));
    label.setText("");
    label.setHorizontalAlignment(2);
    textHolder.setOpaque(false);
    textHolder.setLayout(textLayout);
    centerPanel.setLayout(centerLayout);
    centerPanel.setOpaque(false);
    // The title cards:

    titleCard.setOpaque(false);
    titleCard.setLayout(titleLayout);
    leftSlot.setOpaque(false);
    leftSlot.setPreferredSize(new Dimension(100, 10));
    leftSlot.setLayout(leftLayout);
    eastSlot.setOpaque(false);
    eastSlot.setPreferredSize(new Dimension(100, 10));
    eastSlot.setLayout(eastLayout);

    titleButton.setFont(new java.awt.Font("Tahoma", 1, 18));
    titleButton.setForeground(Color.white);
    titleButton.setHorizontalAlignment(SwingConstants.CENTER);
    buttonHolder.setOpaque(false);
    centerPanel.add(textHolder, BorderLayout.CENTER);

    textHolder.add(label, BorderLayout.CENTER);

    centerPanel.add(westPanel, BorderLayout.WEST);
    westPanel.add(popout, BorderLayout.EAST);
    // CardLayout shows the first card added, so style 2 is on screen until applyTheme picks a
    // style.
    add(titleCard, "iPas2Title");
    add(centerPanel, "iPas1Title");

    titleCard.add(eastSlot, BorderLayout.EAST);
    titleCard.add(leftSlot, BorderLayout.WEST);
    titleCard.add(eastSlot, BorderLayout.EAST);
    leftSlot.add(leftArrow, BorderLayout.CENTER);
    buttonHolder.add(titleButton);
    eastSlot.add(rightArrow, BorderLayout.CENTER);
    titleCard.add(buttonHolder, BorderLayout.CENTER);
  }

  private void onResize(ComponentEvent e) {
    // The title may have begun a slide in effect. Recalculate
    // in case the window got larger.
    if (model == null) return;

    // Centered and flashing titles are re-padded to the new width.
    if (model.getCentered() | model.getFlashing()) {
      label.setText(centerText(model.getTitle()));
    }

    if (model.getScrolling()) {
      // A scroll still animating restarts from the beginning with the new padding; a finished one
      // is just re-padded.
      if (slideTimer.isRunning() | popTimer.isRunning()) {
        reset();
        startTyping();
      } else label.setText(centerText(model.getTitle()));
    }
  }

  /**
   * Pads s with leading spaces to center it in the label's current width. A 300 px label, 100 px
   * text and 4 px space give (300 - 100) / 4 / 2 = 25 spaces. A text wider than the label, or a
   * label not yet laid out with width 0, gets no padding; null gives an empty string.
   */
  private String centerText(String s) {

    if (s == null) return "";

    FontMetrics fm = label.getFontMetrics(label.getFont());
    int w = (int) Math.max(label.getWidth(), 0);
    int ts = fm.stringWidth(s);
    int space = fm.charWidth(' ');
    int n = (int) (w - ts) / space / 2;

    StringBuffer sb = new StringBuffer(s);
    for (int i = 0; i < n; i++) {
      sb.insert(0, ' ');
    }

    return sb.toString();
  }

  // Animate popup
  private void animatePopup() {
    // Ensure limits...
    slideWidth = (slideWidth > 10) ? 10 : slideWidth;
    slideWidth = (slideWidth < 0) ? 0 : slideWidth;

    // Growing: the first step logs "POP_OUT", width 1 makes the popout visible, and reaching 10
    // hands over to slideTimer. Shrinking: starting at 10 logs "POP_IN", and reaching 0 stops the
    // timer and hides the popout.
    if (popping) {
      if (slideWidth == 10) {
        popTimer.stop();
        slideTimer.start();
      } else {
        if (slideWidth == 0) hub.logMessage("POP_OUT");

        popout.setPreferredSize(new Dimension(++slideWidth, popout.getHeight()));
        if (slideWidth == 1) popout.setVisible(true);
      }
    } else {
      if (slideWidth == 0) {
        popTimer.stop();
        popout.setVisible(false);
      } else {
        if (slideWidth == 10) hub.logMessage("POP_IN");
        popout.setPreferredSize(new Dimension(--slideWidth, popout.getHeight()));
      }
    }
    // Revalidate so the west panel lays out again with the new preferred width.
    popout.revalidate();
  }

  // Animate movement in text
  private void typeText() {
    // Example with "Hi": ticks show "i", then "Hi", then the third tick stops the slide, clears
    // popping and restarts popTimer to shrink the popout.
    if (textIndex < 0) {
      slideTimer.stop();
      popping = false;
      popTimer.start();
      return;
    }
    label.setText(fullText.substring(textIndex--));
  }

  private void blinkText() {
    // Compares by reference, so only the Color.red instance set by this method counts as red.
    if (label.getForeground() == Color.red) label.setForeground(brightColor);
    else label.setForeground(Color.red);
  }

  /**
   * Stops all three timers, collapses the popout and restores the label color; the label text is
   * left as it is.
   */
  public void reset() {
    popTimer.stop();
    slideTimer.stop();
    blinkTimer.stop();
    slideWidth = 0;
    popout.setVisible(false);
    label.setForeground(brightColor);
  }

  private void startTyping() {
    // Padding is computed from the current width before typing starts; the label is cleared and
    // the popout grows first.
    this.fullText = centerText(model.getTitle());
    textIndex = fullText.length() - 1;
    label.setText("");
    popping = true;
    popTimer.start();

  }

  /**
   * Only sets the button text; setTocLabel below changes its link and visibility.
   */
  public void setTocText(String text) {
    titleButton.setText(text);
    repaint();
  }

  public void setModel(TitleStep model) {
    this.model = model;
    reset();
    // Both possible contents are removed so exactly one is added back; with a null model the
    // holder stays empty.
    textHolder.remove(iconLabel);
    textHolder.remove(label);
    if (model == null) return;
    // An image takes precedence; otherwise the model's flags are tried in order: not shown,
    // centered, scrolling, flashing, then plain text.
    if (model.getImage() != null) {
      iconLabel.setIcon(model.getImage());
      iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
      textHolder.add(iconLabel, BorderLayout.CENTER);
      textHolder.repaint();
    } else {
      textHolder.add(label, BorderLayout.CENTER);
      textHolder.repaint();
      Font f = model.getFont();
      if (f == null) label.setFont(new java.awt.Font("Dialog", 0, 28));
      else label.setFont(f);

      if (!model.getShown()) label.setText("");

      else if (model.getCentered()) {
        label.setText(centerText(model.getTitle()));

      } else if (model.getScrolling()) {
        startTyping();

      } else if (model.getFlashing()) {
        label.setText(centerText(model.getTitle()));
        blinkTimer.start();
      } else label.setText(model.getTitle());
    }
  }

  // Applies the skin's colors for title style 1,
  // or its images for title style 2.
  public void applyTheme(SkinDecorator decor) {
    themeColor = decor.colorScheme;
    brightColor = themeColor.brighter();
    themeMode = decor.theaterTopStyle;

    // themeMode comes from the skin's theaterTopStyle: 1 shows the "iPas1Title" card, 2 the
    // "iPas2Title" card, and other values switch no card. Style 1 builds a raised bevel from the
    // brighter skin color with darker shadow sides and fills the popout with that bright color.
    if (themeMode == 1) {
      label.setForeground(brightColor);
      borderColor = themeColor.brighter();
      Color topleft = themeColor.darker();
      Color bottomright = themeColor.darker();
      // Setup the popout border
      border = BorderFactory.createBevelBorder(BevelBorder.RAISED, borderColor,
          borderColor, topleft, bottomright);
      popout.setBorder(border);
      popout.setBackground(borderColor);
      this.cards.show(this, "iPas1Title");
    }

    // Style 2 hands the decorator to the three buttons for their images.
    if (themeMode == 2) {
      // Theme two relies on the decorator for images:
      this.leftArrow.setImageSource(decor);

      this.rightArrow.setImageSource(decor);

      this.titleButton.setImageSource(decor);

      this.cards.show(this, "iPas2Title");

    }
  }

  // Pass through for title buttons
  public void setLeftArrowLabel(String url) {
    leftArrow.applyLink(url);
    // Visibility follows whether the button reports a visible target once the new link is applied.
    leftArrow.setVisible(leftArrow.hasVisibleTarget());
  }

  public void setRightArrowLabel(String url) {
    rightArrow.applyLink(url);
    rightArrow.setVisible(rightArrow.hasVisibleTarget());
  }

  public void setTocLabel(String url) {
    titleButton.applyLink(url);
    titleButton.setVisible(titleButton.hasVisibleTarget());
  }

  /**
   * Enables or disables all three navigation buttons together; setRightArrowEnabled changes only
   * the right one.
   */
  public void setNavEnabled(boolean flag) {
    leftArrow.setEnabled(flag);
    rightArrow.setEnabled(flag);
    titleButton.setEnabled(flag);
  }

  public void setRightArrowEnabled(boolean enabled) {
    rightArrow.setEnabled(enabled);
  }

}
