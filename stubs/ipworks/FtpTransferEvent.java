// Stands in for IP*Works' ipworks.FtpTransferEvent: progress of an upload or download made by ipworks.Ftp.
package ipworks;

import java.util.EventObject;

public class FtpTransferEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	public long bytesTransferred;
	public int percentDone;

	public FtpTransferEvent(Object source, long bytesTransferred, int percentDone) {
		super(source);
		this.bytesTransferred = bytesTransferred;
		this.percentDone = percentDone;
	}
}
