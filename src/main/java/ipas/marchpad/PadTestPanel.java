/*
 * Runs a guided check of a connected pad, with a picture of the pad and a message box holding up
 * to two buttons. The state field records which screen is up (1 test one, 2 test two, 10 retry, 20
 * no pad); each show method sets it along with the message and button labels, and both button
 * handlers branch on it. startBlinking starts a timer that flashes, in the picture, the cell the
 * pad reports, then shows the first screen through advance. The flow ends by calling the supplied
 * listener with a "PadTestPanel_done" action.
 */
package ipas.marchpad;

import ui.layout.AlignedLayout;

import app.gauge.ShadowLabel;

import ipas.dpad.PadPanel;
import ipas.licensing.AnalyzerSession;
import ipas.pad.SessionState;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.border.Border;

public class PadTestPanel extends JPanel {

  /**
   * Supplies the pad, read on every timer tick, and the connection check that chooses between the
   * test and no-pad screens.
   */
  private SessionState controller;
  private FlashTimer blinker = new FlashTimer();
  /**
   * Stays 0 until advance first picks a screen; neither handler acts on 0.
   */
  private int state = 0;
  /**
   * Made by the full constructor before buildUi, which sets its font and size.
   */
  private PadPanel padView;
  private ActionListener doneListener;

  private Border border;

  private ShadowLabel headerLabel = new ShadowLabel();
  private BorderLayout mainLayout = new BorderLayout();
  private JPanel contentPanel = new JPanel();
  private AlignedLayout contentLayout = new AlignedLayout();
  private JPanel padPanel = new JPanel();
  private JPanel messagePanel = new JPanel();
  private JTextArea messageArea = new JTextArea();
  private JPanel buttonPanel = new JPanel();
  private JButton detailsButton = new JButton();
  private JButton yesButton = new JButton();
  private AlignedLayout buttonLayout = new AlignedLayout();
  private BorderLayout messageLayout = new BorderLayout();
  private JPanel footerPanel = new JPanel();

