package ipworksssl;

import java.io.BufferedOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import com.sun.mail.smtp.SMTPSSLTransport;
import com.sun.mail.smtp.SMTPTransport;

// Stands in for IP*Works SSL's Filemailers: sends a message with file attachments over SMTP through javax.mail,
// with SSL as SSLStartMode says (0 automatic: STARTTLS when offered on the plain ports 25 and 587, else implicit SSL;
// 1 implicit; 2 explicit STARTTLS; 3 none), login when a user is set, and the IP*Works events.
public class Filemailers {
	private String mailServer, user, password, messageId, sendTo, from, subject, messageText, replyTo, acceptCert;
	private int mailPort = 25, sslStartMode = 0, timeout = 60;
	private final Vector<String> attachments = new Vector<String>();
	private final Properties settings = new Properties();
	private final Vector<FilemailersEventListener> listeners = new Vector<FilemailersEventListener>();
	private volatile boolean interrupted;

	public void setMailServer(String host) { mailServer = host; }
	public String getMailServer() { return mailServer; }
	public void setMailPort(int port) { mailPort = port; }
	public int getMailPort() { return mailPort; }
	public void setUser(String user) { this.user = user; }
	public String getUser() { return user; }
	public void setPassword(String password) { this.password = password; }
	/** only 0 (user and password, as the server offers) is known here */
	public void setAuthMechanism(int mechanism) { }
	public void setMessageId(String id) { messageId = id; }
	public void setSendTo(String to) { sendTo = to; }
	public String getSendTo() { return sendTo; }
	public void setFrom(String from) { this.from = from; }
	public void setSubject(String subject) { this.subject = subject; }
	public void setMessageText(String text) { messageText = text; }
	public void setReplyTo(String replyTo) { this.replyTo = replyTo; }
	public void setSSLStartMode(int mode) { sslStartMode = mode; }
	/** "*" accepts any server certificate, else the (PEM or base64) certificate to accept. */
	public void setSSLAcceptServerCert(String cert) { acceptCert = cert; }
	public void addAttachment(String path) { attachments.addElement(path); }

	/** seconds for connecting and for each read or write of the next send */
	public void setTimeout(int seconds) throws IPWorksSSLException { timeout = seconds; }

	/** "name=value" stores a setting, "name" returns it */
	public String config(String setting) throws IPWorksSSLException {
		int eq = setting.indexOf('=');
		if (eq < 0)
			return settings.getProperty(setting, "");
		settings.setProperty(setting.substring(0, eq).trim(), setting.substring(eq + 1).trim());
		return "";
	}

	public void addFilemailersEventListener(FilemailersEventListener l) { listeners.addElement(l); }
	public void removeFilemailersEventListener(FilemailersEventListener l) { listeners.removeElement(l); }

	/** aborts the send in progress at its next step */
	public void interrupt() throws IPWorksSSLException { interrupted = true; }

	/** drops the connection: the send in progress fails and closes it */
	public void disconnect() throws IPWorksSSLException { interrupt(); }

	public void send() throws IPWorksSSLException {
		interrupted = false;
		boolean ssl = sslStartMode == 1 || sslStartMode == 0 && mailPort != 25 && mailPort != 587;
		String p = ssl ? "mail.smtps." : "mail.smtp.";
		Properties props = new Properties();
		props.put(p + "connectiontimeout", "" + timeout * 1000);
		props.put(p + "timeout", "" + timeout * 1000);
		props.put(p + "writetimeout", "" + timeout * 1000);
		props.put(p + "auth", "" + (user != null && user.length() > 0));
		Transport transport = null;
		try {
			if (sslStartMode != 3) {
				props.put(p + "ssl.socketFactory", sslFactory());
				props.put(p + "starttls.enable", "true");
				props.put(p + "starttls.required", "" + (sslStartMode == 2));
			}
			Session session = Session.getInstance(props);
			session.setDebugOut(new PrintStream(new OutputStream() {
				private final StringBuilder line = new StringBuilder();
				public void write(int b) {
					if (b == '\n') {
						fire(new FilemailersPITrailEvent(Filemailers.this, line.toString()));
						line.setLength(0);
					} else if (b != '\r')
						line.append((char) b);
				}
			}, true));
			session.setDebug(true);
			MimeMessage message = buildMessage(session);
			message.saveChanges();
			transport = ssl ? new SMTPSSLTransport(session, null) : new SMTPTransport(session, null);
			check();
			transport.connect(mailServer, mailPort, user, password);
			fire(new FilemailersConnectionStatusEvent(this, "Connected", 0, "Connected to " + mailServer + ":" + mailPort));
			check();
			transport.sendMessage(message, message.getAllRecipients());
		} catch (Exception e) {
			throw new IPWorksSSLException(e.getMessage(), e);
		} finally {
			if (transport != null && transport.isConnected()) {
				try {
					transport.close();
				} catch (MessagingException e) {
					fire(new FilemailersErrorEvent(this, e.getMessage()));
				}
				fire(new FilemailersConnectionStatusEvent(this, "Disconnected", 0, "Disconnected from " + mailServer));
			}
		}
	}

