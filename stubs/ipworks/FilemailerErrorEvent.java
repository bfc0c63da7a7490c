package ipworks;

// Stands in for IP*Works' FilemailerErrorEvent: fired by Filemailer for an error that does not fail the send.
public class FilemailerErrorEvent extends java.util.EventObject {
	public String description;

	public FilemailerErrorEvent(Object source, String description) {
		super(source);
		this.description = description;
	}
}
