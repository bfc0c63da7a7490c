package ipas.plugins;

import app.account.AppSettings;
import app.auth.errors.FtpTaskManager;
import app.updater.UpdateCriteria;
import app.updater.UpdateDialog;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.SkinDecorator;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The 3D_UPDATE view: runs the online update search of app.updater.UpdateDialog for this program (its product code,
 * version, serial and beta build from the account settings) and tells the step when the dialog is closed.
 */
public class UpdateView extends JPanel {
	private Frame frame;
	private AnalyzerSession app;
	private ActionListener doneListener = null;

	public UpdateView(Frame frame, AnalyzerSession app) {
		this.frame = frame;
		this.app = app;
		setOpaque(false);
	}

	public void setDoneListener(ActionListener listener) {
		doneListener = listener;
	}

	/** Starts the search once the view is on the stage; ASK only decides when the step shows the view. */
	public void setAskUser(boolean ask) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				search();
			}
		});
	}

	private void search() {
		FtpTaskManager session = app.getFtpCache();
		AppSettings settings = session.getSettings();
		UpdateCriteria criteria = new UpdateCriteria();
		criteria.productCode = settings.getSnPrefix();
		criteria.version = settings.getAppPaddedVersion();
		criteria.serialNumber = settings.getSerialNumber();
		criteria.beta = settings.getBetaBuild();
		criteria.variant = "";
		UpdateDialog dialog = new UpdateDialog(frame, session, session.getSettingsAccount(),
				app.getPathConfig().getInstallRoot(), criteria);
		dialog.showSearch();
		if (dialog.isExitRequested())
			frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		else if (doneListener != null)
			doneListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "done"));
	}

	public void applyTheme(SkinDecorator skin) {
	}

	public void stop() {
		doneListener = null;
	}
}
