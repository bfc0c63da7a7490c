// Stands in for /n software IBiz Pay's ibizpay.IchargeEventListener: the events of ibizpay.Icharge.
package ibizpay;

public interface IchargeEventListener extends java.util.EventListener {
	void error(IchargeErrorEvent e);
	void SSLServerAuthentication(IchargeSSLServerAuthenticationEvent e);
	void SSLStatus(IchargeSSLStatusEvent e);
}
