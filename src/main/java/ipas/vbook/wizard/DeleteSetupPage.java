/*
 * Shows a page where a student can wipe their sign-in details and saved work, and gates that with
 * two checks. buildUi lays out a wrapped description above a password field, and bindContext
 * supplies the session, wizard context and owning frame that onShow and confirmDelete depend on.
 * When the wizard advances, confirmDelete first compares the typed password with the profile's
 * stored one. It then asks the student to type the confirmation word in a modal input dialog.
 */
package ipas.vbook.wizard;

import ipas.licensing.AnalyzerSession;
import ipas.licensing.SkinDecorator;

import app.ui.InfoTextArea;

import ui.layout.AlignedLayout;
import ui.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.Border;

/**
 *
 * DeleteSetupPage lets the student remove their account information. DeleteSetupPage is responsible for verifying a student's
 * intent to delete too.
 */


public class DeleteSetupPage extends WizardPage {
   //----------------------------
   //  Instance Variables
   //----------------------------
   private AnalyzerSession session;
   private InfoTextArea description = new InfoTextArea();
   private JPanel descriptionPanel = new JPanel();
   private AlignedLayout pageLayout = new AlignedLayout();
   private BorderLayout descriptionLayout = new BorderLayout();
   private Border pageBorder = BorderFactory.createEmptyBorder(0, 30, 0, 30);
   private JPanel passwordPanel = new JPanel();
   private JLabel passwordLabel = new JLabel();
   private JPasswordField passwordField = new JPasswordField();
   private FormLayout passwordLayout = new FormLayout();
   private Border passwordBorder = BorderFactory.createEmptyBorder(0, 40, 0, 0);
   private Frame parentFrame;

   /**
    * Creates a new DeleteSetupPage instance.
    */
   public DeleteSetupPage() {
      // Any failure while building the UI is only printed, so the page is still constructed,
      // possibly with missing components.
      try {
         this.buildUi();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void buildUi() throws Exception {
      this.setBorder(this.pageBorder);
      this.setOpaque(false);
      this.setLayout(this.pageLayout);

      description.setFont(new java.awt.Font("Dialog", 1, 13));
      description.setForeground(Color.white);
      description.setOpaque(false);
      description.setEditable(false);
      description.setRequestFocusEnabled(false);
      description.setEditable(false);
      description.setText("From this screen you can delete your Sign In Name and " +
                          "Password as well as all work you have saved. This " +
                          "function will remove everything you created without " +
                          "uninstalling the program.\n\n" +
                          "If you wish to delete your setup, type your " +
                          "password below. You will then be prompted to type " +
                          "the word \"DELETE\" in a new window, verifying you " +
                          "would like to remove everything.\n\n" +
                          "Once you have deleted your Setup, you will then be " +
                          "asked to create a new Sign In name by walking " +
                          "through the New User Setup Wizard.\n\n");
      description.setLineWrap(true);
      description.setWrapStyleWord(true);

      descriptionPanel.setLayout(this.descriptionLayout);
      descriptionPanel.setOpaque(false);

      passwordPanel.setFont(new java.awt.Font("Tahoma", 1, 13));
      passwordPanel.setBorder(this.passwordBorder);
      passwordPanel.setOpaque(false);
      passwordPanel.setLayout(this.passwordLayout);

      passwordLabel.setFont(new java.awt.Font("Tahoma", 1, 13));
      passwordLabel.setForeground(Color.white);
      passwordLabel.setMaximumSize(new Dimension(160, 16));
      passwordLabel.setMinimumSize(new Dimension(160, 16));
      passwordLabel.setPreferredSize(new Dimension(160, 16));
      passwordLabel.setText("Enter Your Password: ");

      // Width is fixed at 100 for the minimum and preferred sizes, while the unbounded maximum
      // height lets the layout stretch it vertically.
      passwordField.setMaximumSize(new Dimension(100, Integer.MAX_VALUE));
      passwordField.setMinimumSize(new Dimension(100, 24));
      passwordField.setPreferredSize(new Dimension(100, 24));
      passwordField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent ev) {
               onPasswordKeyReleased();
            }
         });
      passwordPanel.add(passwordLabel);
      passwordPanel.add(passwordField);

      this.descriptionPanel.add(description, BorderLayout.CENTER);
      this.add(this.descriptionPanel);
      this.add(this.passwordPanel);
   }

   private void onPasswordKeyReleased() {
   }

   private String getEnteredPassword() {
      // getPassword yields a char array; it is turned into a String so it can be compared with the
      // profile's stored password in confirmDelete.
      return new String(passwordField.getPassword());
   }

   @Override
   public void handleEvent(SkinDecorator event) {
   }

   @Override
   public synchronized void onShow() {
      // Uses session and context, both set in bindContext, so the page must be bound before it is
      // shown.
      session.getHelpLinks().selectHelp("WizardDeleteUser");
      context.setTitle("Delete My Setup and My Files");
      context.setNextEnabled(true);
      context.setButtonBar(context.getButtonBar());
      // Puts the caret in the password box so the student can type at once.
      passwordField.requestFocus();
   }

   @Override
   public synchronized void onHide() {
   }

   @Override
   public void bindContext(WizardContext ctx) throws Exception {
      super.bindContext(ctx);
      // The frame becomes the owner of the confirmation input dialog so that dialog is modal to
      // it.
      this.parentFrame = ctx.frame;
      this.session = ctx.appContext;
   }

   boolean confirmDelete() {
      // Step one: a mismatch shows a message and returns false before any confirmation dialog
      // appears, so a wrong password never reaches the second check.
      if (!context.userProfile.getPassword().equals(getEnteredPassword())) {
         session.getDialogManager().showMessage("Wrong Password...",
                                      "You did not enter the correct password.\n\n" +
                                      "Please try again.");
         return false;
      }

      // The dialog returns the typed text, or null when the student cancels or closes it.
      String userConfirmation= JOptionPane.showInputDialog(parentFrame,
                                                  "You are about to DELETE your sign in\n" +
                                                  "information and ALL of your work.\n\n" +
                                                  "To delete, type \"DELETE\" in the box" +
                                                  " and click Ok.",
                                                  "Verify DELETE",
                                                  JOptionPane.INFORMATION_MESSAGE);

      // Return true if the user entered the word delete.
      if (userConfirmation==null) {return false;}
      // The comparison ignores case, so "DELETE", "Delete" and "delete" all confirm, while "DELETE
      // " with a trailing space does not.
      return userConfirmation.equalsIgnoreCase("delete");
   }
}
