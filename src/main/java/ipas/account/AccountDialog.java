/*
 * Collects a school account name and ID, saves them into the session's preferences and has the
 * online sync controller verify them. Save becomes enabled only once both text fields contain
 * text, re-checked on each key release through the two field listeners. Saving splits the ID at
 * its first hyphen, stores both parts, queues one server request on the shared controller and
 * registers a listener. On finish or error that listener detaches itself, shows the outcome, sets
 * the confirmed flag and hides the dialog. Skip only hides the dialog and leaves the flag
 * unchanged.
 */
package ipas.account;

import app.gauge.ShadowLabel;
import app.browser.BrowserLauncher;
import app.util.SwingUtils;
import ipas.AppConstants;
import ipas.dialogs.IniSettings;
import ipas.licensing.AnalyzerSession;
import ipas.core.Preferences;
import school.gradebook.ServerRequest;
import school.gradebook.StatusEvent;
import school.gradebook.SyncDialog;
import school.gradebook.SyncListener;
import ui.layout.AlignedLayout;
import ui.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class AccountDialog extends JDialog  {
  private Preferences manager;
  private Frame parentFrame;
  private SyncDialog controller;
  /**
   * Captured once at construction and passed to resetQueue, so every verification started from
   * this dialog instance uses the same start time.
   */
  private long startTime = System.currentTimeMillis();
  /**
   * Non-null only between registerStatusListener and the finish or error callback, which removes
   * it from the controller again.
   */
  private SyncListener statusListener = null;
  /**
   * Set true only by onVerified and reset to false by onFailed; Skip leaves it unchanged. Callers
   * read it through isConfirmed.
   */
  private boolean confirmed = false;
  private JPanel contentPanel = new JPanel();
  private BorderLayout contentLayout = new BorderLayout();
  private JPanel centerPanel = new JPanel();
  private JPanel headerPanel = new JPanel();
  private JPanel buttonPanel = new JPanel();
  private JButton saveButton = new JButton();
  private JButton skipButton = new JButton();
  private ShadowLabel titleLabel = new ShadowLabel();
  private JTextArea descriptionArea = new JTextArea();
  private AlignedLayout titleStyle = new AlignedLayout();
  private JPanel accountPanel = new JPanel();
  private JLabel nameLabel = new JLabel();
  private JPanel idPanel = new JPanel();
  private JLabel idLabel = new JLabel();
  private JTextField nameField = new JTextField();
  private JTextField idField = new JTextField();
  private JPanel nameSpacer = new JPanel();
  private JPanel idSpacer = new JPanel();
  private FormLayout nameLayout = new FormLayout();
  private FormLayout idLayout = new FormLayout();
  private JTextArea reasonArea = new JTextArea();
  private JPanel linkPanel = new JPanel();
  private BorderLayout buttonLayout = new BorderLayout();
  private GridLayout linkLayout = new GridLayout();
  private Border emptyBorder;
  private JButton detailsButton = new JButton();
  private JPanel detailsPanel = new JPanel();

  /**
   * Constructs the dialog using the given frame as its parent
   * and sets the dialog's title text.
   *
   * @param    frame  (Frame) The frame to use as this dialog's parent.
   * @param    title  (String) The title to display at the top of this dialog.
   * @param    modal  (boolean) The modality of this dialog (see dialog.setModal()).
   */
  public AccountDialog(Frame frame, String title, boolean modal) {
    // The layout is built before pack so that pack sizes the dialog from the assembled components.
    // A layout failure is printed and the dialog is still constructed, just incomplete.
    super(frame, title, modal);
    try {
      buildLayout();
      pack();
      SwingUtils.centerDialogOnFrame(frame, this);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Constructs the dialog without a parent.
   */
  public AccountDialog() {
    // manager, parentFrame and controller remain null in this form; only the session constructor
    // assigns them.
    this(null, "", false);
  }

  public AccountDialog(Frame mainFrame, AnalyzerSession session) {
    this(mainFrame, "iPAS Online Manager", true);
    this.manager = session.getSettingsStore();
    this.parentFrame = mainFrame;
    this.controller = session.getOnlineLibrarian();
    // When the session reports this step as restricted, both fields are disabled. Save is enabled
    // only from key releases in these fields, so it stays disabled.
    boolean protect = session.getTestReporter().isRestricted(IniSettings.STEP_3);
    if (protect) {
      nameField.setText("Restricted Installation - Not Accessable");
      nameField.setEnabled(false);
      idField.setEnabled(false);
    }
  }

  /**
   * Constructs this dialog's layout (called from constructor).
   *
   * @exception  Exception
   *        Thrown if layout fails.
   */
  private void buildLayout() throws Exception {
    emptyBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
    contentPanel.setLayout(contentLayout);
    // Starts disabled; updateSaveButton and updateSaveButton2 enable it once both fields are
    // non-empty.
    saveButton.setEnabled(false);
    saveButton.setText("Save");
    saveButton.addActionListener(new SaveListener(this));
    skipButton.setText("Skip");
    skipButton.addActionListener(new SkipListener(this));
    titleLabel.setFont(new Font("Dialog", 0, 24));
    titleLabel.setText("Online School Account Setup");
    descriptionArea.setOpaque(false);
    descriptionArea.setEditable(false);
    descriptionArea.setMargin(new Insets(0, 20, 0, 20));
    descriptionArea.setText("If your school has an iPAS Online School Account, you can use special online " +
        "iPAS features.\n" +
        "   1) Automatically pick up your class assignments and \n" +
        "        teachers custom lessons online.\n" +
        "   2) See your classes top 10 performers on each lesson.\n" +
        "   3) See class announcements and teachers notes.\n" +
        "   4) Automatically turn in your assignment results and recordings, downloaded\n" +
        "        directly into the iPAS Student Manager on your teachers computer.");
    descriptionArea.setLineWrap(true);
    descriptionArea.setWrapStyleWord(true);
    centerPanel.setLayout(titleStyle);
    nameLabel.setForeground(Color.black);
    nameLabel.setMaximumSize(new Dimension(110, 15));
    nameLabel.setPreferredSize(new Dimension(150, 15));
    nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    nameLabel.setText("School Account Name:  ");
    idLabel.setPreferredSize(new Dimension(150, 15));
    idLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    idLabel.setText("School Account ID:  ");
    // A maximum height of Integer.MAX_VALUE leaves the height to the layout while the width is
    // capped at 300.
    nameField.setMaximumSize(new Dimension(300, 2147483647));
    nameField.setPreferredSize(new Dimension(300, 20));
    nameField.setText("");
    nameField.addKeyListener(new NameFieldListener(this));
    idField.setMaximumSize(new Dimension(100, 2147483647));
    idField.setPreferredSize(new Dimension(100, 20));
    idField.setText("");
    idField.addKeyListener(new IdFieldListener(this));
    accountPanel.setLayout(nameLayout);
    idPanel.setLayout(idLayout);
    reasonArea.setFont(new Font("Dialog", 1, 12));
    reasonArea.setForeground(Color.red);
    reasonArea.setOpaque(false);
    reasonArea.setRequestFocusEnabled(true);
    reasonArea.setEditable(false);
    reasonArea.setMargin(new Insets(0, 20, 10, 20));
    reasonArea.setText("Your teacher will provide you with your school's account name and " +
        "ID.  If you don't have the information right now, click Skip.");
    reasonArea.setLineWrap(true);
    reasonArea.setWrapStyleWord(true);
    buttonPanel.setLayout(buttonLayout);
    linkPanel.setLayout(linkLayout);
    linkPanel.setPreferredSize(new Dimension(150, 23));
    buttonPanel.setBorder(emptyBorder);
    detailsButton.setText("Click here for details");
    detailsButton.addActionListener(new DetailsListener(this));
    contentPanel.setMinimumSize(new Dimension(493, 334));
    contentPanel.setPreferredSize(new Dimension(500, 370));
    // The content panel uses BorderLayout. The title header goes north, and the description,
    // details button, hint text and the two input rows go in the center. Save and Skip are grouped
    // on the east side of the bottom panel.
    getContentPane().add(contentPanel);
    contentPanel.add(centerPanel, BorderLayout.CENTER);
    contentPanel.add(headerPanel, BorderLayout.NORTH);
    buttonPanel.add(linkPanel, BorderLayout.EAST);
    linkPanel.add(saveButton, null);
    linkPanel.add(skipButton, null);
    headerPanel.add(titleLabel, null);
    contentPanel.add(buttonPanel, BorderLayout.SOUTH);
    centerPanel.add(descriptionArea, null);
    centerPanel.add(detailsPanel, null);
    detailsPanel.add(detailsButton, null);
    centerPanel.add(reasonArea, null);
    centerPanel.add(accountPanel, null);
    accountPanel.add(nameLabel, null);
    accountPanel.add(nameField, null);
    accountPanel.add(nameSpacer, null);
    centerPanel.add(idPanel, null);
    idPanel.add(idLabel, null);
    idPanel.add(idField, null);
    idPanel.add(idSpacer, null);
  }

  private void registerStatusListener() {
    // Only finish and error are acted on, and each ends the verification by closing this dialog;
    // start and per-task events are ignored.
    statusListener = new SyncListener() {
      @Override
      public void onStart(StatusEvent event) {
      }

      @Override
      public void onTaskEnd(StatusEvent event) {
      }

      @Override
      public void onFinished(StatusEvent event) {
        onVerified(event);
      }

      @Override
      public void onError(StatusEvent event) {
        onFailed(event);
      }
    };
    // Added before showDialog is called; onVerified or onFailed remove it again.
    controller.addSyncListener(statusListener);
  }

  private String getAccountId() {
    // Returns the text after the first hyphen of the trimmed ID, or the whole ID if it has no
    // hyphen: "north-4711" gives "4711", "4711" gives "4711", and "a-b-c" gives "b-c".
    String id = idField.getText().trim();
    int index = id.indexOf('-');
    return index == -1 ? id : id.substring(index + 1);  // optional prefix
  }

  private String getSchoolName() {
    // Counterpart of getAccountId: it returns the part before the first hyphen, "north" for
    // "north-4711", or an empty string when there is no hyphen.
    String id = idField.getText().trim();
    int index = id.indexOf('-');
    return index == -1 ? "" : id.substring(0, index);  // optional prefix
  }

  private void onVerified(StatusEvent event) {
    // Detached first so that later events from the shared controller no longer reach this dialog.
    controller.removeSyncListener(statusListener);
    JOptionPane.showMessageDialog(parentFrame,
        "The iPAS School Account is valid.",
        "iPAS Online Librarian",
        JOptionPane.INFORMATION_MESSAGE);
    confirmed = true;
    setVisible(false);
  }

  private void onFailed(StatusEvent event) {
    controller.removeSyncListener(statusListener);
    String s = "Invalid Account Information.\nReason:  " +
        event.getFailureMessage();
    JOptionPane.showMessageDialog(parentFrame, s,
        "iPAS Online Librarian",
        JOptionPane.ERROR_MESSAGE);
    // The saved account and ID prefix are wiped so the rejected values do not stay in the
    // preferences.
    manager.clearFtpAccount();
    manager.setFtpSid("");
    confirmed = false;
    setVisible(false);
  }

  private void startVerification() {
    JOptionPane.showMessageDialog(parentFrame,
        "iPAS will need to connect to the online to verify the school account setup.",
        "iPAS Online Manager", JOptionPane.INFORMATION_MESSAGE);

    // The controller is configured from what onSaveClicked just stored in the preferences, so
    // those stores must happen first.
    controller.setRemoteSubPath(manager.getEncodedAccount());
    controller.setStudentId(manager.getFtpSid());
    // The queue is reset with the start time captured at construction, then the single account
    // search request is queued.
    controller.resetQueue(startTime);
    controller.enqueueTask(ServerRequest.create(
        null, false, "Searching for school account."));
    registerStatusListener();
    controller.showDialog();
  }

  void onSaveClicked(ActionEvent e) {
    // The prefix before the hyphen is saved as the sid, and the rest is saved as the FTP account
    // together with the account name. Verification then starts and reads these values back.
    String teacher = getSchoolName();
    String account = getAccountId();
    if ((teacher == null) | (account == null)) {
      JOptionPane.showMessageDialog(parentFrame, "Invalid Account ID, please try again.",
          "iPAS Online Manager", JOptionPane.ERROR_MESSAGE);
    }
    else {
      manager.setFtpAccountUnlocked(account, nameField.getText());
      manager.setFtpSid(teacher);
      startVerification();
    }
  }

  void onSkipClicked(ActionEvent e) {
    setVisible(false);
  }

  void updateSaveButton(KeyEvent e) {
    // Called from the name field's key listener. Lengths are not trimmed, so a field holding only
    // spaces also counts as filled.
    saveButton.setEnabled((nameField.getText().length() > 0) &&
        (idField.getText().length() > 0));
  }

  void updateSaveButton2(KeyEvent e) {
    // Same test as updateSaveButton, called from the ID field's key listener.
    saveButton.setEnabled((nameField.getText().length() > 0) &&
        (idField.getText().length() > 0));
  }

  void openDetails(ActionEvent event) {
    // Opens the teacher index page in a browser, with the parent frame passed to the launcher.
    new BrowserLauncher(parentFrame).launch(AppConstants.teacherIndexUrl);
  }

  public void setAccountFields(String school, String id) {
    // Does not re-evaluate the Save button; its state changes only on the next key release in
    // either field.
    nameField.setText(school);
    idField.setText(id);
  }

  public boolean isConfirmed() {
    // Becomes true once onVerified has run; onFailed sets it back to false.
    return confirmed;
  }
}
