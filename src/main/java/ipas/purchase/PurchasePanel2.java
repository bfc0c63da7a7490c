/*
 * Runs a four-page purchase flow inside an activation panel: an intro page shows the price, an
 * entry page collects card details, and a success or failure page follows the charge. Showing the
 * panel starts a blink timer, registers a transfer listener and loads the price from cached system
 * preferences, queuing a download when they do not yield one; the listener's failure callback
 * tries the load again. Pressing purchase runs a pre-authorization and then an authorization on
 * one shared charge object, and success builds an activation code from the serial number, host id
 * and duration. setContext must run before onShow, because it supplies the connection, the
 * merchant account and the receipt page.
 */
package ipas.purchase;

import app.util.KeyCodeGenerator;
import app.util.CreditCardPanel;
import app.util.LicenseKey;
import app.util.TextCodec;
import app.auth.errors.TokenException;
import app.account.AppSettings;
import app.account.ServerConfig;
import app.auth.errors.BlockList;
import app.auth.errors.FtpCommand;
import app.auth.errors.FtpEventAdapter;
import app.auth.errors.FtpStatusEvent;
import app.auth.errors.FtpTaskManager;
import app.auth.errors.TransferJob;
import app.auth.errors.TransferListener;
import app.ui.ActionButton;
import app.ui.StatusLabel;

import ibizpay.IBizPayException;
import ibizpay.Icharge;
import ibizpay.IchargeErrorEvent;
import ibizpay.IchargeEventListener;
import ibizpay.IchargeSSLServerAuthenticationEvent;
import ibizpay.IchargeSSLStatusEvent;

import ipas.AppConstants;
import ipas.e.certificate.ReceiptPanel;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.SkinDecorator;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import ui.layout.AlignedLayout;

/**
 * <code>PurchasePanel2</code> sells the program online: it shows the current price,
 * takes the credit card details, authorizes the charge and shows the activation code.
 */
