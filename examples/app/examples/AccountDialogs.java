package app.examples;

import app.account.AppSettings;
import app.auth.errors.FtpTaskManager;
import app.filemanager.FileManagerDialog;
import app.messages.MessageDialog;
import app.privolix.UserAccessDialog;
import app.util.IniFile;
import app.util.TextCodec;
import ipas.AppConstants;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Opens one of the account administrator's dialogs on an online account, with the program's own FTP session and
 * server parameters (lib/settings/ftp3.cmp, so it runs from the checkout's root):
 * <pre>AccountDialogs &lt;account, e.g. Acme.School&gt; &lt;FileManagerDialog | UserAccessDialog | MessageDialog&gt;</pre>
 * The dialog offers the account as the home account, and signs on with the user name and password asked there.
 */
public class AccountDialogs {
	public static void main(String[] args) throws Exception {
		IniFile settings = new IniFile();
		settings.putValue("Accounts", "home1", args[0]);
		FtpTaskManager session = new FtpTaskManager();
		session.initializeWithPaths(AppConstants.ftp3CompressedFile, new TextCodec(), new AppSettings(settings),
				System.getProperty("java.io.tmpdir") + File.separator + "ipas-accounts" + File.separator, null);
		JFrame frame = new JFrame(args[1]);
		frame.setSize(800, 600); // the dialogs take their owner's size
		JDialog dialog;
		if (args[1].equals("FileManagerDialog"))
			dialog = new FileManagerDialog(frame, session);
		else if (args[1].equals("UserAccessDialog"))
			dialog = new UserAccessDialog(frame, session);
		else
			dialog = new MessageDialog(frame, session, "http://127.0.0.1/", "mailto:admin@127.0.0.1");
		dialog.setVisible(true);
		System.exit(0);
	}
}
