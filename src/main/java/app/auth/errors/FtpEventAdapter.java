/*
 * Gives each TransferListener callback an empty body, so a listener can extend this and override
 * only the events it needs.
 */
package app.auth.errors;

public class FtpEventAdapter implements TransferListener {
	public void onStarted(FtpStatusEvent e) {}
	public void onProgress(FtpStatusEvent e) {}
	public void onCompleted(FtpStatusEvent e) {}
	public void onFailed(FtpStatusEvent e) {}
	public void onSkipped(FtpStatusEvent e) {}
	public void onRetry(FtpStatusEvent e) {}
	public void onCancelled(FtpStatusEvent e) {}
	public void onQueued(FtpStatusEvent e) {}
	public void onPaused(FtpStatusEvent e) {}
	public void onResumed(FtpStatusEvent e) {}
}
