package ipworksssl;

// Stands in for IP*Works SSL's FilemailersErrorEvent: fired by Filemailers for an error that does not fail the send.
public class FilemailersErrorEvent extends java.util.EventObject {
	public String description;

	public FilemailersErrorEvent(Object source, String description) {
		super(source);
		this.description = description;
	}
}
