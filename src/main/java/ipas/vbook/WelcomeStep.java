/*
 * Shows a continue panel from the active plan and waits for a "ContinueClick" property change.
 * That event lowers the curtain, then stops and advances the step. The panel is built and added
 * later on the Swing event thread, so start returns before welcomePanel is set. onNotify forwards
 * skin changes while the panel exists. stop detaches the listener, removes and hides the panel and
 * clears it.
 */
package ipas.vbook;

import ipas.command.CommandBase;
import ipas.command.TrackParams;
import ipas.licensing.SkinDecorator;
import ipas.stage.StagePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

public class WelcomeStep extends CommandBase {
    public static String welcomeId = "VBOOK_WELCOME";
    private ContinuePanel welcomePanel = null;

    public WelcomeStep(TrackParams instructionLine) {
        super(instructionLine, welcomeId);
    }

    PropertyChangeListener continueWatcher = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent event) {
            // The property name is compared ignoring case; other property changes are ignored.
            if (event.getPropertyName().equalsIgnoreCase("ContinueClick")) {
                getView().lowerCurtain(continueListener);
            }
        }
    };

    private ActionListener continueListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            stop();
            advance();
        }
    };

    public void onNotify(SkinDecorator obj) {
        if (welcomePanel != null)
            welcomePanel.applyDisplayFilter(obj);
    }

    public synchronized void start() {
        if (isActive())
            return;

        super.start();
        try {
            // Errors while building the panel are printed inside run and do not stop the step; the
            // outer catch covers only scheduling the task.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        welcomePanel = getFlow().getActivePlan().createContinuePanel();
                        welcomePanel.addPropertyChangeListener(continueWatcher);
                        StagePanel stage = getView();
                        stage.addContent(welcomePanel);
                        stage.revealStage();
                        // The current skin is applied once here; later changes arrive through
                        // onNotify.
                        welcomePanel.applyDisplayFilter(getFlow().getSkinDecorator());
                        welcomePanel.showPage();
                    } catch (Exception exception1) {
                        exception1.printStackTrace();
                    }
                }
            });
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
        welcomePanel.removePropertyChangeListener(continueWatcher);
        getView().removeContent(welcomePanel);
        welcomePanel.hidePage();
        // Clearing the panel makes onNotify do nothing until the next start creates a new one.
        welcomePanel = null;
    }
}
