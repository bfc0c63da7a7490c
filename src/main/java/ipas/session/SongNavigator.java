package ipas.session;

import ipas.licensing.AnalyzerSession;
import ipas.script.ScriptEvent;
import ipas.script.ScriptListener;
import ipas.script.ScriptRunner;
import ipas.pad.SessionState;
import ipas.pad.SongLibrary;

import java.awt.Frame;
import java.io.IOException;
import java.util.Vector;

/**
 * A manager for profile (song) selections within one session.
 */
public class SongNavigator {

    // the list of found profiles
    private ProfileListModel songs;

    // the index of the currently selected profile
    private int selectedIndex = -1;

    // a list of ScriptListener objects to notify of selection changes
    //   listeners implement the ScriptListener interface
    private Vector listeners = new Vector();

    // a selected profile that is not in the list
    private StudentProfile extraSong = null;

    /**
     * Replaces the list and clears the selection without notifying listeners.
     */
    public void loadSongs(AnalyzerSession session,
                          SessionState state) {
        String path = session.getPathConfig().getUsersFile();
        setSongs( new ProfileListModel(path,
                                       state.getSongLibrary()) );
    }
    public boolean saveChanges(Frame owner,
                               ScriptRunner runner,
                               StudentProfile profile) {
        ProfileEntryDialog dialog = new ProfileEntryDialog(runner,
                                                           profile);
        dialog.setVisible(true);
        // Read as soon as setVisible returns; the method returns true only when the dialog was
        // confirmed and the save succeeded.
        if (dialog.isConfirmed() ) {
            try {
                dialog.applyTo(profile);
                // Saves through the runner's settings, not through this navigator's list.
                runner.getSettings().getSongs().save();
            } catch (IOException ex) {
                // show an error
                javax.swing.JOptionPane.showMessageDialog(owner,
                                                          ex.getMessage(),
                                                          "Unable to save changes",                                                             javax.swing.JOptionPane.ERROR_MESSAGE);
                // applyTo has already changed the profile, so a failed save leaves it edited but
                // unsaved.
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the contents of the list box and resets the current selection
     */
    public void setSongs(ProfileListModel songs) {
        this.songs = songs;
        // deselect
        selectedIndex = -1;
    }
    // set/get selection
    /**
     * Notifies listeners of a selection change, or clears selection.
     *
     */
    public void selectSong(StudentProfile song) {
        extraSong = null;
        if (song == null) { // deselect
            selectedIndex = -1;
        } else {
            // songs must be set first; a profile absent from the list is kept as extraSong so
            // getSelectedSong still returns it.
            selectedIndex = songs.indexOf( song );
            if (selectedIndex == -1) {
                // not found in list
                extraSong = song;
            }
        }
        // Notifies even when the selection did not change.
        notifyListeners();
    }

    public StudentProfile getSelectedSong() {
        // With no index, returns the out-of-list profile, or null.
        if (selectedIndex == -1) return extraSong;
        return songs.getProfile(selectedIndex);
    }

    public void clearSelection() {
        boolean hadExtra = extraSong != null;
        extraSong = null;
        // Notifies only when something was selected, unlike selectSong.
        if (selectedIndex != -1 || hadExtra) {
            selectedIndex = -1;
            notifyListeners();
        }
    }

    // access delegated to the list of profiles

    public SongLibrary getSongLibrary() {
        return songs.getSettings();
    }
    public ProfileListModel getSongs() {
        return songs;
    }
    public int getSongCount() {
        // These delegates need loadSongs or setSongs to have run first.
        return songs.size();
    }
    public StudentProfile getSong(int index) {
        return songs.getProfile(index);
    }
    public StudentProfile findSong(String name) {
        return songs.findProfile(name);
    }

    // listener / notification actions

    /**
     * Notifies each attached ScriptListener of a selection change
     */
    public void notifyListeners() {
        // create an event for this frame
        ScriptEvent event = ScriptEvent.forEvent(this);
        // notify every listener
        for (int i = 0; i < listeners.size(); i++) {
            ScriptListener listener = (ScriptListener) listeners.elementAt(i);
            // Listeners are called in the order added, on the calling thread.
            listener.onEvent(event);
        }
    }
    /**
     * Adds a listener to notify when the selection changes
     */
    public synchronized void addListener(ScriptListener listener) {
        listeners.addElement(listener);
    }
    /**
     * Removes a listener from the list of notifiees
     */
    public synchronized void removeListener(ScriptListener listener) {
        listeners.removeElement(listener);
    }
}
