package ipworks;

// Stands in for IP*Works' FilemailerPITrailEvent: one line of the SMTP protocol trace of Filemailer.
public class FilemailerPITrailEvent extends java.util.EventObject {
	public FilemailerPITrailEvent(Object source) {
		super(source);
	}
}