  public PadTestPanel() {
    try {
      buildUi();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public PadTestPanel(AnalyzerSession context, ActionListener listener,
                      SessionState logic) {
    try {
      controller = logic;
      doneListener = listener;
      padView = new PadPanel(context);
      buildUi();
      headerLabel.setForeground(context.getSkinDecorator().stageFontColor);
      padView.setBottomVisible(false);
      padView.setMode(PadPanel.MARCH_PAD);
      // Asks the pad to reconnect once at construction, before any screen calls isPadConnected.
      logic.getPad().reconnect();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void buildUi() throws Exception {

    border = BorderFactory.createEmptyBorder(10, 10, 10, 10);
    headerLabel.setText("Northfield March Pad Checkup");
    this.setLayout(mainLayout);
    contentPanel.setBorder(border);
    contentPanel.setOpaque(false);
    contentPanel.setLayout(contentLayout);
    this.setOpaque(false);
    padPanel.setOpaque(false);
    padView.setFont(new java.awt.Font("Dialog", 0, 11));
    padView.setPreferredSize(new Dimension(140, 140));
    messagePanel.setBorder(BorderFactory.createRaisedBevelBorder());
    messagePanel.setOpaque(true);
    messagePanel.setPreferredSize(new Dimension(525, 70));
    messagePanel.setLayout(messageLayout);
    messageArea.setFont(new java.awt.Font("Dialog", 1, 12));
    messageArea.setOpaque(false);
    messageArea.setMargin(new Insets(5, 5, 5, 5));
    // Placeholder texts; each show method replaces these through setMessage.
    messageArea.setText("test msg");
    messageArea.setLineWrap(true);
    messageArea.setWrapStyleWord(true);
    detailsButton.setFont(new java.awt.Font("Dialog", 1, 12));
    detailsButton.setFocusPainted(false);
    detailsButton.setText("btn2");
    detailsButton.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        onNoClicked(e);
      }
    });
    yesButton.setFont(new java.awt.Font("Dialog", 1, 12));
    yesButton.setFocusPainted(false);
    yesButton.setText("btn1");
    yesButton.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        onYesClicked(e);
      }
    });
    buttonPanel.setLayout(buttonLayout);
    contentLayout.setAlignment(1);
    contentLayout.setVgap(20);
    footerPanel.setOpaque(false);
    this.add(headerLabel, BorderLayout.NORTH);
    this.add(contentPanel, BorderLayout.CENTER);
    padPanel.add(padView);
    footerPanel.add(messagePanel);
    contentPanel.add(padPanel);
    contentPanel.add(footerPanel);
    buttonPanel.add(yesButton);
    buttonPanel.add(detailsButton);
    messagePanel.add(messageArea, BorderLayout.CENTER);
    messagePanel.add(buttonPanel, BorderLayout.EAST);

  }

  /**
   * A null label hides its button; for example showPadStuck passes null for the second, so only
   * "Try Again" shows.
   */
  private void setMessage(String message, String yes, String no) {
    messageArea.setText(message);
    yesButton.setVisible(yes != null);
    yesButton.setText(yes);
    detailsButton.setVisible(no != null);
    detailsButton.setText(no);
  }

  private void showNoPadMessage() {
    // Exit ends the check; Details first lists the pad's controllers, then ends it.
    state = 20;
    setMessage(
        "No Northfield March Pad is found.  \nCheck your connections and restart the program.",
        "Exit", "Details");
  }

  private void showPadStuck() {
    // Both the stuck and the retry screens use state 10, where a button press runs advance and
    // repeats the connection check.
    state = 10;
    setMessage(
        "There is a problem with the pad.  \nEither a pad cell is stuck, bent, or there is something resting on it.",
        "Try Again", null);
  }

  private void showPadRetry() {
    state = 10;
    setMessage(
        "There may be a problem with the pad.  \nCheck the connections and try again.",
        "Try Again", null);
  }

  private void showTest1() {
    state = 1;
    setMessage(
        "TEST 1\n   Do not step on the Northfield March Pad.\n   Is there any cell in the picture flashing?",
        "Yes", "No");
  }

  private void showTest2() {
    state = 2;
    setMessage(
        "TEST 2\n   Step on each cell on the Northfield March Pad.\n   When you step on each cell, does the correct cell flash in picture?",
        "Yes", "No");
  }

  /**
   * Yes means, on test one, that a cell flashes with no one on the pad, so it is stuck; on test
   * two, that the cells matched, so the check is done.
   */
  private void onYesClicked(ActionEvent e) {
    if (state == 1) {
      showPadStuck();
    }
    else if (state == 2) {
      fireDone();
    }
    else if (state == 10) {
      advance();
    }
    else if (state == 20) {
      fireDone();
    }
  }

  /**
   * No on test one moves to test two; no on test two shows the retry screen.
   */
  private void onNoClicked(ActionEvent e) {
    if (state == 1) {
      showTest2();
    }
    else if (state == 2) {
      showPadRetry();
    }
    else if (state == 10) {
      advance();
    }
    else if (state == 20) {
      // The dialog is modal, so fireDone runs only after the user closes it.
      JOptionPane.showMessageDialog(this,
                                    controller.getPad().
                                              describeControllers(),
                                    "Controller List", JOptionPane.INFORMATION_MESSAGE);
      fireDone();
    }
  }

  /**
   * Called from startBlinking and from the state 10 buttons, so a retry re-checks the connection
   * and starts again at test one.
   */
  private void advance() {
    if (!controller.isPadConnected()) {
      //no pads attached.
      showNoPadMessage();
    }
    else {
      //pad attached.
      showTest1();
    }
  }

  private void fireDone() {
    doneListener.actionPerformed(new ActionEvent(this, 0, "PadTestPanel_done"));
  }

  /**
   * Flashing starts only if a pad is connected, but advance always runs, so an unconnected pad
   * gets the no-pad screen without a timer.
   */
  public synchronized void startBlinking() {
    blinker.startFlashing();
    advance();
  }

  public synchronized void stopBlinking() {
    blinker.stopFlashing();
  }

/**
* Timer to flash selected pad button
*
*/
  private class FlashTimer implements ActionListener {

    private Timer timer; // Timer to control blink rate of selected button
    private boolean flashOn = false; // Alternates between the blank and the current cell

    /**
    * Creates the timer that blinks the current cell in the pad view every
    * 200 ms.
    */
    public FlashTimer() {
      // The constructor sets both the first and the repeat delay to 0; setDelay changes only the
      // repeat delay, so the first tick comes at once and later ones every 200 ms.
      timer = new Timer(0, this);
      timer.setDelay(200);
      timer.setRepeats(true);
    }

    /**
    * Toggle the current cell of the pad view on and off. Called on every
    * timer tick.
    *
    * @see javax.swing.Timer
    */
    public void actionPerformed(ActionEvent evt) {
      // The pad is read on every tick; with flashOn starting false, ticks pass 0, then the read
      // value, then 0 again, so the reported cell blinks on a 400 ms cycle.
      int c = controller.getPad().readDirections();
      if (!flashOn) {
        padView.setBadState(0, true);
      }
      else {
        padView.setBadState(c, true);
      }
      flashOn = !flashOn; // Toggle on/off flag
    }

    /**
    * Start flashing if a pad is connected.
    *
    */
    private void startFlashing() {
      if (controller.isPadConnected()) {
        timer.start();
      }
    }

    /**
    * Stop flashing the selected pad button.
    *
    */
    private void stopFlashing() {
      timer.stop();
    }
  }

}
