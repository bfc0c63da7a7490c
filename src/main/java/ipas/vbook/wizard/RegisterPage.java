/*
 * Runs the registration step by showing a web page in an HTML pane. onShow builds the page URL
 * from the product and student data supplied earlier by setRegistrationData. It then starts a
 * background thread whose run method hands the pane setup to the Swing event thread. Property
 * changes from the pane drive the rest: an exception property shows a connection message, and
 * counting "page" events decides when the wizard's Next button is enabled.
 */
package ipas.vbook.wizard;

import ipas.licensing.SkinDecorator;
import ipas.vbook.AppConfig.ConfigProduct;
import ipas.vbook.UserProfile;
import ipas.vbook.VBookCoordinator;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.net.UnknownHostException;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.text.html.HTMLEditorKit;

/**
 *
 * RegisterPage loads the online page used to register and activate a publication.
 *
 *
 * @see        WizardPage
 */

public class RegisterPage extends WizardPage implements Runnable {
   //----------------------------
   //  Instance variables
   //----------------------------
   private VBookCoordinator productService;
   private JEditorPane htmlPane = new JEditorPane();
   private URL pageUrl;
   private Thread loadThread;
   /**
    * Counts "page" property events since the last onShow; once it reaches 2, Next is enabled.
    */
   private int pageLoadCount;
   private String productName;
   private String userSecret;
   private String userName;
   private UserProfile wizardState = null;

   /**
    * Creates a new RegisterPage instance.
    */
   public RegisterPage() {
      try {
         buildUi();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void buildUi() throws Exception {
      setLayout(new BorderLayout());

      // Text appearance and layout
      htmlPane.setBorder(null);
      htmlPane.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent ev) {
               onPaneChange(ev);
            }
         });

      add(htmlPane, BorderLayout.CENTER);
   }

   private void onPaneChange(PropertyChangeEvent ev) {
      // Reacts to a property named ExceptionThrown whose new value is the Exception. An unknown
      // host gets an offline-specific message, any other error shows its message, and the status
      // is cleared either way.
      if (ev.getPropertyName().equalsIgnoreCase("ExceptionThrown")) {
         Exception ce = (Exception) ev.getNewValue();

         if (UnknownHostException.class.isInstance(ce)) {
            context.appContext.getDialogManager().showMessageWithListener("Unable to find server...",
                                         "Sorry, it is necessary to connect to the " +
                                         "internet in order to register and activate " +
                                         "this publication.\n\n" +
                                         "Check your internet connection and try again.",
                                         null);
         } else {
            context.appContext.getDialogManager().showMessage("Connection Problem...",
                            (new StringBuilder("Unable to reach this link online.\n")).append("Error: ").append(ce.getMessage()).append("\n\n").append("Check your internet connection.").toString());
         }

         context.clearStatus();
      }

      if (ev.getPropertyName().equalsIgnoreCase("page")) {
         pageLoadCount++;
      }

      // This check sits outside the "page" branch, so once the count reaches 2, any later property
      // change also re-enables Next and refreshes the buttons.
      if (pageLoadCount >= 2) {
         context.setNextEnabled(true);
         context.refreshButtons();
      }
   }

   private void onRegistered() {
   }

   public void run() {
      try {
         // The pane setup and setPage call run on the event thread, while this loader thread
         // blocks until that code finishes.
         SwingUtilities.invokeAndWait(new Runnable() {
               public void run() {
                  try {
                     htmlPane.setEditable(false);
                     htmlPane.setContentType("text/html");
                     htmlPane.setEditorKit(new HTMLEditorKit());
                     htmlPane.setPage(RegisterPage.this.pageUrl);
                  } catch (Exception e) {
                     e.printStackTrace();
                     context.appContext.getDialogManager().showMessage("Connection Problem...",
                                     (new StringBuilder("Unable to reach this link online.\n")).append("Error: ").append(e.getMessage()).append("\n\n").append("Check your internet connection.").toString());
                  }
               }
            });
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Clears the thread reference once the hand-off to the event thread has returned or failed.
      loadThread = null;
   }

   @Override
   public void handleEvent(SkinDecorator event) {
   }

   @Override
   public synchronized void onShow() {
      context.appContext.getHelpLinks().selectHelp("WizardRegisterProduct");
      context.setTitle("Register and Activate the Publication");
      context.setNextEnabled(false);
      context.setButtonBar(context.getButtonBar());

      try {

         // setRegistrationData must have been called first. Otherwise wizardState is null, the
         // exception is caught and printed here, and no page load starts.
         pageUrl = productService.getInitTrigger().getRegisterProductUrl(productName, userName, userSecret, wizardState.getUserEmail(),
                        wizardState.getTeacherEmail(), wizardState.getFirstName(), wizardState.getLastName());
         // Resetting the counter before each load means Next waits for two fresh "page" events
         // every time the page is shown.
         pageLoadCount = 0;
         loadThread = new Thread(this);
         loadThread.setName("HTMLPanel");
         loadThread.start();
      } catch (Exception e) {
         e.printStackTrace();
      }

      onRegistered();
   }

   @Override
   public synchronized void onHide() {
   }

   @Override
   public void bindContext(WizardContext ctx) throws Exception {
      super.bindContext(ctx);
      this.productService = ctx.coordinator;
   }

   void setRegistrationData(UserProfile state, String productName, ConfigProduct product) {
      wizardState = state;
      this.productName = productName;
      // The product's id is passed as the user name and its title as the secret argument of the
      // registration URL.
      userName = product.getId();
      userSecret = product.getTitle();
   }
}
