// Stands in for IP*Works' ipworks.Ftp (an FTP client component): the work is done by commons-net's FTPClient.
// Calls block; the events (replies, listing entries, transfer progress) reach the listener on the calling thread.
package ipworks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TooManyListenersException;

import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamAdapter;

public class Ftp {
	private FTPClient client = new FTPClient();
	private FtpEventListener listener;
	private String remoteHost;
	private int remotePort = 21;
	private String user;
	private String password;
	private String remotePath;
	private String remoteFile;
	private String localFile;
	private int timeout = 0;
	private int transferMode = 0;
	private boolean passive = false;
	private boolean overwrite = false;
	private long transferSize = 0;

	public Ftp() {
		client.addProtocolCommandListener(new ProtocolCommandListener() {
			public void protocolCommandSent(ProtocolCommandEvent e) {
				trail(e.getCommand().equalsIgnoreCase("PASS") ? "PASS ********" : e.getMessage());
			}

			public void protocolReplyReceived(ProtocolCommandEvent e) {
				trail(e.getMessage());
			}
		});
		client.setCopyStreamListener(new CopyStreamAdapter() {
			public void bytesTransferred(long total, int bytes, long size) {
				int percent = transferSize > 0 ? (int) (total * 100 / transferSize) : 0;
				if (listener != null) listener.transfer(new FtpTransferEvent(Ftp.this, total, percent));
			}
		});
	}

	private void trail(String message) {
		if (listener == null) return;
		String[] lines = message.split("\r?\n");
		for (int i = 0; i < lines.length; i++)
			if (lines[i].trim().length() > 0) listener.PITrail(new FtpPITrailEvent(this, lines[i].trim()));
	}

	private IPWorksException failure() {
		return new IPWorksException(client.getReplyString() == null ? "No reply" : client.getReplyString().trim());
	}

	private void check(boolean ok) throws IPWorksException {
		if (!ok) throw failure();
	}

	private interface Call {
		boolean run() throws IOException;
	}

	private void check(Call call) throws IPWorksException {
		try {
			check(call.run());
		} catch (IOException e) {
			throw new IPWorksException(e.getMessage());
		}
	}

	public void addFtpEventListener(FtpEventListener l) throws TooManyListenersException {
		if (listener != null) throw new TooManyListenersException();
		listener = l;
	}

	// "host:port" also sets the port.
	public void setRemoteHost(String remoteHost) {
		int colon = remoteHost.lastIndexOf(':');
		if (colon > 0) {
			remotePort = Integer.parseInt(remoteHost.substring(colon + 1));
			remoteHost = remoteHost.substring(0, colon);
		}
		this.remoteHost = remoteHost;
	}

