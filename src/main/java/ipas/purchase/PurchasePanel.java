/*
 * Drives a card-based purchase wizard for one physical product. An intro card shows price and
 * shipping, an enter card collects credit card details, and a ship card collects the shipping
 * address and starts payment; success, fail and receipt cards end the flow. Pricing is read from a
 * preferences list held by the session's transfer cache, and a delayed online download runs when
 * the cache has no usable entry; a listener filtered by this panel's session id reports download
 * progress. Payment goes through a gateway object set up in setContext: a pre-authorization check,
 * then a full authorization whose result picks the success or fail card. setContext must run
 * before onShow, because both onShow and the gateway setup use the services it assigns.
 */
package ipas.purchase;

import app.account.AppSettings;
import app.account.ServerConfig;
import app.auth.errors.BlockList;
import app.auth.errors.FtpCommand;
import app.auth.errors.FtpEventAdapter;
import app.auth.errors.FtpStatusEvent;
import app.auth.errors.FtpTaskManager;
import app.auth.errors.TokenException;
import app.auth.errors.TransferJob;
import app.auth.errors.TransferListener;
import app.ui.ActionButton;
import app.ui.StatusLabel;
import app.util.CreditCardPanel;
import app.util.ShippingAddressPanel;
import app.util.TextCodec;

import ibizpay.IBizPayException;
import ibizpay.Icharge;
import ibizpay.IchargeErrorEvent;
import ibizpay.IchargeEventListener;
import ibizpay.IchargeSSLServerAuthenticationEvent;
import ibizpay.IchargeSSLStatusEvent;

import ipas.AppConstants;
import ipas.plugins.PptManager;
import ipas.e.certificate.ReceiptPanel;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.EmailSender;
import ipas.licensing.SkinDecorator;
import ipas.ui.MailResult;

