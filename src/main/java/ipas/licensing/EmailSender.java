/*
 * Sends one mail job at a time on its own worker thread through an ipworks Filemailer, reporting
 * progress and outcome to the host session and a ConnectDialog. start records the job, status text
 * and display mode, then spawns the thread that runs run. run configures the mailer from account
 * settings and the job, and tries port 587, then port 25 if that fails. It then broadcasts
 * completion, counts the email and clears the mailer and worker references. The mailer and worker
 * fields are shared between the caller's thread and the worker, so cancel and isRunning see the
 * send only while run is still in progress.
 */
package ipas.licensing;

import ipas.AppConstants;
import ipas.pad.ConnectDialog;
import ipas.ui.MailResult;

import app.account.AppSettings;
import app.account.ServerConfig;
import app.util.TextCodec;

import ipworks.Filemailer;
import ipworks.FilemailerConnectionStatusEvent;
import ipworks.FilemailerEndTransferEvent;
import ipworks.FilemailerErrorEvent;
import ipworks.FilemailerEventListener;
import ipworks.FilemailerPITrailEvent;
import ipworks.FilemailerStartTransferEvent;
import ipworks.FilemailerTransferEvent;

import java.util.Vector;

public class EmailSender implements Runnable, FilemailerEventListener  {

    /**
     * The four display modes are read only by run. SHOW_DIALOG and SHOW open the connecting view
     * before sending, with different flags. HIDE opens it only after sending ends. ALL opens it at
     * neither point.
     */
    public static int MODE_SHOW_DIALOG = 3;
    public static int MODE_SHOW = 0;
    public static int MODE_HIDE = 1;
    public static int MODE_ALL = 2;

    private int mode = MODE_SHOW;
    private Thread worker = null;

    private Filemailer mailer = new Filemailer();
    private AnalyzerSession host;
    private MailResult job;
    private long totalBytes;
    private ConnectDialog progressDialog;
    private String statusText = null;

    /**
     * If the dialog cannot be built, the exception is printed and progressDialog stays null.
     */
    public EmailSender(AnalyzerSession host) {

        try {
            this.host = host;

            progressDialog = new ConnectDialog(host);
        }
        catch (Exception x) {
            x.printStackTrace();
        }
    }

    public void connectionStatus(FilemailerConnectionStatusEvent ev) {}

    public void endTransfer(FilemailerEndTransferEvent ev) {}

    public void PITrail(FilemailerPITrailEvent ev) {}

    public void startTransfer(FilemailerStartTransferEvent ev) {}

    public void transfer(FilemailerTransferEvent ev) {

        // Scales against 1.5 times the job size, so the bar never reaches 100 from byte counts
        // alone. For example, 2000 of 2000 bytes gives 200000 / 3000.0 = 66.
        progressDialog.setProgress(new Double((ev.bytesTransferred * 100L) / (totalBytes*1.5)).intValue());
        progressDialog.setStatus("Sending your email.");
    }

    /**
     * Hides the progress dialog and passes the component's error description to the host as a
     * broadcast message.
     */
    public void error(FilemailerErrorEvent ev) {

        progressDialog.setVisible(false);
        host.broadcastMessage(this, "iPAS Mailer Problem: "+ev.description);
    }

    public boolean isRunning() {
        // worker is set by start and cleared at the end of run, so this is true only while a send
        // is in flight.
        if (worker!=null) return true;
        return false;
    }

    public void showProgress() {
        if (!progressDialog.isShowing()) progressDialog.setVisible(true);
    }

    public void cancel() {

        // Does nothing once run has finished, because run nulls both worker and mailer. Any
        // exception from interrupt is swallowed.
        try {
            if (isRunning()) {
                if (mailer!=null) {
                    mailer.interrupt();
                }
            }
        }
        catch (Exception x) {}
    }

    public void run() {


        int port1 = 587;
        int port2 = 25;

        boolean sent = false;

        try {

            if (mode == MODE_SHOW_DIALOG)
                progressDialog.showConnecting(job, statusText, false);
            else if (mode == MODE_SHOW)
                progressDialog.showConnecting(job, statusText, true);

            totalBytes = job.getTotalSize();

            mailer = new Filemailer();
            mailer.setRuntimeLicense(AppConstants.encodedData);


            // The password sent to the server is two parts joined end to end: one from
            // ServerConfig and one from the account settings.
            AppSettings accountSettings = new AppSettings(host.getSettingsStore().getPreferences());

            mailer.setMailServer(accountSettings.getMailMastHost());
            mailer.setUser(accountSettings.getMailMastUser()); 
            ServerConfig  serverConfig = new ServerConfig(AppConstants.ftp3CompressedFile,
                    new TextCodec()); 
            mailer.setPassword(serverConfig.getMailPassword() + accountSettings.getMailMastPassword());

            mailer.setMessageId("*");
            mailer.setSendTo(job.getRecipient());

            if (AppConstants.overrideSecurity){
            	System.out.println("Server:" + mailer.getMailServer());
            	System.out.println("User:" + mailer.getUser());
            	System.out.println("Pwd:****");
            	System.out.println("To:" + mailer.getSendTo());
            }


            mailer.setMessageId("*");
            mailer.setSendTo(job.getRecipient());
            mailer.setFrom(job.getSubject());
            mailer.setSubject(job.getBody());
            mailer.setMessageText(job.getSender());
            mailer.setReplyTo(job.getUrl());

            Vector lines = job.getLines();
            for (int i=0; i<lines.size(); i++) {
                mailer.addAttachment((String)lines.elementAt(i));
            }


            // Announces 0 before sending. The matching 100 is broadcast after both attempts,
            // whatever the outcome.
            host.broadcastIntSetting(job, 0);



            // The listener is added after the job is fully configured, so transfer and error
            // callbacks only arrive for the send attempts.
            mailer.addFilemailerEventListener(this);

            mailer.setMailPort(port1);
            mailer.send();
            sent = true;
        }
        catch (Exception x1) {

            try {
                // A zero second port would rethrow and skip the retry, leaving sent false.
                if (port2 == 0)
                    throw x1;

                System.out.println("Failed using port " + mailer.getMailPort() +
                        ".\nException thrown: " + x1 +
                        "\nTrying port " + port2 + ".");
                mailer.setMailPort(port2);
                mailer.send();
                sent = true;
            }
            catch (Exception x2) {
                System.out.println("Failed using port " + mailer.getMailPort() +
                        ".\nException thrown:" + x2);
            }
        }

        // These steps run whether or not sending succeeded, so the email count also grows on
        // failure.
        mailer.removeFilemailerEventListener(this);
        host.broadcastIntSetting(job, 100);
        host.getSettingsStore().incrementEmailCount();
        mailer = null;
        worker = null;

        if (mode == MODE_HIDE)
            progressDialog.showConnecting(job, statusText, true);

        // The outcome picks the final dialog state and the setting-change kind: DO on success,
        // JUMP on failure.
        if (sent) {
            progressDialog.showFinished();
            host.broadcastSettingChange(job, Command.KIND_DO);
        }
        else {
            progressDialog.showError();
            host.broadcastSettingChange(job, Command.KIND_JUMP);
        }
    }

    /**
     * Always returns true. The fields are set before the thread starts, so run sees this call's
     * job, text and mode.
     */
    public boolean start(MailResult job, String statusText, int mode) {

        this.mode = mode;
        this.job = job;
        this.statusText = statusText;


        if (job.getType() == MailResult.REGISTRATION)
            progressDialog.setTitle("iPAS Registrar");

        worker = new Thread(this);
        worker.setName("Mailer");
        worker.start();

        return true;
    }
}
