package ipas.command;

import ipas.gui.RegistrationPanel;
import ipas.stage.StagePanel;
import ipas.licensing.AppSettings;
import ipas.licensing.Command;
import ipas.licensing.EventAdapter2;
import ipas.licensing.RegistrationPrompt;

/**
 * This step handles presentation of the registration panel.
 */

public class Register extends CommandBase {
    public static String REGISTER_TAG = "REGISTER";

    private RegistrationPrompt registration;
    private boolean ifNeeded = false;
    private RegistrationPanel registerForm = null;
    private EventAdapter2 registerListener;

    public Register(Directive dir) {
        super(dir, REGISTER_TAG);
        registration = dir.getNavigator().getRegistrationPrompt();
        ifNeeded = dir.hasOption("IfNeeded");
    }

    @Override
    public synchronized void start() {
        if (isActive()) {
            return;
        }
        AppSettings config = getFlow().getSettingsStore();
        if (ifNeeded && !registration.shouldPrompt() | config.isLabLogIn()) {
           this.stop();
           this.advance();
           return;
        }
        if (config.isLabLogIn() &&
          !getFlow().getTestReporter().isReady()) {
           this.stop();
           this.advance();
           return;
        }
        registerListener = new EventAdapter2() {
            @Override
            public void handleElse(Command cmd) {
                int en = cmd.getResult();
                boolean finished = (en == Command.KIND_CLOSED)
                      | (en == Command.KIND_COMPLETED)
                      | (en == Command.KIND_CANCELLED)
                      | (en == Command.KIND_DECLINED);
                if (finished) {
                    Register.this.stop();
                    Register.this.advance();
                }
            }
        };
        getFlow().addListener(registerListener, "CmdRegister");
        registerForm = getFlow().getReportWriter().makeRegistrationPanel(getSession().getWindow());
        registerForm.setFrameHandler(getFlow().getFrameHandler());
        if (getFlow().getTestReporter().isTestMode()) {
            registerForm.setButtonsEnabled(true);
        }
        StagePanel stage = getView();
        stage.addContent(registerForm);
        stage.revealStage();
        super.start();
    }

    @Override
    public synchronized void stop() {
        if (!isActive()) {
            return;
        }
        super.stop();
        if (registerForm != null) {
            getFlow().removeListener(registerListener);
            getView().removeContent(registerForm);
            registration.clearDialog();
            registerForm = null;
        }
    }
}
