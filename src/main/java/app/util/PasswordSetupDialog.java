/*
 * Runs a four-page wizard in a dialog that lets the user switch password protection on or off, set
 * a password, and pick a recovery question and answer, then writes the choices into an IniFile
 * under the User section. The pages are tabs of a JTabbedPane, and the selected tab index is the
 * wizard's only state: onNextClicked and onPreviousClicked read it and call one of the show...Page
 * methods. Each of those methods sets the tab, the Next label and which buttons are enabled.
 * Key-release handlers re-run validatePasswords or validateAnswer, so Next is enabled only for
 * acceptable input. Stored values are loaded once by the IniFile constructor, and saveSettings
 * runs only from Next on the summary page.
 */
package app.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import app.gauge.ShadowLabel;
import app.ui.RadioButton;
import app.ui.TypingLabel;
import ui.layout.AlignedLayout;
import ui.layout.FormLayout;

/**
 * A dialog for guiding users through password setup.
 */
public class PasswordSetupDialog extends JDialog {
  
  private static final long serialVersionUID = 1L;
  
  /**
   * Tab indices of the wizard pages. They must match the order in which initComponents adds the
   * panels to wizardTabs (choice 0, password 1, question 2, summary 3), because navigation
   * compares getSelectedIndex against them.
   */
  public static int PAGE_SUMMARY = 3; 
  public static int PAGE_CHOICE = 0;   
  public static int PAGE_PASSWORD = 1; 
  public static int PAGE_QUESTION = 2;
  
  /**
   * Store for the password, question and answer. Only the IniFile constructor assigns it, and only
   * that constructor runs loadSettings.
   */
  private IniFile settings;
  
  JPanel mainPanel = new JPanel();
  BorderLayout mainLayout = new BorderLayout();
  JPanel titlePanel = new JPanel();
  JPanel buttonBar = new JPanel();
  JTabbedPane wizardTabs = new JTabbedPane();
  JPanel choicePanel = new JPanel();
  TypingLabel promptLabel = new TypingLabel();
  RadioButton yesButton = new RadioButton();
  RadioButton noButton = new RadioButton();
  AlignedLayout choiceLayout = new AlignedLayout();
  JPanel passwordPanel = new JPanel();
  AlignedLayout passwordLayout = new AlignedLayout();
  JPanel passwordEntryPanel = new JPanel();
  JPanel confirmPanel = new JPanel();
  TypingLabel confirmLabel = new TypingLabel();
  TypingLabel passwordLabel = new TypingLabel();
  JPasswordField passwordField = new JPasswordField();
  JPasswordField confirmField = new JPasswordField();
  JPanel navPanel = new JPanel();
  JButton previousButton = new JButton();
  JButton nextButton = new JButton();
  BorderLayout buttonLayout = new BorderLayout();
  JPanel questionPanel = new JPanel();
  AlignedLayout questionLayout = new AlignedLayout();
  JPanel questionInputPanel = new JPanel();
  JTextArea helpText = new JTextArea();
  JComboBox questionCombo = new JComboBox();
  TypingLabel questionCaption = new TypingLabel();
  TypingLabel answerCaption = new TypingLabel();
  JTextField answerField = new JTextField();
  JPanel cancelPanel = new JPanel();
  JButton cancelButton = new JButton();
  JPanel helpPanel = new JPanel();
  BorderLayout helpLayout = new BorderLayout();
  Border tabBorder;
  Border choiceBorder;
  Border summaryBorder;

  ShadowLabel titleLabel = new ShadowLabel();
  Border questionBorder;
  Border passwordBorder;
  JPanel passwordFill = new JPanel();
  JPanel confirmFill = new JPanel();
  FormLayout passwordEntryLayout = new FormLayout();
  FormLayout confirmLayout = new FormLayout();
  TypingLabel passwordCaption = new TypingLabel();
  JPanel passwordSummaryPanel = new JPanel();
  TypingLabel protectionValue = new TypingLabel();
  JPanel protectionPanel = new JPanel();
  FormLayout summaryPasswordLayout = new FormLayout();
  JPanel summaryPanel = new JPanel();
  TypingLabel summaryTitle = new TypingLabel();
  TypingLabel passwordStatusLabel = new TypingLabel();
  JPanel questionSummaryPanel = new JPanel();
  FormLayout questionSummaryLayout = new FormLayout();
  JPanel answerSummaryPanel = new JPanel();
  TypingLabel answerValue = new TypingLabel();
  AlignedLayout summaryLayout = new AlignedLayout();

