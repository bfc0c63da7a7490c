package ipworksssl;

// Stands in for IP*Works SSL's FilemailersTransferEvent: bytes of message data sent so far by Filemailers.
public class FilemailersTransferEvent extends java.util.EventObject {
	public long bytesTransferred;

	public FilemailersTransferEvent(Object source, long bytesTransferred) {
		super(source);
		this.bytesTransferred = bytesTransferred;
	}
}
