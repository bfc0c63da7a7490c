/*
 * Shows a registration form for name, address, city, state, ZIP, phone and email plus an opt-in
 * checkbox, prefilled from the session's preferences. Register, Later and Never each write the
 * form back to the preferences and record an action code; callers attach one listener with
 * addChoiceListener and read getChosenAction afterwards. createMail packages the form and license
 * details from the session's license checker into a MailResult. The register button becomes
 * enabled only once all seven text fields are non-empty.
 */
package ipas.gui;

import app.ui.ActionButton;
import app.gauge.ShadowLabel;
import app.util.SwingUtils;
import ui.layout.AlignedLayout;
import ui.layout.FormLayout;
import ipas.AppConstants;
import ipas.dialogs.IniSettings;
import ipas.core.Preferences;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.LicenseChecker;
import ipas.licensing.SkinDecorator;
import ipas.plugins.PptManager;
import ipas.ui.MailResult;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class RegistrationPanel extends JPanel {
  /**
   * Action codes reported by getChosenAction, one per button; 0 means no button has been clicked
   * yet.
   */
  public static int actionRegister=1;
  public static int actionNever=2;
  public static int actionLater=3;
  private AnalyzerSession session;
  /**
   * Holds 0 until a button handler stores one of the action codes.
   */
  private int chosenAction=0;
  private JPanel outerPanel = new JPanel();
  private BorderLayout outerLayout = new BorderLayout();
  private JPanel titlePanel = new JPanel();
  private ShadowLabel titleLabel = new ShadowLabel();
  private JPanel buttonPanel = new JPanel();
  private ActionButton registerButton = new ActionButton();
  private ActionButton neverButton = new ActionButton();
  private ActionButton laterButton = new ActionButton();
  private Border paddingBorder;
  private JPanel centerPanel = new JPanel();
  private JTextField phoneField = new JTextField();
  private FormLayout emailRowLayout = new FormLayout();
  private JCheckBox emailOptInBox = new JCheckBox();
  private FormLayout optInRowLayout = new FormLayout();
  private FormLayout phoneRowLayout = new FormLayout();
  private JPanel addressRow = new JPanel();
  private JTextField zipField = new JTextField();
  private FormLayout stateZipLayout = new FormLayout();
  private FormLayout cityRowLayout = new FormLayout();
  private JPanel formPanel = new JPanel();
  private FormLayout addressRowLayout = new FormLayout();
  private FormLayout nameRowLayout = new FormLayout();
  private JPanel cityRow = new JPanel();
  private JPanel emailRow = new JPanel();
  private JPanel stateZipRow = new JPanel();
  private JPanel nameRow = new JPanel();
  private JPanel optInRow = new JPanel();
  private JTextField addressField = new JTextField();
  private JTextField emailField = new JTextField();
  private JTextField cityField = new JTextField();
  private JPanel phoneRow = new JPanel();
  private JLabel emailLabel = new JLabel();
  private JLabel phoneLabel = new JLabel();
  private JLabel zipLabel = new JLabel();
  private JLabel stateLabel = new JLabel();
  private JLabel cityLabel = new JLabel();
  private JLabel addressLabel = new JLabel();
  private JLabel nameLabel = new JLabel();
  private JTextField stateField = new JTextField();
  private JTextField nameField = new JTextField();
  private AlignedLayout formLayout = new AlignedLayout();
  private Border formBorder;
  private JLabel alreadySentLabel = new JLabel();
  private BorderLayout titleLayout = new BorderLayout();
  private JPanel formWrapper = new JPanel();
  private AlignedLayout centerLayout = new AlignedLayout();
  private BorderLayout rootLayout = new BorderLayout();


  public RegistrationPanel() {
    try {
      buildComponents();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * this() builds the widgets first so loadFromSession has fields to fill; the closing
   * updateRegisterButton(null) enables registering at once when the saved values already fill
   * every field.
   */
  public RegistrationPanel(Frame frame, AnalyzerSession session) {
    this();
    this.session=session;
    loadFromSession();
    updateRegisterButton(null);
  }


  /**
   * The root holds outerPanel, with the title to the north and centerPanel in the middle;
   * centerPanel stacks the bordered form above the button row.
   */
  private void buildComponents() throws Exception {
    paddingBorder=BorderFactory.createEmptyBorder(10, 10, 10, 10);
    formBorder=BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,
                                                                        Color.white, Color.white,
                                                                        new Color(109, 109, 110),
                                                                        new Color(156, 156, 158)),
                                                  BorderFactory.createEmptyBorder(10, 10, 10, 10));
    outerPanel.setLayout(outerLayout);
    titleLabel.setText("iPAS Registration");
    titleLabel.setFont(new java.awt.Font("Dialog", 0, 28));
    // Enabled only by updateRegisterButton once every text field has text.
    registerButton.setEnabled(false);
    registerButton.setActionCommand("register");
    registerButton.setFocusPainted(false);
    registerButton.setFont(new java.awt.Font("Dialog", 0, 11));
    registerButton.setPreferredSize(new Dimension(150, 30));
    registerButton.setText("eMail My Registration");
    // This handler saves the form and records the register action.
    registerButton.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        onRegisterClicked(e);
      }
    });
    neverButton.setActionCommand("never");
    neverButton.setFocusPainted(false);
    neverButton.setFont(new java.awt.Font("Dialog", 0, 11));
    neverButton.setPreferredSize(new Dimension(130, 30));
    neverButton.setText("Never Register");
    neverButton.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        onNeverClicked(e);
      }
    });
    laterButton.setActionCommand("later");
    laterButton.setFocusPainted(false);
    laterButton.setFont(new java.awt.Font("Dialog", 0, 11));
    laterButton.setPreferredSize(new Dimension(130, 30));
    laterButton.setText("Register Later");
    laterButton.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        onLaterClicked(e);
      }
    });
    buttonPanel.setBorder(paddingBorder);
    buttonPanel.setOpaque(false);
    buttonPanel.setPreferredSize(new Dimension(549, 60));
    this.setLayout(rootLayout);
    outerPanel.setOpaque(false);
    titlePanel.setOpaque(false);
    titlePanel.setLayout(titleLayout);
    emailOptInBox.setFont(new java.awt.Font("Dialog", 0, 12));
    emailOptInBox.setOpaque(false);
    // Checked by default; loadFromSession then replaces this with the stored "Permission" value,
    // which also defaults to true.
    emailOptInBox.setSelected(true);
    emailOptInBox.setText("It is okay to email update information and special offers.");
    addressRow.setLayout(addressRowLayout);
    addressRow.setOpaque(false);
    formPanel.setLayout(formLayout);
    formPanel.setBorder(formBorder);
    formPanel.setPreferredSize(new Dimension(400, 225));
    cityRow.setLayout(cityRowLayout);
    cityRow.setOpaque(false);
    emailRow.setLayout(emailRowLayout);
    emailRow.setOpaque(false);
    stateZipRow.setLayout(stateZipLayout);
    stateZipRow.setOpaque(false);
    nameRow.setLayout(nameRowLayout);
    nameRow.setOpaque(false);
    optInRow.setLayout(optInRowLayout);
    optInRow.setOpaque(false);
    phoneRow.setLayout(phoneRowLayout);
    phoneRow.setOpaque(false);
    emailLabel.setFont(new java.awt.Font("Dialog", 1, 12));
    emailLabel.setPreferredSize(new Dimension(100, 17));
    emailLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    emailLabel.setText("eMail Address: ");
    phoneLabel.setFont(new java.awt.Font("Dialog", 1, 12));
    phoneLabel.setPreferredSize(new Dimension(100, 17));
    phoneLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    phoneLabel.setText("Phone: ");
    zipLabel.setFont(new java.awt.Font("Dialog", 1, 12));
    zipLabel.setText("   ZIP: ");
    stateLabel.setFont(new java.awt.Font("Dialog", 1, 12));
    stateLabel.setPreferredSize(new Dimension(100, 17));
    stateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    stateLabel.setText("State: ");
    cityLabel.setFont(new java.awt.Font("Dialog", 1, 12));
    cityLabel.setPreferredSize(new Dimension(100, 17));
    cityLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    cityLabel.setText("City: ");
    addressLabel.setFont(new java.awt.Font("Dialog", 1, 12));
    addressLabel.setPreferredSize(new Dimension(100, 17));
    addressLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    addressLabel.setText("Address: ");
    nameLabel.setFont(new java.awt.Font("Dialog", 1, 12));
    nameLabel.setPreferredSize(new Dimension(100, 17));
    nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    nameLabel.setText("Name: ");
    formLayout.setAlignment(1);
    formLayout.setVgap(1);
    centerPanel.setOpaque(false);
    centerPanel.setLayout(centerLayout);
    this.setOpaque(false);
    alreadySentLabel.setFont(new java.awt.Font("Dialog", 1, 12));
    alreadySentLabel.setForeground(new Color(0, 201, 0));
    alreadySentLabel.setHorizontalAlignment(SwingConstants.CENTER);
    alreadySentLabel.setText("A registration has already been sent.");
    cityField.setFont(new java.awt.Font("Dialog", 0, 12));
    stateField.setFont(new java.awt.Font("Dialog", 0, 12));
    zipField.setFont(new java.awt.Font("Dialog", 0, 12));
    phoneField.setFont(new java.awt.Font("Dialog", 0, 12));
    emailField.setFont(new java.awt.Font("Dialog", 0, 12));
    nameField.setFont(new java.awt.Font("Dialog", 0, 12));
    addressField.setFont(new java.awt.Font("Dialog", 0, 12));
    centerLayout.setAlignment(1);
    formWrapper.setOpaque(false);
    outerPanel.add(titlePanel, BorderLayout.NORTH);
    outerPanel.add(centerPanel, BorderLayout.CENTER);
    buttonPanel.add(registerButton, null);
    buttonPanel.add(laterButton, null);
    buttonPanel.add(neverButton, null);
    centerPanel.add(formWrapper);
    centerPanel.add(buttonPanel);
    formWrapper.add(formPanel);
    nameRow.add(nameLabel, null);
    nameRow.add(nameField, null);
    formPanel.add(nameRow, null);
    addressRow.add(addressLabel, null);
    addressRow.add(addressField, null);
    formPanel.add(addressRow, null);
    formPanel.add(cityRow, null);
    cityRow.add(cityLabel, null);
    cityRow.add(cityField, null);
    formPanel.add(stateZipRow, null);
    stateZipRow.add(stateLabel, null);
    stateZipRow.add(stateField, null);
    stateZipRow.add(zipLabel, null);
    stateZipRow.add(zipField, null);
    formPanel.add(phoneRow, null);
    phoneRow.add(phoneLabel, null);
    phoneRow.add(phoneField, null);
    formPanel.add(emailRow, null);
    emailRow.add(emailLabel, null);
    emailRow.add(emailField, null);
    formPanel.add(optInRow, null);
    optInRow.add(emailOptInBox, null);
    // Shown or hidden by loadFromSession depending on whether a registration has already been
    // sent.
    formPanel.add(alreadySentLabel);
    titlePanel.add(titleLabel, BorderLayout.CENTER);
    this.add(outerPanel, BorderLayout.CENTER);
    // Each of the seven text fields rechecks the register button on every key release.
    phoneField.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent e) {
        updateRegisterButton(e);
      }
    });
    zipField.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent e) {
        updateRegisterButton(e);
      }
    });
    addressField.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent e) {
        updateRegisterButton(e);
      }
    });
    emailField.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent e) {
        updateRegisterButton(e);
      }
    });
    cityField.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent e) {
        updateRegisterButton(e);
      }
    });
    stateField.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent e) {
        updateRegisterButton(e);
      }
    });
    nameField.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent e) {
        updateRegisterButton(e);
      }
    });
  }


  /**
   * Fills each field from the registration preferences, using "" for a missing key; the same key
   * strings are written back by saveToSession.
   */
  private void loadFromSession() {
    Preferences settings=session.getSettingsStore();
    nameField.setText(settings.getRegistrationString("Name",""));
    addressField.setText(settings.getRegistrationString("Address",""));
    cityField.setText(settings.getRegistrationString("City",""));
    stateField.setText(settings.getRegistrationString("State",""));
    zipField.setText(settings.getRegistrationString("ZIP",""));
    phoneField.setText(settings.getRegistrationString("Phone",""));
    emailField.setText(settings.getRegistrationString("EMail",""));
    emailOptInBox.setSelected(settings.getRegistrationBoolean("Permission",true));
    alreadySentLabel.setVisible(settings.isRegistrationSent());
  }

  /**
   * Writes the untrimmed field text and the opt-in flag under the keys loadFromSession reads, then
   * persists the preferences; every button handler calls it.
   */
  private void saveToSession() {
    Preferences settings=session.getSettingsStore();
    settings.setRegistrationString("Name",nameField.getText());
    settings.setRegistrationString("Address",addressField.getText());
    settings.setRegistrationString("City",cityField.getText());
    settings.setRegistrationString("State",stateField.getText());
    settings.setRegistrationString("ZIP",zipField.getText());
    settings.setRegistrationString("Phone",phoneField.getText());
    settings.setRegistrationString("EMail",emailField.getText());
    settings.setRegistrationBoolean("Permission",emailOptInBox.isSelected());
    settings.savePreferences();
  }

  /**
   * Checks fields in form order and stops testing at the first empty one; text is not trimmed, so
   * a field holding a single space counts as filled.
   */
  private boolean allFieldsFilled() {
    boolean b=true;
    if (b) b=nameField.getText().length()!=0;
    if (b) b=addressField.getText().length()!=0;
    if (b) b=cityField.getText().length()!=0;
    if (b) b=stateField.getText().length()!=0;
    if (b) b=zipField.getText().length()!=0;
    if (b) b=phoneField.getText().length()!=0;
    if (b) b=emailField.getText().length()!=0;
    return b;
  }

  /**
   * Example: formatLine("ZIP","12345") gives "ZIP: 12345" followed by AppConstants.lineSeparator;
   * a "***" prompt with "" gives "***: " as a divider line.
   */
  private String formatLine(String prompt,String value) {
    return prompt+": "+value+AppConstants.lineSeparator;
  }

  /**
   * Builds a plain-text body in three parts split by "***" dividers: the user's form entries and
   * opt-in answer, then license, version and platform details from the session, then a closing
   * divider.
   */
  private String buildEmailBody() {
    Preferences settings=session.getSettingsStore();
    LicenseChecker checker=session.getTestReporter();
    StringBuffer sb=new StringBuffer();
    sb.append(formatLine("***",""));
    sb.append(formatLine("Name",nameField.getText()));
    sb.append(formatLine("Address",addressField.getText()));
    sb.append(formatLine("City",cityField.getText()));
    sb.append(formatLine("State",stateField.getText()));
    sb.append(formatLine("ZIP",zipField.getText()));
    sb.append(formatLine("Phone",phoneField.getText()));
    sb.append(formatLine("Email",emailField.getText()));
    if (emailOptInBox.isSelected())
      sb.append(formatLine("Reply","YES"));
    else
      sb.append(formatLine("Reply","NO"));
    sb.append(formatLine("***",""));
    sb.append(formatLine("Application",settings.getHelpUrl()));
    sb.append(formatLine("User License Code",checker.getSerialPrefix()));
    sb.append(formatLine("VAR",checker.getVariant()));
    sb.append(formatLine("SN",checker.getFormattedSerial()));
    sb.append(formatLine("Installed",session.getTestReporter().getInstallDate()));
    sb.append(formatLine("Expires",session.getTestReporter().getExpiryText()));
    sb.append(formatLine("Version",AppConstants.versionCode));
    // Anything that SwingUtils does not report as macOS is labeled Windows; the exact OS name
    // follows on its own line.
    if (SwingUtils.isMacOs())
      sb.append(formatLine("Platform","Macintosh"));
    else
      sb.append(formatLine("Platform","Windows"));
    sb.append(formatLine("OS",System.getProperty("os.name")));
    // Reports CD as YES only when the license checker has the IniSettings.LEVEL_1 security bit
    // set.
    if (checker.isSecurityBitSet(IniSettings.LEVEL_1))
      sb.append(formatLine("CD","YES"));
    else
      sb.append(formatLine("CD","NO"));
    sb.append(formatLine("***",""));
    return sb.toString();
  }

  // Event handlers

  private void updateRegisterButton(KeyEvent e) {
    // Only ever turns the button on; nothing in this class turns it off again once all fields have
    // been filled.
    if (allFieldsFilled())
      registerButton.setEnabled(true);

  }

  /**
   * The form is saved before the action code is recorded, whichever button is pressed.
   */
  private void onRegisterClicked(ActionEvent e) {
    saveToSession();
    chosenAction=actionRegister;
  }

  private void onLaterClicked(ActionEvent e) {
    saveToSession();
    chosenAction=actionLater;
  }

  private void onNeverClicked(ActionEvent e) {
    saveToSession();
    chosenAction=actionNever;
  }

  // Custom component methods

  public MailResult createMail() {
    // Puts the email field text in the subject, a one-line summary with the formatted serial in
    // the body, for example "iPAS Registration (SN:" + serial + ")", and the text from
    // buildEmailBody in the sender field.
    MailResult mail=new MailResult(MailResult.REGISTRATION);
    mail.setSubject(emailField.getText());
    if (session.getTestReporter().hasAnyRestriction()) {
      mail.setRecipient(PptManager.PPT_EMAIL);
    }
    else {
      mail.setRecipient(PptManager.PPT_EMAIL);
    }
    mail.setBody("iPAS Registration (SN:"+session.getTestReporter().getFormattedSerial()+')');
    mail.setSender(buildEmailBody());
    return mail;
  }

  /**
   * Returns 0 until a button is clicked, otherwise the action code of the last button pressed.
   */
  public int getChosenAction() {
    return chosenAction;
  }

  /**
   * One listener is shared by all three buttons; it can tell them apart by the action commands
   * "register", "later" and "never".
   */
  public void addChoiceListener(ActionListener listener) {
    registerButton.addActionListener(listener);
    laterButton.addActionListener(listener);
    neverButton.addActionListener(listener);
  }

  /**
   * Affects only the Later and Never buttons; the register button keeps the state
   * updateRegisterButton gave it.
   */
  public void setButtonsEnabled(boolean enabled) {
     laterButton.setEnabled(enabled);
     neverButton.setEnabled(enabled);
  }


  public void setTitleColor(SkinDecorator decorator) {
    // Colors the title with the decorator's colorScheme value.
    titleLabel.setForeground(decorator.colorScheme);
  }
}
