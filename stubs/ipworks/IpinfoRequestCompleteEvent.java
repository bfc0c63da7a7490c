// Stands in for IP*Works' ipworks.IpinfoRequestCompleteEvent: a finished look-up of ipworks.Ipinfo (0 = success).
package ipworks;

import java.util.EventObject;

public class IpinfoRequestCompleteEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	public int statusCode;

	public IpinfoRequestCompleteEvent(Object source, int statusCode) {
		super(source);
		this.statusCode = statusCode;
	}
}
