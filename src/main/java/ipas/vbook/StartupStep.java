/*
 * Runs the Installer once and acts on its result. "passed" lowers the curtain, and
 * continueListener then stops and advances the step; "failed" jumps to the "EXIT" label. If
 * creating or beginning the installer throws, the step stops and advances instead. stop()
 * dismisses the installer's timed dialog.
 */
package ipas.vbook;

import ipas.command.CommandBase;
import ipas.command.TrackParams;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class StartupStep extends CommandBase {
    public static String startupId = "VBOOK_STARTUP";
    private Installer installer = null;

    public StartupStep(TrackParams instructionLine) {
        super(instructionLine, startupId);
    }

    ActionListener resultListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            if (event.getActionCommand().equalsIgnoreCase("passed")) {
                getView().lowerCurtain(continueListener);
            }

            // Any other command is ignored, which leaves the step active.
            if (event.getActionCommand().equalsIgnoreCase("failed")) {
                getContext().gotoLabel("EXIT");
            }

        }
    };

    private ActionListener continueListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            stop();
            advance();
        }
    };

    public synchronized void start() {
        if (isActive())
            return;

        super.start();
        // installer stays set after stop, so a later start skips installation and moves straight
        // on.
        if (installer != null) {
            stop();
            advance();
            return;
        }
        try {
            installer = new Installer(getFlow(), resultListener);
            installer.begin();
        } catch (Exception exception) {
            exception.printStackTrace();
            stop();
            advance();
        }
    }

    public synchronized void stop() {
        if (!isActive())
            return;

        super.stop();
        if (installer != null)
            installer.dismiss();
    }
}
