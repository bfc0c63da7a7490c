/*
 * Decides when to ask the user to register, sends the registration mail, and records the outcome
 * in the registration settings. The constructor subscribes to session state changes under
 * "Register". When a REGISTRATION step reports KIND_DO, the handler sets Sent, clears Skip and
 * NextTry, saves, and broadcasts REGISTERED; KIND_JUMP broadcasts REGISTRATION_FAILED. The
 * dialog's buttons reach beginRegistration, neverAskAgain or remindLater through onAction, and
 * each of these broadcasts its own sequence change. shouldPrompt reads the same three keys that
 * these methods write.
 */
package ipas.licensing;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;

import javax.swing.JOptionPane;

import ipas.AppConstants;
import ipas.core.Preferences;
import ipas.core.StateListener;
import ipas.gui.RegistrationPanel;
import ipas.script.ScriptRunner;
import ipas.ui.MailResult;
import ipas.ui.RegistrationWindow;

public class RegistrationPrompt {
	private RegistrationPanel dialog;
	private Frame frame;
	private AnalyzerSession app;
	
	public RegistrationPrompt(AnalyzerSession _app) {
		this.app = _app;
		this.frame = app.getSkinDecorator().getFrame();
		app.addListener(new StateListener() {
			@Override
			public void handleSetting(Command command) {
				onStatusChanged(command);
			}}, "Register");
	}
	
	private void onStatusChanged(Command command) {
		// Steps of any other type are ignored, so this listener reacts only to the registration
		// mail's result.
		if (command.getStep().getType() != MailResult.REGISTRATION)
			return;
		
		Preferences settings = app.getSettingsStore();
		if (command.getLevel() == Command.KIND_DO) {
			settings.setRegistrationBoolean("Sent", true);
			settings.clearRegistrationKey("Skip");
			settings.clearRegistrationKey("NextTry");
			// Only this success path saves explicitly; remindLater and neverAskAgain change
			// settings without saving here.
			settings.savePreferences();
			app.broadcastSequenceChange(Command.REGISTERED);
		} else if (command.getLevel() == Command.KIND_JUMP) {
			app.broadcastSequenceChange(Command.REGISTRATION_FAILED);
		}
	}
	
	public boolean shouldPrompt() {
		Preferences settings = app.getSettingsStore();
		if (settings.getRegistrationBoolean("Sent", false))
			return false;
		if (settings.getRegistrationBoolean("Skip", false))
			return false;
		// A missing NextTry defaults to time zero, which never postpones; otherwise the prompt is
		// held back while NextTry is still in the future and allowed once now reaches it.
		if (settings.getRegistrationTime("NextTry", new Timestamp(0L))
				.after(new Timestamp(System.currentTimeMillis())))
			return false;
		return true;
	}
	
	public void beginRegistration(MailResult mail) {
		app.getEmailSender().start(mail, "Please wait, registering your software.", EmailSender.MODE_SHOW_DIALOG);
		// REGISTERING is broadcast as soon as sending starts; success or failure arrives later
		// through onStatusChanged.
		app.broadcastSequenceChange(Command.REGISTERING);
	}
	
	public void remindLater() {
		Preferences settings = app.getSettingsStore();
		// Postpones by one AppConstants.dayMillis from now, so a choice made at time T keeps
		// shouldPrompt false until T plus that interval.
		Timestamp nextTry = new Timestamp(System.currentTimeMillis() + AppConstants.dayMillis);
		settings.clearRegistrationKey("Sent");
		settings.clearRegistrationKey("Skip");
		settings.setRegistrationTime("NextTry", nextTry);
		app.broadcastSequenceChange(Command.REGISTRATION_POSTPONED);	// remind later
	}
	
	public void neverAskAgain() {
		Preferences settings = app.getSettingsStore();
		settings.clearRegistrationKey("Sent");
		// Skip stays true until the success path clears it, so shouldPrompt returns false until
		// then.
		settings.setRegistrationBoolean("Skip", true);
		settings.clearRegistrationKey("NextTry");
		app.broadcastSequenceChange(Command.REGISTRATION_DECLINED);
	}
	
	private void onAction(ActionEvent e) {
		// Commands are matched by prefix, so any command beginning with one of these words counts;
		// "register" needs the dialog that createDialog stored.
		if (e.getActionCommand().startsWith("register")) {
			beginRegistration(dialog.createMail()); 
		} else if (e.getActionCommand().startsWith("never")) {
            // neverAskAgain runs only when the user answers Yes; No leaves every setting
            // unchanged.
            if (JOptionPane.showConfirmDialog(frame,
                    "You must register to activate the iPAS email function.\nAre you sure you want to ignore the iPAS registration?", "iPAS Registration",
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
            	neverAskAgain();
            }
		} else if (e.getActionCommand().startsWith("later")) {
			remindLater();
		}
	}
	
	public RegistrationPanel createDialog(Frame fr) {
		this.frame = fr;
		dialog = new RegistrationPanel(frame, app);
		dialog.addChoiceListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onAction(e);
			}});
		return dialog;
	}
	
	public void clearDialog() {
		dialog = null;
	}
	
	public void showFor(ScriptRunner sr) {
		// The local variable shadows the field, but createDialog also stores the panel in the
		// field, which clearDialog resets once setVisible returns.
		RegistrationPanel dialog = createDialog(sr.getFrame());
		RegistrationWindow win = new RegistrationWindow(dialog, sr);
		win.setVisible(true);
		clearDialog();
	}
	
}
