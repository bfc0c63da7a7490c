package ipworks;

// Stands in for IP*Works' FilemailerEndTransferEvent: fired by Filemailer when the message data has been sent.
public class FilemailerEndTransferEvent extends java.util.EventObject {
	public FilemailerEndTransferEvent(Object source) {
		super(source);
	}
}
