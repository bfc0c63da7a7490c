package ipworks;

// Stands in for IP*Works' FilemailerConnectionStatusEvent: fired by Filemailer when the SMTP connection opens or closes.
public class FilemailerConnectionStatusEvent extends java.util.EventObject {
	public FilemailerConnectionStatusEvent(Object source) {
		super(source);
	}
}
