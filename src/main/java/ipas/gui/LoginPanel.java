/*
 * Collects a login in one of two modes: a student ID with a password, or just a name; an
 * instrument is picked from a combo box in both modes. The ScriptRunner constructor builds the
 * widgets, then takes its session, song source and combo model from the runner, and picks the
 * starting mode from whether the settings store has an FTP account. Key handlers recompute whether
 * the log-in button is enabled, and the footer button flips the mode and clears both text fields.
 * Callers attach listeners to the log-in button, read the getters, and call buildRecord to turn
 * the entries into a StudentProfile.
 */
package ipas.gui;

import app.gauge.ShadowLabel;
import app.gauge.SizedToggleButton;
import ui.layout.AlignedLayout;
import ui.layout.FormLayout;
import ipas.licensing.AnalyzerSession;
import ipas.script.ScriptRunner;
import ipas.pad.SongList;
import ipas.session.ProfileListModel;
import ipas.session.SongNavigator;
import ipas.session.StudentProfile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;

public class LoginPanel extends JPanel {
  /**
   * True means idField holds a student ID and the password row is shown; false means idField holds
   * a name and the password row is hidden. The getters and updateLoginButton branch on this flag.
   */
  boolean studentIdMode=true;
  /**
   * Set only by the ScriptRunner constructor; updateMode reads its settings store.
   */
  private AnalyzerSession session;
  private AlignedLayout mainLayout = new AlignedLayout();
  private JPanel contentPanel = new JPanel();
  private ShadowLabel messageLabel = new ShadowLabel();
  private Border outerBorder;
  private Border emptyBorder;
  private Border bottomBorder;
  private JPanel loginPanel = new JPanel();
  private BorderLayout mainBorderLayout = new BorderLayout();
  private BorderLayout formBorderLayout = new BorderLayout();
  private SizedToggleButton loginButton = new SizedToggleButton();
  private JPanel formPanel = new JPanel();
  private ShadowLabel infoLabel = new ShadowLabel();
  private JPanel headerPanel = new JPanel();
  private JPanel footerPanel = new JPanel();
  /**
   * Holds the runner's settings object; buildRecord and InstrumentTableModel take the song
   * collection from it.
   */
  private SongNavigator instrumentSource;
  private JPanel messagePanel = new JPanel();
  private BorderLayout footerLayout = new BorderLayout();
  private AlignedLayout loginLayout = new AlignedLayout();
  private JPanel fieldsPanel = new JPanel();
  private AlignedLayout fieldsLayout = new AlignedLayout();
  private JPanel idRowPanel = new JPanel();
  private JLabel idLabel = new JLabel();
  private JTextField idField = new JTextField();
  private JPanel passwordRow = new JPanel();
  private JLabel passwordLabel = new JLabel();
  private JPanel instrumentRow = new JPanel();
  private JLabel instrumentLabel = new JLabel();
  private JComboBox instrumentBox = new JComboBox();
  private JPasswordField passwordField = new JPasswordField();
  private FormLayout idRowLayout = new FormLayout();
  private FormLayout passwordRowLayout = new FormLayout();
  private FormLayout instrumentRowLayout = new FormLayout();
  private JPanel spacerPanel = new JPanel();
  private JPanel extraPanel = new JPanel();
  private JButton noIdButton = new JButton();
  private JLabel noteLabel = new JLabel();
  private JPanel noteRow = new JPanel();
  private AlignedLayout messageLayout = new AlignedLayout();


