// Stands in for /n software IBiz Pay's ibizpay.IchargeSSLServerAuthenticationEvent: the gateway certificate check;
// a listener may set accept (the stand-in Icharge talks to no gateway and fires none).
package ibizpay;

public class IchargeSSLServerAuthenticationEvent {
	public boolean accept;
	public String status;
	public String certIssuer;
	public String certSubject;
}
