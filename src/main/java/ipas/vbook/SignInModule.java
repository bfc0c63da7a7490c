/*
 * Runs the sign-in step of a flow. start builds a SignInPanel on the Swing thread, shows it on the
 * stage and activates it; stop detaches and disposes it. The panel reports through property
 * changes. An add-user click lowers the curtain and jumps to the label given as "AddUser", and a
 * sign-in click lowers the curtain and advances the flow. Each user lookup shows or hides the
 * settings and notation buttons. Both targets come from the command parameters and may be null.
 */
package ipas.vbook;

import ipas.command.CommandBase;
import ipas.command.TrackParams;
import ipas.dialog.CommentTag;
import ipas.stage.StagePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

public class SignInModule extends CommandBase {
    public static String moduleId = "VBOOK_SIGNIN";

    private SignInPanel signInPanel;

    private String addUserTarget = null;

    private String settingsTarget = null;

    /**
     * Property names and values are compared ignoring case, so the panel's "UserLookup" with
     * "found" matches the checks below.
     */
    PropertyChangeListener propertyListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent event) {

            if (event.getPropertyName().equalsIgnoreCase("AddUserClick")) {
                // The listener passed in runs after the curtain is lowered, and it stops this
                // module before moving on.
                getView().lowerCurtain(addUserListener);
            }

            if (event.getPropertyName().equalsIgnoreCase("SignInClick")) {
                getView().lowerCurtain(signInListener);
            }

            // -- Set buttons that are available only if the user is signed in
            if (event.getPropertyName().equalsIgnoreCase("UserLookUp")) {
                // Without a Settings target the button state is left unchanged, whether or not a
                // user was found.
                if (settingsTarget == null)
                    return;

                try {
                    CommentTag settingsTag = null;

                    if (((String) event.getNewValue())
                            .equalsIgnoreCase("Found")) {
                        // For target "S" the tag value becomes goto:S?bottomLeft&persist, followed
                        // by a closing quote and an alt hint attribute.
                        settingsTag = new CommentTag(null, "settings",
                                CommentTag.buttonKey,
                                "goto:" + settingsTarget
                                        + "?bottomLeft&persist"
                                        + "\" alt=\"hint:Change My Settings\"");
                    } else {
                        settingsTag = new CommentTag(null, "settings",
                                CommentTag.buttonKey, "hide");
                    }
                    // Tags go to the flow's event dispatcher. Any exception is swallowed, so if
                    // the first tag fails the second is not added.
                    getFlow().getEventDispatcher().addTag(settingsTag);

                    CommentTag mwtTag = null;

                    if (((String) event.getNewValue())
                            .equalsIgnoreCase("Found")) {
                        mwtTag = new CommentTag(null, "MWT",
                                CommentTag.buttonKey, "?topLeft"
                                + "&persist"
                                + "\" alt=\"hint:Notation Studio\"");
                    } else {

                        mwtTag = new CommentTag(null, "MWT",
                                CommentTag.buttonKey, "hide");
                    }
                    getFlow().getEventDispatcher().addTag(mwtTag);
                } catch (Exception e) {
                }
            }

        }
    };

    private ActionListener addUserListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            // Stopping first removes the panel from the stage before the jump.
            stop();
            getContext().gotoLabel(addUserTarget);
        }
    };

    private ActionListener signInListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            stop();
            advance();
        }
    };

    public SignInModule(TrackParams command) {
        super(command, moduleId);
        addUserTarget = command.getString("AddUser", (String) null);
        settingsTarget = command.getString("Settings", (String) null);
    }

    @Override
    public synchronized void start() {
        // A start while already active does nothing, so one panel is built per activation.
        if (isActive()) {
            return;
        }
        super.start();

        try {
            // Panel creation and display run later on the event thread. Only a failure to schedule
            // reaches the outer catch, which stops the module and moves the flow on.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try{
                        getFlow().getHelpLinks().selectHelp("PublisherSignin");
                        signInPanel = getFlow().getActivePlan()
                                .createMediaView();
                        // The listener is attached before activate, so the UserLookup event fired
                        // by the first lookup is seen.
                        signInPanel.addPropertyChangeListener(propertyListener);
                        StagePanel stage = getView();
                        stage.addContent(signInPanel);
                        stage.revealStage();
                        signInPanel.applySkin(getFlow().getSkinDecorator());
                        signInPanel.activate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            stop();
            advance();
        }
    }

    @Override
    public synchronized void stop() {
        // A stop while inactive returns at once. Teardown uses the panel set up by start's
        // deferred task.
        if (!isActive()) {
            return;
        }
        super.stop();
        signInPanel.removePropertyChangeListener(propertyListener);
        getView().removeContent(signInPanel);
        signInPanel.cleanup();
        // Clearing the reference means the next start builds a fresh panel.
        signInPanel = null;
    }

}
