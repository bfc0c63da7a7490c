package ipworksssl;

// Stands in for IP*Works SSL's FilemailersEndTransferEvent: fired by Filemailers when the message data has been sent.
public class FilemailersEndTransferEvent extends java.util.EventObject {
	public FilemailersEndTransferEvent(Object source) {
		super(source);
	}
}
