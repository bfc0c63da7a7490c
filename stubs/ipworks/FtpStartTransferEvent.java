// Stands in for IP*Works' ipworks.FtpStartTransferEvent, fired by ipworks.Ftp (this tree's replacement).
package ipworks;

import java.util.EventObject;

public class FtpStartTransferEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public FtpStartTransferEvent(Object source) {
		super(source);
	}
}
