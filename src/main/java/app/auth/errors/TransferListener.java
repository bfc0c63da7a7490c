/*
 * Callbacks a listener implements to follow FTP transfers, one for each transfer state such as
 * queued, started, progress, paused, resumed, retried, completed, failed, skipped or cancelled;
 * each receives an FtpStatusEvent.
 */
package app.auth.errors;

import java.util.EventListener;

public interface TransferListener extends EventListener {
	public void onStarted(FtpStatusEvent fx);
	public void onProgress(FtpStatusEvent fx);
	public void onCompleted(FtpStatusEvent fx);
	public void onFailed(FtpStatusEvent fx);
	public void onSkipped(FtpStatusEvent fx);
	public void onRetry(FtpStatusEvent fx);
	public void onQueued(FtpStatusEvent fx);
	public void onCancelled(FtpStatusEvent fx);
	public void onPaused(FtpStatusEvent fx);
	public void onResumed(FtpStatusEvent fx);
}
