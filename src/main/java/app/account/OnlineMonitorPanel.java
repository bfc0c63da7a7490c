/*
 * Shows a small read-only status panel for one connection: the user's name, level and account
 * suffix, plus a status field whose colour follows the connection state. The UI is built once in
 * the constructor. attach stores the task manager and subscribes a listener, so cancellation
 * events push their state into setStatus; detach stops the blink timer and unsubscribes. setStatus
 * and detach both use the connection saved by attach, so attach must be called first. Callers fill
 * in showAccount and showUser separately from the connection events.
 */
package app.account;

import app.auth.errors.FtpEventAdapter;
import app.auth.errors.FtpStatusEvent;
import app.auth.errors.FtpTaskManager;
import app.auth.errors.TransferListener;
import app.ui.TypingLabel;
import ui.layout.AlignedLayout;
import ui.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class OnlineMonitorPanel extends JPanel {

  private static final long serialVersionUID = 1;
  private FtpTaskManager connection;
  TypingLabel userNameLabel = new TypingLabel();
  TypingLabel statusLabel = new TypingLabel();
  JTextField userNameField = new JTextField();
  JTextField statusField = new JTextField();
  TypingLabel titleLabel = new TypingLabel();
  TypingLabel userLevelLabel = new TypingLabel();
  JTextField userLevelField = new JTextField();
  JTextField accountField = new JTextField();
  TypingLabel accountLabel = new TypingLabel();
  JPanel titlePanel = new JPanel();
  JPanel mainPanel = new JPanel();
  AlignedLayout mainGridLayout = new AlignedLayout();
  JPanel userPanel = new JPanel();
  JPanel levelPanel = new JPanel();
  BorderLayout mainLayout = new BorderLayout();
  FormLayout userPanelLayout = new FormLayout();
  FormLayout levelPanelLayout = new FormLayout();
  JPanel statusPanel = new JPanel();
  JPanel accountPanel = new JPanel();
  FormLayout accountPanelLayout = new FormLayout();
  JPanel spacerPanel = new JPanel();
  BorderLayout statusLayout = new BorderLayout();
  BorderLayout spacerLayout = new BorderLayout();
  /**
   * Fires every 500 ms while running, and each tick flips the status colour, so one full red-black
   * blink takes a second. Swing timers run their action on the event dispatch thread.
   */
  private Timer blinkTimer = new Timer(500, new ActionListener() {

    public void actionPerformed(ActionEvent e) {
      toggleStatusColor();
    } }  );

  /**
   * Only onCancelled is overridden; the adapter's other callbacks keep whatever behaviour the
   * adapter gives them. The event's state goes straight to setStatus.
   */
  private TransferListener connectionListener = new FtpEventAdapter() {

    @Override
    public void onCancelled(FtpStatusEvent statusEvent) {
      OnlineMonitorPanel.this.setStatus(statusEvent.getState());
    } };

  public OnlineMonitorPanel() {
    // A layout error does not stop construction: the exception is printed and the panel is left as
    // far as buildUi got.
    try {
      buildUi();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  private void buildUi() throws Exception {
    setSize(new Dimension(400, 100));
    setBorder(BorderFactory.createLoweredBevelBorder());
    // The font styles 0 and 1 used below are the AWT plain and bold constants.
    userNameLabel.setFont(new java.awt.Font("Dialog", 0, 10));
    userNameLabel.setPreferredSize(new Dimension(65, 14));
    userNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    userNameLabel.setText("User Name: ");
    setLayout(mainLayout);
    statusLabel.setFont(new java.awt.Font("Dialog", 0, 10));
    statusLabel.setPreferredSize(new Dimension(45, 14));
    statusLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    statusLabel.setText("  Status: ");
    userNameField.setFont(new java.awt.Font("SansSerif", 0, 10));
    userNameField.setForeground(Color.blue);
    userNameField.setMaximumSize(new Dimension(75, Integer.MAX_VALUE));
    userNameField.setPreferredSize(new Dimension(125, 19));
    userNameField.setEditable(false);
    statusField.setFont(new java.awt.Font("Dialog", 1, 11));
    statusField.setForeground(Color.blue);
    statusField.setMaximumSize(new Dimension(75, Integer.MAX_VALUE));
    statusField.setPreferredSize(new Dimension(75, 19));
    statusField.setEditable(false);
    titleLabel.setFont(new java.awt.Font("Dialog", 1, 12));
    titleLabel.setPreferredSize(new Dimension(200, 16));
    titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
    titleLabel.setText("Online Connection Monitor");
    userLevelLabel.setFont(new java.awt.Font("Dialog", 0, 10));
    userLevelLabel.setPreferredSize(new Dimension(65, 14));
    userLevelLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    userLevelLabel.setText("User Level: ");
    userLevelField.setFont(new java.awt.Font("SansSerif", 0, 10));
    userLevelField.setForeground(Color.blue);
    userLevelField.setMaximumSize(new Dimension(75, Integer.MAX_VALUE));
    userLevelField.setPreferredSize(new Dimension(75, 19));
    userLevelField.setEditable(false);
    accountField.setEditable(false);
    accountField.setFont(new java.awt.Font("SansSerif", 0, 10));
    accountField.setForeground(Color.blue);
    accountField.setPreferredSize(new Dimension(75, 19));
    accountLabel.setText("Account: ");
    accountLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    accountLabel.setFont(new java.awt.Font("Dialog", 0, 10));
    accountLabel.setPreferredSize(new Dimension(65, 14));
    // The main panel holds three rows: user name with the status group, user level with a spacer,
    // and account. The status group has its own BorderLayout so its label fills the centre and its
    // value sits at the east edge.
    mainPanel.setLayout(mainGridLayout);
    userPanel.setLayout(userPanelLayout);
    levelPanel.setLayout(levelPanelLayout);
    mainPanel.setPreferredSize(new Dimension(300, 200));
    mainGridLayout.setVgap(2);
    accountPanel.setLayout(accountPanelLayout);
    statusPanel.setLayout(statusLayout);
    spacerPanel.setLayout(spacerLayout);
    titlePanel.add(titleLabel, null);
    mainPanel.add(userPanel, null);
    mainPanel.add(levelPanel, null);
    mainPanel.add(accountPanel, null);
    userPanel.add(userNameLabel, null);
    userPanel.add(userNameField, null);
    userPanel.add(statusPanel, null);
    statusPanel.add(statusField, BorderLayout.EAST);
    statusPanel.add(statusLabel, BorderLayout.CENTER);
    levelPanel.add(userLevelLabel, null);
    levelPanel.add(userLevelField, null);
    // The spacer fills the third position in the level row, where the user row has its status
    // group.
    levelPanel.add(spacerPanel, null);
    accountPanel.add(accountLabel, null);
    accountPanel.add(accountField, null);
    // The rows go in the centre of this panel's BorderLayout and the title goes across the top.
    add(mainPanel, BorderLayout.CENTER);
    add(titlePanel, BorderLayout.NORTH);
  }

  public void attach(Frame frame, FtpTaskManager connection) {
    this.connection = connection;
    connection.addListener(connectionListener);
  }

  /**
   * Blinking is stopped before unsubscribing. This relies on the connection saved by attach.
   */
  public void detach() {
    blinkTimer.stop();
    connection.removeListener(connectionListener);
  }

  /**
   * The colour is compared by reference with Color.red, the same constant that setStatus and this
   * method assign. Red turns to black, and any other colour turns to red.
   */
  private void toggleStatusColor() {
    if(statusField.getForeground() == Color.red) statusField.setForeground(Color.black);
    else statusField.setForeground(Color.red);
  }

  /**
   * Connecting is red and blinking, offline and unknown are steady red, and online is steady blue.
   * Any other value leaves colour and timer unchanged. In every case the text is the connection's
   * name for the state.
   */
  public void setStatus(int status) {
    if(status == FtpTaskManager.STATE_CONNECTING) {
      statusField.setForeground(Color.red);
      blinkTimer.start();
    }
    if(status == FtpTaskManager.STATE_OFFLINE) {
      statusField.setForeground(Color.red);
      blinkTimer.stop();
    }
    if(status == FtpTaskManager.STATE_ONLINE) {
      statusField.setForeground(Color.blue);
      blinkTimer.stop();
    }
    if(status == FtpTaskManager.STATE_UNKNOWN) {
      statusField.setForeground(Color.red);
      blinkTimer.stop();
    }
    statusField.setText(connection.getStateName(status));
  }

  public void showAccount(Account account) {
    accountField.setText(account.getSuffix());
  }

  public void showUser(UserEntry user) {
    userLevelField.setText(user.levelName());
    // An anonymous user is shown as the fixed text "Anonymous" rather than the stored name.
    if(user.isAnonymous()) userNameField.setText("Anonymous");
    else userNameField.setText(user.getName());
  }

}
