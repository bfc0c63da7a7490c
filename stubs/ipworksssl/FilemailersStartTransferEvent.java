package ipworksssl;

// Stands in for IP*Works SSL's FilemailersStartTransferEvent: fired by Filemailers when the message data starts to go out.
public class FilemailersStartTransferEvent extends java.util.EventObject {
	public FilemailersStartTransferEvent(Object source) {
		super(source);
	}
}
