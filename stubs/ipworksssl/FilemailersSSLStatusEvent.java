package ipworksssl;

// Stands in for IP*Works SSL's FilemailersSSLStatusEvent: progress of the SSL handshake of Filemailers.
public class FilemailersSSLStatusEvent extends java.util.EventObject {
	public String message;

	public FilemailersSSLStatusEvent(Object source, String message) {
		super(source);
		this.message = message;
	}
}