  TypingLabel questionValue = new TypingLabel();
  FormLayout protectionLayout = new FormLayout();
  TypingLabel protectionCaption = new TypingLabel();
  FormLayout answerSummaryLayout = new FormLayout();
  TypingLabel summaryAnswerCaption = new TypingLabel();
  TypingLabel summaryQuestionCaption = new TypingLabel();
  TypingLabel saveHint = new TypingLabel();
  Border saveHintBorder;
  JTextArea noticeArea = new JTextArea();
  Border noticeBorder;

  /**
   * Creates a new PasswordSetupDialog.
   */
  public PasswordSetupDialog(Frame parent, String title, boolean modal) {
    // Any exception thrown while building the components is printed and swallowed, so construction
    // itself never fails.
    super(parent, title, modal);
    try {
      initComponents();
      pack();
      // The fixed size replaces whatever pack computed, so the wizard opens at 500 by 325.
      setSize(new Dimension(500, 325));
      SwingUtils.centerDialogOnFrame(parent, this);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Creates a new PasswordSetupDialog.
   */
  public PasswordSetupDialog() {
    // Creates a non-modal dialog with no title and no parent; settings stays null and no stored
    // values are loaded.
    this(null, "", false);
  }
  
  /**
   * Creates a new PasswordSetupDialog.
   */
  public PasswordSetupDialog(Frame parent, IniFile settings) {
    // Questions are added before loadSettings so that setSelectedItem can match a stored question,
    // and setSelectedIndex(0) has an item to select.
    this(parent, "Password Setup Wizard", true);
    this.settings = settings;
    this.addQuestions();
    this.loadSettings();
  }

  private void initComponents() throws Exception {
    // Empty borders only pad the panels; the noticeBorder below adds a lowered bevel around the
    // notice text.
    tabBorder = BorderFactory.createEmptyBorder(5, 10, 5, 10);
    choiceBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
    summaryBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
    questionBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
    passwordBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
    saveHintBorder = BorderFactory.createEmptyBorder(20, 0, 0, 0);

    this.noticeBorder = BorderFactory.createCompoundBorder(
      BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white, new Color(124, 124, 124), new Color(178, 178, 178)),
      BorderFactory.createEmptyBorder(5, 5, 5, 5));
    
    mainPanel.setLayout(mainLayout);
    promptLabel.setHorizontalAlignment(SwingConstants.CENTER);
    promptLabel.setText("Do you want to password protect this program?");
    yesButton.setBorderPainted(false);
    yesButton.setFocusPainted(false);
    yesButton.setHorizontalAlignment(SwingConstants.CENTER);
    // Yes starts selected, but loadSettings later sets both radio buttons from whether a password
    // is stored.
    yesButton.setSelected(true);
    yesButton.setText("Yes");
    // Each listener object is constructed with this dialog instance.
    yesButton.addActionListener(new YesActionForwarder(this));
        
    noButton.setBorderPainted(false);
    noButton.setFocusPainted(false);
    noButton.setHorizontalAlignment(SwingConstants.CENTER);
    noButton.setText("No");
    noButton.addActionListener(new ForgotActionListener(this));
    
    choicePanel.setLayout(choiceLayout);
    choiceLayout.setAlignment(1);
    passwordPanel.setLayout(passwordLayout);
    confirmLabel.setPreferredSize(new Dimension(150, 15));
    confirmLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    confirmLabel.setText("Re-enter the password:  ");
    passwordLabel.setPreferredSize(new Dimension(150, 15));
    passwordLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    passwordLabel.setText("Enter a password:  ");
    
    // Caps the field at 100 pixels wide and leaves its height unbounded.
    passwordField.setMaximumSize(new Dimension(100, Integer.MAX_VALUE));
    passwordField.setPreferredSize(new Dimension(100, 22));
    passwordField.setText("");
    passwordField.addKeyListener(new KeyReleaseAdapter(this));
    
    confirmField.setMaximumSize(new Dimension(100, Integer.MAX_VALUE));
    confirmField.setPreferredSize(new Dimension(100, 22));
    confirmField.setText("");
    confirmField.addKeyListener(new SearchKeyHandler(this));
    
    passwordLayout.setAlignment(1);
    // Previous starts disabled because the first tab added, and so the page shown first, is the
    // choice page.
    previousButton.setEnabled(false);
    previousButton.setPreferredSize(new Dimension(100, 23));
    previousButton.setFocusPainted(false);
    previousButton.setText("< Previous");
    previousButton.addActionListener(new PreviousActionForwarder(this));
    
    nextButton.setPreferredSize(new Dimension(100, 23));
    nextButton.setFocusPainted(false);
    nextButton.setText("Next >");
    nextButton.addActionListener(new NextActionListener(this));
    
    buttonBar.setLayout(buttonLayout);
    questionPanel.setLayout(questionLayout);
    helpText.setFont(new java.awt.Font("Dialog", 0, 11));
    helpText.setOpaque(false);
    helpText.setEditable(false);
    helpText.setText(
      "Pick a question and enter an answer.  Should you forget " +
      "your password, this question will appear for you to answer.  " + 
      "When correctly answered your password will be reset.  The answer " +
      "you give is stored only on this computer.");
    helpText.setLineWrap(true);
    helpText.setWrapStyleWord(true);
    questionCaption.setText("Question:  ");
    answerCaption.setRequestFocusEnabled(true);
    answerCaption.setText("Answer: ");
    wizardTabs.setTabPlacement(JTabbedPane.LEFT);
    // A disabled tab pane ignores clicks on its tabs, so the page changes only through the
    // Previous and Next handlers, which keep the buttons in step with the page.
    wizardTabs.setEnabled(false);
    wizardTabs.setBorder(tabBorder);
    cancelButton.setPreferredSize(new Dimension(100, 23));
    cancelButton.setFocusPainted(false);
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new OkActionListener(this));
    
    questionLayout.setAlignment(1);
    helpPanel.setLayout(helpLayout);
    choicePanel.setBorder(choiceBorder);
    titleLabel.setFont(new java.awt.Font("Dialog", 0, 18));
    titleLabel.setText("Password Setup Wizard");
    
    questionPanel.setBorder(questionBorder);
    passwordPanel.setBorder(passwordBorder);
    passwordEntryPanel.setLayout(passwordEntryLayout);
    confirmPanel.setLayout(confirmLayout);
    answerField.setText("");
    answerField.addKeyListener(new TypeKeyHandler(this));
  
    passwordCaption.setFont(new java.awt.Font("Dialog", 0, 11));
    passwordCaption.setPreferredSize(new Dimension(140, 15));
    passwordCaption.setText("Password:  ");
    passwordSummaryPanel.setLayout(summaryPasswordLayout);
    protectionValue.setFont(new java.awt.Font("Dialog", 1, 11));
    protectionValue.setText("YES");
    protectionPanel.setLayout(protectionLayout);
    summaryPanel.setLayout(summaryLayout);

    summaryPanel.setBorder(summaryBorder);
    summaryTitle.setHorizontalAlignment(SwingConstants.CENTER);
    summaryTitle.setText("Summary");

    passwordStatusLabel.setText("");
    questionSummaryPanel.setLayout(questionSummaryLayout);

    answerValue.setText("");
    questionValue.setText("");
    answerSummaryPanel.setLayout(answerSummaryLayout);
  
    protectionCaption.setFont(new java.awt.Font("Dialog", 0, 11));
    protectionCaption.setPreferredSize(new Dimension(140, 15));
    protectionCaption.setText("Use password protection?   ");

    summaryQuestionCaption.setFont(new java.awt.Font("Dialog", 0, 11));
    summaryQuestionCaption.setText("Question:  ");
  
    summaryAnswerCaption.setFont(new java.awt.Font("Dialog", 0, 11));
    summaryAnswerCaption.setText("Answer:  ");
    saveHint.setForeground(Color.red);
    saveHint.setBorder(saveHintBorder);
    saveHint.setHorizontalAlignment(SwingConstants.CENTER);
    saveHint.setText("Click Save to save the above changes.");

    noticeArea.setFont(new java.awt.Font("Dialog", 0, 11));
    noticeArea.setBorder(noticeBorder);
    noticeArea.setOpaque(false);
    noticeArea.setEditable(false);
    noticeArea.setText(
      "It is recommended that you restrict sensitive parts of " +
      "this program with a password if you plan on giving " + 
      "students and others access to this computer.");
    noticeArea.setLineWrap(true);
    noticeArea.setWrapStyleWord(true);
    getContentPane().add(mainPanel);
    
    mainPanel.add(titlePanel, BorderLayout.NORTH);
    titlePanel.add(titleLabel, null);
  
    mainPanel.add(buttonBar, BorderLayout.SOUTH);
    mainPanel.add(wizardTabs, BorderLayout.CENTER);

    wizardTabs.add(choicePanel, "Use Password?");
    choicePanel.add(promptLabel, null);
    choicePanel.add(yesButton, null);
    choicePanel.add(noButton, null);
    choicePanel.add(noticeArea, null);
    wizardTabs.add(passwordPanel, "Enter Password");
    passwordPanel.add(passwordEntryPanel, null);
    passwordEntryPanel.add(passwordLabel, null);
    passwordEntryPanel.add(passwordField, null);
    passwordEntryPanel.add(passwordFill, null);
    passwordPanel.add(confirmPanel, null);
    confirmPanel.add(confirmLabel, null);
    confirmPanel.add(confirmField, null);
    confirmPanel.add(confirmFill, null);
    wizardTabs.add(questionPanel, "If Forget Password");
    questionPanel.add(helpPanel, null);
    helpPanel.add(helpText, BorderLayout.CENTER);
    questionPanel.add(questionInputPanel, null);
    questionPanel.add(questionCaption, null);
    questionPanel.add(questionCombo, null);
    questionPanel.add(answerCaption, null);
    questionPanel.add(answerField, null);
    wizardTabs.add(summaryPanel, "summaryPanel");
    summaryPanel.add(summaryTitle, null);
    summaryPanel.add(protectionPanel, null);
    protectionPanel.add(protectionCaption, null);
    protectionPanel.add(protectionValue, null);

    summaryPanel.add(passwordSummaryPanel, null);
    passwordSummaryPanel.add(passwordCaption, null);
  
    passwordSummaryPanel.add(passwordStatusLabel, null);

    summaryPanel.add(questionSummaryPanel, null);
    questionSummaryPanel.add(summaryQuestionCaption, null);
    questionSummaryPanel.add(questionValue, null);

    summaryPanel.add(answerSummaryPanel, null);
    answerSummaryPanel.add(summaryAnswerCaption, null);
    answerSummaryPanel.add(answerValue, null);

    summaryPanel.add(saveHint, null);
    // Previous and Next sit on the right of the button bar and Cancel on the left.
    buttonBar.add(navPanel, BorderLayout.EAST);
    navPanel.add(previousButton, null);
    navPanel.add(nextButton, null);
    buttonBar.add(cancelPanel, BorderLayout.WEST);
    cancelPanel.add(cancelButton, null);
  }