public class PurchasePanel2 extends BasePanel
  {
  /**
   * Read once when the class loads. When true, authorizeCharge skips the real authorize call and
   * reports approval, configureCharge prints the login, and setContext fills the card form with
   * sample data.
   */
  private static boolean debugMode=AppConstants.overrideSecurity;
  private static String productName=AppConstants.fullProgramName;

  /**
   * Every event callback in priceListener checks isSessionId against this value, so events from
   * other requests on the shared connection are ignored.
   */
  private long sessionId=hashCode();               // tags this panel's transfer requests

  private Frame ownerFrame;                                // parent frame
  private AnalyzerSession app;                             // in-app resources
  /**
   * Sent unchanged as the transaction amount, so it must stay in the form the charge accepts;
   * loadPrice overwrites it from the catalog entry.
   */
  private String price="20.00";                            // default price
  private String displayPrice="$20.00";                    // default price
  /**
   * Feeds both the 3D expiry days recorded on success and the timed part of the activation code,
   * so both always use the same duration.
   */
  private int durationDays=365;                            // 1 year default
  private String durationText="1 year";                    // matching label

  /**
   * A single instance serves configureCharge, preAuthorize, authorizeCharge and the receipt's
   * invoice number, so card fields set during pre-authorization are still set when the
   * authorization runs.
   */
  private Icharge charge=new Icharge();                    // merchant account
  private ServerConfig merchantAccount;                    // login access info
  /**
   * Null until setContext assigns it, so onShow, requestPrice and loadPrice all depend on
   * setContext having run first.
   */
  private FtpTaskManager connection;

  /**
   * Created in setContext rather than here, because it needs the session and is added as its own
   * card.
   */
  private ReceiptPanel receiptPanel;                       // prints receipts
  private CreditCardPanel cardForm;                        // takes cc info
  private JPanel introContentPanel=new JPanel();
  private JTextArea introText=new JTextArea();
  private JPanel enterPanel=new JPanel();
  private JPanel enterButtonPanel=new JPanel();
  private ActionButton purchaseButton=new ActionButton();
  private AlignedLayout enterPanelLayout = new AlignedLayout();
  private JPanel cardFormPanel = new JPanel();
  private JPanel enterContainer = new JPanel();
  private AlignedLayout enterContainerLayout = new AlignedLayout();
  private JPanel successPanel = new JPanel();
  private CardLayout cardLayout = new CardLayout();
  private AlignedLayout successLayout = new AlignedLayout();
  private JTextArea receiptText = new JTextArea();
  private JPanel failPanel = new JPanel();
  private AlignedLayout failLayout = new AlignedLayout();
  private ActionButton tryAgainButton = new ActionButton();
  private JPanel introPanel = new JPanel();
  private AlignedLayout introLayout = new AlignedLayout();
  private JPanel backBar = new JPanel();
  private ActionButton introContinueButton = new ActionButton();
  private JLabel reinstallLabel = new JLabel();
  private JLabel activationCodeLabel = new JLabel();
  private JLabel failLabel = new JLabel();
  private JPanel failButtonPanel = new JPanel();
  private JLabel successLabel = new JLabel();
  private ActionButton successContinueButton = new ActionButton();
  private JPanel successButtonPanel = new JPanel();
  private StatusLabel priceLabel = new StatusLabel();
  private StatusLabel expirationLabel = new StatusLabel();
  private JPanel priceInfoPanel = new JPanel();
  private AlignedLayout priceInfoLayout = new AlignedLayout();
  private ActionButton receiptButton = new ActionButton();
  private JPanel receiptButtonPanel = new JPanel();
  private JPanel receiptButtonRow = new JPanel();
  private AlignedLayout successButtonLayout = new AlignedLayout();
  private JLabel authorizingLabel = new JLabel();
  private Border introTextBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,Color.white,Color.white,new Color(93, 93, 93),new Color(134, 134, 134)),BorderFactory.createEmptyBorder(5,5,5,5));
  private JPanel receiptTextPanel = new JPanel();
  private Border receiptTextBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,Color.white,Color.white,new Color(124, 124, 124),new Color(178, 178, 178)),BorderFactory.createEmptyBorder(5,5,5,5));
  private ActionButton backButton = new ActionButton();
  private JLabel enterInstructionLabel = new JLabel();
  private AlignedLayout cardFormLayout = new AlignedLayout();
  private BorderLayout backBarLayout = new BorderLayout();
  private JPanel continueBar = new JPanel();

  /**
   * Any exception from building the card form or the pages is printed and swallowed, so the panel
   * can exist with only part of its layout built.
   */
  public PurchasePanel2(AnalyzerSession app)
    {
    try
      {
      this.app=app;
      // The card form is given the settings directory from the session's path configuration.
      this.cardForm=new CreditCardPanel(app.getPathConfig().getSettingsDir());
      buildUi();
      }
    catch (Exception e)
      {
      e.printStackTrace();
      }
    }

  /**
   * Each page is added to the card layout under a name ("success", "fail", "enter", "intro"), and
   * every cardLayout.show call elsewhere uses these names. Because CardLayout first shows the
   * first card added, "success" would be visible until onShow switches to "intro".
   */
  private void buildUi() throws Exception
    {
    setOpaque(false);
    setLayout(cardLayout);
    introText.setBackground(new Color(228, 228, 228));
    introText.setFont(new java.awt.Font("Dialog", 1, 14));
    introText.setBorder(introTextBorder);
    introText.setOpaque(true);
    introText.setPreferredSize(new Dimension(425, 150));
    introText.setEditable(false);
    introText.setText(AppConstants.fullProgramName+" can be purchased online by Credit Card.\n\n"+
                      "Included are the following features: Drill Explorer, 3D Performance " +
                      "Simulator, 3D Drill Book Printer, Thumbnail Chart Printer, Multi-Drill " +
                      "Coordinate Printer, and Musical Instrument Practice and Assessment.");
    introText.setLineWrap(true);
    introText.setWrapStyleWord(true);
    // Starts disabled; only loadPrice enables it, after a non-zero price has been read, so the
    // user cannot reach the entry page without a known price.
    introContinueButton.setEnabled(false);
    introContinueButton.setFont(new Font("Dialog", 1, 14));
    introContinueButton.setForeground(Color.red);
    introContinueButton.setOpaque(true);
    introContinueButton.setText("Continue >");
    introContinueButton.setPreferredSize(new Dimension(110, 10));
    introContinueButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        onIntroContinue(e);
      }
    });
    backButton.setFont(new java.awt.Font("Dialog", 1, 14));
    backButton.setFocusPainted(false);
    backButton.setText("< Go Back");
    backButton.setPreferredSize(new Dimension(110, 10));
    backButton.addActionListener(new java.awt.event.ActionListener(){
      public void actionPerformed(ActionEvent e) {
        onCancel(e);
      }
    });
    priceLabel.setFont(new Font("Dialog", 1, 16));
    priceLabel.setForeground(Color.red);
    priceLabel.setHorizontalAlignment(SwingConstants.CENTER);
    priceLabel.setText("(price)");
    expirationLabel.setFont(new Font("Dialog", 1, 16));
    expirationLabel.setForeground(Color.red);
    expirationLabel.setHorizontalAlignment(SwingConstants.CENTER);
    expirationLabel.setText("(expiration)");
    enterPanel.setLayout(enterPanelLayout);
    purchaseButton.setFont(new Font("Dialog", 1, 12));
    purchaseButton.setForeground(Color.red);
    purchaseButton.setPreferredSize(new Dimension(300, 30));
    purchaseButton.setOpaque(true);
    purchaseButton.setFocusPainted(false);
    purchaseButton.setText("   Click Here to Purchase on Secured Site");
    // The purchase button stays disabled until the card form reports complete input through
    // onUserInputChanged.
    purchaseButton.addActionListener(new java.awt.event.ActionListener(){
      public void actionPerformed(ActionEvent e) {
        onPurchaseClicked(e);
      }
    });
    setOpaque(false);
    enterPanel.setOpaque(false);
    cardFormPanel.setOpaque(false);
    enterButtonPanel.setOpaque(false);
    enterContainer.setLayout(enterContainerLayout);
    successPanel.setLayout(successLayout);
    receiptText.setBackground(new Color(228, 228, 228));
    receiptText.setFont(new java.awt.Font("Dialog", 1, 12));
    receiptText.setBorder(receiptTextBorder);
    receiptText.setOpaque(true);
    receiptText.setPreferredSize(new Dimension(425, 135));
    receiptText.setEditable(false);
    receiptText.setText(
        AppConstants.fullProgramName+" has been successfully activated.  As a special bonus, the Musical " +
        "Instrument Practice and Assessment features have have been activated for you with no time limit.\n\n" +
        "Please note the "+AppConstants.fullProgramName+" Activateion Code below in case you should need to re-install.");
    receiptText.setLineWrap(true);
    receiptText.setWrapStyleWord(true);
    failPanel.setLayout(failLayout);
    tryAgainButton.setFont(new java.awt.Font("Dialog", 1, 14));
    tryAgainButton.setOpaque(true);
    tryAgainButton.setText("Try Again");
    tryAgainButton.setPreferredSize(new Dimension(100, 30));
    tryAgainButton.addActionListener (new java.awt.event.ActionListener(){
      public void actionPerformed(ActionEvent e){
        onTryAgain(e);
      }
    });
    introLayout.setAlignment(1);
    introLayout.setVgap(15);
    successLayout.setAlignment(1);
    successLayout.setVgap(15);
    reinstallLabel.setFont(new java.awt.Font("Dialog", 1, 12));
    reinstallLabel.setHorizontalAlignment(SwingConstants.CENTER);
    reinstallLabel.setText("Keep this Activation Code in case you need to reinstall your program.");
    activationCodeLabel.setFont(new Font("Monospaced", 1, 18));
    activationCodeLabel.setForeground(Color.red);
    activationCodeLabel.setHorizontalAlignment(SwingConstants.CENTER);
    // Placeholder text; onPurchaseSuccess replaces it with the built activation code before the
    // success page is shown.
    activationCodeLabel.setText("0000");
    failLabel.setFont(new java.awt.Font("Dialog", 1, 12));
    failLabel.setHorizontalAlignment(SwingConstants.CENTER);
    failLabel.setText("The Credit Card Verification failed.  Click \"Try Again\" if you want to try another time.");
    failLayout.setAlignment(1);
    failLayout.setVgap(20);
    successLabel.setFont(new java.awt.Font("Dialog", 1, 14));
    successLabel.setHorizontalAlignment(SwingConstants.CENTER);
    successLabel.setText("Thank you for your purchase.");
    successPanel.setOpaque(false);
    failPanel.setOpaque(false);
    failButtonPanel.setOpaque(false);
    enterContainer.setOpaque(false);
    backBar.setOpaque(false);
    backBar.setPreferredSize(new Dimension(425, 40));
    backBar.setLayout(backBarLayout);
    successContinueButton.setFont(new java.awt.Font("Dialog", 1, 14));
    successContinueButton.setOpaque(true);
    successContinueButton.setFocusPainted(false);
    successContinueButton.setPreferredSize(new Dimension(100, 30));
    successContinueButton.setText("Continue");
    successContinueButton.addActionListener(new java.awt.event.ActionListener(){
      public void actionPerformed(ActionEvent e) {
        onComplete(e);
      }
    });
    successButtonPanel.setOpaque(false);
    successButtonPanel.setLayout(successButtonLayout);
    priceInfoPanel.setLayout(priceInfoLayout);
    receiptButton.setFont(new Font("Dialog", 1, 14));
    receiptButton.setForeground(Color.red);
    receiptButton.setFocusPainted(false);
    receiptButton.setPreferredSize(new Dimension(300, 40));
    receiptButton.setText("Print My Receipt (with Reinstall Code)");
    receiptButton.addActionListener(new java.awt.event.ActionListener(){
      public void actionPerformed(ActionEvent e) {
        onPrintReceipt(e);
      }
    });
    enterInstructionLabel.setFont(new java.awt.Font("Dialog", 1, 14));
    enterInstructionLabel.setHorizontalAlignment(SwingConstants.CENTER);
    enterInstructionLabel.setText("Enter the following secured credit card information and click the button to purchase.");
    priceInfoPanel.setOpaque(false);
    receiptButtonRow.setOpaque(false);
    receiptButtonPanel.setOpaque(false);
    authorizingLabel.setFont(new java.awt.Font("Dialog", 1, 12));
    authorizingLabel.setForeground(Color.red);
    authorizingLabel.setHorizontalAlignment(SwingConstants.CENTER);
    authorizingLabel.setText("One moment.... Authorizing your Credit Card.");
    enterContainerLayout.setAlignment(1);
    enterContainerLayout.setHgap(0);
    enterContainerLayout.setVgap(0);
    receiptTextPanel.setOpaque(false);
    cardFormLayout.setAlignment(1);
    cardForm.setMaximumSize(new Dimension(450, 280));
    cardForm.setMinimumSize(new Dimension(450, 280));
    cardForm.setPreferredSize(new Dimension(450, 280));
    // The card form reports its input state through property change events, which drive the
    // purchase button's enabled state.
    cardForm.addPropertyChangeListener(new java.beans.PropertyChangeListener(){
      public void propertyChange(PropertyChangeEvent e) {
        onUserInputChanged(e);
      }
    });
    continueBar.setOpaque(false);
    introContentPanel.setOpaque(false);
    enterButtonPanel.add(purchaseButton);
    enterPanel.add(cardFormPanel);
    cardFormPanel.add(cardForm);
    successPanel.add(successLabel);
    successPanel.add(receiptTextPanel);
    receiptTextPanel.add(receiptText);
    successPanel.add(reinstallLabel);
    successPanel.add(activationCodeLabel);
    successPanel.add(successButtonPanel);
    successButtonPanel.add(receiptButtonRow);
    receiptButtonRow.add(receiptButton);
    successButtonPanel.add(receiptButtonPanel);
    receiptButtonPanel.add(successContinueButton);
    enterContainer.add(enterInstructionLabel);
    enterContainer.add(enterPanel);
    enterContainer.add(enterButtonPanel);
    enterContainer.add(authorizingLabel);
    failPanel.add(failLabel);
    failPanel.add(failButtonPanel);
    failButtonPanel.add(tryAgainButton);
    priceInfoPanel.add(priceLabel);
    priceInfoPanel.add(expirationLabel);
    // The back button sits at the west edge of the bar and the intro continue button at the east
    // edge.
    backBar.add(backButton, BorderLayout.WEST);
    continueBar.add(backBar);
    backBar.add(introContinueButton, BorderLayout.EAST);
    introContentPanel.add(introText, null);
    introPanel.setLayout(introLayout);
    introPanel.setOpaque(false);
    introPanel.add(introContentPanel);
    introPanel.add(priceInfoPanel);
    introPanel.add(continueBar);
    add(successPanel, "success");
    add(failPanel, "fail");
    add(enterContainer, "enter");
    add(introPanel, "intro");
    }

  /**
   * Both the merchant login and the password are built by joining a value from the server
   * configuration with a value from the stored preferences. It is called once, from setContext,
   * and each call adds another event listener to the charge.
   */
  private void configureCharge() throws Exception
    {
    AppSettings settings=new AppSettings(app.getSettingsStore().getPreferences());
    charge.setMerchantLogin(merchantAccount.getCcLogin()+settings.getCcMastUser());
    charge.setMerchantPassword(merchantAccount.getCcPassword()+settings.getCcMastPassword());
    if (debugMode)
      {
      System.out.println("Lgn:"+merchantAccount.getCcLogin()+settings.getCcMastUser());
      System.out.println("Pwd:********");
      }
    charge.setGateway(1);
    charge.setGatewayURL(merchantAccount.getCcGatewayUrl());
    // The listener ignores error and status events and only passes server certificate checks on to
    // confirmSslCertificate.
    charge.addIchargeEventListener(new IchargeEventListener()
      {
      public void error(IchargeErrorEvent iee)
        {
        }
      public void SSLServerAuthentication(IchargeSSLServerAuthenticationEvent isssae)
        {
        confirmSslCertificate(isssae);
        }
      public void SSLStatus(IchargeSSLStatusEvent isse)
        {
        }
      });
    }
  
    /**
     * Asks the user only when the library has not already accepted the certificate. In
     * JOptionPane, OK_OPTION and YES_OPTION share the value 0, so pressing OK sets accept to true,
     * while Cancel or closing the dialog leaves it false.
     */
    private void confirmSslCertificate(IchargeSSLServerAuthenticationEvent event)
      {
      if (!event.accept)
        {
        int confirm=JOptionPane.showConfirmDialog(this,
            event.status+"\n\n"+event.certIssuer+"\n"+event.certSubject+"\n\nDo you accept it?",
                "Security information",JOptionPane.OK_CANCEL_OPTION);
        event.accept=(confirm==JOptionPane.YES_OPTION);
        }
      }

    /**
     * Returns false when there are no system preferences, when the catalog entry is empty, or when
     * the price is "0"; otherwise it fills the labels, enables the continue button and returns
     * true. Price and days are stored before the zero check, so a "0" price still overwrites both
     * fields. Example: an entry of {"20.00", x, "180"} gives "$20.00" and "180 days", while "365"
     * gives "1 year".
     */
    private boolean loadPrice()
      {
      BlockList blockList=connection.getSystemPrefs();
      if (blockList==null)
        return false;
      String[] vals=blockList.getStringArray("Catalog.PPT.01","PPT:SGL");
      if (vals.length==0)
        return false;
        
      price=vals[0];
      // The third element holds the day count; a non-numeric value makes Integer.parseInt throw
      // NumberFormatException.
      durationDays=Integer.parseInt(vals[2]);

      if (price.equalsIgnoreCase("0"))
        return false;    
      
      displayPrice="$"+price;
      if (durationDays==365)
        durationText="1 year";
      else 
        durationText=durationDays+" days";
        
      priceLabel.setMessage("Price: "+displayPrice);
      expirationLabel.setMessage("Operates for "+durationText+".");
      purchaseButton.setText("   Click Here to Purchase for "+displayPrice+"   ");
      introContinueButton.setEnabled(true);
      return true;
      }
    
  /**
   * If the cached preferences do not yield a price, queues a two-task job that connects and then
   * downloads the system preferences. The job is tagged with sessionId so that priceListener
   * reacts to its events; a TokenException means another job holds the connection, and the user is
   * told to retry later.
   */
  private void requestPrice()
    {
    if (!loadPrice())
      {
      TransferJob job = new TransferJob(sessionId,connection);
      job.addTask(FtpCommand.createWithFlag(connection,"Connecting to a Maplestone server...",false));
      job.addTask(FtpCommand.createDownloadSystem(connection));
      try
        {
        job.start();
        }
      catch (TokenException e)
        {
        JOptionPane.showMessageDialog(ownerFrame,"Currently busy.... Try again in a few minutes.");
        e.printStackTrace();
        }
      }
    }
  
  /**
   * Copies only the expiry month, expiry year and card number into the charge before
   * pre-authorizing. A failure shows the reason and returns false, which stops onPurchaseClicked
   * before any charge is attempted.
   */
  private boolean preAuthorize()
    {
    try
      {
      charge.setCardExpMonth(cardForm.getExpirationMonth());
      charge.setCardExpYear(cardForm.getExpirationYear());
      charge.setCardNumber(cardForm.getCardNumber());
      charge.preAuthorize();
      return true;
      }
    catch (IBizPayException x)
      {
      JOptionPane.showMessageDialog(this,
          "The pre-authorization check failed.  \n"+
          "Reason: "+x.getMessage()+"\n\n"+
          "Please check your card number and expiration date.");
      return false;
      }
    }

  /**
   * Joins the serial number and the current time in hexadecimal with a dash. Example: a serial
   * "S12" at time 255 ms gives "S12-ff".
   */
  private String createInvoiceNumber()
    {
    String invoice;
    invoice = Long.toHexString(System.currentTimeMillis());
    invoice = app.getTestReporter().getSerialNumber()+"-"+invoice;
    return invoice;
    }
    
  /**
   * Disables the purchase button and shows the authorizing label for the length of the call, and
   * restores both on the error path and the normal path alike. It returns the gateway's approval
   * flag, or true in debug mode.
   */
  private boolean authorizeCharge()
    {
    purchaseButton.setEnabled(false);
    authorizingLabel.setVisible(true);
    try
      {
      // Customer details come from the card form; the card number and expiry were set earlier by
      // preAuthorize on this same object.
      charge.setCustomerAddress(cardForm.getAddress());
      charge.setCustomerCity(cardForm.getCity());
      charge.setCustomerCountry(cardForm.getCountryCode());
      charge.setCustomerFirstName(cardForm.getFirstName());
      charge.setCustomerLastName(cardForm.getLastName());
      charge.setCustomerPhone(cardForm.getPhone());
      charge.setCustomerState(cardForm.getState());
      charge.setCustomerZip(cardForm.getZip());

      charge.setInvoiceNumber(createInvoiceNumber());
      charge.setTransactionAmount(price);
      charge.setTransactionDesc(productName);
      charge.setTransactionType(0);

      // In debug mode no authorization is sent, yet the method still returns true at the end.
      if (!debugMode)
        charge.authorize();

      // Prints the gateway response fields and the approved or declined result; this uses the same
      // constant that set debugMode.
      if (AppConstants.overrideSecurity)
        {
        String summary="";
        summary+="Approval Code: " + charge.getResponseApprovalCode() + "\r\n";
        summary+="Response AVS: " + charge.getResponseAVS() + "\r\n";
        summary+="Response Code: " + charge.getResponseCode() + "\r\n";
        summary+="Response CVV2: " + charge.getResponseCVV2() + "\r\n";
        summary+="Invoice Number: " + charge.getResponseInvoiceNumber() + "\r\n";
        summary+="Transaction ID: " + charge.getResponseTransactionId() + "\r\n";
        summary+="Response Text: " + charge.getResponseText() + "\r\n\r\n";
        summary+="Transaction "+(charge.isTransactionApproved()?"Approved.":"Declined.");
        System.out.println (summary);
        }
      }
    catch (IBizPayException e)
      {
      // A library exception is shown to the user, the button and label are restored, and false is
      // returned, which sends onPurchaseClicked to the fail page.
      JOptionPane.showMessageDialog(this,"ERROR: "+e.getMessage());
      purchaseButton.setEnabled(true);
      authorizingLabel.setVisible(false);
      return false;
      }
    purchaseButton.setEnabled(true);
    authorizingLabel.setVisible(false);
    return  debugMode? true:charge.isTransactionApproved();
    }
    
    /**
     * Builds "PPT", then the serial number, then a suffix derived from the host id, then a code
     * derived from durationDays, and returns the result of passing that whole string to
     * KeyCodeGenerator.appendCode.
     */
    private String buildActivationCode()
      {
      StringBuffer key=new StringBuffer("PPT");
      key.append(app.getTestReporter().getSerialNumber());
      key.append(KeyCodeGenerator.modelSuffix(LicenseKey.getHostId()));
      key.append(KeyCodeGenerator.timedCodeK(durationDays));
      return KeyCodeGenerator.appendCode(key.toString());
      }


    /**
     * Records the purchased duration, shows the activation code and installs the lessons archive
     * before switching to the success page, so the page opens with everything already in place.
     */
    private void onPurchaseSuccess()
      {
      app.getTestReporter().set3DExpiryDays(durationDays);
      activationCodeLabel.setText(buildActivationCode());
      app.getSettingsStore().installSettingsFile(AppConstants.pptLessonsArchive);
      cardLayout.show(this,"success");
      }
      
    private void onPurchaseFailure()
      {
      cardLayout.show(this,"fail");
      }
    
    /**
     * Returns to the entry page with the purchase button enabled, whatever the card form last
     * reported.
     */
    private void onTryAgain(ActionEvent actionEvent)
      {
      purchaseButton.setEnabled(true);
      cardLayout.show(this,"enter");
      }
    
    private void onIntroContinue(ActionEvent actionEvent)
      {
      cardLayout.show(this,"enter");
      }
        
    /**
     * The authorization runs only after pre-authorization succeeds. A failed pre-authorization
     * leaves the user on the entry page, while a declined or failed authorization goes to the fail
     * page.
     */
    private void onPurchaseClicked(ActionEvent actionEvent)
      {
      if (preAuthorize())
        if (authorizeCharge())
          onPurchaseSuccess();
        else
          onPurchaseFailure();
      }
      
    /**
     * Passes the card form's string form, the displayed price, the formatted serial, the product
     * name, a freshly built activation code and the invoice number from the last gateway response,
     * and then prints.
     */
    private void onPrintReceipt(ActionEvent actionEvent)
      {
      receiptPanel.showDetails(cardForm.toString(),displayPrice,app.getTestReporter().getFormattedSerial(),
                               productName,buildActivationCode(),charge.getResponseInvoiceNumber());
      receiptPanel.printReceipt();
      }
       
    /**
     * The parent listens for "PanelState"; because the old value "" differs from "cancelled",
     * every click fires an event.
     */
    private void onCancel(ActionEvent actionEvent)
      {
      firePropertyChange("PanelState","","cancelled");
      }
    
    /**
     * Same property as onCancel, with "completed" telling the parent the purchase finished.
     */
    private void onComplete(ActionEvent actionEvent)
      {
      firePropertyChange("PanelState","","completed");
      }
    
    /**
     * Reacts only to "UserInput" events; any value other than complete or incomplete leaves the
     * button unchanged. The new value is cast to String, so a null or non-string value would
     * throw.
     */
    private void onUserInputChanged(PropertyChangeEvent event)
      {
      if (!event.getPropertyName().equalsIgnoreCase("UserInput"))
        return;
      String value=(String)event.getNewValue();
      if (value.equalsIgnoreCase("complete"))
        purchaseButton.setEnabled(true);
      else if (value.equalsIgnoreCase("incomplete"))
        purchaseButton.setEnabled(false);
      }
    
   // ui blinker ----------------------------------------------------------------------------------
    
    private Timer blinkTimer=new Timer(500,new ActionListener()
      { public void actionPerformed(ActionEvent ae) {
          // Fires every 500 ms while the panel is shown. Only the purchase button's colour is
          // tested, and all three buttons are set together, so they blink in step. The reference
          // comparison works because the code sets exactly the Color.black and Color.red
          // constants.
          if (purchaseButton.getForeground()==Color.black)
            {
            purchaseButton.setForeground(Color.red);
            introContinueButton.setForeground(Color.red);
            receiptButton.setForeground(Color.red);
            }
          else
            {
            purchaseButton.setForeground(Color.black);
            introContinueButton.setForeground(Color.black);
            receiptButton.setForeground(Color.black);
            }
        }});
    
    // request listener ----------------------------------------------------------------------------
  
    private TransferListener priceListener=new FtpEventAdapter() {
      // On start, the price label shows a waiting message and the expiration label shows the job's
      // status message.
      @Override
      public void onStarted(FtpStatusEvent event) {
        if (event.isSessionId(sessionId)) {
          priceLabel.setMessage("One moment... (Checking price)");
          expirationLabel.setMessage(event.getMessage());
          }
        }
      // After a failed job, loadPrice is tried again in case usable preferences are already
      // cached; if it returns false, the labels keep their last message.
      @Override
      public void onFailed(FtpStatusEvent e) {
        if (e.isSessionId(sessionId))
          loadPrice();
        }
      // A skipped job leaves the price unknown, so the labels show the failure and its exception
      // message, and the continue button stays disabled.
      @Override
      public void onSkipped(FtpStatusEvent event) {
        if (event.isSessionId(sessionId)) {
          priceLabel.setMessage("Could not get current pricing online.");
          expirationLabel.setMessage(event.getExceptionMessage());
          }
        }
      };
     
  //------------------------------------------------------------------------------------------
  
  @Override public void applyTheme(SkinDecorator d1) { }
  
  /**
   * Resets to the intro page and registers the listener before requestPrice, so events from the
   * job it starts are seen. The purchase button stays disabled until the card form reports
   * complete input.
   */
  @Override public synchronized void onShow()
    {
    cardLayout.show(this,"intro");
    connection.addListener(priceListener);
    purchaseButton.setEnabled(false);
    authorizingLabel.setVisible(false);
    blinkTimer.start();
    requestPrice();
    }

  /**
   * Stops the blinking and detaches the listener, so later transfer events no longer update this
   * panel's labels.
   */
  @Override public synchronized void onHide()
    {
    blinkTimer.stop();
    connection.removeListener(priceListener);
    }

  /**
   * Must run before onShow. It takes the owner frame for dialogs, adds the receipt page as the
   * "activationReceipt" card, takes the shared connection, loads the merchant account from a
   * compressed file through TextCodec, and configures the charge. Each call adds another receipt
   * card and another charge listener.
   */
  @Override public void setContext(ActivationPanel2 context) throws Exception
    {
    super.setContext(context);
    this.ownerFrame=context.getParentFrame();
    receiptPanel=new ReceiptPanel(app);
    add(receiptPanel,"activationReceipt");
    connection=app.getFtpCache();
    merchantAccount=new ServerConfig(AppConstants.ftp3CompressedFile,new TextCodec());
    configureCharge();
    if (debugMode)
      {
      // In debug mode, sample card data is filled in and checkInput is called on the form.
      cardForm.fillSampleData();
      cardForm.checkInput();
      }
    }

  }
