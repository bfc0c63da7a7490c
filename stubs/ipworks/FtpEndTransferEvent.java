// Stands in for IP*Works' ipworks.FtpEndTransferEvent, fired by ipworks.Ftp (this tree's replacement).
package ipworks;

import java.util.EventObject;

public class FtpEndTransferEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public FtpEndTransferEvent(Object source) {
		super(source);
	}
}
