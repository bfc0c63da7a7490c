/*
 * Runs an email form as a step in the flow. On start it first checks two gates, a restricted demo
 * licence and a lab login, and either one shows a notice and moves the flow on without building
 * the form. Otherwise it builds the panel and pre-fills the recipient from the step's sub text. It
 * then registers a state listener with the flow and either cancels a send already in progress or
 * checks registration. The Send and Cancel buttons both log a click, stop and advance. stop tears
 * down the listener and the panel and nulls both fields, so a later start rebuilds them.
 */
package ipas.command;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import ipas.dialogs.IniSettings;
import ipas.ui.EmailPanel;
import ipas.licensing.Command;
import ipas.core.StateListener;
import ipas.ui.MailResult;

/**
 * This step displays a window that may be used to send email.
 */

public class Email extends CommandBase {
    public static String EMAIL_TAG = "EMAIL";

    private EmailPanel emailForm = null;
    private String body;
    private StateListener emailListener = null;
    /**
     * Matches the action command by prefix, so any command beginning with "Send" or "Cancel"
     * counts; both end the step the same way.
     */
    private ActionListener buttonListener = new ActionListener() {
        public void actionPerformed(ActionEvent actionEvent) {
            if (actionEvent.getActionCommand().startsWith("Send")) {
                onSend();
            }
            if (actionEvent.getActionCommand().startsWith("Cancel")) {
                onCancel();
            }
        }
    };

    public Email(TrackParams dir) {
        super(dir, EMAIL_TAG);
        this.body = dir.getSub();
    }

    private void onSend() {
        getFlow().logMessage("MOUSE_CLICK");
        this.stop();
        this.advance();
    }

    private void onCancel() {
        getFlow().logMessage("MOUSE_CLICK");
        this.stop();
        this.advance();
    }

    @Override
    public synchronized void start() {
        // Guards against a second start while the form is already on the stage.
        if (isActive()) {
            return;
        }
        super.start();
        // In this branch and the next, stop is called before advance so the step is marked
        // finished before the flow moves on.
        if (getFlow().getTestReporter().isRestricted(IniSettings.STEP_1)) {
            JOptionPane.showMessageDialog(getSession().getFrame(),
                "This is a demonstration version and does not email.",
                "iPAS Demonstration", JOptionPane.INFORMATION_MESSAGE);
            this.stop();
            this.advance();
            return;
        }
        else if (getFlow().getSettingsStore().isLabLogIn()) {
            JOptionPane.showMessageDialog(getSession().getFrame(),
                "This is a lab version and does not email.",
                "iPAS Security", JOptionPane.INFORMATION_MESSAGE);
            this.stop();
            this.advance();
            return;
        }
        emailForm = new EmailPanel(getSession());
        // body is the sub text from the constructor; an empty string leaves the recipient field
        // unset.
        if (body.length() > 0) {
            emailForm.setRecipient(body);
        }
        // The null checks matter because stop nulls emailForm, and a callback may still arrive
        // after that. A setting event re-checks registration unless its step type is REGISTRATION,
        // then enables Send. A sequence event enables Send only when registration failed.
        emailListener = new StateListener() {
            @Override
            public void handleSetting(Command cmd) {
                if (emailForm != null) {
                    if (cmd.getStep().getType() != MailResult.REGISTRATION) {
                        checkRegistration();
                    }
                    emailForm.enableSend();
                }
            }

            @Override
            public void handleSequence(Command cmd) {
                if (cmd.getArgument() == Command.REGISTRATION_FAILED) {
                    if (emailForm != null) {
                        emailForm.enableSend();
                    }
                }
            }
        };
        emailForm.addSendListener(buttonListener);
        getView().addContent(emailForm);
        getFlow().addListener(emailListener, "CmdEmail");
        // A busy sender is cancelled rather than waited for, and Send is enabled straight away
        // without a registration check.
        if (getFlow().getEmailSender().isRunning()) {
            getFlow().getDialogManager().showMessageWithListener("iPAS eMailer", "Currently sending an email.  You can send this one shortly.", null);
            getFlow().getEmailSender().cancel();
            emailForm.enableSend();
        }
        else {
            checkRegistration();
        }
    }

    /**
     * Email may not be sent until the software has been registered, so
     * the registration dialog is shown if that has not happened yet.
     */

    private void checkRegistration() {
        // When registration has not been sent, the prompt is shown, but Send is still enabled
        // afterwards in either case.
        if (!getFlow().getSettingsStore().isRegistrationSent()) {
            getFlow().getDialogManager().showMessageWithListener("iPAS eMailer", "You must register your software before you can send email.", null);
            getFlow().getRegistrationPrompt().showFor(getSession());
        }
        emailForm.enableSend();
    }

    @Override
    public synchronized void stop() {
        super.stop();
        // Detaching the listener first stops flow events from reaching a panel that is being
        // released.
        if (emailListener != null) {
            getFlow().removeListener(emailListener);
        }
        if (emailForm != null) {
            emailForm.release();
            getView().removeContent(emailForm);
        }
        // Clearing both fields lets the isActive guard and a later start build fresh objects.
        emailForm = null;
        emailListener = null;
    }

}
