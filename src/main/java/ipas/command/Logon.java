/*
 * Asks the user to log in and turns the answer into a student profile. Which form appears depends
 * on two things: the GuestContest option gives a guest registration panel, a lab login setting
 * gives an ID and password panel, and otherwise an online panel is shown. Every form shares one
 * button listener, and onButton builds a StudentProfile from the form that exists, selects it in
 * the song navigator, stops and advances. For the lab panel, an ID or password that fails the
 * local roster check opens the online school account. That queues roster requests on the shared
 * SyncDialog and waits for its listener. A finished sync re-runs the check in checkLogon, while an
 * error jumps to the Fail label.
 */
package ipas.command;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import ipas.gui.LoginPanel;
import ipas.ui.OnlinePanel;
import ipas.gui.RegistrationPanel2;
import ipas.session.StudentProfile;
import school.gradebook.ServerRequest;
import school.gradebook.StatusEvent;
import school.gradebook.Student;
import school.gradebook.SyncDialog;
import school.gradebook.SyncListener;

/**
 * This step asks for a login.
 */

public class Logon extends CommandBase {
    public static String LOGON_TAG = "LOGON";

    private String title;
    /**
     * Captured at construction and passed to resetQueue each time the school account is opened.
     */
    public long startTime = System.currentTimeMillis();
    private SyncDialog roster;
    private SyncListener rosterListener;
    private Frame frame;
    private String failPage;
    private boolean logOff = false;
    private boolean isLab;
    private LoginPanel studentForm = null;
    private OnlinePanel onlineForm = null;
    private RegistrationPanel2 guestForm = null;
    private boolean guestContest = false;
    private boolean skipIfDone = false;

    private ActionListener buttonListener = new ActionListener() {
        public void actionPerformed(ActionEvent ev) {
            onButton();
        }
    };

    public Logon(TrackParams dir) {
        super(dir, LOGON_TAG);
        // Tags in the title are expanded once, here, not on each start.
        title = expandTags(dir.getSub());
        failPage = dir.getString("Fail", "");
        logOff = dir.hasOption("LogOff");
        skipIfDone = dir.hasOption("SkipIfDone");
        guestContest = dir.hasOption("GuestContest");
        // The frame and the roster dialog are fetched once and shared by every message box and
        // sync in this step.
        frame = getSession().getFrame();
        roster = getFlow().getOnlineLibrarian();
    }

    private void registerRosterListener() {
        // Only onFinished and onError act. Each one removes the listener first, so a later sync
        // started elsewhere does not re-run this step's checks.
        rosterListener = new SyncListener() {
            @Override
            public void onStart(StatusEvent ev) {
            }

            @Override
            public void onTaskEnd(StatusEvent ev) {
            }

            @Override
            public void onFinished(StatusEvent ev) {
                checkLogon(ev);
            }

            @Override
            public void onError(StatusEvent ev) {
                Logon.this.onRosterError(ev);
            }
        };
        roster.addSyncListener(rosterListener);
    }

    private void checkLogon(StatusEvent ev) {
        roster.removeSyncListener(rosterListener);
        // After the sync the lookup runs again against the roster just downloaded, using the same
        // ID and password fields.
        Student student = roster.findStudent(studentForm.getStudentId());

        // Verify that the ID is correctly entered.
        if (student == null) {
            String errorMessage =
                "The Student ID [" + studentForm.getStudentId() +
                "] was not found in the online class roster.";
            JOptionPane.showMessageDialog(frame,
                errorMessage, "iPAS Online Librarian",
                JOptionPane.ERROR_MESSAGE);
            // On either failure the form stays up and the listener is already removed, so the next
            // click starts the whole lookup again through findStudent.
            return;
        }

        // Verify that the password is correctly entered.
        if (!student.matchesUsername(studentForm.getPassword())) {
            JOptionPane.showMessageDialog(frame,
                "Incorrect Password.",
                "iPAS Online Librarian",
                JOptionPane.ERROR_MESSAGE);
            return;
        }

        // At this point the user is known to be correctly identified.
        StudentProfile record = new StudentProfile(
            getSongNavigator().getSongs(), student,
            studentForm.getInstrument());
        // The profile combines the navigator's song list, the matched student and the instrument
        // picked on the form.
        getSongNavigator().selectSong(record);
        stop();
        advance();
    }

    private void onRosterError(StatusEvent ev) {
        roster.removeSyncListener(rosterListener);
        stop();
        // A failure message of "timeout" gives "Invalid log in." then a new line with "Reason:
        // timeout". stop runs first so the form is gone before the jump.
        String errorMessage = "Invalid log in.\nReason:  " + ev.getFailureMessage();
        JOptionPane.showMessageDialog(frame,
            errorMessage, "iPAS Online Librarian",
            JOptionPane.ERROR_MESSAGE);
        // failPage defaults to an empty string when no Fail option was given.
        getContext().gotoLabel(failPage);
    }

