package ipworksssl;

// Stands in for IP*Works SSL's FilemailersSSLServerAuthenticationEvent: the server certificate check of Filemailers; a listener may set accept.
public class FilemailersSSLServerAuthenticationEvent extends java.util.EventObject {
	public boolean accept;
	public String status;

	public FilemailersSSLServerAuthenticationEvent(Object source, boolean accept, String status) {
		super(source);
		this.accept = accept;
		this.status = status;
	}
}