  /**
   * loadSettings selects a stored question by matching its exact text against these items. For a
   * non-editable combo box, text that matches no item leaves the selection unchanged.
   */
  private void addQuestions() {
    questionCombo.addItem("What are the last 4 digits in your SSN?");
    questionCombo.addItem("What is your mother's maden name?");
    questionCombo.addItem("What is your pet's name?");
    questionCombo.addItem("What is your favorite food?");
    questionCombo.addItem("What is your favorite city?");
  }

  /**
   * A stored password that is non-empty means protection is on. For example, an empty "p" value
   * selects No, clears all three text fields and selects the first question. Otherwise the
   * password fills both password fields, so validatePasswords enables Next on the password page
   * straight away.
   */
  private void loadSettings() {
    String password = this.settings.getDecodedValue("User", "p", "");
    boolean hasPassword = (password.length() > 0);
    this.noButton.setSelected(!hasPassword);
    this.yesButton.setSelected(hasPassword);
    
    if (hasPassword) {
      this.passwordField.setText(password);
      this.confirmField.setText(password);
      this.questionCombo.setSelectedItem(this.settings.getDecodedValue("User", "q", ""));
      this.answerField.setText(this.settings.getDecodedValue("User", "a", ""));
    }
    else {
      this.questionCombo.setSelectedIndex(0);
      this.answerField.setText("");
      this.passwordField.setText("");
      this.confirmField.setText("");
    }
  }

