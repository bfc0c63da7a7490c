/*
 * Takes a typed activation code, checks it with LicenseKey, and then follows one of three routes.
 * A code starting with "CDPPT" updates the expiry locally. A key with a machine segment reinstalls
 * locally. Any other code runs a TransferJob on the shared FtpTaskManager and finishes with a
 * group install once account data is listed. Outcomes reach the owning flow only through
 * "PanelState" property-change events. setContext must run before onShow, because onShow registers
 * sessionListener on the session that setContext supplies; onHide removes the listener again.
 */
package ipas.purchase;

import app.account.Account;
import app.auth.errors.FtpCommand;
import app.auth.errors.FtpEventAdapter;
import app.auth.errors.FtpStatusEvent;
import app.auth.errors.FtpTaskManager;
import app.auth.errors.LicenseSettings;
import app.auth.errors.TokenException;
import app.auth.errors.TransferJob;
import app.auth.errors.TransferListener;
import app.ui.ActionButton;
import app.ui.StatusLabel;
import app.util.KeyCodeGenerator;
import app.util.LicenseKey;
import ipas.AppConstants;
import ipas.dialogs.IniSettings;
import ipas.licensing.AnalyzerSession;
import ipas.core.Preferences;
import ipas.licensing.LicenseChecker;
import ipas.licensing.SkinDecorator;
import ui.layout.AlignedLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class ActivationPanel3 extends BasePanel {
    private Frame parentFrame;
    private AnalyzerSession host;
    private FtpTaskManager session;

    /**
     * Tags every TransferJob this panel starts. The listener ignores events carrying any other
     * session id, so jobs started elsewhere on the same FtpTaskManager do not move this panel. The
     * value is taken once, at construction.
     */
    private long groupId = hashCode();
    /**
     * Stays -1 until startOnlineActivation stores the id that addTask returned for the
     * account-list task. The listener compares started events with it to detect when account
     * information is being fetched.
     */
    private long requestId = -1;

    /**
     * Built by onSubmit from the normalised entry and later read by extractCode, completeReinstall
     * and applyGroupInstall; null before the first submit.
     */
    private LicenseKey activationCode;

    private JLabel titleLabel = new JLabel();
    private JPanel inputPanel = new JPanel();
    private JTextField codeField = new JTextField();
    private JPanel buttonPanel = new JPanel();
    private JLabel formatHint = new JLabel();
    private JLabel exampleLabel = new JLabel();
    private Border buttonPanelBorder = BorderFactory.createEmptyBorder(20, 0,
            30, 0);

    private StatusLabel statusLabel = new StatusLabel();
    private Border inputBorder = BorderFactory.createEmptyBorder(5, 0, 5, 0);

    private ActionButton activateButton = new ActionButton();
    private JPanel buttonHolder = new JPanel();
    private BorderLayout buttonHolderLayout = new BorderLayout();
    private Border holderBorder = BorderFactory.createCompoundBorder(
        BorderFactory.createBevelBorder(
            BevelBorder.RAISED, Color.white, Color.white,
            new Color(109, 109, 110), new Color(156, 156, 158)),
            BorderFactory.createEmptyBorder(5, 5, 5, 5));

    private JPanel mainPanel = new JPanel();
    private AlignedLayout mainFlowLayout = new AlignedLayout();
    private BorderLayout panelLayout = new BorderLayout();

    private JPanel footerPanel = new JPanel();
    private ActionButton backButton = new ActionButton();
    private BorderLayout footerLayout = new BorderLayout();

    private JLabel computerIdLabel = new JLabel();

    /**
     * Every 500 ms flips the status label and the Activate button together between red and black,
     * based on the label's current colour. The label starts red, so the first tick turns both
     * black. The timer runs only between onShow and onHide.
     */
    private Timer blinkTimer = new Timer(500, new ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
            if (statusLabel.getForeground() == Color.black) {
                activateButton.setForeground(Color.red);
                statusLabel.setForeground(Color.red);
            } else {
                activateButton.setForeground(Color.black);
                statusLabel.setForeground(Color.black);
            }
        }
    });

    /**
     * A failure in jbInit is printed and leaves a partly built panel instead of propagating to the
     * caller.
     */
    public ActivationPanel3() {
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void jbInit() throws Exception {

        this.setOpaque(false);
        this.setOpaque(false);
        this.setLayout(panelLayout);

        // Font style 1 is Font.BOLD; the hint labels below use style 2, Font.ITALIC.
        titleLabel.setFont(new java.awt.Font("Dialog", 1, 14));
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setText("Enter your 3D Performer's Practice Tools Activation Code");

        codeField.setFont(new java.awt.Font("Monospaced", 1, 14));
        codeField.setPreferredSize(new Dimension(250, 25));
        // Re-evaluates the Activate button after every keystroke, so the button follows the
        // field's contents as the user types.
        codeField.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                updateButtonState();
            }
        });

        activateButton.setFont(new java.awt.Font("Dialog", 1, 14));
        activateButton.setOpaque(true);
        activateButton.setFocusPainted(false);
        activateButton.setText("Activate");
        activateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onSubmit(e);
            }
        });

        inputPanel.setBorder(inputBorder);
        inputPanel.setOpaque(false);

        buttonPanel.setBorder(buttonPanelBorder);
        buttonPanel.setOpaque(false);

        formatHint.setFont(new java.awt.Font("Dialog", 2, 11));
        formatHint.setHorizontalAlignment(SwingConstants.CENTER);
        formatHint.setText("Your code should look similar to this:");

        exampleLabel.setFont(new java.awt.Font("Dialog", 2, 11));
        exampleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        exampleLabel.setText("PPT00000-K0000-000 or CDPPT-K0000-000");

        statusLabel.setFont(new java.awt.Font("Dialog", 1, 12));
        statusLabel.setForeground(Color.red);
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        statusLabel.setText(" ");

        buttonHolder.setBorder(holderBorder);
        buttonHolder.setPreferredSize(new Dimension(150, 44));
        buttonHolder.setLayout(buttonHolderLayout);

        mainPanel.setLayout(mainFlowLayout);
        mainFlowLayout.setAlignment(1);
        mainFlowLayout.setHgap(0);
        mainFlowLayout.setVgap(0);

        backButton.setText("< Go Back");
        backButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onBack(e);
            }
        });
        backButton.setFont(new java.awt.Font("Dialog", 1, 11));
        backButton.setPreferredSize(new Dimension(100, 25));

        footerPanel.setLayout(footerLayout);

        mainPanel.setOpaque( false );
        footerPanel.setOpaque( false );
        computerIdLabel.setText("Computer ID");

        // Items are added to mainPanel in display order: title, input, format hint, example,
        // button, status. The footer holds Back on the left and the computer ID on the right.
        mainPanel.add( titleLabel );
        mainPanel.add( inputPanel );
        inputPanel.add( codeField );
        mainPanel.add( formatHint );
        mainPanel.add( exampleLabel );
        mainPanel.add( buttonPanel );
        buttonPanel.add( buttonHolder );
        buttonHolder.add( activateButton, BorderLayout.CENTER );
        mainPanel.add( statusLabel );
        this.add( mainPanel, BorderLayout.CENTER );
        this.add( footerPanel, BorderLayout.SOUTH );
        footerPanel.add( backButton, BorderLayout.WEST );
        footerPanel.add( computerIdLabel, BorderLayout.EAST );
    }

    /**
     * The length is taken before trimming, so a field holding only spaces still enables the
     * button; onSubmit trims later.
     */
    private void updateButtonState() {
        activateButton.setEnabled(codeField.getText().length() > 0);
    }

    /**
     * Returns the first key segment without its "PPT" prefix, matched case-insensitively. A
     * segment shorter than four characters, or one without the prefix, gives null. Example:
     * "PPT12345" gives "12345", while "PPT" alone gives null because its length is 3.
     */
    private String extractCode() {
        String s = activationCode.getFirstSegment();
        if (s.length() < 4) {
            return null;
        } else {
            return s.toUpperCase().startsWith("PPT") ? s.substring(3 ) : null;
        }
    }

    /**
     * Applies a key that carries a machine segment without contacting the server. The serial comes
     * from extractCode and the expiry from the key's subscription time. A null code ends the panel
     * with "cancelled" before any setting is touched.
     */
    private void completeReinstall() {
        /* 1. get the code from the key
         * 2. reset the settings file
         * 3. set the expiry and serial number from the key
         */
        String code = extractCode();
        if (code == null) {
            // The old value "" differs from every new state string, so PropertyChangeSupport
            // always delivers these events.
            this.firePropertyChange("PanelState", "", "cancelled");
            return;
        }

        host.getSettingsStore().installSettingsFile(AppConstants.pptLessonsArchive);
        LicenseChecker checker = host.getTestReporter();
        checker.set3DExpiry(activationCode.getSubscriptionTime());
        checker.setSerialNumber(code);

        JOptionPane.showMessageDialog(
            this,
            "Your software has been successfully activated.",
            "iPAS PlugIn Manager",
            JOptionPane.INFORMATION_MESSAGE);

        this.firePropertyChange(
            "PanelState",
            "",
            "completed_reinstall");
    }

    /**
     * Handles "CDPPT" codes. It proceeds only when the checker reports LEVEL_1 as set. Otherwise
     * it shows a notice and returns without a PanelState event, which leaves the panel where it
     * is. Unlike the other routes it sets no serial number, and it parses the expiry from the
     * entered string instead of from activationCode.
     */
    private void activateCdCode(String serial) {
        Preferences settings = host.getSettingsStore();
        LicenseChecker checker = host.getTestReporter();

        if (!checker.isSecurityBitSet(IniSettings.LEVEL_1)) {
            JOptionPane.showMessageDialog(
                this,
                "This activation code only operates on an iPAS installed from a CD.",
                "iPAS PlugIn Manager",
                JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        settings.installSettingsFile(AppConstants.pptLessonsArchive);

        checker.set3DExpiry(
            LicenseKey.parseSubscriptionTime( serial ));

        JOptionPane.showMessageDialog(
            this,
            "Your software has been successfully activated.",
            "iPAS PlugIn Manager",
            JOptionPane.INFORMATION_MESSAGE);

        this.firePropertyChange(
            "PanelState",
            "",
            "completed_install");
    }

    /**
     * Queues six tasks in one TransferJob tagged with groupId: connect, download system, open the
     * account, download account, list, and upload account. The account is named serial +
     * ".noname"; for example serial "12345" opens "12345.noname". Only the list task's id is kept.
     * Progress then arrives through sessionListener.
     */
    private void startOnlineActivation() {
        String serial = extractCode();
        if (serial == null) {
            this.firePropertyChange("PanelState", "", "cancelled");
            return;
        }
        Account ciTest = new Account( serial + ".noname", "home");

        TransferJob job = new TransferJob(groupId, session);
        job.addTask(FtpCommand.createWithFlag(session, "Connecting to a Pyware server...", true));
        job.addTask(FtpCommand.createDownloadSystem( session));
        job.addTask(FtpCommand.createForItem(session, ciTest, true, false, "Opening account..."));
        job.addTask(FtpCommand.createDownloadAccount(session));
        requestId = job.addTask(FtpCommand.createList( "Getting account information..."));
        job.addTask(FtpCommand.createUploadAccount(session));
        // If start throws TokenException, the user sees a busy message and no PanelState event is
        // fired.
        try {
            job.start();
        } catch (TokenException e1) {
            JOptionPane.showMessageDialog(
                parentFrame, "Currently busy.... Try again in a few minutes.");
            e1.printStackTrace();
        }
    }

    /**
     * Called from DeferredStart after the list step has started. If the downloaded LicenseSettings
     * reject the code, it shows an error, fires "cancelled" and returns false, so the caller logs
     * off. Otherwise it stores the session account's prefix and suffix as the FTP account, saves
     * the preferences, installs the settings archive, and sets the expiry. The serial becomes the
     * account prefix, not the typed code.
     */
    private boolean applyGroupInstall() {
        LicenseSettings prefs = session.getAccountPrefs();

        if( !prefs.isGroupOk(activationCode.getCode() )){
            JOptionPane.showMessageDialog(
                this,
                "The Group Activation Code is no longer valid.",
                "iPAS PlugIn Manager",
                JOptionPane.ERROR_MESSAGE);
            this.firePropertyChange("PanelState", "", "cancelled");
            return false;
        }

        // The use count changes before the caller resumes the session; the upload-account task
        // comes after the list task in the job order.
        prefs.incrementGroupUsed( activationCode.getCode() );

        Preferences settings = host.getSettingsStore();

        settings.setFtpAccount(    
                session.getAccount().getPrefix(),
                session.getAccount().getSuffix(), 
                true /*encrypted*/ );
        // A group name of "." leaves user, password and auto-fill unchanged; only the account is
        // stored.
        if( !prefs.getGroupName( activationCode.getCode() ).equalsIgnoreCase(".") ){
            settings.setFtpUser( prefs.getGroupName( activationCode.getCode() ));
            settings.setFtpPassword(
                    prefs.getGroupDetail(activationCode.getCode()) );
            settings.setFtpAutoFillPassword( true );
        }
        settings.savePreferences();

        settings.installSettingsFile(AppConstants.pptLessonsArchive);
        LicenseChecker checker = host.getTestReporter();

        checker.set3DExpiry( activationCode.getSubscriptionTime() );
        checker.setSerialNumber( session.getAccount().getPrefix() );
        return true;
    }

    /**
     * Normalises the entry and stops at the first check that fails: EZ redirect, validity, then
     * expiry. Example: " ppt-abc " is trimmed and upper-cased to "PPT-ABC", then becomes "PPTABC".
     * The field and the button are disabled before routing, so a second click cannot start another
     * activation.
     */
    private void onSubmit(ActionEvent event) {
        String code = codeField.getText().trim().toUpperCase();
        if( code.startsWith("PPT-")){
            code = "PPT" + code.substring( 4 );
        }
        // This check runs after normalisation but before a LicenseKey is built, so EZ codes are
        // never validated here; they are passed on as "goto_ezSetupPanel".
        if (code.startsWith("EZ")) {
            this.firePropertyChange("PanelState", "", "goto_ezSetupPanel");
            return;
        }
        activationCode = new LicenseKey( "", code, "", false );

        if (!activationCode.isValid()) {
            JOptionPane.showMessageDialog(this, "Invalid Code.  \n"
                + "Check your entry and try again.", "iPAS PlugIn Manager",
                JOptionPane.ERROR_MESSAGE);
            return;
        }

        // A key is rejected as expired only if it carries a subscription; keys without one always
        // pass this check.
        if (activationCode.hasSubscription() 
                && activationCode.isSubscriptionExpiredNow()) {
            JOptionPane.showMessageDialog(this,
                "This installation has expired.  \n"
                    + "Check your entry and try again.",
                "iPAS PlugIn Manager", JOptionPane.ERROR_MESSAGE);
            return;
        }

        codeField.setEnabled(false);
        activateButton.setEnabled(false);

        // Route order matters. "CDPPT" is tested on the typed string first, so a CD code takes
        // that route even if it has a machine segment. Any other key with a machine segment
        // reinstalls locally, and the rest go online.
        if (code.startsWith("CDPPT")) {
                activateCdCode(code);
        } else if (activationCode.hasMachineSegmentInstance()) {
                completeReinstall();
        } else {
            startOnlineActivation();
        }
    }

    private void onBack(ActionEvent event) {
        this.firePropertyChange("PanelState", "", "cancelled");
    }

    @Override
    public void applyTheme(SkinDecorator decorator) {
    }

    /**
     * Uses the session from setContext, which is null until that call. Each showing re-enables the
     * field, clears the status, refreshes the computer ID text and the button state, and starts
     * blinking.
     */
    @Override
    public synchronized void onShow() {
        session.addListener(sessionListener);

        codeField.requestFocus();
        codeField.setEnabled(true);
        statusLabel.setText(" ");
        computerIdLabel.setText(
                "Your Computer ID: " + KeyCodeGenerator.selectCode(
                    KeyCodeGenerator.MODE_ALT ));

        updateButtonState();
        blinkTimer.start();
    }

    @Override
    public synchronized void onHide() {
        blinkTimer.stop();
        session.removeListener(sessionListener);
    }

    /**
     * Reacts only to events whose session id equals groupId. Every started task shows its message.
     * The start of the task matching requestId schedules DeferredStart. A failed or skipped task
     * re-enables the field, clears the status and fires "completed_group_install".
     */
    private TransferListener sessionListener = new FtpEventAdapter() {
        @Override
        public void onStarted(FtpStatusEvent event) {
            if (event.isSessionId(groupId)) {
                statusLabel.setMessage("One moment. " + event.getMessage());
                if (event.isSize(requestId)) {
                    new DeferredStart();
                }
            }
        }

        @Override
        public void onFailed(FtpStatusEvent event) {
            if (event.isSessionId(groupId)) {
                codeField.setEnabled(true);
                statusLabel.setMessage(" ");
                firePropertyChange(
                    "PanelState",
                    "",
                    "completed_group_install");
            }
        }

        @Override
        public void onSkipped(FtpStatusEvent event) {
            if (event.isSessionId(groupId)) {
                codeField.setEnabled(true);
                statusLabel.setMessage(" ");
                firePropertyChange(
                    "PanelState",
                    "",
                    "completed_group_install");
            }
        }
    };

    /**
     * Caches the frame used for the busy dialog, the host whose settings store and checker the
     * routes write to, and the host's FTP cache, which serves as the session for jobs and the
     * listener.
     */
    @Override
    public void setContext(ActivationPanel2 context) 
            throws Exception {
       super.setContext( context );
        parentFrame = context.getParentFrame();
        host = context.getHost();
        session = host.getFtpCache();
    }

    /**
     * Null until the first submit.
     */
    public LicenseKey getActivationCode() {
        return activationCode;
    }

    // Applies the group install once, shortly after the account information arrived.
    private class DeferredStart {
        /**
         * Uses a one-shot 2 ms Swing timer, so the work and its dialogs run on the event dispatch
         * thread after the listener callback has returned. On success the session resumes; on a
         * false result it logs off.
         */
        private Timer timer = new Timer(2, new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (applyGroupInstall()) {
                    session.resumeIfPending();
                } else {
                    session.logoffNow();
                }
            }
        });

        /**
         * Because the timer starts in the constructor, the listener only has to create the object.
         * setRepeats(false) makes the timer fire exactly once.
         */
        public DeferredStart() {
            timer.setRepeats(false);
            timer.start();
        }

    }
}
