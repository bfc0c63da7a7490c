// Stands in for IP*Works' ipworks.FtpPITrailEvent: one line of the FTP control connection (command or reply).
package ipworks;

import java.util.EventObject;

public class FtpPITrailEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	public String message;

	public FtpPITrailEvent(Object source, String message) {
		super(source);
		this.message = message;
	}
}