  /**
   * Builds and lays out every widget; an exception is only printed, so the panel can be left
   * partly built.
   */
  public LoginPanel() {
    try {
      buildComponents();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * this() must run first so the widgets exist before the font, model and mode are applied;
   * updateMode comes last because it reads session.
   */
  public LoginPanel(ScriptRunner scriptRunner) {
    this();

    session=scriptRunner.getContext();
    instrumentSource=scriptRunner.getSettings();
    // Applies the skin's stage font at size 24 to the message label, after the plain Dialog font
    // set in buildComponents.
    session.getSkinDecorator().applyStageFont(messageLabel,24);
    SongList songs=scriptRunner.getDisplayHost().getSongLibrary().getSongList();
    // The song list is installed directly as the combo box model, so the instrument choices are
    // the library's entries and getInstrument reads from it.
    instrumentBox.setModel(songs);
    // Starts in student-ID mode only when an FTP account is configured; otherwise starts in name
    // mode.
    updateMode(session.getSettingsStore().hasFtpAccount());
  }

  /**
   * formPanel gets the header text to the north, the field rows in the center, the log-in button
   * to the east and the note and mode button to the south; the panel itself stacks messageLabel
   * above contentPanel, which holds formPanel.
   */
  private void buildComponents() throws Exception  {
    outerBorder=BorderFactory.createCompoundBorder(BorderFactory.
      createBevelBorder(BevelBorder.RAISED,Color.white,Color.white,new Color(93,93,93),new Color(134,134,134)),BorderFactory.
      createEmptyBorder(5,5,5,5));
    emptyBorder=BorderFactory.createEmptyBorder();
    bottomBorder=BorderFactory.createEmptyBorder(0,0,10,0);
   this.setLayout(mainLayout);
    mainLayout.setAlignment(1);
    mainLayout.setVgap(20);
    mainLayout.setStretch(true);
    mainLayout.setFill(false);
    contentPanel.setOpaque(false);
    contentPanel.setPreferredSize(new Dimension(475, 245));
    this.setBackground(Color.gray);
    this.setOpaque(false);
    messageLabel.setText("");
    messageLabel.setFont(new java.awt.Font("Dialog", 0, 24));
    loginPanel.setLayout(loginLayout);
    loginPanel.setBorder(BorderFactory.createEtchedBorder());
    loginPanel.setOpaque(false);
    loginPanel.setPreferredSize(new Dimension(115, 53));
    loginButton.setBorderPainted(false);
    // Stays disabled until updateLoginButton finds the required fields filled.
    loginButton.setEnabled(false);
    loginButton.setPreferredSize(new Dimension(110, 110));
    loginButton.setText("LOG IN");
    loginButton.setFont(new java.awt.Font("Dialog", 1, 14));
    formPanel.setBackground(Color.lightGray);
    formPanel.setBorder(outerBorder);
    formPanel.setMinimumSize(new Dimension(450, 47));
    formPanel.setPreferredSize(new Dimension(420, 220));
    formPanel.setLayout(formBorderLayout);
    infoLabel.setRaised(false);
    infoLabel.setText("Enter your log in information.");
    infoLabel.setToolTipText("");
    infoLabel.setFont(new java.awt.Font("Dialog", 0, 24));
    headerPanel.setBorder(bottomBorder);
    headerPanel.setOpaque(false);
    headerPanel.setLayout(mainBorderLayout);
    footerPanel.setBorder(emptyBorder);
    footerPanel.setOpaque(false);
    footerPanel.setLayout(footerLayout);
    messagePanel.setOpaque(false);
    messagePanel.setPreferredSize(new Dimension(609, 55));
    messagePanel.setLayout(messageLayout);
    loginLayout.setAlignment(1);
    loginLayout.setHgap(0);
    loginLayout.setVgap(0);
    fieldsPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    fieldsPanel.setLayout(fieldsLayout);
    idLabel.setPreferredSize(new Dimension(85, 15));
    idLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    idLabel.setText("Student ID: ");
    // Width capped at 120 while the height bound is Integer.MAX_VALUE, so only the width is
    // limited.
    idField.setMaximumSize(new Dimension(120, 2147483647));
    idField.setPreferredSize(new Dimension(120, 20));
  // The listener is handed this panel so key events on the ID field can reach back into it.
  idField.addKeyListener(new IdKeyForwarder(this));
    passwordLabel.setPreferredSize(new Dimension(85, 15));
    passwordLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    passwordLabel.setText("Password:  ");
    instrumentLabel.setPreferredSize(new Dimension(85, 15));
    instrumentLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    instrumentLabel.setText("Instrument:  ");
    passwordField.setMaximumSize(new Dimension(80, 2147483647));
    passwordField.setPreferredSize(new Dimension(80, 22));
    passwordField.addKeyListener(new KeyReleaseForwarder(this));
    idRowPanel.setLayout(idRowLayout);
    passwordRow.setLayout(passwordRowLayout);
    instrumentRow.setLayout(instrumentRowLayout);
    fieldsLayout.setAlignment(1);
    noIdButton.setFocusPainted(false);
    noIdButton.setText("Log me in WITHOUT a Student ID");
    noIdButton.addActionListener(new ActionForwarder(this));
    noteLabel.setFont(new java.awt.Font("Dialog", 0, 9));
    noteLabel.setForeground(Color.red);
    noteLabel.setHorizontalAlignment(SwingConstants.CENTER);
    noteLabel.setText("Note: Without a Student ID, your grades cannot be sent to the online school account.");
    messageLayout.setAlignment(2);
    messageLayout.setVgap(0);
    noteRow.setOpaque(false);
    formPanel.add(loginPanel, BorderLayout.EAST);
    loginPanel.add(loginButton, null);
    formPanel.add(footerPanel, BorderLayout.SOUTH);
    footerPanel.add(messagePanel, BorderLayout.CENTER);
    messagePanel.add(noteLabel, null);
    messagePanel.add(noteRow, null);
    noteRow.add(noIdButton, null);
    formPanel.add(headerPanel, BorderLayout.NORTH);
    headerPanel.add(infoLabel, BorderLayout.CENTER);
    formPanel.add(fieldsPanel, BorderLayout.CENTER);
    fieldsPanel.add(idRowPanel, null);
    idRowPanel.add(idLabel, null);
    idRowPanel.add(idField, null);
    idRowPanel.add(extraPanel, null);
    fieldsPanel.add(passwordRow, null);
    passwordRow.add(passwordLabel, null);
    passwordRow.add(passwordField, null);
    passwordRow.add(spacerPanel, null);
    fieldsPanel.add(instrumentRow, null);
    instrumentRow.add(instrumentLabel, null);
    instrumentRow.add(instrumentBox, null);
    contentPanel.add(formPanel, null);
    this.add(messageLabel, null);
    this.add(contentPanel, null);
    contentPanel.setVisible(true);
  }


  /**
   * Sets the flag, relabels the ID row and the mode button, shows or hides the password row and
   * empties both text fields. The footer, which holds the mode button and the note, is visible
   * only when an FTP account exists, so without one the user cannot leave the starting mode.
   */
  private void updateMode(boolean b) {
    studentIdMode=b;
    if (studentIdMode) {
      idLabel.setText("Student ID: ");
      noIdButton.setText("Log me in WITHOUT a Student ID");
      passwordRow.setVisible(true);
      idField.setText("");
      passwordField.setText("");
    }
    else {
      idLabel.setText("Name: ");
      noIdButton.setText("I have an iPAS Student ID");
      passwordRow.setVisible(false);
      idField.setText("");
      passwordField.setText("");
    }
    footerPanel.setVisible(session.getSettingsStore().hasFtpAccount());
  }

  /**
   * Flips between student-ID and name mode via updateMode.
   */
  void toggleMode(ActionEvent actionEvent) {
    updateMode(!studentIdMode);
  }


  /**
   * With the password row visible both fields must be non-empty; otherwise only the ID field
   * counts. Example: in ID mode with "1234" typed and no password the button stays off; in name
   * mode "Ann" alone turns it on. The password is trimmed, so spaces alone count as empty, but the
   * ID text is not trimmed here.
   */
  private void updateLoginButton() {
    if (passwordRow.isVisible())
      loginButton.setEnabled(idField.getText().length() > 0 && getPassword().length() > 0);
    else
      loginButton.setEnabled(idField.getText().length() > 0);
  }

  /**
   * getStudentId returns "" in name mode, so this is false in that mode whatever has been typed.
   */
  public boolean allFieldsFilled() {
    return getStudentId().length() > 0 && getPassword().length() > 0;
  }

  /**
   * Any key on the ID field re-evaluates the log-in button.
   */
  void onIdKey(KeyEvent keyEvent) {
    updateLoginButton();
  }

  /**
   * Any key on the password field re-evaluates the log-in button.
   */
  void onPasswordKey(KeyEvent keyEvent) {
    updateLoginButton();
  }

  // Custom component methods

  public void setMessage(String sMessage) {
    // An empty message hides the label rather than showing blank space; the argument must not be
    // null because length() is called on it.
    messageLabel.setVisible(sMessage.length() > 0);
    messageLabel.setText(sMessage);
  }

  public void addLoginListener(ActionListener listener) {
    loginButton.addActionListener(listener);
  }

  public void removeLoginListener(ActionListener listener) {
    loginButton.removeActionListener(listener);
  }


  public String getPassword() {
    // Copies the password characters into a String and trims surrounding whitespace.
    return new String(passwordField.getPassword()).trim();
  }

  /**
   * The ID field's trimmed text in student-ID mode, "" in name mode; getName below is its mirror
   * image.
   */
  public String getStudentId() {
    if (studentIdMode)
      return idField.getText().trim();
    else
      return "";
  }

  /**
   * Overrides Component.getName, so Swing's name property for this panel reads back the typed name
   * in name mode and "" in ID mode.
   */
  @Override
  public String getName() {
    if (!studentIdMode)
      return idField.getText().trim();
    else
      return "";
  }

  public String getInstrument() {
    // Uses toString of the selected combo entry, so an item must be selected or the call fails
    // with a NullPointerException.
    return instrumentBox.getSelectedItem().toString();
  }

  public void clearPassword() {
    passwordField.setText("");
  }

  public boolean isStudentIdMode() {
    return studentIdMode;
  }



  /**
   * A non-empty serial is passed where the name otherwise goes; with an empty serial getName is
   * used, which is "" in ID mode. Example: name mode, "Ann" typed, serial "" gives a profile built
   * from "Ann", an empty ID, the trimmed password and the chosen instrument.
   */
  public StudentProfile buildRecord(String serial) {
    StudentProfile profile;
    if (serial.length() != 0)
      profile=new StudentProfile(instrumentSource.getSongs(), serial, getStudentId(), getPassword(), getInstrument());
    else
      profile=new StudentProfile(instrumentSource.getSongs(), getName(), getStudentId(), getPassword(), getInstrument());
    return profile;
  }


  /**
   * A single-column table view over the songs from instrumentSource, captured once at
   * construction; as an inner class it needs a LoginPanel whose instrumentSource is already set.
   */
  public class InstrumentTableModel extends AbstractTableModel {
    ProfileListModel items;

    public InstrumentTableModel() {
      items=instrumentSource.getSongs();
    }

    public int getColumnCount() {
      return 1;
    }

    public int getRowCount() {
      return items.size();
    }

    @Override
    public String getColumnName(int columnIndex) {
      // Returns null rather than a title for the only column.
      return null;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
      // Each row shows toString of the matching element; columnIndex is ignored because there is
      // one column.
      return items.elementAt(rowIndex).toString();
    }
  }
}
