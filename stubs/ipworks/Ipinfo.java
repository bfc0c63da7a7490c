// Stands in for IP*Works' ipworks.Ipinfo (host name look-up): resolves through java.net.InetAddress.
package ipworks;

import java.net.InetAddress;
import java.util.TooManyListenersException;

public class Ipinfo {
	private IpinfoEventListener listener;
	private String hostAddress = "";

	public void addIpinfoEventListener(IpinfoEventListener l) throws TooManyListenersException {
		if (listener != null) throw new TooManyListenersException();
		listener = l;
	}

	// Resolves the name; the result is reported through the listener.
	public void setHostName(String hostName) {
		try {
			hostAddress = InetAddress.getByName(hostName).getHostAddress();
			if (listener != null) listener.requestComplete(new IpinfoRequestCompleteEvent(this, 0));
		} catch (Exception e) {
			hostAddress = "";
			if (listener != null) listener.error(new IpinfoErrorEvent(this, "Unable to resolve " + hostName));
		}
	}

	public String getHostAddress() {
		return hostAddress;
	}
}