    private void openSchoolAccount() {
        JOptionPane.showMessageDialog(frame,
            "iPAS will need to connect to the online school account to verify your ID and password.",
            "iPAS Online Manager", JOptionPane.INFORMATION_MESSAGE);
        // The queue is reset before the requests are added. The three requests open the site,
        // require students.lst to exist on it, and then fetch the roster into the local root.
        roster.setRemoteSubPath(getFlow().getSettingsStore().getEncodedAccount());
        roster.resetQueue(startTime);
        roster.enqueueTask(ServerRequest.forSite("Opening the online school account."));
        roster.enqueueTask(ServerRequest.forExistingFile(true, true,
            "students.lst", "There is currently nothing in the school account."));
        roster.enqueueTask(ServerRequest.forRoster(roster.getLocalRoot()));
        // The listener is registered before the dialog is shown so that the finish or error events
        // of this run reach checkLogon or onRosterError.
        registerRosterListener();
        roster.showDialog();
    }

    /**
     * Returns null both for an unknown ID and for a wrong password; in each case the answer
     * arrives later through the sync listener instead of from this call.
     */
    private Student findStudent() {
        Student result = roster.findStudent(studentForm.getStudentId());

        // If the student ID is not known locally, check the
        // server to see if this is a valid ID.
        if (result == null) {
            openSchoolAccount();
            return null;
        }

        // Verify that the password is correctly entered.
        if (!result.matchesUsername(studentForm.getPassword())) {
            openSchoolAccount();
            return null;
        }

        return result;
    }

    private void onButton() {
        getFlow().logMessage("MOUSE_CLICK");

        // Check to see if someone is trying to register at a contest.
        if (guestForm != null) {
            StudentProfile record = guestForm.getRegistration();
            getSongNavigator().selectSong(record);
            stop();
            advance();
            return;
        }

        if (studentForm != null) {
            // A partly filled lab form skips the roster check completely and proceeds with a
            // record built with an empty name.
            if (!studentForm.allFieldsFilled()) {
                StudentProfile record = studentForm.buildRecord("");
                getSongNavigator().selectSong(record);
                stop();
                advance();
                return;
            }

            // Otherwise we'll try to look up the student in the online class roster.
            Student student = findStudent();
            // A null result means a server check is now running, so the step stays active and
            // waits.
            if (student != null) {
                StudentProfile record = studentForm.buildRecord(student.getFullName());
                getSongNavigator().selectSong(record);
                stop();
                advance();
                return;
            }
        }

        if (onlineForm != null) {
            StudentProfile record = onlineForm.createProfile();
            getSongNavigator().selectSong(record);
            stop();
            advance();
        }
    }

    @Override
    public synchronized void start() {
        if (isActive()) {
            return;
        }

        // Skip this step if a profile has already been loaded.
        if (skipIfDone && (getSongNavigator().getSelectedSong() != null)) {
            stop();
            advance();
            return;
        }

        getView().revealStage();
        if (logOff) {
            // LogOff clears the current selection before the new form appears, so the profile is
            // chosen again.
            getSongNavigator().clearSelection();
        }
        // Read on every start, so a change to the lab setting between runs picks a different form.
        isLab = getFlow().getSettingsStore().isLabLogIn();
        if (guestContest) {
            guestForm = new RegistrationPanel2(getSession());
            guestForm.setStatusText(title);
            guestForm.addStartListener(buttonListener);
            getView().addContent(guestForm);
            guestForm.focusNameField();
        }
        else if (isLab) {
            studentForm = new LoginPanel(getSession());
            studentForm.setMessage(title);
            studentForm.addLoginListener(buttonListener);
            getView().addContent(studentForm);
        }
        else {
            onlineForm = new OnlinePanel(getSession());
            onlineForm.setTitle(title);
            onlineForm.addStartListener(buttonListener);
            onlineForm.revalidate();
            getView().addContent(onlineForm);
            getView().revalidate();
            onlineForm.focusNameField();
        }
        super.start();
    }

    @Override
    public synchronized void stop() {
        // Returning when inactive makes repeated stop calls harmless; checkLogon, onRosterError
        // and onButton all call stop.
        if (!isActive()) {
            return;
        }
        if (onlineForm != null) {
            onlineForm.removeStartListener(buttonListener);
            getView().removeContent(onlineForm);
        }
        if (studentForm != null) {
            studentForm.removeLoginListener(buttonListener);
            getView().removeContent(studentForm);
        }
        if (guestForm != null) {
            guestForm.removeStartListener(buttonListener);
            getView().removeContent(guestForm);
        }
        onlineForm = null;
        studentForm = null;
        super.stop();
    }

}
