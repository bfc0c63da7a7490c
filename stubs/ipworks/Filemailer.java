package ipworks;

import ipworksssl.Filemailers;
import ipworksssl.FilemailersConnectionStatusEvent;
import ipworksssl.FilemailersEndTransferEvent;
import ipworksssl.FilemailersErrorEvent;
import ipworksssl.FilemailersEventListener;
import ipworksssl.FilemailersPITrailEvent;
import ipworksssl.FilemailersSSLServerAuthenticationEvent;
import ipworksssl.FilemailersSSLStatusEvent;
import ipworksssl.FilemailersStartTransferEvent;
import ipworksssl.FilemailersTransferEvent;

import java.util.HashMap;
import java.util.Map;

// Stands in for IP*Works' Filemailer (plain SMTP with file attachments): the Filemailers stand-in with SSL off,
// its events handed on as Filemailer events.
public class Filemailer extends Filemailers {
	private final Map<FilemailerEventListener, FilemailersEventListener> adapters = new HashMap<FilemailerEventListener, FilemailersEventListener>();

	public Filemailer() {
		setSSLStartMode(3);
	}

	/** the vendor's runtime key: nothing to unlock here */
	public void setRuntimeLicense(String key) {
	}

	public void addFilemailerEventListener(final FilemailerEventListener l) {
		FilemailersEventListener adapter = new FilemailersEventListener() {
			public void connectionStatus(FilemailersConnectionStatusEvent e) { l.connectionStatus(new FilemailerConnectionStatusEvent(Filemailer.this)); }
			public void endTransfer(FilemailersEndTransferEvent e) { l.endTransfer(new FilemailerEndTransferEvent(Filemailer.this)); }
			public void error(FilemailersErrorEvent e) { l.error(new FilemailerErrorEvent(Filemailer.this, e.description)); }
			public void PITrail(FilemailersPITrailEvent e) { l.PITrail(new FilemailerPITrailEvent(Filemailer.this)); }
			public void SSLServerAuthentication(FilemailersSSLServerAuthenticationEvent e) { }
			public void SSLStatus(FilemailersSSLStatusEvent e) { }
			public void startTransfer(FilemailersStartTransferEvent e) { l.startTransfer(new FilemailerStartTransferEvent(Filemailer.this)); }
			public void transfer(FilemailersTransferEvent e) { l.transfer(new FilemailerTransferEvent(Filemailer.this, e.bytesTransferred)); }
		};
		adapters.put(l, adapter);
		addFilemailersEventListener(adapter);
	}

	public void removeFilemailerEventListener(FilemailerEventListener l) {
		removeFilemailersEventListener(adapters.remove(l));
	}
}
