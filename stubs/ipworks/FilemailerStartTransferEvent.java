package ipworks;

// Stands in for IP*Works' FilemailerStartTransferEvent: fired by Filemailer when the message data starts to go out.
public class FilemailerStartTransferEvent extends java.util.EventObject {
	public FilemailerStartTransferEvent(Object source) {
		super(source);
	}
}
