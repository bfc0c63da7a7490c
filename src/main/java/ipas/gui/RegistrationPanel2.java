/*
 * Collects a competitor's name, email and group or school and hands them out as a StudentProfile.
 * A key listener on each field recomputes whether the start button is enabled, which requires all
 * three fields to be non-empty. Callers attach their own handlers to the start button with
 * addStartListener and then read the entries with getRegistration. A status label above the form
 * is shown or hidden by setStatusText, and the runner's session supplies its font in the
 * constructor.
 */
package ipas.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import ipas.licensing.AnalyzerSession;
import ipas.session.StudentProfile;
import ipas.script.ScriptRunner;
import ui.layout.AlignedLayout;
import ui.layout.FormLayout;
import app.gauge.ShadowLabel;
import app.gauge.SizedToggleButton;

/** A registration form. Shown before starting competition.
 */
public class RegistrationPanel2 extends JPanel {
  /**
   * Taken from the runner's context and used here only to style the status label.
   */
  private AnalyzerSession session;              // Copy of session.
  private AlignedLayout formLayoutPanel = new AlignedLayout();
  private JPanel outerPanel = new JPanel();
  private ShadowLabel statusText = new ShadowLabel();
  private Border panelBorder;
  private Border emptyBorder;
  private Border bottomBorder;
  private JPanel eastPanel = new JPanel();
  private BorderLayout northLayout = new BorderLayout();
  private BorderLayout centerLayout = new BorderLayout();
  private SizedToggleButton startButton = new SizedToggleButton();
  private JPanel centerPanel = new JPanel();
  private ShadowLabel introLabel = new ShadowLabel();
  private JPanel northPanel = new JPanel();
  private JPanel southPanel = new JPanel();
  private JPanel southContentPanel = new JPanel();
  private BorderLayout southLayout = new BorderLayout();
  private AlignedLayout eastLayout = new AlignedLayout();
  private JPanel formPanel = new JPanel();
  private AlignedLayout formContentLayout = new AlignedLayout();
  private JPanel nameRowPanel = new JPanel();
  private JLabel nameLabel = new JLabel();
  private JTextField nameField = new JTextField();
  private JPanel groupRowPanel = new JPanel();
  private JLabel groupLabel = new JLabel();
  private JTextField groupField = new JTextField();
  private FormLayout nameRowLayout = new FormLayout();
  private FormLayout groupRowLayout = new FormLayout();
  private AlignedLayout statusLayout = new AlignedLayout();
  private JPanel emailRowPanel = new JPanel();
  private FormLayout emailRowLayout = new FormLayout();
  private JLabel emailLabel = new JLabel();
  private JTextField emailField = new JTextField();
  private JLabel performLabel = new JLabel();
  private JLabel warningLabel = new JLabel();
  private JLabel leaderboardLabel = new JLabel();

