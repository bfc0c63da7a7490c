// Stands in for IP*Works' ipworks.IPWorksException: an error of ipworks.Ftp; the message holds the server's reply.
package ipworks;

public class IPWorksException extends Exception {
	private static final long serialVersionUID = 1L;

	public IPWorksException(String message) {
		super(message);
	}
}
