package ipworksssl;

// Stands in for IP*Works SSL's IPWorksSSLException: a failed SMTP/SSL operation of Filemailers.
public class IPWorksSSLException extends Exception {
	public IPWorksSSLException(String message, Throwable cause) {
		super(message, cause);
	}
}
