/*
 * Presents the email choice step: one of the configured email services, an advanced setup entry, a
 * new free account, or no email. bindContext takes the wizard's entry list and builds one radio
 * button per entry, followed by a final advanced setup button. Each button click, and onShow, runs
 * updateChoiceState, which turns the wizard's Next button on only for a complete choice.
 * saveChoice writes the choice into a UserProfile, restoreChoice selects buttons from one, and the
 * package-level query methods let the wizard read the choice. Button positions in serviceButtons
 * double as indexes into the entry list.
 */
package ipas.vbook.wizard;

import app.util.EmailServiceConfig;
import app.util.EntryList;

import ipas.licensing.AnalyzerSession;
import ipas.licensing.SkinDecorator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;

import ipas.vbook.UserProfile;
import ui.layout.AlignedLayout;
import app.ui.InfoTextArea;

/**
 *
 * EmailServicePage lets the student choose their email service.
 */


public class EmailServicePage extends WizardPage {
   //----------------------------
   //  Instance variables
   //----------------------------
   private AnalyzerSession session;
   private InfoTextArea description = new InfoTextArea();
   private JPanel descriptionPanel = new JPanel();
   private AlignedLayout pageLayout = new AlignedLayout();
   private BorderLayout descriptionLayout = new BorderLayout();
   private JPanel serviceListPanel = new JPanel();
   private ButtonGroup serviceGroup = new ButtonGroup();
   private ButtonGroup optionGroup = new ButtonGroup();
   private Border pageBorder = BorderFactory.createEmptyBorder(0, 30, 0, 30);
   private JRadioButton emailServiceRadio = new JRadioButton();
   private JRadioButton newEmailRadio = new JRadioButton();
   private JRadioButton noEmailRadio = new JRadioButton();
   private JPanel optionsPanel = new JPanel();
   private BorderLayout optionsLayout = new BorderLayout();
   private Border optionsBorder = BorderFactory.createEmptyBorder(0, 40, 0, 0);
   private GridLayout serviceGrid = new GridLayout();
   /**
    * Holds the service buttons in creation order: entry i of emailServiceList sits at index i, and
    * the advanced setup button is always the last element.
    */
   private Vector serviceButtons = new Vector();
   private EntryList emailServiceList;
   private JRadioButton advancedSetupRadio;
   /**
    * The same text labels the advanced button and identifies it in isAdvancedSelected and
    * restoreChoice, so changing it changes both.
    */
   private static String advancedSetupLabel = "Advanced Setup";

