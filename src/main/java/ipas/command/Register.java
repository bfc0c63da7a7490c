package ipas.command;

import ipas.AppConstants;
import ipas.gui.RegistrationPanel;
import ipas.stage.StagePanel;
import ipas.core.Preferences;
import ipas.licensing.Command;
import ipas.core.StateListener;
import ipas.licensing.RegistrationPrompt;

/**
 * This step handles presentation of the registration panel.
 */

public class Register extends CommandBase {
    public static String REGISTER_TAG = "REGISTER";

    private RegistrationPrompt registration;
    private boolean ifNeeded = false;
    private RegistrationPanel registerForm = null;
    private StateListener registerListener;

    public Register(TrackParams dir) {
        super(dir, REGISTER_TAG);
        registration = dir.getNavigator().getRegistrationPrompt();
        ifNeeded = dir.hasOption("IfNeeded");
    }

    @Override
    public synchronized void start() {
        if (isActive()) {
            return;
        }
        Preferences config = getFlow().getSettingsStore();
        if (ifNeeded && !registration.shouldPrompt() | config.isLabLogIn()) {
           this.stop();
           this.advance();
           return;
        }
        // In lab mode the step is skipped when the test reporter has no name.
        if (config.isLabLogIn() &&
          !getFlow().getTestReporter().hasName()) {
           this.stop();
           this.advance();
           return;
        }
        registerListener = new StateListener() {
            @Override
            public void handleSequence(Command cmd) {
                int en = cmd.getArgument();
                // Any of these four outcomes ends the step; all other sequence events are ignored.
                boolean finished = (en == Command.REGISTRATION_FAILED)
                      | (en == Command.REGISTERED)
                      | (en == Command.REGISTRATION_POSTPONED)
                      | (en == Command.REGISTRATION_DECLINED);
                if (finished) {
                    Register.this.stop();
                    Register.this.advance();
                }
            }
        };
        getFlow().addListener(registerListener, "CmdRegister");
        registerForm = getFlow().getRegistrationPrompt().createDialog(getSession().getFrame());
        registerForm.setTitleColor(getFlow().getSkinDecorator());
        // With overrideSecurity, the form buttons are enabled regardless.
        if (AppConstants.overrideSecurity) {
            registerForm.setButtonsEnabled(true);
        }
        StagePanel stage = getView();
        stage.addContent(registerForm);
        stage.revealStage();
        super.start();
    }

    @Override
    public synchronized void stop() {
        // The guard makes stop safe to call twice, since both the finished events and the skip
        // paths call it.
        if (!isActive()) {
            return;
        }
        super.stop();
        // The form and the listener are always set together in start, so one check covers both.
        if (registerForm != null) {
            getFlow().removeListener(registerListener);
            getView().removeContent(registerForm);
            registration.clearDialog();
            registerForm = null;
        }
    }
}