import ui.layout.AlignedLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class PurchasePanel extends BasePanel {
	/**
	 * Formats the combined shipping charge for its label; for example 12.5 becomes "$12.50".
	 */
	private NumberFormat priceFormat = new DecimalFormat("$#0.00");
	/**
	 * Copied once when the class loads, so later changes to the flag do not reach it. When set,
	 * authorizeCard skips the real authorize call and reports success, and setupGateway prints the
	 * login.
	 */
	private static boolean debugMode = AppConstants.overrideSecurity;
	private static String productName = "Marchline 3D March Pad";
	/**
	 * Identity hash of this panel. It tags the price download job and is compared in
	 * priceListener, so events from other jobs on the shared cache are ignored.
	 */
	private long sessionId = hashCode();

	private Frame parentFrame;
	private ReceiptPanel activationReceiptPanel;

	private AnalyzerSession analyzerSession;
	private Icharge gateway = new Icharge();
	private ShippingAddressPanel shippingForm;
	private CreditCardPanel billingForm;
	/**
	 * Assigned in setContext; it supplies the gateway login, password and URL to setupGateway.
	 */
	private ServerConfig merchantConfig;
	/**
	 * Transfer cache from the session, assigned in setContext and null until then. loadPricing
	 * reads its preferences and fetchPriceOnline queues downloads on it.
	 */
	private FtpTaskManager priceService;
	/**
	 * Total to charge, as text. loadPricing replaces it with price plus both shipping parts; it is
	 * then sent to the gateway, shown on the purchase button and printed on the receipt.
	 */
	private String transactionAmount = "40.00";

	private JPanel introTextPanel = new JPanel();
	private JTextArea introText = new JTextArea();
	private JPanel enterPanelContainer = new JPanel();
	private JPanel shipButtonsPanel = new JPanel();
	private ActionButton purchaseButton = new ActionButton();
	private AlignedLayout enterCardLayout = new AlignedLayout();
	private JPanel cardFormPanel = new JPanel();
	private JPanel enterPanel = new JPanel();
	private AlignedLayout enterLayout = new AlignedLayout();
	private JPanel successPanel = new JPanel();
	private CardLayout cardLayout = new CardLayout();
	private AlignedLayout successLayout = new AlignedLayout();
	private JTextArea thankYouText = new JTextArea();
	private JPanel failPanel = new JPanel();
	private AlignedLayout failLayout = new AlignedLayout();
	private ActionButton retryButton = new ActionButton();
	private JPanel introPanel = new JPanel();
	private AlignedLayout introLayout = new AlignedLayout();
	private JPanel bottomButtonPanel = new JPanel();
	private ActionButton continueButton = new ActionButton();
	private JLabel failMessage = new JLabel();
	private JPanel failButtonPanel = new JPanel();
	private JLabel thankYouLabel = new JLabel();
	private ActionButton returnButton = new ActionButton();
	private JPanel successButtonPanel = new JPanel();
	private StatusLabel priceLabel = new StatusLabel();
	private StatusLabel shippingLabel = new StatusLabel();
	private JPanel priceInfoPanel = new JPanel();
	private AlignedLayout priceInfoLayout = new AlignedLayout();
	private ActionButton printReceiptButton = new ActionButton();
	private JPanel returnButtonPanel = new JPanel();
	private JPanel receiptButtonPanel = new JPanel();
	private AlignedLayout receiptLayout = new AlignedLayout();
	private JLabel authorizingLabel = new JLabel();
	private Border inputBorder = BorderFactory.createCompoundBorder(
			BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.white, Color.white, new Color(93, 93, 93), new Color(134, 134, 134)), BorderFactory.createEmptyBorder(5, 5, 5, 5));
	private JPanel thankYouPanel = new JPanel();
	private Border thankYouBorder = BorderFactory.createCompoundBorder(
			BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.white, Color.white, new Color(124, 124, 124), new Color(178, 178, 178)), BorderFactory.createEmptyBorder(5, 5, 5, 5));

	private ActionButton backButton = new ActionButton();
	private JLabel enterInstructionLabel = new JLabel();
	private AlignedLayout centerFlowLayout = new AlignedLayout();
	private BorderLayout bottomLayout = new BorderLayout();
	private JPanel introFooterPanel = new JPanel();
	private JPanel shipPanel = new JPanel();
	private AlignedLayout shipLayout = new AlignedLayout();
	private JPanel shipBackPanel = new JPanel();
	private ActionButton shipContinueButton = new ActionButton();
	private JLabel shipInstructionLabel = new JLabel();
	private ActionButton shipBackButton = new ActionButton();
	private JPanel shipBottomPanel = new JPanel();
	private BorderLayout shipBottomLayout = new BorderLayout();
	private ActionButton enterBackButton = new ActionButton();

	public PurchasePanel(AnalyzerSession session) {
		super();
		// Any exception below is only printed, so a failure leaves the panel partly built without
		// telling the caller. initLayout runs after both forms exist because it places them, and
		// before the form wiring below.
		try {
			analyzerSession = session;
			parentFrame = session.getSkinDecorator().getFrame();

			activationReceiptPanel = new ReceiptPanel(session);
			shippingForm = new ShippingAddressPanel(session.getPathConfig().getSettingsDir());
			billingForm = new CreditCardPanel(session.getPathConfig().getSettingsDir());

			initLayout();
			// The timer field is already initialized here although it is declared further down,
			// because all instance field initializers run before the constructor body. Making it
			// one-shot means each onShow causes a single price fetch 500 ms later.
			priceFetchTimer.setRepeats(false);
			// Links the billing form as the address source for the same-as-billing option, which
			// is made visible on the next line.
			shippingForm.setAddressSource(billingForm);
			shippingForm.setSameAsBillingVisible(true);
			shippingForm.setHeaderText(null);

			// Completeness of the shipping form toggles the purchase button. The billing form has
			// a listener with the same effect in initLayout, so whichever form reported last
			// decides the button state.
			shippingForm.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent e) {
					onUserInputChanged(e);
				}
			});

			if (AppConstants.overrideSecurity) shippingForm.fillSampleData();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// //////////////////////////////////////////////////////////
	// Layout creation
	// //////////////////////////////////////////////////////////

	private void initLayout() throws Exception {
		// CardLayout switches whole cards by the names passed to add at the end of this method.
		// The first card added (success) is the one visible until onShow picks intro.
		setLayout(cardLayout);
		introText.setBackground(new Color(228, 228, 228));
		introText.setFont(new Font("Dialog", 1, 13));
		introText.setBorder(inputBorder);
		introText.setOpaque(true);
		introText.setPreferredSize(new Dimension(425, 150));
		introText.setEditable(false);
		introText.setText("The Marchline March Pad can be purchased online by Credit Card.\n\n"
				+ "Your March Pad will be shipped 2nd Day within one working day of your order.  "
				+ "For faster delivery, or delivery outside of the contiguous United States, call Fieldcraft Media at 1-800-555-0100.");
		introText.setLineWrap(true);
		introText.setWrapStyleWord(true);
		// Stays disabled until loadPricing succeeds, so the user cannot reach card entry without a
		// price.
		continueButton.setEnabled(false);
		continueButton.setFont(new Font("Dialog", 1, 14));
		continueButton.setForeground(Color.red);
		continueButton.setOpaque(true);
		continueButton.setText("Continue >");
		continueButton.setPreferredSize(new Dimension(110, 24));
		continueButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				onContinueToEnter(ae);
			}
		});
		backButton.setFont(new Font("Dialog", 1, 14));
		backButton.setFocusPainted(false);
		backButton.setText("< Go Back");
		backButton.setPreferredSize(new Dimension(110, 24));
		// Leaving from the intro card reports "cancelled" to this panel's property listeners
		// instead of moving to another card.
		backButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				onCancel(ae);
			}
		});
		priceLabel.setFont(new Font("Dialog", 1, 16));
		priceLabel.setForeground(Color.red);
		priceLabel.setHorizontalAlignment(SwingConstants.CENTER);
		// Placeholder text; it is replaced by loadPricing or by the priceListener status messages.
		priceLabel.setText("(price)");
		shippingLabel.setFont(new Font("Dialog", 1, 16));
		shippingLabel.setForeground(Color.red);
		shippingLabel.setHorizontalAlignment(SwingConstants.CENTER);
		shippingLabel.setText("(shipping)");
		enterPanelContainer.setLayout(enterCardLayout);
		purchaseButton.setFont(new Font("Dialog", 1, 12));
		purchaseButton.setForeground(Color.red);
		purchaseButton.setPreferredSize(new Dimension(300, 30));
		purchaseButton.setOpaque(true);
		purchaseButton.setFocusPainted(false);
		// loadPricing overwrites this text with one that includes the computed total.
		purchaseButton.setText("   Click Here to Purchase on Secured Site");
		purchaseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				onPurchase(ae);
			}
		});
		enterPanelContainer.setOpaque(false);
		cardFormPanel.setOpaque(false);
		shipButtonsPanel.setOpaque(false);
		enterPanel.setLayout(enterLayout);
		successPanel.setLayout(successLayout);
		thankYouText.setBackground(new Color(228, 228, 228));
		thankYouText.setFont(new Font("Dialog", 1, 12));
		thankYouText.setBorder(thankYouBorder);
		thankYouText.setOpaque(true);
		thankYouText.setPreferredSize(new Dimension(425, 110));
		thankYouText.setEditable(false);
		thankYouText
				.setText("Thank you for your purchase.\n\n\nFor your order status or questions, call 800-555-0100.");
		thankYouText.setLineWrap(true);
		thankYouText.setWrapStyleWord(true);
		failPanel.setLayout(failLayout);
		retryButton.setFont(new Font("Dialog", 1, 14));
		retryButton.setOpaque(true);
		retryButton.setText("Try Again");
		retryButton.setPreferredSize(new Dimension(100, 30));
		retryButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				onRetry(ae);
			}
		});
		introLayout.setAlignment(FlowLayout.CENTER);
		introLayout.setVgap(15);
		successLayout.setAlignment(FlowLayout.CENTER);
		successLayout.setVgap(15);
		failMessage.setFont(new Font("Dialog", 1, 12));
		failMessage.setHorizontalAlignment(SwingConstants.CENTER);
		failMessage
				.setText("The Credit Card Verification failed.  Click \"Try Again\" if you want to try another time.");
		failLayout.setAlignment(FlowLayout.CENTER);
		failLayout.setVgap(20);
		thankYouLabel.setFont(new Font("Dialog", 1, 14));
		thankYouLabel.setHorizontalAlignment(SwingConstants.CENTER);
		thankYouLabel.setText("Thank you for your purchase.");
		successPanel.setOpaque(false);
		failPanel.setOpaque(false);
		failButtonPanel.setOpaque(false);
		enterPanel.setOpaque(false);
		bottomButtonPanel.setOpaque(false);
		bottomButtonPanel.setPreferredSize(new Dimension(425, 36));
		bottomButtonPanel.setLayout(bottomLayout);
		returnButton.setFont(new Font("Dialog", 1, 14));
		returnButton.setOpaque(true);
		returnButton.setFocusPainted(false);
		returnButton.setPreferredSize(new Dimension(300, 30));
		returnButton.setText("Return to the 3D Simulator");
		returnButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				onReturnToSimulator(ae);
			}
		});
		successButtonPanel.setOpaque(false);
		successButtonPanel.setLayout(receiptLayout);
		priceInfoPanel.setLayout(priceInfoLayout);
		printReceiptButton.setFont(new Font("Dialog", 1, 14));
		printReceiptButton.setForeground(Color.red);
		printReceiptButton.setFocusPainted(false);
		printReceiptButton.setPreferredSize(new Dimension(300, 40));
		printReceiptButton.setText("Print My Receipt");
		printReceiptButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				printReceipt(ae);
			}
		});
		enterInstructionLabel.setFont(new Font("Dialog", 1, 14));
		enterInstructionLabel.setHorizontalAlignment(SwingConstants.CENTER);
		enterInstructionLabel
				.setText("Enter the following secured credit card information and click \"Continue\".");
		priceInfoPanel.setOpaque(false);
		receiptButtonPanel.setOpaque(false);
		returnButtonPanel.setOpaque(false);
		authorizingLabel.setFont(new Font("Dialog", 1, 12));
		authorizingLabel.setForeground(Color.red);
		authorizingLabel.setHorizontalAlignment(SwingConstants.CENTER);
		authorizingLabel.setText("One moment.... Authorizing your Credit Card.");
		enterLayout.setAlignment(FlowLayout.CENTER);
		enterLayout.setHgap(0);
		enterLayout.setVgap(0);
		thankYouPanel.setOpaque(false);
		centerFlowLayout.setAlignment(FlowLayout.CENTER);
		// Minimum, maximum and preferred sizes are pinned to the same value, so layout cannot
		// stretch or shrink the billing form.
		billingForm.setMaximumSize(new Dimension(450, 280));
		billingForm.setMinimumSize(new Dimension(450, 280));
		billingForm.setPreferredSize(new Dimension(450, 280));
		billingForm.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				onFormInputChanged(e);
			}
		});
		introFooterPanel.setOpaque(false);
		introTextPanel.setOpaque(false);
		shipPanel.setLayout(shipLayout);
		shipLayout.setAlignment(FlowLayout.CENTER);
		shipContinueButton.setFont(new Font("Dialog", 1, 12));
		shipContinueButton.setPreferredSize(new Dimension(100, 24));
		shipContinueButton.setText("Continue >");
		shipContinueButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				onShipContinue(ae);
			}
		});
		shipInstructionLabel.setFont(new Font("Dialog", 1, 14));
		shipInstructionLabel.setHorizontalAlignment(SwingConstants.CENTER);
		shipInstructionLabel.setText("Enter Shipping Address and Click Purchase to buy.");
		shipBackButton.setFont(new Font("Dialog", 1, 12));
		shipBackButton.setPreferredSize(new Dimension(100, 24));
		shipBackButton.setText("< Go Back");
		shipBackButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				onShipBack(ae);
			}
		});
		shipBottomPanel.setOpaque(false);
		shipBottomPanel.setPreferredSize(new Dimension(350, 33));
		shipBottomPanel.setLayout(shipBottomLayout);
		setOpaque(false);
		shipBackPanel.setOpaque(false);
		enterBackButton.setFont(new Font("Dialog", 1, 12));
		enterBackButton.setPreferredSize(new Dimension(125, 30));
		enterBackButton.setText("< Go Back");
		enterBackButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				onBackToEnter(ae);
			}
		});
		shipPanel.setOpaque(false);
		enterPanelContainer.add(cardFormPanel);
		cardFormPanel.add(billingForm);
		successPanel.add(thankYouLabel);
		successPanel.add(thankYouPanel);
		thankYouPanel.add(thankYouText);
		successPanel.add(successButtonPanel);
		successButtonPanel.add(receiptButtonPanel);
		receiptButtonPanel.add(printReceiptButton);
		successButtonPanel.add(returnButtonPanel);
		returnButtonPanel.add(returnButton);
		enterPanel.add(enterInstructionLabel);
		enterPanel.add(enterPanelContainer);
		// The bottom row of the enter card holds shipContinueButton and shipBackButton. It is the
		// only way from card entry to the ship card.
		enterPanel.add(shipBackPanel);
		shipBackPanel.add(shipBottomPanel);
		failPanel.add(failMessage);
		failPanel.add(failButtonPanel);
		failButtonPanel.add(retryButton);
		priceInfoPanel.add(priceLabel);
		priceInfoPanel.add(shippingLabel);
		bottomButtonPanel.add(backButton, BorderLayout.WEST);
		introFooterPanel.add(bottomButtonPanel);
		bottomButtonPanel.add(continueButton, BorderLayout.EAST);
		introTextPanel.add(introText, null);
		introPanel.setLayout(introLayout);
		introPanel.setOpaque(false);
		introPanel.add(introTextPanel);
		introPanel.add(priceInfoPanel);
		introPanel.add(introFooterPanel);
		// These names are the keys that every cardLayout.show call in this class uses.
		add(successPanel, "success");
		add(failPanel, "fail");
		add(enterPanel, "enter");
		add(introPanel, "intro");
		add(shipPanel, "ship");
		// The receipt panel becomes a card of its own, and printReceipt also fills and prints it.
		add(activationReceiptPanel, "activationReceipt");
		shipButtonsPanel.add(enterBackButton);
		// Purchase lives on the ship card, so payment starts only after the shipping address has
		// been entered.
		shipButtonsPanel.add(purchaseButton, null);
		shipPanel.add(shipInstructionLabel);
		shipPanel.add(shippingForm);
		shipPanel.add(shipButtonsPanel);
		// Hidden by onShow; authorizeCard makes it visible only while an authorization is in
		// progress.
		shipPanel.add(authorizingLabel);
		shipBottomPanel.add(shipContinueButton, BorderLayout.EAST);
		shipBottomPanel.add(shipBackButton, BorderLayout.WEST);
	}

	// //////////////////////////////////////////////////////////
	// Task routines
	// //////////////////////////////////////////////////////////

	private void setupGateway() throws Exception {
		// Login and password are each built by appending the user and password from local settings
		// to the merchantConfig values. merchantConfig must therefore be loaded first, as
		// setContext does.
		AppSettings settings = new AppSettings(analyzerSession.getSettingsStore().getPreferences());
		String mastUser = settings.getCcMastUser();
		String mastPassword = settings.getCcMastPassword();

		gateway.setMerchantLogin(merchantConfig.getCcLogin() + mastUser);
		gateway.setMerchantPassword(merchantConfig.getCcPassword() + mastPassword);

		// Only the login is printed; the password line is masked.
		if (debugMode) {
			System.out.println("Lgn:" + merchantConfig.getCcLogin() + mastUser);
			System.out.println("Pwd:********");
		}
		gateway.setGateway(1);
		gateway.setGatewayURL(merchantConfig.getCcGatewayUrl());

		// Only the server-certificate event is acted on; the error and SSL status callbacks are
		// empty.
		gateway.addIchargeEventListener(new IchargeEventListener() {
			public void error(IchargeErrorEvent e) {
			}

			public void SSLServerAuthentication(IchargeSSLServerAuthenticationEvent e) {
				acceptServerCertificate(e);
			}

			public void SSLStatus(IchargeSSLStatusEvent e) {
			}
		});
	}

	// //////////////////////////////////////////////////////////
	// Utility routines
	// //////////////////////////////////////////////////////////

	private void onUserInputChanged(PropertyChangeEvent e) {
		// Reacts only to the UserInput property. "complete" enables the purchase button,
		// "incomplete" disables it, and any other value leaves it as it is.
		if (e.getPropertyName().equalsIgnoreCase("UserInput")) {
			if (((String) e.getNewValue()).equalsIgnoreCase("complete")) {
				purchaseButton.setEnabled(true);
			} else if (((String) e.getNewValue()).equalsIgnoreCase("incomplete")) {
				purchaseButton.setEnabled(false);
			}
		}
	}

	private void acceptServerCertificate(IchargeSSLServerAuthenticationEvent e) {
		// If the certificate is already accepted, nothing is asked. Otherwise the user sees the
		// status, issuer and subject, and only the OK choice (result 0) sets accept to true.
		if (!e.accept)
			e.accept = JOptionPane.showConfirmDialog(this, e.status + "\n\n" + e.certIssuer + "\n"
					+ e.certSubject + "\n\nDo you accept it?", "Security information",
					JOptionPane.OK_CANCEL_OPTION) == 0;
	}

	/**
	 * Returns false, leaving the labels and continue button untouched, when the cache has no
	 * preferences, the MPAD entry is empty, or the price text is "0".
	 */
	private boolean loadPricing() {
		BlockList priceList = priceService.getSystemPrefs();
		if (priceList == null) return false;

		// The MPAD entry is read by position: index 0 is the price, and index 3 is a per-item
		// shipping charge added to the catalog-wide SHIP value.
		String[] items = priceList.getStringArray("Catalog.PPT.01", "MPAD");
		if (items.length == 0) return false;

		// SHIP falls back to 10 when it is absent from the list.
		float shipping = priceList.getFloat("Catalog.PPT.01", "SHIP", 10);

		//----- First figure out if the item is available
		float shippingCost = Float.parseFloat(items[3]);
		String price = items[0]; // items[0] = Price
		if (price.equalsIgnoreCase("0")) return false;

		//----- Now update pricing labels
		priceLabel.setMessage("Price: $" + price);
		// Worked example: with price "35.00", items[3] "2.50" and SHIP 10, the label shows
		// "Shipping: $12.50". transactionAmount becomes "47.5", because float-to-string drops
		// trailing zeros, so the button reads "...for $47.5".
		shippingLabel.setMessage("Shipping: "
				+ priceFormat.format((float) (shippingCost + shipping)));
		transactionAmount = "" + ((float) (Float.parseFloat(price) + shippingCost + shipping));
		purchaseButton.setText("   Click Here to Purchase for $" + transactionAmount + "   ");
		// Enabling continue marks pricing as ready and lets the user move past the intro card.
		continueButton.setEnabled(true);
		return true;
	}

	/**
	 * Downloads only when the cache cannot yet supply pricing. The job carries sessionId so
	 * priceListener can pick out its events; its tasks are a connect step with a status message
	 * followed by the system download.
	 */
	private void fetchPriceOnline() {
		if (!loadPricing()) {
			TransferJob systemDownload = new TransferJob(sessionId, priceService);

			systemDownload.addTask(FtpCommand.createWithFlag(priceService,
					"Connecting to a Marchline server...", false));
			systemDownload.addTask(FtpCommand.createDownloadSystem(priceService));

			try {
				systemDownload.start();
			} catch (TokenException ex) {
				JOptionPane.showMessageDialog(parentFrame,
						"Currently busy.... Try again in a few minutes.");
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Sends only the expiry date and card number. A gateway exception shows its message and
	 * returns false; onPurchase then does nothing more, so the user stays on the ship card.
	 */
	private boolean preAuthorizeCard() {
		try {
			gateway.setCardExpMonth(billingForm.getExpirationMonth());
			gateway.setCardExpYear(billingForm.getExpirationYear());
			gateway.setCardNumber(billingForm.getCardNumber());
			gateway.preAuthorize();
			return true;
		} catch (IBizPayException ibe) {
			JOptionPane.showMessageDialog(this, "The pre-authorization check failed.  \nReason: "
					+ ibe.getMessage() + "\n\n"
					+ "Please check your card number and expiration date.");
		}
		return false;
	}

	/**
	 * Builds the serial number, a dash, then the current time in milliseconds as lowercase hex;
	 * for example 1000 ms gives the suffix "3e8".
	 */
	private String createInvoiceNumber() {
		String hex16 = Long.toHexString(System.currentTimeMillis());
		return analyzerSession.getTestReporter().getSerialNumber() + "-" + hex16;
	}

	private boolean authorizeCard() {
		// The button is disabled and the waiting label shown during the call. Both are restored on
		// the exception path and on the normal path.
		purchaseButton.setEnabled(false);
		authorizingLabel.setVisible(true);

		try {
			gateway.setCustomerAddress(billingForm.getAddress());
			gateway.setCustomerCity(billingForm.getCity());
			gateway.setCustomerCountry(billingForm.getCountryCode());
			gateway.setCustomerFirstName(billingForm.getFirstName());
			gateway.setCustomerLastName(billingForm.getLastName());
			gateway.setCustomerPhone(billingForm.getPhone());
			gateway.setCustomerState(billingForm.getState());
			gateway.setCustomerZip(billingForm.getZip());

			// transactionAmount here is the value set by loadPricing, since continueButton lets
			// the user past the intro only after loadPricing succeeded.
			gateway.setInvoiceNumber(createInvoiceNumber());
			gateway.setTransactionAmount(transactionAmount);
			gateway.setTransactionDesc(productName);
			gateway.setTransactionType(0);

			// In debug mode the card is not sent for authorization
			if (!debugMode) {
				gateway.authorize();
			}

			// With the override flag set, the gateway's response fields and the approval result
			// are printed to the console.
			if (AppConstants.overrideSecurity) {
				String responseText = "Approval Code: " + gateway.getResponseApprovalCode() + "\r\n";
				responseText += "Response AVS: " + gateway.getResponseAVS() + "\r\n";
				responseText += "Response Code: " + gateway.getResponseCode() + "\r\n";
				responseText += "Response CVV2: " + gateway.getResponseCVV2() + "\r\n";
				responseText += "Invoice Number: " + gateway.getResponseInvoiceNumber() + "\r\n";
				responseText += "Transaction ID: " + gateway.getResponseTransactionId() + "\r\n";
				responseText += "Response Text: " + gateway.getResponseText() + "\r\n\r\n";
				responseText += "Transaction " + (gateway.isTransactionApproved() ? "Approved."
						: "Declined.");

				System.out.println(responseText);
			}
		} catch (IBizPayException ibe) {
			JOptionPane.showMessageDialog(this, "ERROR: " + ibe.getMessage());
			purchaseButton.setEnabled(true);
			authorizingLabel.setVisible(false);
			return false;
		}

		purchaseButton.setEnabled(true);
		authorizingLabel.setVisible(false);
		// In debug mode the result is true with no authorization call. Otherwise the gateway's
		// approval decides between the success and fail cards.
		return debugMode ? true : gateway.isTransactionApproved();
	}

	/**
	 * Builds one key=value line followed by AppConstants.lineSeparator; for example ("form",
	 * "PPT.CATALOG.01") gives "form=PPT.CATALOG.01" and a line break.
	 */
	private String formatParam(String name, String value) {
		return name + "=" + value + AppConstants.lineSeparator;
	}

	/**
	 * The output is header and subject lines, then billing, shipping and product blocks, each
	 * block followed by an extra separator line.
	 */
	private String buildEmailBody() {
		StringBuffer result = new StringBuffer();

		result.append(formatParam("header", "Auto-generated email order from PPT Application"));
		result.append(AppConstants.lineSeparator);
		result.append(formatParam("subject", "PPT Online Catalog Purchase (SHIPPING ALERT!!!)"));
		result.append(AppConstants.lineSeparator);

		result.append(formatParam("bill_name", billingForm.getFullName()));
		result.append(formatParam("bill_address", billingForm.getAddress()));
		result.append(formatParam("bill_ciry", billingForm.getCity()));
		result.append(formatParam("bill_st", billingForm.getStateCode()));
		result.append(formatParam("bill_zip", billingForm.getZip()));
		result.append(formatParam("bill_country", billingForm.getCountryCode()));
		result.append(formatParam("bill_phone", billingForm.getPhone()));
		result.append(AppConstants.lineSeparator);

		result.append(formatParam("ship_name", shippingForm.getFullName()));
		result.append(formatParam("ship_address", shippingForm.getAddress1()));
		result.append(formatParam("ship_address2", shippingForm.getAddress2()));
		result.append(formatParam("ship_ciry", shippingForm.getCity()));
		result.append(formatParam("ship_st", shippingForm.getState()));
		result.append(formatParam("ship_zip", shippingForm.getZip()));
		result.append(formatParam("ship_country", shippingForm.getCountry()));
		result.append(formatParam("ship_phone", shippingForm.getPhone()));
		result.append(formatParam("ship_email", shippingForm.getEmail()));
		result.append(AppConstants.lineSeparator);

		// Read back from the gateway, so it reflects the amount set in authorizeCard. The product
		// line repeats it as both price and cost, for example price:47.5;cost:47.5.
		String amount = gateway.getTransactionAmount();

		result.append(formatParam("product1", "MPAD;desc:Marchline March Pad;qty:1;price:" + amount
				+ ";cost:" + amount));
		result.append(AppConstants.lineSeparator);

		result.append(formatParam("form", "PPT.CATALOG.01"));

		return result.toString();
	}

	/**
	 * Builds an email-type MailResult. Recipient and subject are both PptManager.MASTER_EMAIL,
	 * setBody receives a fixed alert line, and setSender receives the order text from
	 * buildEmailBody.
	 */
	public MailResult buildOrderMessage() {
		MailResult message = new MailResult(MailResult.EMAIL);
		message.setRecipient(PptManager.MASTER_EMAIL);
		message.setSubject(PptManager.MASTER_EMAIL);
		message.setBody("PPT Online Catalog Purchase - FIELDCRAFT MEDIA SHIPPING ALERT!!!");
		message.setSender(buildEmailBody());
		return message;
	}

	private void sendOrderEmail() {
		// Hands the message to the session's email sender in its show mode, then switches to the
		// success card as soon as start returns.
		analyzerSession.getEmailSender().start(buildOrderMessage(), "EMailing Order to Fieldcraft Media",
				EmailSender.MODE_SHOW);
		cardLayout.show(this, "success");
	}

	private void showFailure() {
		cardLayout.show(this, "fail");
	}

	// //////////////////////////////////////////////////////////
	// Event handlers
	// //////////////////////////////////////////////////////////

	private void onRetry(ActionEvent e) {
		// Re-enables purchase for another attempt and returns to the card-entry card rather than
		// the ship card.
		purchaseButton.setEnabled(true);
		cardLayout.show(this, "enter");
	}

	private void onContinueToEnter(ActionEvent e) {
		cardLayout.show(this, "enter");
	}

	private void onPurchase(ActionEvent e) {
		// Authorization runs only when pre-authorization passed. A declined authorization shows
		// the fail card; an approved one emails the order and shows the success card.
		if (preAuthorizeCard()) {
			if (authorizeCard())
				sendOrderEmail();
			else
				showFailure();
		}
	}

	private void printReceipt(ActionEvent e) {
		activationReceiptPanel.setHeaderText("This is your Marchline 3D March Pad proof of purchase.");
		// Uses the total from loadPricing and the invoice number from the last gateway response.
		// The billing form's text fills the customer details and the shipping form's text becomes
		// the note.
		activationReceiptPanel.showDetails(billingForm.toString(), "$" + transactionAmount,
				null, productName, null, gateway.getResponseInvoiceNumber());
		activationReceiptPanel.setNoteText(shippingForm.toString());
		activationReceiptPanel.printReceipt();
	}

	private void onCancel(ActionEvent e) {
		// The old value "" differs from the new one, so property listeners do receive the event;
		// the owner decides what "cancelled" and "completed" mean.
		firePropertyChange("UserInput", "", "cancelled");
	}

	private void onReturnToSimulator(ActionEvent e) {
		// Reports "completed" in the same way as onCancel, so the owner can close the wizard after
		// a purchase.
		firePropertyChange("UserInput", "", "completed");
	}

	private void onFormInputChanged(PropertyChangeEvent e) {
		// Applies the same rule as onUserInputChanged, here to events from the billing form.
		if (!e.getPropertyName().equalsIgnoreCase("UserInput")) return;

		String newVal = (String) e.getNewValue();
		if (newVal.equalsIgnoreCase("complete")) {
			purchaseButton.setEnabled(true);
		} else if (newVal.equalsIgnoreCase("incomplete")) {
			purchaseButton.setEnabled(false);
		}
	}

	private void onShipContinue(ActionEvent e) {
		cardLayout.show(this, "ship");
	}

	private void onShipBack(ActionEvent e) {
		// Going back from the card-entry card also reports "cancelled", which ends the wizard
		// instead of returning to the intro card.
		firePropertyChange("UserInput", "", "cancelled");
	}

	private void onBackToEnter(ActionEvent e) {
		cardLayout.show(this, "enter");
	}

	// //////////////////////////////////////////////////////////
	// BasePanel extension
	// //////////////////////////////////////////////////////////

	@Override
	public void applyTheme(SkinDecorator skin) {
	}

	// Blinks the main buttons between red and black
	private Timer colorBlinkTimer = new Timer(500, new ActionListener() {
		// Within this class only the Color.black and Color.red constants are assigned to these
		// buttons, so the == test is enough. The three buttons flip together every 500 ms,
		// starting from the red set in initLayout.
		public void actionPerformed(ActionEvent e) {
			Color fColor = purchaseButton.getForeground();
			if (fColor == Color.black) {
				purchaseButton.setForeground(Color.red);
				continueButton.setForeground(Color.red);
				printReceiptButton.setForeground(Color.red);
			} else {
				purchaseButton.setForeground(Color.black);
				continueButton.setForeground(Color.black);
				printReceiptButton.setForeground(Color.black);
			}
		}
	});

	/**
	 * One-shot because of setRepeats(false) in the constructor; onShow starts it, so the fetch
	 * runs 500 ms after the panel appears.
	 */
	private Timer priceFetchTimer = new Timer(500, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			fetchPriceOnline();
		}
	});

	/**
	 * Receives events from the shared transfer cache, so each handler first checks the session id
	 * and acts only on this panel's job.
	 */
	private TransferListener priceListener = new FtpEventAdapter() {
		@Override
		public void onStarted(FtpStatusEvent event) {
			// Shows progress: the price label gets a wait message and the shipping label gets the
			// event's text.
			if (event.isSessionId(sessionId)) {
				priceLabel.setMessage("One moment... (Checking price)");
				shippingLabel.setMessage(event.getMessage());
			}
		}

		@Override
		public void onFailed(FtpStatusEvent event) {
			if (event.isSessionId(sessionId)) {
				// A failure event leads to another read of the cache; if pricing is now present,
				// the labels and the continue button update.
				loadPricing();
			}
		}

		@Override
		public void onSkipped(FtpStatusEvent event) {
			if (event.isSessionId(sessionId)) {
				// loadPricing is not called here, so continue stays disabled; the exception text
				// takes the place of the shipping amount.
				priceLabel.setMessage("Could not get current pricing online.");
				shippingLabel.setMessage(event.getExceptionMessage());
			}
		}
	};

	@Override
	public synchronized void onShow() {
		// Resets to the intro card with purchase disabled and the waiting label hidden. The
		// listener is added before the fetch timer starts, so events from the download job are
		// seen.
		cardLayout.show(this, "intro");
		priceService.addListener(priceListener);
		purchaseButton.setEnabled(false);
		authorizingLabel.setVisible(false);

		colorBlinkTimer.start();
		priceFetchTimer.start();
	}

	@Override
	public synchronized void onHide() {
		// Stops the blinking and detaches priceListener, so later transfer events no longer change
		// the labels.
		colorBlinkTimer.stop();
		priceService.removeListener(priceListener);
	}

	@Override
	public void setContext(ActivationPanel2 actPanel) throws Exception {
		// priceService and merchantConfig are assigned before setupGateway, which reads
		// merchantConfig.
		super.setContext(actPanel);
		priceService = analyzerSession.getFtpCache();
		// Merchant settings are loaded from the file named by AppConstants.ftp3CompressedFile,
		// using a TextCodec.
		merchantConfig = new ServerConfig(AppConstants.ftp3CompressedFile, new TextCodec());
		setupGateway();

		// In debug mode the billing form is filled with sample data, and checkInput is then run on
		// it.
		if (debugMode) {
			billingForm.fillSampleData();
			billingForm.checkInput();
		}
	}
}
