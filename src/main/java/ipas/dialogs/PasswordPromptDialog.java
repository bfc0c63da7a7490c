/*
 * Modal password gate for a StudentProfile. The account constructor builds the layout, and
 * resetPrompt sets the prompt text. showDialog then blocks until Enter (correct password), Cancel
 * or the forgot-password path hides the dialog, and returns whether the field matches the account
 * password. The message label also serves as the attempt counter: showPasswordError reads its
 * current prefix to decide whether to allow another try or to disable Enter. The forgot path
 * builds a mail result from the account's name and password and hands it to the session's email
 * sender before closing.
 */
package ipas.dialogs;

import app.gauge.ShadowLabel;
import app.gauge.SizedToggleButton;
import app.util.SwingUtils;
import ui.layout.AlignedLayout;
import ipas.AppConstants;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.EmailSender;
import ipas.session.StudentProfile;
import ipas.ui.MailResult;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.Border;

public class PasswordPromptDialog extends JDialog
{
  private Frame parentFrame;
  private StudentProfile account;
  private AnalyzerSession app;

  private JPanel topPanel = new JPanel();
  private JPanel centerPanel = new JPanel();
  private SizedToggleButton enterButton = new SizedToggleButton();
  private SizedToggleButton cancelButton = new SizedToggleButton();
  private BorderLayout borderLayout = new BorderLayout();
  private JPasswordField passwordField = new JPasswordField();
  private AlignedLayout westLayout = new AlignedLayout();
  private AlignedLayout centerLayout = new AlignedLayout();
  private JPanel buttonPanel = new JPanel();
  private JButton forgotButton = new JButton();
  private JLabel forgotLabel = new JLabel();
  private JPanel southPanel = new JPanel();
  private ShadowLabel messageField = new ShadowLabel();
  private JPanel westPanel = new JPanel();
  private JPanel passwordPanel = new JPanel();
  private Border bottomBorder;
  private Border topBorder;

  /**
   * Any exception from building the components is printed and swallowed, so the dialog is still
   * created, possibly with only part of its layout. The size is forced to 400x230 after pack,
   * which overrides the packed preferred size.
   */
  public PasswordPromptDialog(Frame parent, String title, boolean modal)
  {
    super(parent, title, modal);
    try
    {
      initComponents();

      pack();
      setSize(new Dimension(400, 230));
      SwingUtils.centerDialogOnFrame(parent, this);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Leaves parentFrame, account and app null; the password check and the forgot path read account
   * and app, so they need the account constructor.
   */
  public PasswordPromptDialog()
  {
    this(null, "", false);
  }
  
  /**
   * Chains to the modal constructor titled "Restricted Access", so every component exists before
   * the fields are set. resetPrompt then replaces the placeholder label text, so the first wrong
   * attempt is recognised by its "Type" prefix.
   */
  public PasswordPromptDialog(Frame popupParent, StudentProfile account, AnalyzerSession app)
    {
      this(popupParent, "Restricted Access", true);
      this.parentFrame = popupParent;
      this.app = app;
      this.account = account;

      resetPrompt();
    }

  /**
   * Builds the tree: the message label in NORTH, the password field centred, and a south strip
   * with the forgot label and link on the west and Cancel then Enter on the east. The field's key
   * listener routes Return to the Enter button.
   */
  private void initComponents() throws Exception
  {
	bottomBorder = BorderFactory.createEmptyBorder(0, 10, 10, 10);;
	topBorder = BorderFactory.createEmptyBorder(10, 10, 0, 10);
	
    topPanel.setBorder(topBorder);
    topPanel.setOpaque(false);

    centerPanel.setLayout(centerLayout);
    centerPanel.setOpaque(false);

    enterButton.setBorderPainted(false);
    enterButton.setPreferredSize(new Dimension(80, 60));
    enterButton.setText("Enter");
    enterButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        onEnter(e);
      }
    });

