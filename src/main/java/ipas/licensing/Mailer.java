/*
 * Sends one mail request, with its attachments, on a background thread through the ipworksssl
 * Filemailers component and shows progress in a ConnectDialog. start stores the request, text and
 * mode, then launches run on a thread named Mailer. run reads server details from the settings,
 * fills in the message and sends on port 465; if anything throws, it retries once on port 587.
 * During the send the component calls back here for transfer progress, errors and
 * server-certificate checks. When run ends it clears the thread field and broadcasts success or
 * failure to the owning session.
 */
package ipas.licensing;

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
import ipworksssl.IPWorksSSLException;

import app.account.AppSettings;
import app.account.ServerConfig;
import app.util.TextCodec;

import ipas.AppConstants;
import ipas.pad.ConnectDialog;
import ipas.ui.MailResult;

import java.util.Vector;

/**
 * The Mailer sends a mail request with its attachments in a background
 * thread. It uses the Filemailers component of the ipworksssl package.
 *
 */
public class Mailer implements Runnable, FilemailersEventListener {
    // mode constants
    public static int MODE_SEND = 3;
    /**
     * The mode decides how run uses the dialog: MODE_SEND and MODE_NEW show it before sending
     * (passing false and true respectively), MODE_RETRY shows it only after the send, and with
     * MODE_RESUME run shows nothing itself.
     */
    public static int MODE_NEW = 0;
    public static int MODE_RETRY = 1;
    public static int MODE_RESUME = 2;

    // fields
    private AnalyzerSession owner;
    private Filemailers mailer = new Filemailers();
    private ConnectDialog progressDialog;
    private MailResult request;
    private String messageText = null;
    private int mode = MODE_NEW;
    private long totalBytes;
    /**
     * Set by start and cleared at the end of run; non-null means a send is in progress.
     */
    private Thread thread = null;