	private MimeMessage buildMessage(Session session) throws MessagingException, IOException {
		MimeMessage message = new MimeMessage(session) {
			public void writeTo(OutputStream os, String[] ignore) throws IOException, MessagingException {
				fire(new FilemailersStartTransferEvent(Filemailers.this));
				OutputStream counted = new BufferedOutputStream(new FilterOutputStream(os) {
					private long sent = 0;
					public void write(byte[] b, int off, int len) throws IOException {
						if (interrupted)
							throw new IOException("Interrupted");
						out.write(b, off, len);
						sent += len;
						fire(new FilemailersTransferEvent(Filemailers.this, sent));
					}
				}, 8192);
				super.writeTo(counted, ignore);
				counted.flush();
				fire(new FilemailersEndTransferEvent(Filemailers.this));
			}

			protected void updateMessageID() throws MessagingException {
				if (messageId == null || messageId.equals("*"))
					super.updateMessageID();
				else
					setHeader("Message-ID", messageId);
			}
		};
		message.setFrom(new InternetAddress(from));
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(sendTo));
		if (replyTo != null && replyTo.length() > 0)
			message.setReplyTo(InternetAddress.parse(replyTo));
		message.setSubject(subject);
		if (attachments.isEmpty()) {
			message.setText(messageText == null ? "" : messageText);
			return message;
		}
		MimeMultipart parts = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setText(messageText == null ? "" : messageText);
		parts.addBodyPart(text);
		for (String path : attachments) {
			MimeBodyPart file = new MimeBodyPart();
			file.attachFile(path);
			parts.addBodyPart(file);
		}
		message.setContent(parts);
		return message;
	}

	private void check() throws IOException {
		if (interrupted)
			throw new IOException("Interrupted");
	}

	/** TLS that trusts what the JDK trusts, or the accepted certificate, or what a listener accepts */
	private javax.net.ssl.SSLSocketFactory sslFactory() throws Exception {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);
		final X509TrustManager std = (X509TrustManager) tmf.getTrustManagers()[0];
		X509TrustManager trust = new X509TrustManager() {
			public void checkServerTrusted(X509Certificate[] chain, String type) throws CertificateException {
				fire(new FilemailersSSLStatusEvent(Filemailers.this, "Server certificate: " + chain[0].getSubjectX500Principal()));
				String status = "OK";
				boolean ok = true;
				try {
					std.checkServerTrusted(chain, type);
				} catch (CertificateException e) {
					status = e.getMessage();
					ok = acceptCert != null && (acceptCert.equals("*")
							|| acceptCert.replaceAll("-----[A-Z ]+-----|\\s", "")
									.equals(Base64.getEncoder().encodeToString(chain[0].getEncoded())));
				}
				FilemailersSSLServerAuthenticationEvent e = new FilemailersSSLServerAuthenticationEvent(Filemailers.this, ok, status);
				fire(e);
				if (!e.accept || interrupted)
					throw new CertificateException("Server certificate refused: " + status);
			}

			public void checkClientTrusted(X509Certificate[] chain, String type) throws CertificateException {
				std.checkClientTrusted(chain, type);
			}

			public X509Certificate[] getAcceptedIssuers() {
				return std.getAcceptedIssuers();
			}
		};
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, new TrustManager[] { trust }, null);
		return context.getSocketFactory();
	}

	private void fire(java.util.EventObject e) {
		for (FilemailersEventListener l : new Vector<FilemailersEventListener>(listeners)) {
			if (e instanceof FilemailersConnectionStatusEvent) l.connectionStatus((FilemailersConnectionStatusEvent) e);
			else if (e instanceof FilemailersEndTransferEvent) l.endTransfer((FilemailersEndTransferEvent) e);
			else if (e instanceof FilemailersErrorEvent) l.error((FilemailersErrorEvent) e);
			else if (e instanceof FilemailersPITrailEvent) l.PITrail((FilemailersPITrailEvent) e);
			else if (e instanceof FilemailersSSLServerAuthenticationEvent) l.SSLServerAuthentication((FilemailersSSLServerAuthenticationEvent) e);
			else if (e instanceof FilemailersSSLStatusEvent) l.SSLStatus((FilemailersSSLStatusEvent) e);
			else if (e instanceof FilemailersStartTransferEvent) l.startTransfer((FilemailersStartTransferEvent) e);
			else if (e instanceof FilemailersTransferEvent) l.transfer((FilemailersTransferEvent) e);
		}
	}
}
