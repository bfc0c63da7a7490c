package app.util;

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

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Timer;

/**
 * class EmailSender
 * 
 * Thread worker for sending messages by email in the background using the
 * iPWorksSSL package.
 * 
 */
public class EmailSender implements Runnable, FilemailersEventListener {
	private Notifier owner;
	private Thread worker = null;
	private Filemailers mailer = null;
	private CommandSpec message;
	private int state = TypedValue.TYPE_0;
	private CheckGroup controller = null;
	private Listener view = null;
	private float percent = 0;
	private float progress = 0;
	private long totalBytes = 0;
	private boolean removeWhenDone = true;
	private int errorState = TypedValue.MODE_0;
	private boolean debug = false;
	private boolean cancelled = false;
	public static int MODE_NONE = 0;
	public static int MODE_LOCAL = 1;
	public static int MODE_REMOTE = 2;

	public EmailSender(Notifier notifier, CheckGroup controller) {
		this.owner = notifier;
		this.controller = controller;
		controller.addCheck(this);
	}

	private synchronized void startWorker(CommandSpec command) {
		cancelled = false;
		errorState = TypedValue.MODE_0;
		message = command;
		percent = 0;
		progress = 0;
		totalBytes = command.getNotes().length() + 2000
				+ command.getTotalSize()
				+ (command.getTotalSize() / 5000L) * 1844;
		setState(TypedValue.TYPE_1);
		worker = new Thread(this);
		worker.setName("FreeEmailWorker");
		worker.start();
	}

	/**
	 * change the state and fire the state and progress events.
	 */
	private synchronized void setState(int kind) {
		if (state == kind)
			return;
		state = kind;
		fireState(state);
		fireProgress();
	}

	public void connectionStatus(FilemailersConnectionStatusEvent event) {
		if (debug)
			System.out.println("Connection:" + event.connectionEvent + " "
					+ event.description + " " + event.statusCode);
	}

	public void endTransfer(FilemailersEndTransferEvent event) {
	}

	public void PITrail(FilemailersPITrailEvent event) {
		if (debug)
			System.out.println("Trail:" + event.message);
	}

	public void startTransfer(FilemailersStartTransferEvent event) {
	}

	public void SSLStatus(FilemailersSSLStatusEvent event) {
		if (debug)
			System.out.println("...SSL Status: " + event.message);
	}

	public void SSLServerAuthentication(
			FilemailersSSLServerAuthenticationEvent event) {
		if (debug && event.accept)
			System.out.println("...SSL Authentication Accepted by iPAS");
	}

	/**
	 * adjust progress bar for each transfer.
	 */
	public void transfer(FilemailersTransferEvent event) {
		percent = Math.min(100L * event.bytesTransferred / totalBytes, 100L);
		fireProgress();
	}

	/**
	 * error reporting
	 */
	public void error(FilemailersErrorEvent event) {
		setError(TypedValue.MODE_1, "Mailer Problem: " + event.description);
	}

	/**
	 * (Runnable interface) Actual work begins here. The command object holds
	 * the content to be mailed. Sends through the main mail port and falls
	 * back to the alternate port on failure.
	 */
	public void run() {
		boolean success = false;
		setState(TypedValue.TYPE_2);
		try {
			mailer = new Filemailers();
			mailer.setAuthMechanism(0);
			mailer.setMailServer(owner.owner.getServerHost());
			mailer.setUser(owner.owner.formatAddress(owner.label));
			mailer.setPassword(owner.key);
			mailer.setMessageId("*");
			mailer.setSendTo(message.getName());
			mailer.setFrom(message.getVersion());
			mailer.setSubject(message.getCategory());
			mailer.setMessageText(message.getNotes());
			mailer.setReplyTo(message.getSource());
			if (owner.owner.isSsl()) {
				mailer.setSSLStartMode(0);
				mailer.config("SSLProvider=\"*\"");
			} else {
				mailer.setSSLStartMode(3);
			}
			Vector items = message.getItems();
			for (int i = 0; i < items.size(); i++) {
				mailer.addAttachment((String) items.elementAt(i));
			}
			mailer.addFilemailersEventListener(this);
			mailer.setMailPort(owner.owner.getPort1());
			if (!cancelled) {
				mailer.send();
				success = true;
			}
		} catch (Exception ex) {
			try {
				if (owner.owner.getPort2() <= 0)
					throw ex;
				if (debug)
					System.out.println("Failed using port "
							+ mailer.getMailPort() + ".\nException thrown: "
							+ ex + "\nTrying port "
							+ owner.owner.getPort2() + ".");
				mailer.setMailPort(owner.owner.getPort2());
				if (!cancelled) {
					mailer.send();
					success = true;
				}
			} catch (Exception ex2) {
				setError(TypedValue.MODE_2,
						"Unable to send through mail port.");
				if (debug)
					System.out.println("Failed using port "
							+ mailer.getMailPort() + ".\nException thrown:"
							+ ex2);
			}
		}
		finish(success && !cancelled);
	}