    public Mailer(AnalyzerSession owner) {
        try {
            this.owner = owner;
            progressDialog = new ConnectDialog(owner);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /************************* IPWorks SSL Event Handling ****************************/

    public void connectionStatus(FilemailersConnectionStatusEvent arg0) {
    }

    public void endTransfer(FilemailersEndTransferEvent arg0) {
    }

    public void PITrail(FilemailersPITrailEvent arg0) {
    }

    public void startTransfer(FilemailersStartTransferEvent arg0) {
    }

    public void SSLServerAuthentication(FilemailersSSLServerAuthenticationEvent event) {
        // When the component did not accept the server certificate, the send is interrupted, the
        // dialog hidden and the component's status text broadcast to the session; an exception
        // from interrupt is ignored.
        if (!event.accept) {
            try {
            	mailer.interrupt();
            } catch (IPWorksSSLException e) {
            }
        	progressDialog.setVisible(false);
        	owner.broadcastMessage(this, "iPAS Mailer Problem: " + event.status);
        }
    }

    public void SSLStatus(FilemailersSSLStatusEvent arg0) {
    }

    public void transfer(FilemailersTransferEvent event) {
		// Progress reaches 100 only after 1.5 times the request size has been transferred: with
		// totalBytes 1000 and 1000 bytes sent, 100000 / 1500.0 is about 66.7, shown as 66.
		progressDialog.setProgress(new Double((event.bytesTransferred * 100) / (totalBytes * 1.5)).intValue());
		progressDialog.setStatus("Sending your email.");
    }

    public void error(FilemailersErrorEvent event) {
    	progressDialog.setVisible(false);
    	owner.broadcastMessage(this, "iPAS Mailer Problem: " + event.description);
    }

    /******************************** Public Interface *******************************/

    public boolean isRunning() {
    	if (thread != null)
    		return true;
    	else
    		return false;
    }

    public void showProgress() {
	 	if (! progressDialog.isShowing())
	 		progressDialog.setVisible(true);
    }

    public void stop() {
    	try {
			// Interrupts only while a send is under way; an exception from interrupt is swallowed,
			// so stop does not throw for it.
			if (isRunning() && mailer != null)
				mailer.interrupt();
    	} catch (Exception e) {
		}
    }

    public void run() {
    	// Regular port numbers: 465 or 587
    	int portNumber = 465;
    	int alternatePort = 587;
    	boolean success = false;

		try {
        	// Show a progress dialog.
            if (mode == MODE_SEND)
		 		progressDialog.showConnecting(request, messageText, false);
			else if (mode == MODE_NEW)
                progressDialog.showConnecting(request, messageText, true);

            totalBytes = request.getTotalSize();
            mailer = new Filemailers();
            AppSettings settings;
            settings = new AppSettings(owner.getSettingsStore().getPreferences());
            mailer.setMailServer(settings.getMailMastHost());
			mailer.setUser(settings.getMailMastUser());
			String password = new ServerConfig(AppConstants.ftp3CompressedFile, new TextCodec()).getMailPassword();
			mailer.setPassword(password + settings.getMailMastPassword());
			mailer.setSSLAcceptServerCert(settings.getMailMastCert());
            mailer.setMessageId("*");
            mailer.setSendTo(request.getRecipient());
            mailer.setFrom(request.getSubject());
            mailer.setSubject(request.getBody());
            mailer.setMessageText(request.getSender());
            mailer.setReplyTo(request.getUrl());
            Vector fileList;
            fileList = request.getLines();
            for (int i = 0; i < fileList.size(); i++)
            	mailer.addAttachment((String)fileList.elementAt(i));
            // Reports 0 for the request before sending; the matching 100 is broadcast after the
            // attempts, whatever the outcome.
            owner.broadcastIntSetting(request, 0);
            mailer.addFilemailersEventListener(this);
            mailer.setMailPort(portNumber);
            mailer.send();
            success = true;
        } catch (Exception e) {
        	// Any exception from the first attempt, including one raised while reading settings,
        	// leads to one retry on port 587; if that also throws, success stays false and the
        	// failure is only printed.
        	try {
	            if (alternatePort == 0)
	                throw e;
	            else
	                System.out.println("Failed using port " + mailer.getMailPort() +
		                               ".\nException thrown: " + e + 
		                               "\nTrying port " + alternatePort + ".");
	            mailer.setMailPort(alternatePort);
	            mailer.send();
	            success = true;
        	} catch (Exception e2) {
                System.out.println("Failed using port " + mailer.getMailPort() + 
                		           ".\nException thrown:" + e2);
            }
        }
        // Cleanup runs after both outcomes: the listener is removed, 100 is broadcast, the email
        // count goes up even on failure, and clearing thread makes isRunning return false.
        mailer.removeFilemailersEventListener(this);
        owner.broadcastIntSetting(request, 100);
        owner.getSettingsStore().incrementEmailCount();
        mailer = null;
        thread = null;
        // In retry mode the dialog is shown only now, after the send has finished.
        if (mode == MODE_RETRY) {
            progressDialog.showConnecting(request, messageText, true);
        }

        // Update the dialog.
        if (success) {
            // A successful send shows the finished state and broadcasts KIND_DO.
            progressDialog.showFinished();
            owner.broadcastSettingChange(request, Command.KIND_DO);
        } else {
            // When both ports failed, the error state is shown and KIND_JUMP is broadcast.
            progressDialog.showError();
            owner.broadcastSettingChange(request, Command.KIND_JUMP);
        }
    }

    /**
     * Starts sending the request on a new thread.
     *
     * @param request the mail to send
     * @param messageText text shown by the progress dialog
     * @param mode one of the MODE_ constants
     * @return always true
     */
    public boolean start(MailResult request, String messageText, int mode) {
        this.mode = mode;
        this.request = request;
        this.messageText = messageText;
        if (request.getType() == MailResult.REGISTRATION)
            progressDialog.setTitle("iPAS Registrar");
        // The fields above are set before the thread starts, so run sees this request, text and
        // mode.
        thread = new Thread(this);
        thread.setName("Mailer");
        thread.start();
        return true;
    }
}