  /**
   * Writes all three keys in both branches, so choosing No overwrites any previously stored
   * password, question and answer with empty strings.
   */
  private void saveSettings() {
    if (this.yesButton.isSelected()) {
      // Only passwordField is read; confirmField is known to match because the password page's
      // Next is enabled only when both fields are equal.
      String password = new String(this.passwordField.getPassword());
      this.settings.setEncodedValue("User", "p", password);
      this.settings.setEncodedValue("User", "q", (String)this.questionCombo.getSelectedItem());
      this.settings.setEncodedValue("User", "a", this.answerField.getText());
    }
    else {
      this.settings.setEncodedValue("User", "p", "");
      this.settings.setEncodedValue("User", "q", "");
      this.settings.setEncodedValue("User", "a", "");
    }
    
    try {
      // An IOException is printed and dropped, and the caller still hides the dialog, so the user
      // gets no sign that the write failed.
      this.settings.saveIfModified();
    } 
    catch (IOException ioe) {
      ioe.printStackTrace();
    }
  }
  
  /**
   * Mirrors the No button onto the Yes button so that exactly one of the pair stays selected;
   * onYesToggled does the reverse.
   */
  void onNoToggled(ActionEvent event) {
    yesButton.setSelected(!(noButton.isSelected()));
  }

