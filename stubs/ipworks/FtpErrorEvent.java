// Stands in for IP*Works' ipworks.FtpErrorEvent (part of the FtpEventListener interface).
package ipworks;

import java.util.EventObject;

public class FtpErrorEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	public String description;

	public FtpErrorEvent(Object source, String description) {
		super(source);
		this.description = description;
	}
}