	public void setRemotePort(int remotePort) {
		this.remotePort = remotePort;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setTimeout(int seconds) {
		timeout = seconds;
	}

	// IP*Works configuration settings have no counterpart here.
	public String config(String setting) {
		return "";
	}

	// 1 = ASCII, 2 = binary, 0 = the server's default
	public void setTransferMode(int mode) throws IPWorksException {
		transferMode = mode;
		if (isConnected()) applyTransferMode();
	}

	private void applyTransferMode() throws IPWorksException {
		if (transferMode != 0) check(() -> client.setFileType(transferMode == 1 ? FTP.ASCII_FILE_TYPE : FTP.BINARY_FILE_TYPE));
	}

	public void setPassive(boolean passive) {
		this.passive = passive;
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	public void setLocalFile(String localFile) {
		this.localFile = localFile;
	}

	public void setRemoteFile(String remoteFile) {
		this.remoteFile = remoteFile;
	}

	public boolean isConnected() {
		return client.isConnected();
	}

	public void logon() throws IPWorksException {
		try {
			if (timeout > 0) {
				client.setConnectTimeout(timeout * 1000);
				client.setDefaultTimeout(timeout * 1000);
			}
			client.connect(remoteHost, remotePort);
			if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
				IPWorksException x = failure();
				client.disconnect();
				throw x;
			}
			if (!client.login(user, password)) {
				IPWorksException x = failure();
				client.disconnect();
				throw x;
			}
			if (passive) client.enterLocalPassiveMode();
			applyTransferMode();
			if (listener != null) listener.connectionStatus(new FtpConnectionStatusEvent(this));
			if (remotePath != null) check(client.changeWorkingDirectory(remotePath));
		} catch (IOException e) {
			throw new IPWorksException(e.getMessage());
		}
	}

	public void logoff() throws IPWorksException {
		try {
			if (client.isConnected()) {
				try {
					client.logout();
				} finally {
					client.disconnect();
				}
				if (listener != null) listener.connectionStatus(new FtpConnectionStatusEvent(this));
			}
		} catch (IOException e) {
			throw new IPWorksException(e.getMessage());
		}
	}

	public void setRemotePath(String remotePath) throws IPWorksException {
		this.remotePath = remotePath;
		if (isConnected()) check(() -> client.changeWorkingDirectory(remotePath));
	}

	// Lists RemoteFile (the current folder when null), one dirList event per entry.
	public void listDirectoryLong() throws IPWorksException {
		try {
			if (listener != null) listener.startTransfer(new FtpStartTransferEvent(this));
			// Listings go in ASCII, as IP*Works does; the transfer mode is set back afterwards.
			check(client.setFileType(FTP.ASCII_FILE_TYPE));
			FTPFile[] files = client.listFiles(remoteFile);
			check(FTPReply.isPositiveCompletion(client.getReplyCode()));
			applyTransferMode();
			SimpleDateFormat recent = new SimpleDateFormat("MMM dd HH:mm", Locale.US);
			SimpleDateFormat old = new SimpleDateFormat("MMM dd  yyyy", Locale.US);
			Calendar halfYear = Calendar.getInstance();
			halfYear.add(Calendar.MONTH, -6);
			for (int i = 0; i < files.length; i++) {
				if (files[i] == null || listener == null) continue;
				Calendar stamp = files[i].getTimestamp();
				String time = stamp == null ? "" : (stamp.after(halfYear) ? recent : old).format(stamp.getTime());
				listener.dirList(new FtpDirListEvent(this, files[i].getRawListing(), files[i].getName(),
						files[i].isDirectory(), files[i].getSize(), time));
			}
			if (listener != null) listener.endTransfer(new FtpEndTransferEvent(this));
		} catch (IOException e) {
			throw new IPWorksException(e.getMessage());
		}
	}

	public void download() throws IPWorksException {
		File target = new File(localFile);
		if (target.exists() && !overwrite) throw new IPWorksException("Local file already exists: " + localFile);
		try {
			String size = client.getSize(remoteFile);
			transferSize = size == null ? 0 : Long.parseLong(size.trim());
			if (listener != null) listener.startTransfer(new FtpStartTransferEvent(this));
			OutputStream out = new FileOutputStream(target);
			boolean ok;
			try {
				ok = client.retrieveFile(remoteFile, out);
			} finally {
				out.close();
			}
			if (!ok) {
				target.delete();
				throw failure();
			}
			if (listener != null) listener.endTransfer(new FtpEndTransferEvent(this));
		} catch (IOException | NumberFormatException e) {
			target.delete();
			throw new IPWorksException(e.getMessage());
		}
	}

	public void upload() throws IPWorksException {
		try {
			File source = new File(localFile);
			transferSize = source.length();
			if (listener != null) listener.startTransfer(new FtpStartTransferEvent(this));
			InputStream in = new FileInputStream(source);
			try {
				check(client.storeFile(remoteFile, in));
			} finally {
				in.close();
			}
			if (listener != null) listener.endTransfer(new FtpEndTransferEvent(this));
		} catch (IOException e) {
			throw new IPWorksException(e.getMessage());
		}
	}

	public void deleteFile(String fileName) throws IPWorksException {
		check(() -> client.deleteFile(fileName));
	}

	// Renames RemoteFile to the new name.
	public void renameFile(String newName) throws IPWorksException {
		check(() -> client.rename(remoteFile, newName));
	}
}
