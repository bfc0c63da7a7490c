package ipworksssl;

// Stands in for IP*Works SSL's FilemailersPITrailEvent: one line of the SMTP protocol trace of Filemailers.
public class FilemailersPITrailEvent extends java.util.EventObject {
	public String message;

	public FilemailersPITrailEvent(Object source, String message) {
		super(source);
		this.message = message;
	}
}