  void onYesToggled(ActionEvent event) {
    noButton.setSelected(!(yesButton.isSelected()));
  }
  
  /**
   * Next is disabled first and enabled again only when both fields are non-empty and equal. For
   * example, "abc" and "abc" enables it, while "abc" and "" or "abc" and "abd" leaves it disabled.
   */
  private void validatePasswords() {
    this.nextButton.setEnabled(false);
    String password = new String(passwordField.getPassword());
    String confirm = new String(this.confirmField.getPassword());
    if ((password.length() > 0) && (confirm.length() > 0) && (password.equals(confirm))) {
      this.nextButton.setEnabled(true);
    }
  }
  
  /**
   * Any non-empty answer enables Next, including one made only of spaces: "" leaves it disabled
   * and " " enables it.
   */
  private void validateAnswer() {
    this.nextButton.setEnabled(false);
    if (this.answerField.getText().length() > 0) {
      this.nextButton.setEnabled(true);
    }
  }
  
  /**
   * Next is always enabled here, because one of the two radio buttons is always selected.
   */
  private void showChoicePage() {
    this.nextButton.setText("Next >");
    this.wizardTabs.setSelectedIndex(PAGE_CHOICE);
    this.previousButton.setEnabled(false);
    this.nextButton.setEnabled(true);
  }
  
  private void showPasswordPage() {
    this.nextButton.setText("Next >");
    this.wizardTabs.setSelectedIndex(PAGE_PASSWORD);
    // Revalidating on entry makes Next reflect the current field contents. For example, returning
    // from the question page with matching passwords leaves Next enabled.
    this.validatePasswords();
    // While backLocked is set, the user cannot leave the password page backwards.
    this.previousButton.setEnabled(!this.backLocked);
    this.passwordField.requestFocus();
  }

  private void showQuestionPage() {
    this.nextButton.setText("Next >");
    this.wizardTabs.setSelectedIndex(PAGE_QUESTION);
    this.validateAnswer();
    this.previousButton.setEnabled(true);
    this.answerField.requestFocus();
  }
  