    cancelButton.setBorderPainted(false);
    cancelButton.setPreferredSize(new Dimension(80, 60));
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        onCancel(event);
      }
    });

    passwordField.setFont(new java.awt.Font("Dialog", 0, 18));
    passwordField.setPreferredSize(new Dimension(150, 28));
    passwordField.setText("");
    passwordField.addKeyListener(new KeyAdapter()
    {
      public void keyTyped(KeyEvent e)
      {
        onKeyTyped(e);
      }
    });

    centerLayout.setAlignment(1);
    buttonPanel.setOpaque(false);

    forgotButton.setFont(new java.awt.Font("Dialog", 0, 9));
    forgotButton.setText("Click Here");
    forgotButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        onForgot(e);
      }
    });

    forgotLabel.setFont(new java.awt.Font("Dialog", 0, 11));
    forgotLabel.setText("Forgot your password?");

    southPanel.setLayout(borderLayout);
    southPanel.setBorder(bottomBorder);
    southPanel.setOpaque(false);
    // A height of 80 leaves room for the 60-pixel-high buttons plus the 10-pixel bottom inset of
    // bottomBorder.
    southPanel.setPreferredSize(new Dimension(10, 80));

    messageField.setRaised(false);
    // Placeholder only. It matches neither prefix that showPasswordError tests, so a wrong
    // password entered before resetPrompt runs changes nothing.
    messageField.setText("message");
    messageField.setFont(new java.awt.Font("Dialog", 0, 22));

    westPanel.setLayout(westLayout);

    passwordPanel.setOpaque(false);
    getContentPane().add(topPanel, BorderLayout.NORTH);
    topPanel.add(messageField, null);
    getContentPane().add(centerPanel, BorderLayout.CENTER);
    centerPanel.add(passwordPanel, null);
    passwordPanel.add(passwordField, null);
    getContentPane().add(southPanel, BorderLayout.SOUTH);
    southPanel.add(buttonPanel, BorderLayout.EAST);
    buttonPanel.add(cancelButton, null);
    buttonPanel.add(enterButton, null);
    southPanel.add(westPanel, BorderLayout.WEST);
    westPanel.add(forgotLabel, null);
    westPanel.add(forgotButton, null);
  }

  //--------------------------------------------------------------------------------

  public void resetPrompt()
  {
    // The "Type" prefix is what showPasswordError keys on for the first failure. Re-enabling Enter
    // lifts the lockout left by a second failure.
    messageField.setText("Type your password");
    enterButton.setEnabled(true);
  }

  //--------------------------------------------------------------------------------

  private void showPasswordError()
  {
    // Two-strike rule driven by the label text. On the first failure (label starts "Type") the
    // field is cleared and refocused, and the label becomes "Incorrect password.  Try again.". On
    // the second (label now starts "Inco") it becomes "Incorrect password." and Enter is disabled.
    // A later strike can't happen, because a disabled Enter can't be clicked and onKeyTyped checks
    // isEnabled.
    if (messageField.getText().startsWith("Type"))
    {
      passwordField.setText("");
      passwordField.requestFocus();
      messageField.setText("Incorrect password.  Try again.");
    }

    else if (messageField.getText().startsWith("Inco"))
    {
      messageField.setText("Incorrect password.");
      enterButton.setEnabled(false);
    }
  }

  //--------------------------------------------------------------------------------

  void onKeyTyped(KeyEvent e)
  {
    // Return triggers Enter through doClick, so it goes through the same onEnter check and strike
    // counting. Once Enter is disabled, the key does nothing.
    if (e.getKeyChar() == '\n')
    {
      if (enterButton.isEnabled())
        enterButton.doClick();
    }
  }

  //--------------------------------------------------------------------------------

  private String buildForgotEmail()
  {
    // Plain-text message: a do-not-reply banner and a reason line, each followed by a blank line,
    // then the account's name and password each on its own line, joined with
    // AppConstants.lineSeparator.
    StringBuffer emailBody = new StringBuffer();
    emailBody.append("THIS IS AN AUTO-GENERATED MESSAGE - PLEASE DO NOT REPLY TO THIS MESSAGE");
    emailBody.append(AppConstants.lineSeparator);
    emailBody.append(AppConstants.lineSeparator);
    emailBody.append("This message was sent in response to a forgotten iPAS password.");
    emailBody.append(AppConstants.lineSeparator);
    emailBody.append(AppConstants.lineSeparator);

    emailBody.append("User: ");
    emailBody.append(account.getName());
    emailBody.append(AppConstants.lineSeparator);

    emailBody.append("Password: ");
    emailBody.append(account.getPassword());
    emailBody.append(AppConstants.lineSeparator);

    return emailBody.toString();
  }

  //--------------------------------------------------------------------------------

  void onEnter(ActionEvent e)
  {
    // A wrong password keeps the dialog open and records a strike. A correct one hides it, which
    // lets showDialog return.
    if (!isPasswordCorrect())
      showPasswordError();

    else
      setVisible(false);
  }

  //--------------------------------------------------------------------------------

  void onForgot(ActionEvent e)
  {
    // showConfirmDialog returns 0 for YES_OPTION. Any other value, including -1 when the box is
    // closed, abandons the request.
    int choice = JOptionPane
        .showConfirmDialog(
            parentFrame,
            "iPAS will email a message to you containing your password.  Okay to proceed?",
            "iPAS Security", JOptionPane.YES_NO_OPTION);

    if (choice != 0)
      return;

    // The account's email address goes into both setSubject and setRecipient, the fixed title text
    // into setBody, and the text from buildForgotEmail into setSender.
    MailResult mr = new MailResult(MailResult.PASSWORD);
    mr.setSubject(account.getEmail());
    mr.setRecipient(account.getEmail());
    mr.setBody("Your iPAS Password");
    mr.setSender(buildForgotEmail());

    // Sends in hide mode with a null second argument, then hides the dialog. showDialog then
    // returns false unless the field already held the correct password.
    app.getEmailSender().start(mr, null, EmailSender.MODE_HIDE);
    setVisible(false);
  }

  //--------------------------------------------------------------------------------

  public String getPasswordText()
  {
    // getPassword returns a char array; building a String from it lets isPasswordCorrect compare
    // it with the stored password.
    return new String(passwordField.getPassword());
  }

  //--------------------------------------------------------------------------------

  public boolean isPasswordCorrect()
  {
    // Exact, case-sensitive match: compareTo returns 0 only for identical character sequences, so
    // an empty field matches only an empty stored password.
    if (getPasswordText().compareTo(account.getPassword()) == 0)
      return true;
    else
      return false;
  }

  //--------------------------------------------------------------------------------

  void onCancel(ActionEvent e)
  {
    setVisible(false);
  }

  //--------------------------------------------------------------------------------

  public boolean showDialog()
  {
    // Since the account constructor makes the dialog modal, setVisible(true) blocks until a
    // handler hides it. The result is recomputed from the field at that moment rather than
    // remembered from onEnter.
    setVisible(true);
    return isPasswordCorrect();
  }
}
