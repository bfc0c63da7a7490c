package ipworks;

// Stands in for IP*Works' FilemailerEventListener: the events Filemailer fires while sending.
public interface FilemailerEventListener extends java.util.EventListener {
	void connectionStatus(FilemailerConnectionStatusEvent e);
	void endTransfer(FilemailerEndTransferEvent e);
	void error(FilemailerErrorEvent e);
	void PITrail(FilemailerPITrailEvent e);
	void startTransfer(FilemailerStartTransferEvent e);
	void transfer(FilemailerTransferEvent e);
}
