// Stands in for IP*Works' ipworks.IpinfoEventListener: the events of ipworks.Ipinfo (this tree's replacement).
package ipworks;

import java.util.EventListener;

public interface IpinfoEventListener extends EventListener {
	public void error(IpinfoErrorEvent e);
	public void requestComplete(IpinfoRequestCompleteEvent e);
}
