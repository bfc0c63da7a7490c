// Stands in for IP*Works' ipworks.IpinfoErrorEvent: a failed look-up of ipworks.Ipinfo.
package ipworks;

import java.util.EventObject;

public class IpinfoErrorEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private String description;

	public IpinfoErrorEvent(Object source, String description) {
		super(source);
		this.description = description;
	}

	public String toString() {
		return description;
	}
}