	/**
	 * Clean-up.
	 */
	private synchronized void finish(boolean success) {
		if (mailer == null)
			return;
		mailer.removeFilemailersEventListener(this);
		if (success) {
			setState(TypedValue.TYPE_3);
		}
		setState(TypedValue.TYPE_4);
		if (removeWhenDone)
			controller.clear();
		mailer = null;
		worker = null;
	}

	/***************************************************************************
	 * Feedback mechanism
	 **************************************************************************/
	synchronized void fireProgress() {
		if (this.state == TypedValue.TYPE_0) {
			progress = 0;
			percent = 0;
		}
		if (this.state == TypedValue.TYPE_1)
			progress = 10;
		if (this.state == TypedValue.TYPE_2)
			progress = 20 + (60 * percent) / 100;
		if (this.state == TypedValue.TYPE_3)
			progress = 90;
		if (this.state == TypedValue.TYPE_4)
			progress = 100;
		final TypedValue value = TypedValue.ofEmpty(this);
		Timer timer = new Timer(1, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (view != null)
					view.onChange(value);
				owner.fireUpdate(value);
			}
		});
		timer.setRepeats(false);
		timer.start();
	}

	synchronized void setError(int kind, String text) {
		errorState = kind;
		final TypedValue value = TypedValue.ofIndexedString(this, kind, text);
		Timer timer = new Timer(1, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (view != null)
					view.onAdd(value);
				owner.fireStart(value);
			}
		});
		timer.setRepeats(false);
		timer.start();
	}

	synchronized void fireState(int kind) {
		final TypedValue value = TypedValue.ofInt(this, kind);
		Timer timer = new Timer(1, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (view != null)
					view.onRemove(value);
				owner.fireFinish(value);
			}
		});
		timer.setRepeats(false);
		timer.start();
	}

	/***************************************************************************
	 * Typical accessor methods
	 **************************************************************************/
	public int getState() {
		return state;
	}

	public boolean isState(int kind) {
		if (state == kind)
			return true;
		return false;
	}

	public CheckGroup getController() {
		return controller;
	}

	void setView(Listener view) {
		this.view = view;
	}

	public synchronized void releaseController() {
		controller.clear();
	}

	public void setRemoveWhenDone(boolean set) {
		removeWhenDone = set;
	}

	public float getProgress() {
		return progress;
	}

	public CommandSpec getMessage() {
		return message;
	}

	public int getErrorState() {
		return errorState;
	}

	public boolean isErrorState(int kind) {
		if (errorState == kind)
			return true;
		return false;
	}

	public void setDebug(boolean set) {
		this.debug = set;
	}

	public synchronized void cancel() {
		cancelled = true;
		Filemailers temp = mailer;
		if (temp != null) {
			try {
				temp.setTimeout(1);
				temp.interrupt();
				temp.disconnect();
			} catch (IPWorksSSLException ex) {
			}
		}
		finish(false);
	}

	public synchronized void sendWith(CommandSpec message, Listener v) {
		if (!isState(TypedValue.TYPE_0) && !isState(TypedValue.TYPE_4))
			return;
		if (worker != null)
			return;
		if (v != null)
			setView(v);
		startWorker(message);
	}

	public synchronized void send(CommandSpec message) {
		sendWith(message, null);
	}
}
