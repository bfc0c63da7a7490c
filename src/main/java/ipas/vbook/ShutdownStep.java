/*
 * Checks for unfinished work in the active plan before the application exits. On start it
 * remembers the running step, lowers the curtain and runs the check. If the product panel's
 * isIdle() returns true, or otherwise if the picker's canSend() returns true, one confirmation
 * dialog is shown. "yes" stops and advances; any other answer goes back to the remembered step and
 * reveals the stage. With nothing pending the step stops and advances at once.
 */
package ipas.vbook;

import ipas.command.CommandBase;
import ipas.command.TrackParams;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ShutdownStep extends CommandBase {
    public static String shutdownId = "VBOOK_SHUTDOWN";
    /**
     * The step a "no" answer returns to; it is captured each time start runs.
     */
    private CommandBase previousStep = null;

    public ShutdownStep(TrackParams directive) {
        super(directive, shutdownId);
    }

    private class ExitConfirmListener implements ActionListener {
        public ExitConfirmListener() {
        }

        public void actionPerformed(ActionEvent event) {
            // Compared ignoring case; every other command counts as a refusal.
            if (event.getActionCommand().equalsIgnoreCase("yes")) {
                stop();
                advance();
            } else {
                stop();
                getContext().gotoStep(previousStep);
                getView().revealStage();
            }
        }
    }

    private void checkPendingWork() {
        VBookCoordinator catalog = getFlow().getActivePlan();
        boolean canExit = true;
        if (catalog.getProductPanel().isIdle()) {
            getFlow()
                    .getDialogManager()
                    .showOptionDialog("Shutting Down...",
                            "There are still items being downloaded in the Media Downloader.\n\n" +
                                    "Do you want to exit anyway?", new ExitConfirmListener());
            canExit = false;
        }
        // canExit ensures that at most one confirmation dialog is shown per check.
        if (canExit && catalog.getVbookPicker().canSend()) {
            getFlow().getDialogManager().showOptionDialog("Shutting Down...",
                    "There are still emails being uploaded in My Files.\n\nDo you want to exit anyway?",
                    new ExitConfirmListener());
            canExit = false;
        }
        if (canExit) {
            stop();
            advance();
        }
    }

    public synchronized void start() {
        if (isActive())
            return;

        previousStep = getContext().getRunningStep();
        getView().lowerCurtain(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                getView().openCurtain();
            }
        });
        super.start();
        checkPendingWork();
    }

    public synchronized void stop() {
        if (!isActive())
            return;
        super.stop();
    }
}
