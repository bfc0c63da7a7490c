package ipworks;

// Stands in for IP*Works' FilemailerTransferEvent: bytes of message data sent so far by Filemailer.
public class FilemailerTransferEvent extends java.util.EventObject {
	public long bytesTransferred;

	public FilemailerTransferEvent(Object source, long bytesTransferred) {
		super(source);
		this.bytesTransferred = bytesTransferred;
	}
}
