/*
 * Shows the sign-in form (first name, last name, password) and checks the input against the
 * coordinator's profile list each time a key is released. A lookup takes the profile matching both
 * names and makes it the coordinator's current user. It enables the password row only when that
 * profile has a password, and shows the enter button only when the typed password checks out.
 * Results leave the panel as property changes: "UserLookup" after every lookup, "AddUserClick"
 * from the plus button, and "SignInClick" after the enter button saves the recent user. activate
 * must run after construction with a coordinator, because it loads the profile list that lookups
 * read.
 */
package ipas.vbook;

import app.util.CheckGroup;
import app.util.Listener;
import app.util.TypedValue;

import ipas.dialog.IconButton;
import ipas.dialog.ShadowBorder;
import ipas.dialog.TheaterButton;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.SkinDecorator;

import ui.layout.AlignedLayout;
import ui.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class SignInPanel extends JPanel {

    private VBookCoordinator context;

    private AnalyzerSession session;

    /**
     * Set by activate, which must run before any lookup.
     */
    private ProfileList userRegistry;

    /**
     * Profile matching the typed names, or null; replaced on every lookup.
     */
    private UserProfile currentUser = null;

    /**
     * Created only by the constructor that takes a coordinator; layoutComponents places it in the
     * enter panel.
     */
    private TheaterButton enterKey = null;

    private ShadowBorder roundedBorder = new ShadowBorder(10);

    /**
     * True only when a profile matched and its password check passed.
     */
    private boolean userFound = false;

    private JPanel formPanel = new JPanel();

    private JLabel nameLabel = new JLabel();

    private JTextField lastNameField = new JTextField();

    private AlignedLayout formLayout = new AlignedLayout();

    private JLabel passwordLabel = new JLabel();

    private JPasswordField passwordField = new JPasswordField();

    private JTextField firstNameField = new JTextField();

    private JLabel firstLabel = new JLabel();

    private JLabel lastLabel = new JLabel();

    private IconButton forgotPasswordButton = new IconButton("questionButton");

    private AlignedLayout mainLayout = new AlignedLayout();

    private JPanel outerPanel = new JPanel();

    private JPanel bottomPanel = new JPanel();

    private FlowLayout bottomLayout = new FlowLayout();

    private JPanel enterPanel = new JPanel();

    private BorderLayout enterLayout = new BorderLayout();

    private JLabel titleLabel = new JLabel();

    private IconButton addUserButton = new IconButton("plusButton");

    private JPanel contentPanel = new JPanel();

    private BorderLayout contentLayout = new BorderLayout();

    private JPanel fieldsPanel = new JPanel();

    private FormLayout fieldsLayout = new FormLayout();

    private JPanel labelsPanel = new JPanel();

    private FormLayout labelsLayout = new FormLayout();

    private JPanel passwordPanel = new JPanel();

    private FormLayout passwordLayout = new FormLayout();

    private JPanel passwordSpacer = new JPanel();

    private JPanel fieldsSpacer = new JPanel();

    private JPanel labelsSpacer = new JPanel();

    private Border fieldsBorder = BorderFactory.createEmptyBorder(0, 30, 0, 20);

    private Border labelsBorder = BorderFactory.createEmptyBorder(0, 0, 20, 0);

    private JPanel titlePanel = new JPanel();

    private BorderLayout titleLayout = new BorderLayout();

    private Border passwordBorder = BorderFactory.createEmptyBorder(0, 0, 20,
            0);

    private Border titleBorder = BorderFactory.createEmptyBorder(0, 0, 30, 0);

    /**
     * Lays out the form without a coordinator or enter button.
     */
    public SignInPanel() {
        try {
            layoutComponents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SignInPanel(VBookCoordinator context) {
        try {
            this.context = context;
            this.session = context.getSettings();
            // The enter button must exist before layoutComponents, which places it.
            enterKey = new TheaterButton(session, "enter",
                    "Sign In entered user");
            layoutComponents();
            enterKey.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    onSignIn(e);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nests the panels: the outer panel holds the bordered content panel, which holds a column of
     * title, name row, caption row, password row and enter row.
     */
    private void layoutComponents() throws Exception {
        this.setLayout(mainLayout);
        this.setBorder(null);
        setOpaque(false);
        contentPanel.setPreferredSize(new Dimension(675, 375));
        contentPanel.setLayout(contentLayout);
        contentPanel.setBorder(roundedBorder);
        contentPanel.setOpaque(false);
        formLayout.setHgap(0);
        // The 175-pixel spacer lines up the First and Last captions under the fields, matching the
        // 175-pixel width of the name and password labels.
        labelsSpacer.setMaximumSize(new Dimension(175, 32767));
        labelsSpacer.setPreferredSize(new Dimension(175, 10));
        formLayout.setAlignment(1);
        formLayout.setVgap(0);
        mainLayout.setAlignment(1);
        nameLabel.setPreferredSize(new Dimension(175, 17));
        nameLabel.setFont(new java.awt.Font("Tahoma", 1, 16));
        nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        nameLabel.setText("My \"Sign In\" Name:  ");
        titleLabel.setFont(new java.awt.Font("Tahoma", 1, 24));
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setText("Sign In");
        passwordLabel.setFont(new java.awt.Font("Tahoma", 1, 16));
        passwordLabel.setPreferredSize(new Dimension(175, 16));
        passwordLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        passwordLabel.setText("My Password:  ");
        firstLabel.setMaximumSize(new Dimension(150, 11));
        firstLabel.setMinimumSize(new Dimension(150, 11));
        firstLabel.setPreferredSize(new Dimension(150, 11));
        firstLabel.setFont(new java.awt.Font("Tahoma", 0, 9));
        firstLabel.setText("First");
        lastLabel.setFont(new java.awt.Font("Tahoma", 0, 9));
        lastLabel.setText("Last");
        forgotPasswordButton
                .setToolTipText("Click this if you have forgotten your password.");
        forgotPasswordButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onForgotPassword(e);
            }
        });
        firstNameField.setFont(new java.awt.Font("Monospaced", 1, 20));
        firstNameField.setPreferredSize(new Dimension(150, 33));
        firstNameField.setMaximumSize(new Dimension(150, 33));
        firstNameField.setMinimumSize(new Dimension(150, 33));
        firstNameField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // Selecting everything on focus lets typing replace the old entry.
                firstNameField.selectAll();
            }
        });
        firstNameField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Every key release reruns the lookup, so the enter button follows the entry as it
                // is typed.
                lookupUser();
            }
        });
        lastNameField.setMaximumSize(new Dimension(150, 33));
        lastNameField.setMinimumSize(new Dimension(150, 33));
        lastNameField.setPreferredSize(new Dimension(150, 33));
        lastNameField.setFont(new java.awt.Font("Monospaced", 1, 20));
        lastNameField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                lastNameField.selectAll();
            }
        });
        lastNameField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                lookupUser();
            }
        });
        addUserButton.setToolTipText("Add a User");
        addUserButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only raises an event; the listening module decides what adding a user means.
                firePropertyChange("AddUserClick", "", "click");
            }
        });
        passwordField.setMaximumSize(new Dimension(150, 33));
        passwordField.setMinimumSize(new Dimension(150, 33));
        passwordField.setPreferredSize(new Dimension(150, 33));
        passwordField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                passwordField.selectAll();
            }
        });
        passwordField.setFont(new java.awt.Font("Monospaced", 1, 20));
        passwordField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                lookupUser();
            }
        });
        formPanel.setLayout(formLayout);
        formPanel.setBorder(fieldsBorder);
        enterPanel.setOpaque(false);
        enterPanel.setPreferredSize(new Dimension(60, 60));
        enterPanel.setLayout(enterLayout);
        enterPanel.add(enterKey, BorderLayout.CENTER);
        titlePanel.setLayout(titleLayout);
        titlePanel.setBorder(titleBorder);
        titlePanel.add(titleLabel, BorderLayout.CENTER);
        outerPanel.setBorder(null);
        outerPanel.setOpaque(false);
        outerPanel.add(contentPanel);
        fieldsPanel.setLayout(fieldsLayout);
        fieldsPanel.add(nameLabel);
        fieldsPanel.add(firstNameField);
        fieldsPanel.add(lastNameField);
        fieldsPanel.add(addUserButton);
        fieldsPanel.add(fieldsSpacer);
        labelsPanel.setLayout(labelsLayout);
        labelsPanel.setBorder(labelsBorder);
        labelsPanel.add(labelsSpacer);
        labelsPanel.add(firstLabel);
        labelsPanel.add(lastLabel);
        passwordPanel.setLayout(passwordLayout);
        passwordPanel.setBorder(passwordBorder);
        passwordPanel.add(passwordLabel);
        passwordPanel.add(passwordField);
        passwordPanel.add(forgotPasswordButton);
        passwordPanel.add(passwordSpacer);
        bottomPanel.setPreferredSize(new Dimension(10, 90));
        bottomPanel.setLayout(bottomLayout);
        bottomPanel.setOpaque(false);
        bottomPanel.add(enterPanel);
        formPanel.add(titlePanel);
        formPanel.add(fieldsPanel);
        formPanel.add(labelsPanel);
        formPanel.add(passwordPanel);
        formPanel.add(bottomPanel);
        contentPanel.add(formPanel);
        add(outerPanel);
    }

    private void onSignIn(ActionEvent e) {
        // Records currentUser as the recent user in the active plan before telling listeners. The
        // enter button is visible only when a user matched.
        session.getActivePlan().saveRecentUser(currentUser);
        firePropertyChange("SignInClick", "", "clicked");
    }

    private void onForgotPassword(ActionEvent e) {
        // Callback for sending the settings document. onAdd shows the failure text. onRemove shows
        // a notice for TYPE_1, and a success message for TYPE_4 when the source's isErrorState
        // check for MODE_0 is true.
        Listener receiver = new Listener() {
            public void onAdd(TypedValue info) {
                session.getDialogManager().showMessageWithListener("Forgot Password",
                        "Unable to send you an email.\n" + info.getString(),
                        null);
            }

            public void onRemove(TypedValue info) {
                if (info.matchesIntValue(TypedValue.TYPE_1)) {
                    session.getDialogManager().showMessageWithListener("Forgot Password",
                            "Emailing your password to "
                                    + currentUser.getUserEmail() + ".", null);
                } else if (info.matchesIntValue(TypedValue.TYPE_4)
                        && info.getSource().isErrorState(TypedValue.MODE_0)) {
                    session.getDialogManager().showMessageWithListener("Forgot Password",
                            "Your email was successfully sent.", null);
                }
            }
        };
        // Finds the content for a new CheckGroup and sends the coordinator's settings document
        // through it, reporting back to receiver.
        context.findContent(new CheckGroup()).sendWith(
                context.buildSettingsDocument(), receiver);
    }

    /**
     * The name fields stay editable; only the password row is switched.
     */
    private void setFieldsEnabled(boolean enabled) {
        passwordLabel.setEnabled(enabled);
        passwordField.setEnabled(enabled);
        forgotPasswordButton.setEnabled(enabled);
    }

    private void lookupUser() {
        // Reset first so that every path that does not confirm the password leaves the enter
        // button hidden.
        userFound = false;
        // Names are passed exactly as typed, without trimming, so matching follows whatever
        // isNamed applies.
        currentUser = userRegistry.findProfile(firstNameField.getText(),
                lastNameField.getText());
        if (currentUser != null) {
            // Each match replaces the coordinator's current user, even before the password is
            // right.
            context.setCurrentUser(currentUser);
            // For a profile without a password the password row is disabled, and checkPassword
            // still receives the field's current text.
            setFieldsEnabled(currentUser.hasPassword());
            if (currentUser.checkPassword(new String(passwordField
                    .getPassword()))) {
                userFound = true;
            }
        } else {
            // Clears the password when no profile matches, so an old password does not carry over
            // to the next match.
            passwordField.setText("");
            setFieldsEnabled(false);
        }
        // For example, typing matching names and the right password sets userFound, shows the
        // enter button and fires "found". Changing one letter of the last name then clears the
        // password, hides the button and fires "not found".
        enterKey.setVisible(userFound);
        if (userFound) {
            // The old value is an empty string, which never equals the new one, so the event fires
            // on every lookup even when the result repeats.
            firePropertyChange("UserLookup", "", "found");
        } else {
            firePropertyChange("UserLookup", "", "not found");
        }
    }

    /**
     * Fills the name fields from the coordinator's current user so the first lookup in activate
     * starts from that user; the password field is not filled.
     */
    private void restoreSavedUser() {
        if (currentUser == null)
            return;
        firstNameField.setText(currentUser.getFirstName());
        lastNameField.setText(currentUser.getLastName());
    }

    public void applySkin(SkinDecorator image) {
        // The skin supplies images for the enter button and icons for the two round buttons.
        enterKey.setImageSource(image);
        forgotPasswordButton.loadIcons(image);
        addUserButton.loadIcons(image);
    }

    public void activate() {
        // Loads the registry and current user from the coordinator, fills in the names, then runs
        // one lookup. This makes the buttons and the UserLookup event match the restored names
        // before the user types.
        userRegistry = context.getMenuState();
        currentUser = context.getCurrentUser();
        restoreSavedUser();
        lookupUser();
        firstNameField.requestFocus();
    }

    /**
     * Empty; the module calls it on stop after removing the panel from the stage.
     */
    public void cleanup() {
    }
}
