/*
 * A modal Swing form that shows an account profile's name, password, email, phone and
 * email-notification choice, and on Okay writes the edited values back into that same profile
 * object. The profile constructor fills the fields, then the caller shows the dialog and reads
 * isConfirmed once it is hidden. Okay and Cancel both only set the confirmed flag and hide the
 * window. While the name field holds the administrator default name in any letter case, Okay is
 * disabled, and each key release in that field checks it again.
 */
package app.privolix;

import ui.layout.AlignedLayout;
import ui.layout.FormLayout;

import app.util.SwingUtils;
import app.ui.InfoTextArea;
import app.ui.CheckBoxField;
import app.ui.TypingLabel;
import app.account.UserEntry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * Most component and layout fields are package-private and built at field initialisation, so
 * initComponents can wire them without null checks.
 */
public class AdminProfileDialog extends JDialog {
    private static final long serialVersionUID = 1L;
    /**
     * Set only by the profile constructor; the other two constructors leave it null, and onOkay
     * would then fail on its first line.
     */
    private UserEntry profile;
    /**
     * Starts false and is reset by Cancel, so a window closed by its title bar leaves it false
     * unless Okay was pressed earlier.
     */
    private boolean confirmed = false;
    private boolean editable = true;
    JPanel mainPanel = new JPanel();
    TypingLabel nameLabel = new TypingLabel();
    JTextField nameField = new JTextField();
    TypingLabel passwordLabel = new TypingLabel();
    JPasswordField passwordField = new JPasswordField();
    TypingLabel emailLabel = new TypingLabel();
    JTextField phoneField = new JTextField();
    TypingLabel phoneLabel = new TypingLabel();
    JTextField emailField = new JTextField();
    JButton okButton = new JButton();
    JButton cancelButton = new JButton();
    CheckBoxField emailOptIn = new CheckBoxField();
    JPanel southPanel = new JPanel();
    BorderLayout southLayout = new BorderLayout();
    JPanel buttonPanel = new JPanel();
    JPanel centerPanel = new JPanel();
    AlignedLayout centerLayout = new AlignedLayout();
    JPanel hintPanel = new JPanel();
    JPanel emailPanel = new JPanel();
    JPanel phonePanel = new JPanel();
    JPanel passwordPanel = new JPanel();
    JPanel namePanel = new JPanel();
    JPanel northPanel = new JPanel();
    FormLayout emailLayout = new FormLayout();
    FormLayout phoneLayout = new FormLayout();
    FormLayout passwordLayout = new FormLayout();
    FormLayout nameLayout = new FormLayout();
    BorderLayout contentLayout = new BorderLayout();
    JPanel noticePanel = new JPanel();
    InfoTextArea noticeArea = new InfoTextArea();
    Border outerBorder = BorderFactory.createCompoundBorder(
        BorderFactory.createLineBorder(Color.black, 2),
        BorderFactory.createEmptyBorder(10, 10, 10, 10));
    Border centerBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
    BorderLayout northLayout = new BorderLayout();
    BorderLayout noticeLayout = new BorderLayout();
    Border noticeBorder = BorderFactory.createCompoundBorder(
        BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white,
            Color.white, new Color(93, 93, 93), new Color(134, 134, 134)),
        BorderFactory.createEmptyBorder(10, 10, 10, 10));
    Border hintBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
    Border northBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
    TypingLabel hintLabel = new TypingLabel();

    /**
     * Any exception from building or centring the form is printed and swallowed, so the dialog is
     * still returned, possibly half built.
     */
    public AdminProfileDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);

        try {
            initComponents();
            SwingUtils.centerDialogOnFrame(owner, this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives an ownerless, untitled, non-modal dialog with no profile attached.
     */
    public AdminProfileDialog() {
        this(null, "", false);
    }

    /**
     * Always modal, so showing it blocks the caller until Okay, Cancel or closing hides it.
     */
    public AdminProfileDialog(Frame owner, UserEntry profile) {
        this(owner, "Online Administrator Profile", true);
        this.profile = profile;
        nameField.setText(profile.getName());
        passwordField.setText(profile.getPassword());
        phoneField.setText(profile.getPhone());
        emailField.setText(profile.getEMail());
        emailOptIn.setSelected(profile.isNotify());
        // Reapplies the current flag, which is still true here, so the name field starts editable.
        setEditable(editable);
        // Run after the name is loaded, so a profile still named as the default administrator
        // opens with Okay disabled.
        updateOkayEnabled();

        if (profile.isAdmin()) {
            JOptionPane.showMessageDialog(this,
                "You need to customize your Administrator Profile before continuing.");
            // Clearing the name does not rerun the Okay check, so the button keeps the state set
            // above until a key is released in the name field.
            nameField.setText("");
        }
    }

    /**
     * Sets fonts, texts and listeners first, then nests the panels; the notice sits north, the
     * form rows in the centre and the buttons at the south-east.
     */
    private void initComponents() throws Exception {
        this.setSize(new Dimension(450, 336));
        this.addWindowListener(new WindowAdapter() {
                public void windowOpened(WindowEvent e) {
                    AdminProfileDialog.this.onWindowOpened(e);
                }
            });
        mainPanel.setLayout(contentLayout);
        nameLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        nameLabel.setPreferredSize(new Dimension(100, 15));
        nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        nameLabel.setText("Your Name:  ");
        passwordLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        passwordLabel.setPreferredSize(new Dimension(100, 15));
        passwordLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        passwordLabel.setText("Password:  ");
        emailLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        emailLabel.setPreferredSize(new Dimension(100, 15));
        emailLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        emailLabel.setText("Contact eMail:  ");
        phoneLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        phoneLabel.setPreferredSize(new Dimension(100, 15));
        phoneLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        phoneLabel.setText("Phone:  ");
        okButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        okButton.setText("Okay");
        okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    AdminProfileDialog.this.onOkay(e);
                }
            });
        cancelButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    AdminProfileDialog.this.onCancel(e);
                }
            });
        // Only the name field is watched, because only the name decides whether Okay is enabled.
        nameField.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent e) {
                    AdminProfileDialog.this.onKeyReleased(e);
                }
            });
        emailOptIn.setFont(new Font("Dialog", Font.PLAIN, 10));
        emailOptIn.setFocusPainted(false);
        emailOptIn.setText(
            "Okay for Pygraphics to send eMails to the above eMail address.");
        southPanel.setLayout(southLayout);
        southPanel.setBorder(null);
        centerPanel.setBorder(centerBorder);
        centerPanel.setLayout(centerLayout);
        northPanel.setBorder(northBorder);
        northPanel.setLayout(northLayout);
        emailPanel.setLayout(emailLayout);
        phonePanel.setLayout(phoneLayout);
        passwordPanel.setLayout(passwordLayout);
        namePanel.setLayout(nameLayout);
        noticePanel.setBackground(Color.lightGray);
        noticePanel.setBorder(noticeBorder);
        noticePanel.setLayout(noticeLayout);
        noticeArea.setFont(new Font("Dialog", Font.PLAIN, 12));
        noticeArea.setOpaque(false);
        noticeArea.setEditable(false);
        noticeArea.setText(
            "As the administrator, you will be able to upload files to your account, as well as control who has access to those files.");
        noticeArea.setLineWrap(true);
        noticeArea.setWrapStyleWord(true);
        hintLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        hintLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        hintLabel.setText(
            "The contact info below is displayed to users that need help with their password.");
        // The content pane gets mainPanel before its children are added; Swing lays out the whole
        // tree when the window is shown, so this order is fine.
        this.getContentPane().add(mainPanel);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        centerPanel.add(namePanel);
        centerPanel.add(passwordPanel);
        centerPanel.add(hintPanel);
        centerPanel.add(emailPanel);
        centerPanel.add(phonePanel);
        centerPanel.add(emailOptIn);
        namePanel.add(nameLabel);
        namePanel.add(nameField);
        passwordPanel.add(passwordLabel);
        passwordPanel.add(passwordField);
        phonePanel.add(phoneLabel);
        phonePanel.add(phoneField);
        emailPanel.add(emailLabel);
        emailPanel.add(emailField);
        hintPanel.add(hintLabel);
        southPanel.add(buttonPanel, BorderLayout.EAST);
        mainPanel.add(centerPanel, BorderLayout.CENTER);
        mainPanel.add(northPanel, BorderLayout.NORTH);
        mainPanel.add(southPanel, BorderLayout.SOUTH);
        northPanel.add(noticePanel, BorderLayout.CENTER);
        noticePanel.add(noticeArea, BorderLayout.CENTER);
    }

    /**
     * Copies every field into the profile the caller passed in, so the caller sees the changes
     * even without reading isConfirmed.
     */
    void onOkay(ActionEvent e) {
        profile.setName(nameField.getText());
        // getPassword returns a char array, which is turned into a String because the profile
        // stores the password as text.
        profile.setPassword(new String(passwordField.getPassword()));
        profile.setEMail(emailField.getText());
        profile.setPhone(phoneField.getText());
        profile.setNotify(emailOptIn.isSelected());
        confirmed = true;
        // Hiding, rather than disposing, lets a modal caller's setVisible(true) return and then
        // query the dialog.
        this.setVisible(false);
    }

    void onCancel(ActionEvent e) {
        confirmed = false;
        this.setVisible(false);
    }

    /**
     * Meaningful only after the dialog has been hidden; before that it reports false or the result
     * of an earlier showing.
     */
    public boolean isConfirmed() {
        return confirmed;
    }

    // Okay is only allowed once the default administrator name has been replaced (or cleared)
    private void updateOkayEnabled() {
        // compareToIgnoreCase returns 0 for any case variant of the default name, so typing it in
        // upper case still leaves Okay disabled.
        boolean different = nameField.getText()
                                     .compareToIgnoreCase(UserEntry.ADMIN_NAME) != 0;
        boolean empty = nameField.getText().length() == 0;
        // The non-short-circuit OR just combines the two flags; an empty name is allowed on its
        // own check.
        okButton.setEnabled(different | empty);
    }

    /**
     * keyReleased fires after the text has changed, so the check sees the new name.
     */
    void onKeyReleased(KeyEvent e) {
        updateOkayEnabled();
    }

    /**
     * Only the name field is locked; password, contact fields and the opt-in stay editable either
     * way.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        nameField.setEditable(editable);
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Puts the cursor in the name field once the window is open, since focus requests before then
     * may not take effect.
     */
    public void onWindowOpened(WindowEvent e) {
        nameField.requestFocus();
    }
}
