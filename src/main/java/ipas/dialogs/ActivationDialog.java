/*
 * Collects a licensee name and an activation code and checks them with LicenseKey against the
 * installation seed. On success it records the name, the key's first segment as serial number and
 * the install date on the session's LicenseChecker. Continue stays disabled until both fields hold
 * text, while Activate Later sets the checker unrestricted and leaves the result deferred.
 * showDialog returns the deferred flag, which is true unless activation succeeded; with the modal
 * session constructor, setVisible blocks until a handler hides the dialog or it is closed.
 */
package ipas.dialogs;

import app.gauge.ShadowLabel;
import app.ui.ActionButton;
import app.util.LicenseKey;
import app.util.SwingUtils;

import ipas.AppConstants;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.LicenseChecker;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class ActivationDialog extends JDialog {
    /**
     * Session whose LicenseChecker receives the result; only the session constructor sets it, and
     * both button handlers read it.
     */
    private AnalyzerSession config;
    /**
     * Parent frame for the success and deferral notices and for centering.
     */
    private Frame owner;
    /**
     * Result returned by showDialog. It starts true, so closing the window without a choice counts
     * as deferred; only a valid code sets it false.
     */
    private boolean deferred = true;
    private JPanel contentPanel = new JPanel();
    private BorderLayout contentLayout = new BorderLayout();
    private ShadowLabel titleLabel = new ShadowLabel();
    private JPanel buttonPanel = new JPanel();
    private JPanel fieldsPanel = new JPanel();
    private ActionButton continueButton = new ActionButton();
    private ActionButton activateLaterButton = new ActionButton();
    private ui.layout.AlignedLayout fieldsLayout = new ui.layout.AlignedLayout();
    private JPanel licenseeRow = new JPanel();
    private JTextField nameField = new JTextField();
    private BorderLayout buttonLayout = new BorderLayout();
    private Border contentBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
    private JLabel nameLabel = new JLabel();
    private JPanel codeRow = new JPanel();
    private JTextField codeField = new JTextField();
    private JLabel codeLabel = new JLabel();
    private ui.layout.FormLayout nameRowLayout = new ui.layout.FormLayout();
    private ui.layout.FormLayout codeRowLayout = new ui.layout.FormLayout();
    private JPanel infoPanel = new JPanel();
    private JTextArea infoArea = new JTextArea();
    private BorderLayout infoLayout = new BorderLayout();
    private Border infoBorder = BorderFactory.createEmptyBorder(0, 0, 20, 0);

    /**
     * Builds the UI, makes the close box dispose the dialog and centers it on the given frame;
     * exceptions are printed and the dialog is left partly built.
     */
    public ActivationDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            owner = frame;
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            buildUI();
            SwingUtils.centerDialogOnFrame(frame, this);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates a non-modal dialog over a new, never-shown Frame, with no session.
     */
    public ActivationDialog() {
        this(new Frame(), "GeneralActivationCode", false);
    }

    /**
     * Modal variant used with a session. config is assigned after the UI is built, which works
     * because only the button handlers read it.
     */
    public ActivationDialog(Frame frame, AnalyzerSession config) {
        this(frame, "iPAS Software Activation", true);
        this.config = config;
    }

    private void buildUI() throws Exception {
        this.setSize(new Dimension(500, 375));
        // Puts the cursor in the name field as soon as the window opens.
        this.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                nameField.requestFocus();
            }
        });
        contentPanel.setLayout(contentLayout);
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setFont(new java.awt.Font("Dialog", 0, 18));
        titleLabel.setText("iPAS Software Activation");
        // Disabled until updateContinueState finds text in both fields.
        continueButton.setEnabled(false);
        continueButton.setFont(new java.awt.Font("Dialog", 1, 11));
        continueButton.setPreferredSize(new Dimension(120, 30));
        continueButton.setText("Continue");
        continueButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onContinue(e);
            }
        });
        activateLaterButton.setFont(new java.awt.Font("Dialog", 1, 11));
        activateLaterButton.setPreferredSize(new Dimension(120, 30));
        activateLaterButton.setText("Activate Later");
        activateLaterButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onActivateLater(e);
            }
        });
        fieldsPanel.setLayout(fieldsLayout);
        nameField.setFont(new java.awt.Font("Monospaced", 1, 12));
        nameField.setPreferredSize(new Dimension(250, 22));
        // A key release in either field rechecks whether Continue may be enabled.
        nameField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                updateContinueState();
            }
        });
        fieldsLayout.setAlignment(1);
        buttonPanel.setLayout(buttonLayout);
        contentPanel.setBorder(contentBorder);
        nameLabel.setFont(new java.awt.Font("Dialog", 1, 12));
        nameLabel.setPreferredSize(new Dimension(125, 16));
        nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        nameLabel.setText("Licensee Name: ");
        codeField.setFont(new java.awt.Font("Monospaced", 1, 12));
        codeField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                updateContinueState();
            }
        });
        codeLabel.setFont(new java.awt.Font("Dialog", 1, 12));
        codeLabel.setPreferredSize(new Dimension(125, 16));
        codeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        codeLabel.setText("Activation Code: ");
        licenseeRow.setLayout(nameRowLayout);
        codeRow.setLayout(codeRowLayout);
        infoArea.setFont(new java.awt.Font("Dialog", 1, 12));
        infoArea.setOpaque(false);
        infoArea.setEditable(false);
        infoArea.setText(
                "When you were given the download web site, you were also given the activation information.  \n\nEnter the activation information to fully activate this installation of Brightfield iPAS.  Enter the information must be entered EXACTLY.");
        infoArea.setLineWrap(true);
        infoArea.setWrapStyleWord(true);
        infoPanel.setLayout(infoLayout);
        infoPanel.setBorder(infoBorder);
        this.getContentPane().add(contentPanel);
        contentPanel.add(titleLabel, BorderLayout.NORTH);
        contentPanel.add(buttonPanel, BorderLayout.SOUTH);
        contentPanel.add(fieldsPanel, BorderLayout.CENTER);
        fieldsPanel.add(infoPanel);
        fieldsPanel.add(licenseeRow);
        fieldsPanel.add(codeRow);
        codeRow.add(codeLabel);
        codeRow.add(codeField);
        licenseeRow.add(nameLabel);
        licenseeRow.add(nameField);
        buttonPanel.add(activateLaterButton, BorderLayout.WEST);
        buttonPanel.add(continueButton, BorderLayout.EAST);
        infoPanel.add(infoArea, BorderLayout.CENTER);
    }

    /**
     * Checks only for non-empty text, so a field holding only spaces counts as filled, though
     * onContinue trims it before validating.
     */
    private void updateContinueState() {
        boolean hasName = nameField.getText().length() != 0;
        boolean hasCode = codeField.getText().length() != 0;
        continueButton.setEnabled(hasName && hasCode);
    }

    /**
     * Validation uses trimmed, upper-cased copies, so case and surrounding spaces don't matter: "
     * lab one " and "LAB ONE" build the same key. The name stored on the checker keeps its typed
     * case and is only trimmed, giving "lab one". An invalid key shows an error and returns with
     * the dialog still open and deferred unchanged.
     */
    private void onContinue(ActionEvent e) {
        String licensee = nameField.getText().trim().toUpperCase();
        String code = codeField.getText().trim().toUpperCase();
        LicenseKey key = new LicenseKey(licensee, code, AppConstants.installationSeed, false);
        if(!key.isValid()) {
            JOptionPane.showMessageDialog(this, "Invalid Code.  \nCheck your entry and try again.", "iPAS Software Activation", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // After a valid key, the checker gets the trimmed name, the key's first segment as serial
        // number and the install date, and then the dialog hides with deferred cleared.
        LicenseChecker checker = config.getTestReporter();
        checker.setName(nameField.getText().trim());
        checker.setSerialNumber(key.getFirstSegment());
        checker.setInstallDate(true);
        JOptionPane.showMessageDialog(owner, "Thank you!\n\nThis installation of iPAS has been sucessfully activated.", "iPAS Software Activateion", JOptionPane.INFORMATION_MESSAGE);
        deferred = false;
        setVisible(false);
    }

    /**
     * Sets the checker unrestricted, keeps deferred true and hides the dialog, so showDialog
     * reports the activation as deferred.
     */
    private void onActivateLater(ActionEvent e) {
        JOptionPane.showMessageDialog(owner, "This installation of iPAS will operate as a demonstration version until activated.", "iPAS Software Activateion", JOptionPane.INFORMATION_MESSAGE);
        config.getTestReporter().setUnrestricted(true);
        deferred = true;
        setVisible(false);
    }

    /**
     * Returns the flag as it stands when setVisible returns; for a modal dialog that is after a
     * handler hid it or the window was closed.
     */
    public boolean showDialog() {
        setVisible(true);
        return deferred;
    }
}