  /**
   * The summary labels are filled from the current radio buttons and fields each time the page is
   * shown. "VALID" is fixed text: the Yes path reaches this page only through the password page,
   * whose Next needs matching passwords.
   */
  private void showSummaryPage() {
    if (this.noButton.isSelected()) {
      this.protectionValue.setText("NO");
      this.passwordStatusLabel.setText("NONE");
      this.questionValue.setText("");
      this.answerValue.setText("");
    }
    else {
      this.protectionValue.setText("YES");
      this.passwordStatusLabel.setText("VALID");
      this.questionValue.setText((String)this.questionCombo.getSelectedItem());
      this.answerValue.setText(this.answerField.getText());
    }
    // Relabelling Next as Save signals that the next click on this page saves, because
    // onNextClicked treats PAGE_SUMMARY as the save step.
    this.nextButton.setText("Save");
    this.previousButton.setEnabled(true);
    this.nextButton.setEnabled(true);
    this.wizardTabs.setSelectedIndex(PAGE_SUMMARY);
  }
  
  /**
   * Moves forward by page. From the choice page, No jumps straight to the summary and Yes goes to
   * the password page. The password page leads to the question page, the question page leads to
   * the summary, and Next on the summary saves.
   */
  void onNextClicked(ActionEvent event) {
    int currentPage = this.wizardTabs.getSelectedIndex();
    
    if (currentPage == PAGE_CHOICE) {
      if (this.noButton.isSelected()) {
        this.showSummaryPage();
      }
      else {
        this.showPasswordPage();
      }
    }
    else if (currentPage == PAGE_PASSWORD) {
      this.showQuestionPage();
    }
    else if (currentPage == PAGE_QUESTION) {
      this.showSummaryPage();
    }
    else if (currentPage == PAGE_SUMMARY) {
      // Settings are written before the dialog is hidden. The dialog is only hidden, not disposed,
      // so the same instance can be shown again.
      this.saveSettings();
      this.setVisible(false);
    }
  }
  
  /**
   * Mirrors onNextClicked backwards. The choice page has no branch, and its Previous button is
   * disabled there anyway.
   */
  void onPreviousClicked(ActionEvent event) {
    int currentPage = this.wizardTabs.getSelectedIndex();
    
    if (currentPage == PAGE_SUMMARY) {
      // The No path skipped the password and question pages on the way forward, so going back
      // returns straight to the choice page.
      if (this.noButton.isSelected()) {
        this.showChoicePage();
      }
      else {
        this.showQuestionPage();
      }
    }
    else if (currentPage == PAGE_QUESTION) {
      this.showPasswordPage();
    }
    else if (currentPage == PAGE_PASSWORD) {
      this.showChoicePage();
    }
  }

  /**
   * responds to cancel clicked button event
   */
  void onCancelClicked(ActionEvent event) {
    // Hides the dialog without calling saveSettings, so the IniFile is left untouched. The edits
    // remain in the components, and because loadSettings is not run again, reopening the same
    // instance shows them.
    this.setVisible(false);
  }

  /**
   * Every key release revalidates the password pair, so Next follows the field contents as the
   * user types.
   */
  void onPasswordKeyReleased(KeyEvent event) {
    this.validatePasswords();
  }

  void onConfirmKeyReleased(KeyEvent event) {
    this.validatePasswords();
  }

  void onAnswerKeyReleased(KeyEvent event) {
    this.validateAnswer();
  }

  /**
   * Read only by showPasswordPage, which uses it to decide whether Previous is enabled.
   */
  private boolean backLocked = false;
  
  /**
   * Call to lock the user onto the password page (removing the option to go back)
   */
  public void setBackLocked(boolean locked) {
    // Setting the lock jumps straight to the password page with Previous disabled. Clearing it
    // only resets the flag, and the change takes effect the next time showPasswordPage runs. The
    // lock also holds when the user comes back to the password page from the question page.
    this.backLocked = locked;
    if (locked) {
      this.showPasswordPage();
    }
  }

}
