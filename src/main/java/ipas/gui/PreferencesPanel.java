/*
 * Builds a preferences form and moves values between it and the session's settings store. The
 * two-argument constructor builds the controls, then loadSettings copies the stored values in and
 * sets initialized; saveSettings, called from outside, writes them back and persists them. The
 * change handlers mark settingsChanged only after loading, so update-check settings are rewritten
 * only after a user edit. The account fields stay read-only until onUnlockClicked passes a
 * restriction check and a confirmation. The no-argument constructor leaves session null, so
 * loading and saving need the two-argument form.
 */
package ipas.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import school.gradebook.MainWindow;
import ipas.AppConstants;
import ipas.dialogs.IniSettings;
import ipas.licensing.AnalyzerSession;
import ipas.core.Preferences;
import ui.layout.AlignedLayout;
import ui.layout.FormLayout;
import app.gauge.ShadowLabel;
import app.gauge.SpinnerField;

/** The preferences tab.
 */
public class PreferencesPanel extends JPanel {
  /**
   * Source of the settings store, the online librarian and the test reporter; set only by the
   * two-argument constructor.
   */
  private AnalyzerSession session;
  private Frame parentFrame;                // Main application window.
  /**
   * Set last in loadSettings, so any change events raised while stored values are applied do not
   * count as user edits.
   */
  private boolean initialized = false;      // Have the settings been loaded?
  /**
   * Read only by saveSettings, where it decides whether the update-check flag and interval are
   * written at all.
   */
  private boolean settingsChanged = false;  // Has any of the settings changed?
  private ShadowLabel headerLabel = new ShadowLabel();
  private BorderLayout mainLayout = new BorderLayout();
  private JPanel contentPanel = new JPanel();
  private JCheckBox useTimersCheckBox = new JCheckBox();
  private AlignedLayout contentLayout = new AlignedLayout();
  private Border contentBorder;
  private JCheckBox soundCheckBox = new JCheckBox();
  private JPanel schedulePanel = new JPanel();
  private SpinnerField intervalSlider = new SpinnerField();
  private JLabel daysLabel = new JLabel();
  private JCheckBox checkUpdatesCheckBox = new JCheckBox();
  private JPanel updateRowPanel = new JPanel();
  private BorderLayout updateLayout = new BorderLayout();
  private FormLayout scheduleLayout = new FormLayout();

  private JPanel accountPanel = new JPanel();
  private JLabel accountTitleLabel = new JLabel();
  private AlignedLayout accountLayout = new AlignedLayout();
  private JPanel nameRowPanel = new JPanel();
  private JLabel nameLabel = new JLabel();
  private JTextField nameField = new JTextField();
  private JPanel idRowPanel = new JPanel();
  private JLabel idLabel = new JLabel();
  private JTextField idField = new JTextField();
  private FormLayout nameRowLayout = new FormLayout();
  private FormLayout idRowLayout = new FormLayout();
  private JPanel serverIdPanel = new JPanel();
  private JLabel accountNoticeLabel = new JLabel();
  private JPanel spacerPanel = new JPanel();
  private JCheckBox offlineMirrorCheckBox = new JCheckBox();
  private BorderLayout spacerLayout = new BorderLayout();
  private JPanel unlockPanel = new JPanel();
  private BorderLayout unlockLayout = new BorderLayout();
  private JButton unlockButton = new JButton();
  /**
   * Copied from hasOfflineMirror on load; after a confirmed unlock it decides whether the
   * direct-connection box becomes usable.
   */
  boolean directConnectionAllowed = false;
  private JPanel firewallRowPanel = new JPanel();
  private JPanel firewallSpacer = new JPanel();
  private BorderLayout firewallLayout = new BorderLayout();
  private Border etchedBorder;
  private Border updateBorder;
  private JLabel serverIdLabel = new JLabel();
  private BorderLayout serverIdLayout = new BorderLayout();
  private JPanel restartPanel = new JPanel();
  private JButton firewallButton = new JButton();
  private BorderLayout restartLayout = new BorderLayout();
  private Border restartBorder;
  private JLabel restartNoticeLabel = new JLabel();
  private JPanel logonPanel = new JPanel();
  private JLabel logonMethodLabel = new JLabel();
  private JRadioButton personalRadio = new JRadioButton();
  private JRadioButton labRadio = new JRadioButton();
  private FormLayout logonLayout = new FormLayout();
  private ButtonGroup logonGroup = new ButtonGroup();
  /**
   * Leaves 20 pixels below the log-on row, before the account section that follows it in
   * contentPanel.
   */
  private Border logonBorder = BorderFactory.createEmptyBorder(0, 0, 20, 0);

