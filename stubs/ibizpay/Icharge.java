// Billing stand-in for /n software IBiz Pay's ibizpay.Icharge (credit card charges through a payment gateway).
// It reaches no gateway: preAuthorize checks the card number (Luhn) locally, and every authorize() is declined;
// only a test's own call of setTestApproval(true) makes it approve.
package ibizpay;

public class Icharge {
	private static boolean testApproval = false;

	private String cardNumber = "";
	private String invoiceNumber = "", transactionAmount = "";
	private boolean approved;
	private String approvalCode = "", responseCode = "", responseText = "", transactionId = "", responseInvoice = "";

	public static void setTestApproval(boolean approve) {
		testApproval = approve;
	}

	public void setMerchantLogin(String login) {
	}

	public void setMerchantPassword(String password) {
	}

	public void setGateway(int gateway) {
	}

	public void setGatewayURL(String url) {
	}

	public void addIchargeEventListener(IchargeEventListener l) {
	}

	public void setCardNumber(String number) {
		cardNumber = number.replaceAll("[^0-9]", "");
	}

	public void setCardExpMonth(String month) {
	}

	public void setCardExpYear(String year) {
	}

	public void preAuthorize() throws IBizPayException {
		int sum = 0;
		for (int i = 0; i < cardNumber.length(); i++) {
			int d = cardNumber.charAt(cardNumber.length() - 1 - i) - '0';
			sum += i % 2 == 0 ? d : (d * 2 > 9 ? d * 2 - 9 : d * 2);
		}
		if (cardNumber.length() < 13 || sum % 10 != 0)
			throw new IBizPayException("Invalid card number.");
	}

	public void setCustomerAddress(String s) {
	}

	public void setCustomerCity(String s) {
	}

	public void setCustomerCountry(String s) {
	}

	public void setCustomerFirstName(String s) {
	}

	public void setCustomerLastName(String s) {
	}

	public void setCustomerPhone(String s) {
	}

	public void setCustomerState(String s) {
	}

	public void setCustomerZip(String s) {
	}

	public void setInvoiceNumber(String invoice) {
		invoiceNumber = invoice;
	}

	public void setTransactionAmount(String amount) {
		transactionAmount = amount;
	}

	public String getTransactionAmount() {
		return transactionAmount;
	}

	public void setTransactionDesc(String desc) {
	}

	public void setTransactionType(int type) {
	}

	public void authorize() throws IBizPayException {
		preAuthorize();
		approved = testApproval;
		responseInvoice = invoiceNumber;
		responseCode = approved ? "1" : "2";
		responseText = approved ? "This transaction has been approved." : "This transaction has been declined.";
		approvalCode = approved ? Long.toString(System.currentTimeMillis() % 1000000) : "";
		transactionId = approved ? Long.toString(System.currentTimeMillis()) : "0";
	}

	public boolean isTransactionApproved() {
		return approved;
	}

	public String getResponseApprovalCode() {
		return approvalCode;
	}

	public String getResponseAVS() {
		return "";
	}

	public String getResponseCode() {
		return responseCode;
	}

	public String getResponseCVV2() {
		return "";
	}

	public String getResponseInvoiceNumber() {
		return responseInvoice;
	}

	public String getResponseTransactionId() {
		return transactionId;
	}

	public String getResponseText() {
		return responseText;
	}
}