  /** Create blank panel. */
  public RegistrationPanel2() {
    try {
      initComponents();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** Create the info form and register its status label. */
  public RegistrationPanel2(ScriptRunner runner) {
    // this() builds the components first, so statusText exists when the skin applies its stage
    // font at size 24, replacing the plain Dialog font set during initialization.
    this();
    this.session = runner.getContext();
    session.getSkinDecorator().applyStageFont(statusText, 24);
  }

  //Component initialization
  private void initComponents() throws Exception {
    // Bevelled edges with a 5-pixel inner margin frame the grey form box.
    panelBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(0, Color.white, Color.white, new Color(93, 93, 93), new Color(134, 134, 134)), BorderFactory.createEmptyBorder(5,5,5,5));
    emptyBorder = BorderFactory.createEmptyBorder();
    bottomBorder = BorderFactory.createEmptyBorder(0,0,10,0);
    this.setLayout(formLayoutPanel);
    formLayoutPanel.setAlignment(1);
    formLayoutPanel.setVgap(20);
    formLayoutPanel.setStretch(true);
    formLayoutPanel.setFill(false);
    outerPanel.setOpaque(false);
    outerPanel.setPreferredSize(new Dimension(475, 245));
    this.setBackground(Color.gray);
    this.setOpaque(false);
    // Empty at start; afterwards setStatusText decides visibility from the text it is given.
    statusText.setText("");
    statusText.setFont(new java.awt.Font("Dialog", 0, 24));
    eastPanel.setLayout(eastLayout);
    eastPanel.setBorder(BorderFactory.createEtchedBorder());
    eastPanel.setOpaque(false);
    eastPanel.setPreferredSize(new Dimension(115, 53));
    startButton.setBorderPainted(false);
    // Disabled until all three fields hold text; updateSubmitState is the only place it is
    // re-enabled.
    startButton.setEnabled(false);
    startButton.setPreferredSize(new Dimension(110, 110));
    startButton.setText("START");
    startButton.setFont(new java.awt.Font("Dialog", 1, 14));
    centerPanel.setBackground(Color.lightGray);
    centerPanel.setBorder(panelBorder);
    centerPanel.setMinimumSize(new Dimension(450, 47));
    centerPanel.setPreferredSize(new Dimension(420, 220));
    centerPanel.setLayout(centerLayout);
    introLabel.setRaised(false);
    introLabel.setText("To compete, enter your information.");
    introLabel.setToolTipText("");
    introLabel.setFont(new java.awt.Font("Dialog", 0, 24));
    northPanel.setBorder(bottomBorder);
    northPanel.setOpaque(false);
    northPanel.setLayout(northLayout);
    southPanel.setBorder(emptyBorder);
    southPanel.setOpaque(false);
    southPanel.setLayout(southLayout);
    southContentPanel.setOpaque(false);
    southContentPanel.setPreferredSize(new Dimension(609, 55));
    southContentPanel.setLayout(statusLayout);
    eastLayout.setAlignment(1);
    eastLayout.setHgap(0);
    eastLayout.setVgap(0);
    formPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    formPanel.setLayout(formContentLayout);
    nameLabel.setFont(new java.awt.Font("Dialog", 1, 11));
    nameLabel.setPreferredSize(new Dimension(85, 15));
    nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    nameLabel.setText("Name:  ");
    groupLabel.setFont(new java.awt.Font("Dialog", 1, 11));
    groupLabel.setPreferredSize(new Dimension(85, 15));
    groupLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    groupLabel.setText("Group/School:  ");
    performLabel.setFont(new java.awt.Font("Dialog", 1, 11));
    performLabel.setPreferredSize(new Dimension(85, 15));
    performLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    performLabel.setText("Perform as:  ");
    nameRowPanel.setLayout(nameRowLayout);
    groupRowPanel.setLayout(groupRowLayout);
    formContentLayout.setAlignment(1);
    statusLayout.setAlignment(1);
    statusLayout.setVgap(0);
    emailRowPanel.setLayout(emailRowLayout);
    emailLabel.setFont(new java.awt.Font("Dialog", 1, 11));
    emailLabel.setPreferredSize(new Dimension(85, 15));
    emailLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    emailLabel.setText("eMail:  ");
    emailField.setFont(new java.awt.Font("Dialog", 0, 11));
    emailField.setText("");
    // keyReleased fires after the typed character is already in the field, so the check sees the
    // new text. The button state is re-evaluated only on these key events.
    emailField.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        onEmailKeyReleased(e);
      }
    });
    nameField.setFont(new java.awt.Font("Dialog", 0, 11));
    nameField.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        onNameKeyReleased(e);
      }
    });
    groupField.setFont(new java.awt.Font("Dialog", 0, 11));
    groupField.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        onGroupKeyReleased(e);
      }
    });
    warningLabel.setFont(new java.awt.Font("Dialog", 1, 12));
    warningLabel.setForeground(Color.red);
    warningLabel.setHorizontalAlignment(SwingConstants.CENTER);
    warningLabel.setText("The above information will only be used to notify winners.");
    leaderboardLabel.setFont(new java.awt.Font("Dialog", 0, 11));
    leaderboardLabel.setHorizontalAlignment(SwingConstants.CENTER);
    leaderboardLabel.setText("Your name and school may be seen by other competitors on a Leader Board.");
    // The form box uses a BorderLayout: start button to the east, intro above, fields in the
    // centre and the two notices below.
    centerPanel.add(eastPanel, BorderLayout.EAST);
    eastPanel.add(startButton, null);
    centerPanel.add(southPanel, BorderLayout.SOUTH);
    southPanel.add(southContentPanel, BorderLayout.CENTER);
    southContentPanel.add(warningLabel);
    southContentPanel.add(leaderboardLabel);
    centerPanel.add(northPanel, BorderLayout.NORTH);
    northPanel.add(introLabel, BorderLayout.CENTER);
    centerPanel.add(formPanel, BorderLayout.CENTER);
    emailRowPanel.add(emailLabel);
    emailRowPanel.add(emailField);
    nameRowPanel.add(nameLabel, null);
    nameRowPanel.add(nameField, null);
    groupRowPanel.add(groupLabel, null);
    groupRowPanel.add(groupField, null);
    outerPanel.add(centerPanel, null);
    // The status label is added to this panel before the form box.
    this.add(statusText, null);
    this.add(outerPanel, null);
    outerPanel.setVisible(true);
    // Rows are added as name, email, group, which is their on-screen order rather than the order
    // in which the fields are declared.
    formPanel.add(nameRowPanel);
    formPanel.add(emailRowPanel);
    formPanel.add(groupRowPanel);
  }

  /** Enable the start button once all fields are filled in. */
  private void updateSubmitState() {
    // Each test runs only while the previous ones passed, so the result is true only when all
    // three fields are non-empty. Lengths are untrimmed, so a single space counts: name "A", email
    // " " and group "B" enable the button, while an empty email disables it.
    boolean enableSubmit = true;
    if (enableSubmit)
      enableSubmit = (nameField.getText().length() > 0);
    if (enableSubmit)
      enableSubmit = (emailField.getText().length() > 0);
    if (enableSubmit)
      enableSubmit = (groupField.getText().length() > 0);
    startButton.setEnabled(enableSubmit);
  }

  /**
   * Each field's key handler just re-runs the shared check.
   */
  private void onNameKeyReleased(KeyEvent e) {
    updateSubmitState();
  }

  private void onEmailKeyReleased(KeyEvent e) {
    updateSubmitState();
  }

  /**
   * Unlike the other two handlers this one is public, so outside code can trigger the same check.
   */
  public void onGroupKeyReleased(KeyEvent e) {
    updateSubmitState();
  }

  /** Set text in status area. Use empty string for clear. */
  public void setStatusText(String statusText) {
    // The parameter shadows the field. An empty string hides the label and any other text shows
    // it. A null argument fails on length() before anything changes.
    boolean hasText = (statusText.length() > 0);
    this.statusText.setVisible(hasText);
    this.statusText.setText(statusText);
  }

  public void addStartListener(ActionListener startListener) {
    // Listeners stay attached until they are removed with removeStartListener using the same
    // instance.
    startButton.addActionListener(startListener);
  }

  public void removeStartListener(ActionListener startListener) {
    startButton.removeActionListener(startListener);
  }

  /**
   * Synchronized on the panel itself; it only asks Swing to move focus to the name field.
   */
  public synchronized void focusNameField() {
    nameField.requestFocus();
  }

  public StudentProfile getRegistration() {
    // Reads the raw, untrimmed text and does not check that the fields are filled; only the start
    // button's enabled state enforces that.
    String name = nameField.getText();
    String email = emailField.getText();
    String labelText = groupField.getText();
    // The group or school text is passed as the third part of the profile.
    StudentProfile profile = StudentProfile.fromParts(name, email, labelText);
    return profile;
  }

}