  /** Create blank preference panel. */
  public PreferencesPanel() {
    try {
      initComponents();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** Create the preferences panel and load the current settings. */
  public PreferencesPanel(Frame parent, AnalyzerSession session) {
    // this() must run first so the controls exist before loadSettings fills them from the store
    // reached through session.
    this();
    this.parentFrame = parent;
    this.session = session;
    loadSettings();
  }
  //Component initialization
  private void initComponents() throws Exception {
    contentBorder = BorderFactory.createEmptyBorder(10,10,10,10);
    // The red etched border marks the account section as locked; onUnlockClicked swaps it for a
    // green one.
    etchedBorder = BorderFactory.createEtchedBorder(Color.red, new Color(156, 156, 158));
    restartBorder = BorderFactory.createEmptyBorder(10,0,0,0);
    headerLabel.setText("Preferences");
    contentPanel.setBorder(contentBorder);
    contentPanel.setOpaque(false);
    contentPanel.setLayout(contentLayout);
    useTimersCheckBox.setFont(new java.awt.Font("Dialog", 0, 11));
    useTimersCheckBox.setOpaque(false);
    useTimersCheckBox.setFocusPainted(false);
    useTimersCheckBox.setText("Use assignment timers (when in an assignment).");
    soundCheckBox.setFont(new java.awt.Font("Dialog", 0, 11));
    soundCheckBox.setOpaque(false);
    soundCheckBox.setFocusPainted(false);
    // Sound starts checked and loadSettings passes this state as the default, so a missing
    // SoundEffects entry reads as true; timers, left unchecked, default to false.
    soundCheckBox.setSelected(true);
    soundCheckBox.setText("Use sound effects.");
    daysLabel.setFont(new java.awt.Font("Dialog", 0, 11));
    daysLabel.setForeground(Color.black);
    daysLabel.setText(" days.");
    intervalSlider.setPreferredSize(new Dimension(55, 21));
    // The update interval is kept between 0 and 365 days.
    intervalSlider.setMinimum(0L);
    intervalSlider.setMaximum(365L);
    intervalSlider.setFont(new java.awt.Font("Dialog", 1, 12));
    // The change listener keeps the day/days wording in step and, once loading is done, marks the
    // schedule as changed.
    intervalSlider.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        onIntervalChanged(e);
      }
    });
    schedulePanel.setOpaque(false);
    schedulePanel.setToolTipText("");
    schedulePanel.setLayout(scheduleLayout);
    checkUpdatesCheckBox.setFont(new java.awt.Font("Dialog", 0, 11));
    checkUpdatesCheckBox.setOpaque(false);
    checkUpdatesCheckBox.setFocusPainted(false);
    checkUpdatesCheckBox.setText("Check online for iPAS updates every");
    // Toggling the checkbox enables or disables the interval and, after loading, marks the
    // schedule changed.
    checkUpdatesCheckBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onUpdateCheckToggled(e);
      }
    });
    updateRowPanel.setLayout(updateLayout);
    updateRowPanel.setBorder(updateBorder);
    updateRowPanel.setOpaque(false);
    accountTitleLabel.setFont(new java.awt.Font("Dialog", 1, 12));
    accountTitleLabel.setOpaque(false);
    accountTitleLabel.setHorizontalAlignment(SwingConstants.LEFT);
    accountTitleLabel.setText(" iPAS School Account");
    accountPanel.setLayout(accountLayout);
    nameLabel.setFont(new java.awt.Font("Dialog", 0, 11));
    nameLabel.setPreferredSize(new Dimension(100, 15));
    nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    nameLabel.setText("Account Name:  ");
    nameField.setFont(new java.awt.Font("Dialog", 0, 11));
    nameField.setMaximumSize(new Dimension(300, Integer.MAX_VALUE));
    nameField.setPreferredSize(new Dimension(300, 20));
    // Both account fields start read-only and become editable only after a confirmed unlock.
    nameField.setEditable(false);
    nameField.setText("");
    idLabel.setFont(new java.awt.Font("Dialog", 0, 11));
    idLabel.setPreferredSize(new Dimension(100, 15));
    idLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    idLabel.setText("Account ID:  ");
    idField.setFont(new java.awt.Font("Dialog", 0, 11));
    idField.setMaximumSize(new Dimension(100, Integer.MAX_VALUE));
    idField.setPreferredSize(new Dimension(100, 20));
    idField.setEditable(false);
    idField.setText("");
    nameRowPanel.setLayout(nameRowLayout);
    idRowPanel.setLayout(idRowLayout);
    accountPanel.setBorder(etchedBorder);
    accountPanel.setMaximumSize(new Dimension(250, 32767));
    accountPanel.setMinimumSize(new Dimension(250, 98));
    accountPanel.setOpaque(false);
    nameRowPanel.setOpaque(false);
    idRowPanel.setOpaque(false);
    serverIdPanel.setOpaque(false);
    serverIdPanel.setLayout(serverIdLayout);
    accountNoticeLabel.setFont(new java.awt.Font("Dialog", 0, 10));
    accountNoticeLabel.setText("      If your school is using an online school account, your teacher will provide this information.");
    spacerPanel.setBorder(null);
    spacerPanel.setOpaque(false);
    spacerPanel.setLayout(spacerLayout);
    // Stays disabled unless the section is unlocked and a direct connection is allowed;
    // saveSettings skips this preference while it is disabled.
    offlineMirrorCheckBox.setEnabled(false);
    offlineMirrorCheckBox.setFont(new java.awt.Font("Dialog", 0, 11));
    offlineMirrorCheckBox.setOpaque(false);
    offlineMirrorCheckBox.setFocusPainted(false);
    offlineMirrorCheckBox.setText("Use faster direct connection to Student Manager located on this computer.");
    unlockPanel.setLayout(unlockLayout);
    unlockButton.setFont(new java.awt.Font("Dialog", 0, 9));
    unlockButton.setForeground(Color.red);
    unlockButton.setFocusPainted(false);
    unlockButton.setText("Unlock This Section");
    // Unlocking goes through onUnlockClicked, which checks restrictions and asks for confirmation
    // first.
    unlockButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onUnlockClicked(e);
      }
    });
    firewallRowPanel.setLayout(firewallLayout);
    firewallSpacer.setOpaque(false);
    firewallSpacer.setPreferredSize(new Dimension(15, 10));
    unlockPanel.setOpaque(false);
    firewallRowPanel.setOpaque(false);
    serverIdLabel.setFont(new java.awt.Font("Dialog", 0, 10));
    serverIdLabel.setText("   (Server ID: --)");
    firewallButton.setFont(new java.awt.Font("Dialog", 0, 11));
    firewallButton.setPreferredSize(new Dimension(150, 23));
    firewallButton.setFocusPainted(false);
    firewallButton.setText("Firewall Setup");
    firewallButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onFirewallClicked(e);
      }
    });
    restartPanel.setLayout(restartLayout);
    restartPanel.setBorder(restartBorder);
    restartPanel.setOpaque(false);
    restartNoticeLabel.setFont(new java.awt.Font("Dialog", 1, 11));
    restartNoticeLabel.setHorizontalAlignment(SwingConstants.CENTER);
    restartNoticeLabel.setText("iPAS School Account changes do not take effect until you restart the program.");
    logonMethodLabel.setFont(new java.awt.Font("Dialog", 0, 11));
    logonMethodLabel.setText("User Log On Method:  ");
    personalRadio.setFont(new java.awt.Font("Dialog", 0, 11));
    personalRadio.setOpaque(false);
    personalRadio.setFocusPainted(false);
    personalRadio.setText("Personal Use   ");
    labRadio.setFont(new java.awt.Font("Dialog", 0, 11));
    labRadio.setOpaque(false);
    labRadio.setFocusPainted(false);
    labRadio.setText("Lab");
    logonPanel.setLayout(logonLayout);
    logonPanel.setBorder(logonBorder);
    logonPanel.setOpaque(false);
    this.setOpaque(false);
    // The schedule row reads as one sentence: checkbox text, then the day count, then the days
    // label.
    schedulePanel.add(checkUpdatesCheckBox, null);
    schedulePanel.add(intervalSlider, null);
    schedulePanel.add(daysLabel, null);
    accountPanel.add(unlockPanel, null);
    unlockPanel.add(accountTitleLabel, BorderLayout.WEST);
    unlockPanel.add(unlockButton, BorderLayout.EAST);
    accountPanel.add(accountNoticeLabel, null);
    accountPanel.add(nameRowPanel, null);
    nameRowPanel.add(nameLabel, null);
    nameRowPanel.add(nameField, null);
    nameRowPanel.add(spacerPanel, null);
    accountPanel.add(idRowPanel, null);
    idRowPanel.add(idLabel, null);
    idRowPanel.add(idField, null);
    idRowPanel.add(serverIdPanel, null);
    serverIdPanel.add(serverIdLabel, BorderLayout.CENTER);
    accountPanel.add(firewallRowPanel, null);
    // The restart notice sits inside the account box, after the direct-connection row.
    accountPanel.add(restartNoticeLabel);
    firewallRowPanel.add(firewallSpacer, BorderLayout.WEST);
    firewallRowPanel.add(offlineMirrorCheckBox, BorderLayout.CENTER);
    restartPanel.add(firewallButton, BorderLayout.WEST);
    updateRowPanel.add(schedulePanel, BorderLayout.WEST);
    contentPanel.add(useTimersCheckBox, null);
    contentPanel.add(soundCheckBox, null);
    contentPanel.add(updateRowPanel, null);
    contentPanel.add(logonPanel);
    contentPanel.add(accountPanel, null);
    contentPanel.add(restartPanel, null);
    logonPanel.add(logonMethodLabel);
    logonPanel.add(personalRadio);
    logonPanel.add(labRadio);
    this.setLayout(mainLayout);
    this.add(headerLabel, BorderLayout.NORTH);
    this.add(contentPanel, BorderLayout.CENTER);
    // Grouping makes the two log-on radios mutually exclusive; loadSettings always selects one of
    // them.
    logonGroup.add(personalRadio);
    logonGroup.add(labRadio);
  }

  /** Load current settings into the controls. */
  private void loadSettings() {
    // Reads every control's value from the session's store; it relies on initComponents having
    // run, which the two-argument constructor ensures.
    Preferences settings = session.getSettingsStore();
    useTimersCheckBox.setSelected(settings.getPrefBoolean("LessonTimers", useTimersCheckBox.isSelected()));
    soundCheckBox.setSelected(settings.getPrefBoolean("SoundEffects", soundCheckBox.isSelected()));
    // Update checks default to on when nothing is stored.
    checkUpdatesCheckBox.setSelected(settings.getPrefBoolean("CheckUpdates", true));
    intervalSlider.setValue(settings.getPrefInt("CheckUpdateInterval", AppConstants.defaultUpdateInterval));
    // The interval is adjustable only while update checks are on; onUpdateCheckToggled keeps this
    // in step afterwards.
    intervalSlider.setEnabled(checkUpdatesCheckBox.isSelected());
    offlineMirrorCheckBox.setSelected(settings.getPrefBoolean("UseOfflineMirror", true));
    directConnectionAllowed = settings.hasOfflineMirror();
    nameField.setText(settings.getFtpDomain());
    idField.setText(settings.getFtpUserPart());
    // The label wraps the stored server ID in parentheses, so an ID of 7 shows as "  (Server ID:
    // 7)".
    serverIdLabel.setText("  (Server ID: " + session.getSettingsStore().getFtpSid() + ')');
    // A school-locked store keeps the unlock button disabled, so the account fields cannot become
    // editable.
    unlockButton.setEnabled(!settings.isSchoolLocked());
    // A lab log-on selects the Lab radio; any other value falls back to Personal Use.
    if (settings.isLabLogIn())
      labRadio.setSelected(true);
    else
      personalRadio.setSelected(true);
    initialized = true;   // From now on, changes come from the user.
  }

  /** Save current settings. */
  public void saveSettings() {
    Preferences settings = session.getSettingsStore();

    // Timers, sound and log-on method are written on every save, regardless of settingsChanged.
    settings.setPrefBoolean("LessonTimers", useTimersCheckBox.isSelected());
    settings.setPrefBoolean("SoundEffects", soundCheckBox.isSelected());
    settings.setLabLogIn(labRadio.isSelected());
    // The direct-connection choice is saved, and applied to the online librarian, only when a
    // confirmed unlock with a direct connection allowed has enabled its box.
    if (offlineMirrorCheckBox.isEnabled()) {
      settings.setPrefBoolean("UseOfflineMirror", offlineMirrorCheckBox.isSelected());
      session.getOnlineLibrarian().setOffline(offlineMirrorCheckBox.isSelected());
    }

    // Update-check settings are rewritten only after the user touched the checkbox or the
    // interval; NextUpdate is reset to 0 in both branches.
    if (settingsChanged) {
      // A beta build ignores the controls and forces checks on with a 1-day interval, telling the
      // user why.
      if (session.getSettingsStore().isBetaBuild()) {
        JOptionPane.showMessageDialog(parentFrame,
            "Beta versions require daily update checks.",
            "iPAS Updater",
            JOptionPane.INFORMATION_MESSAGE);
        settings.setPrefBoolean("CheckUpdates", true);
        settings.setPrefInt("CheckUpdateInterval", 1);
        settings.setPrefInt("NextUpdate", 0);
      } else {
        settings.setPrefBoolean("CheckUpdates", checkUpdatesCheckBox.isSelected());
        // The spinner value is a long; narrowing it to int is exact because the range is 0 to 365.
        settings.setPrefInt("CheckUpdateInterval", new Long(intervalSlider.getValue()).intValue());
        settings.setPrefInt("NextUpdate", 0);
      }
    }
    // An account ID may carry a "<server id>-" prefix.
    String username = idField.getText().trim();
    String sid = null;
    // The ID is trimmed, then split at the first dash only: "12-jsmith" gives sid "12" and
    // username "jsmith", "12-a-b" gives "12" and "a-b", and "-jsmith" gives an empty sid.
    int dash = username.indexOf("-");
    if (dash != -1) {
      sid = username.substring(0, dash);
      username = username.substring(dash + 1);
    }
    // The account is written when either the username or the trimmed name is non-empty, but the
    // name itself is stored untrimmed. If both are blank, the stored account stays as it was.
    if (username.length() > 0 || nameField.getText().trim().length() > 0)
      settings.setFtpAccountUnlocked(username, nameField.getText());
    // The server ID is replaced only when the ID field contained a dash.
    if (sid != null)
      settings.setFtpSid(sid);
    // Persisting comes last so that every setter above is included.
    settings.savePreferences();
  }

  private void onUpdateCheckToggled(ActionEvent event) {
    // Keeps the interval usable only while update checks are on.
    intervalSlider.setEnabled(checkUpdatesCheckBox.isSelected());
    if (initialized)
      settingsChanged = true;
  }

  private void onIntervalChanged(ChangeEvent temp) {
    if (initialized)
      settingsChanged = true;
    // The singular form is used only for exactly 1: a value of 1 shows " day.", while 0 or 2 show
    // " days.".
    if (intervalSlider.getValue() == 1L)
      daysLabel.setText(" day.");
    else
      daysLabel.setText(" days.");
  }

  private void onUnlockClicked(ActionEvent e) {
    // Restricted versions are refused before any confirmation is shown, and nothing in the section
    // changes.
    if (session.getTestReporter().isRestricted(IniSettings.STEP_3)) {
      JOptionPane.showMessageDialog(parentFrame,
          "This is a restricted version and does not connect to online accounts.",
          "iPAS Security",
          JOptionPane.ERROR_MESSAGE);
      return;
    }
    int choice = JOptionPane.showConfirmDialog(parentFrame,
        "Warning: Do not change information in this section\n"
        + "unless instructed by your teacher.\n\nDid your teacher give you the changes for this section?\n",
        "iPAS Online Manager",
        JOptionPane.YES_NO_OPTION,
        JOptionPane.ERROR_MESSAGE);
    // Only an explicit Yes unlocks; No, or closing the dialog, leaves the section locked.
    if (choice == JOptionPane.YES_OPTION) {
      Border border = BorderFactory.createEtchedBorder(Color.green, new Color(156, 156, 158));
      accountPanel.setBorder(border);
      // Disabling the button makes the unlock one-way for the life of this panel.
      unlockButton.setEnabled(false);
      idField.setEditable(true);
      nameField.setEditable(true);
      // The direct-connection box becomes usable only if loadSettings found a direct connection
      // allowed.
      offlineMirrorCheckBox.setEnabled(directConnectionAllowed);
      nameField.requestFocus();
    }
  }

  /** Open the firewall setup window. */
  private void onFirewallClicked(ActionEvent temp) {
    // Each click builds a new window from the parent frame and the store's preferences.
    new MainWindow(parentFrame, session.getSettingsStore().getPreferences()).setVisible(true);
  }

}
