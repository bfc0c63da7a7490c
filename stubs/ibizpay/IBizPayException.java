// Stands in for /n software IBiz Pay's ibizpay.IBizPayException: a card check or gateway error of ibizpay.Icharge.
package ibizpay;

public class IBizPayException extends Exception {
	private static final long serialVersionUID = 1L;

	public IBizPayException(String message) {
		super(message);
	}
}
