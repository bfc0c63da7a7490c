package ipas.plugins;

import ipas.AppConstants;
import ipas.command.CommandBase;
import ipas.command.TrackParams;
import ipas.account.setup.AccountSetupPanel;
import ipas.stage.StagePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** 
** The synchronous plug-in step that displays the AccountSetupPanel when 
** the program starts up.
**/
public class AccountSetupStep extends CommandBase {
	/**
	 * Name this step is registered under; it is passed to the base class in the constructor.
	 */
	public static String ACTIVITY_NAME = "3D_SETUP_ACCOUNT";

   /** To show the account setup view */
   private AccountSetupPanel accountSetupView = null;

	/** To execute only if the setup has not yet been completed */
	private boolean ifNeeded;

	/** To execute only if the AccountSetupPanel has not yet been shown during the session */
	private boolean askOnce;

   /*** Constructor ***/

	public AccountSetupStep(TrackParams cmd) throws Exception {
		super(cmd, ACTIVITY_NAME);
		// Both options are read once here, so later changes to the command do not affect this
		// step.
		ifNeeded = cmd.hasOption("IfNeeded");
		askOnce = cmd.hasOption("AskOnce");
	}

	/*** Control ***/

	/** Apply the current theme to the account setup view */
	private void showAccountSetup() {
		accountSetupView.applyTheme(getFlow().getSkinDecorator());
	}

   /** Display the account setup panel */
   @Override
   public synchronized void start() {
		if (isActive()) return;
		else super.start();

		// Three early exits, checked in this order: an existing FTP account with IfNeeded, a sent
		// registration unless overrideSecurity is on, and a panel already shown this session with
		// AskOnce. Each ends the step without showing anything.
		if (ifNeeded && getFlow().getSettingsStore().hasFtpAccount()) {
			// the setup has already been completed
			stop(); advance();
			return;
		}

		if (getFlow().getSettingsStore().isRegistrationSent() && 
			 !AppConstants.overrideSecurity) {
			// the user has already registered the program
			stop(); advance();
			return;
		}

		if (askOnce && getFlow().getSessionStats().contains("ACCOUNT_SETUP_SHOWN")) {
			// the AccountSetUp panel has already been shown once during the session.
			stop(); advance();
			return;
		}

		// Note that we have seen the account setup panel during the session
		getFlow().getSessionStats().putString("ACCOUNT_SETUP_SHOWN", "true");

		// Show the panel to allow the user to set up the account
		try {
			// The session flag is already set, so if building the panel fails the catch still
			// advances and AskOnce skips the panel later in the session.
			accountSetupView = new AccountSetupPanel(getFlow());

			accountSetupView.setActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// Only this command, in any letter case, ends the step; other actions leave
					// the panel up.
					if (ae.getActionCommand().equalsIgnoreCase("Setup3DAccount Passed")) {
						stop();
						advance();
					}
				}
			});

			StagePanel view = getView();
			view.revealStage();
			view.addContent(accountSetupView);
			// The theme is applied after the panel is on the stage and before activate().
			showAccountSetup();
			accountSetupView.activate();
		} 
		
		catch (Exception ex) { ex.printStackTrace(); stop(); advance(); }
	}

	/** Remove the account setup panel */
	@Override
	public synchronized void stop() {
		if (!isActive()) return;

		if (accountSetupView != null) accountSetupView.deactivate();
		getView().removeContent(accountSetupView);
		accountSetupView = null;
		// super.stop() runs last, so isActive() is still true while the panel is removed.
		super.stop();
	}
}
