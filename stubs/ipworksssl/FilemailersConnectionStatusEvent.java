package ipworksssl;

// Stands in for IP*Works SSL's FilemailersConnectionStatusEvent: fired by Filemailers when the SMTP connection opens or closes.
public class FilemailersConnectionStatusEvent extends java.util.EventObject {
	public String connectionEvent;
	public int statusCode;
	public String description;

	public FilemailersConnectionStatusEvent(Object source, String connectionEvent, int statusCode, String description) {
		super(source);
		this.connectionEvent = connectionEvent;
		this.statusCode = statusCode;
		this.description = description;
	}
}