   /**
    * Creates a new EmailServicePage instance.
    */
   public EmailServicePage() {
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
      // Replaces the field's initial border so the options panel is indented 40 pixels on both the
      // left and the right.
      this.optionsBorder = BorderFactory.createEmptyBorder(0, 40, 0, 40);

      description.setFont(new java.awt.Font("Dialog", 1, 13));
      description.setForeground(Color.white);
      description.setOpaque(false);
      description.setEditable(false);
      description.setText("The work you submit (for example, your recordings) " +
                          "will be sent to your teacher through an email account. " +
                          "With your parents' or guardians' permission, choose " +
                          "which email service you use below. If you do not have " +
                          "email through one of the services below, you will need " +
                          "to create a FREE email account, with " +
                          "permission, to send your work.");
      description.setLineWrap(true);
      description.setWrapStyleWord(true);

      descriptionPanel.setLayout(this.descriptionLayout);

      serviceListPanel.setLayout(this.serviceGrid);

      // Radio buttons
      emailServiceRadio.setFont(new java.awt.Font("Tahoma", 1, 13));
      emailServiceRadio.setForeground(Color.white);
      emailServiceRadio.setOpaque(false);
      emailServiceRadio.setFocusPainted(false);
      emailServiceRadio.setText("My email service is:");
      emailServiceRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
               updateChoiceState();
            }
         });

      noEmailRadio.setFont(new java.awt.Font("Tahoma", 1, 13));
      noEmailRadio.setForeground(Color.white);
      noEmailRadio.setOpaque(false);
      noEmailRadio.setFocusPainted(false);
      noEmailRadio.setText("I do not plan on emailing my work to my " +
                           "teacher, so I do not want to set up email.");
      noEmailRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
               updateChoiceState();
            }
         });

      // Panel holding the service buttons
      serviceListPanel.setBorder(null);
      serviceListPanel.setOpaque(false);

      newEmailRadio.setFont(new java.awt.Font("Tahoma", 1, 13));
      newEmailRadio.setForeground(Color.white);
      newEmailRadio.setOpaque(false);
      newEmailRadio.setFocusPainted(false);
      newEmailRadio.setText(
         "<html><body>" + "<left>" +
         "I do not have an email service or I want to create a new " +
         "FREE one.<br>" +
         "(Recommended if your email service is not listed above.)" +
         "</center>" +
         "</body></html>");
      newEmailRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
               // Choosing a new account deselects the listed service buttons before Next is
               // recomputed.
               clearServiceSelection();
               updateChoiceState();
            }
         });

      descriptionPanel.setOpaque(false);
      optionsPanel.setBorder(this.optionsBorder);
      optionsPanel.setOpaque(false);
      optionsPanel.setPreferredSize(new Dimension(0, 130));
      optionsPanel.setLayout(this.optionsLayout);

      // With a non-zero row count, GridLayout ignores the column setting and derives columns from
      // the number of buttons: ten buttons give 6 rows by 2 columns.
      serviceGrid.setRows(6);
      serviceGrid.setColumns(8);

      // add the radio buttons to the groups
      optionGroup.add(emailServiceRadio);
      optionGroup.add(newEmailRadio);
      optionGroup.add(noEmailRadio);

      this.add(this.descriptionPanel);
      this.descriptionPanel.add(description, BorderLayout.CENTER);

      this.add(emailServiceRadio);
      this.add(this.optionsPanel);
      this.optionsPanel.add(serviceListPanel, BorderLayout.CENTER);

      this.add(newEmailRadio);
      this.add(noEmailRadio);
   }

   /**
    * Shared by every service button: clicking a service also selects "My email service is:", so
    * the two groups stay consistent before Next is recomputed.
    */
   private ActionListener serviceSelectedListener = new ActionListener() {
         public void actionPerformed(ActionEvent ev) {
            emailServiceRadio.setSelected(true);
            updateChoiceState();
         }
      };

   /**
    * Creates a styled button, then registers it in serviceButtons, the grid panel and
    * serviceGroup, so it is both shown and mutually exclusive with the other services.
    */
   private JRadioButton addServiceButton(String serviceName) {
      JRadioButton newButton = new JRadioButton(serviceName);

      newButton.setFocusPainted(false);
      newButton.setOpaque(false);
      newButton.setForeground(Color.white);
      newButton.setFont(new java.awt.Font("Tahoma", 1, 13));
      newButton.addActionListener(this.serviceSelectedListener);
      serviceButtons.add(newButton);
      serviceListPanel.add(newButton);
      serviceGroup.add(newButton);

      return newButton;
   }

   private void loadServices() {
      EmailServiceConfig entry = null;

      // Rewinds first so iteration starts at entry 0, which keeps button indexes aligned with list
      // indexes.
      emailServiceList.rewind();

      while (emailServiceList.hasNext()) {
         entry = (EmailServiceConfig) emailServiceList.nextEntry();
         addServiceButton(entry.getServiceName());
      }
      
      // Appended after every configured service, which is what makes it the last element of
      // serviceButtons.
      advancedSetupRadio = addServiceButton(advancedSetupLabel);
   }

   private EmailServiceConfig getSelectedService() {
      // Stopping at size()-1 skips the advanced button. With three services plus advanced, only
      // indexes 0 to 2 are checked, and index i maps straight to entry i.
      for (int i = 0; i < serviceButtons.size()-1; i++) {
         JRadioButton btn = (JRadioButton) serviceButtons.elementAt(i);

         if (btn.isSelected()) {
            return (EmailServiceConfig) this.emailServiceList.getEntry(i);
         }
      }

      return null;
   }

   private void clearServiceSelection() {
      for (int i = 0; i < serviceButtons.size()-1; i++) {
         JRadioButton btn = (JRadioButton) serviceButtons.elementAt(i);
         btn.setSelected(false);
      }
   }

   private boolean hasSelectedService() {
      if (getSelectedService() !=null) {return true;}

      return false;
   }

   private void updateChoiceState() {
      // Next starts disabled and each branch below can re-enable it. For example, "My email
      // service is:" with no service chosen leaves it off.
      context.setNextEnabled(false);

      if (newEmailRadio.isSelected()) {context.setNextEnabled(true);}

      if (emailServiceRadio.isSelected()) {
         // The advanced setup button alone is enough to continue.
         if (advancedSetupRadio.isSelected()) {
            context.setNextEnabled(true);
         }
         // Advanced setup is not selected. Make sure a service is selected in order to continue...
         else {
            if (hasSelectedService()) {
               context.setNextEnabled(true);
            }
         }
      }

      if (noEmailRadio.isSelected()) {context.setNextEnabled(true);}
   }

   @Override
   public void handleEvent(SkinDecorator event) {
   }

   @Override
   public synchronized void onShow() {
      session.getHelpLinks().selectHelp("WizardPickEmailService");

      if (context.isNewUser()) {
         context.setTitle("Choose My Email Service");
      } else {
         context.setTitle("Change My Email Service Setup");
      }

      context.setNextEnabled(false);
      context.setButtonBar(context.getButtonBar());
      // Recomputes Next from the current radio state, so a choice set earlier by restoreChoice
      // lets the student continue right away.
      updateChoiceState();
   }

   @Override
   public synchronized void onHide() {
   }

   @Override
   public void bindContext(WizardContext ctx) throws Exception {
      super.bindContext(ctx);
      this.session = ctx.appContext;
      this.emailServiceList = ctx.entryList;
      // Buttons are built only once the context's entry list is available.
      loadServices();
   }

   boolean isNewEmailSelected() {return this.newEmailRadio.isSelected();}

   /**
    * Returns true if the email service option is chosen and the selected service button is the advanced setup one.
    */
   boolean isAdvancedSelected() {
      // If no service is being chosen, as indicated by the email service radio button, there
      // is no possibility the advanced setup option could be chosen.
      if (!emailServiceRadio.isSelected()) {
         return false;
      }

      // Check whether the first selected service button is the advanced setup one.
      for (int i = 0; i < serviceButtons.size(); i++) {
         JRadioButton btn = (JRadioButton) serviceButtons.elementAt(i);

         if (btn.isSelected()) {
            return btn.getText().equals(advancedSetupLabel);
         }
      }

      return false;
   }

   void selectService(String emailServiceName) {
      for (int i = 0; i < serviceButtons.size(); i++) {
         JRadioButton btn = (JRadioButton) serviceButtons.elementAt(i);

         // Names match without regard to case. Because serviceGroup is exclusive, if several
         // buttons match, the last one selected stays selected.
         if (btn.getText().equalsIgnoreCase(emailServiceName)) {
            btn.setSelected(true);
         }
      }
   }

   boolean isNoEmailSelected() {
      return noEmailRadio.isSelected();
   }

   /**
    * Commits the choice of email service selected on this page to a user profile object. If the student chooses no
    * email, a new default email service is stored.
    */
   void saveChoice(UserProfile profile) {
      // Any choice other than "no email" stores whatever getSelectedService returns, including the
      // advanced and new-account cases.
      if (isNoEmailSelected()) {
         // load profile with generic service
         profile.setEmailService(new EmailServiceConfig());
      } else {
         // load profile with selected service
         profile.setEmailService(getSelectedService());
      }
   }

   /**
    * Restores the selection on this page from the email service stored in the profile.
    */
   void restoreChoice(UserProfile profile) {
      // The profile must hold an email service. A custom service maps to the advanced button, and
      // any other service is found by its name.
      if (profile.getEmailService().isNoService()) {
         this.noEmailRadio.setSelected(true);
      } else {
         this.emailServiceRadio.setSelected(true);
         if (profile.getEmailService().isCustomService()) {
            selectService(advancedSetupLabel);
   } else {
            selectService(profile.getEmailService().getServiceName());
         }
      }
   }
}
