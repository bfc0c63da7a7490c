// Stands in for IP*Works' ipworks.FtpEventListener: the events of ipworks.Ftp (this tree's replacement).
package ipworks;

import java.util.EventListener;

public interface FtpEventListener extends EventListener {
	public void connectionStatus(FtpConnectionStatusEvent e);
	public void dirList(FtpDirListEvent e);
	public void endTransfer(FtpEndTransferEvent e);
	public void error(FtpErrorEvent e);
	public void PITrail(FtpPITrailEvent e);
	public void startTransfer(FtpStartTransferEvent e);
	public void transfer(FtpTransferEvent e);
}
