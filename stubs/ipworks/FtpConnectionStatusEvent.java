// Stands in for IP*Works' ipworks.FtpConnectionStatusEvent, fired by ipworks.Ftp (this tree's replacement).
package ipworks;

import java.util.EventObject;

public class FtpConnectionStatusEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public FtpConnectionStatusEvent(Object source) {
		super(source);
	}
}
