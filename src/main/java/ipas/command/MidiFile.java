/*
 * Loads a MIDI song for later play steps and picks which track is the student's part. The
 * constructor maps the Layout option to a load mode. It then looks for the file next to the
 * session script or in the shared midi folder, and failing that it decrypts a matching pmd file
 * into a temporary MIDI file. It loads the song through the flow's player and pre-selects a track
 * from the Benchmark option. On start, a song with no selected track is matched against the
 * current profile's instrument, and if that fails a picker panel is shown. advance removes the
 * picker. getSequence hands the loaded song to other steps.
 */
package ipas.command;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import app.audio.ConfigOverride;
import app.midi.FileCipher;
import app.midi.MidiSong;
import app.util.FileUtil;
import ipas.gui.GroupChooserPanel;
import ipas.session.StudentProfile;

/**
 * This command loads the selected Midi song.
 */

public class MidiFile extends CommandBase {
    public static String MIDI_TAG = "MIDIFILE";

    private MidiSong sequencer;
    private String fileName;
    private GroupChooserPanel picker;
    private int layoutMode;
    private String benchmark;
    private ActionListener pickerListener;

    public MidiFile(TrackParams dir) {
        super(dir, MIDI_TAG);
        fileName = dir.getSub();
        // Prefix matches on the upper-cased value: "LABELS" gives the named mode and "PROGRAM2"
        // the brass mode. Anything else, including the default "PROGRAM", gives the find-click
        // mode.
        String layoutName = dir.getString("Layout", "PROGRAM").toUpperCase();
        if (layoutName.startsWith("LABEL")) {
            layoutMode = MidiSong.modeNamed;
        }
        else if (layoutName.startsWith("PROGRAM2")) {
           layoutMode = MidiSong.modeBrass;
        }
        else {
            layoutMode = MidiSong.modeFindClick;
        }

        // findMidiFile returns a directory ending in a slash, or an empty string when neither
        // location has the file.
        String path = findMidiFile(fileName);
        if (path.length() == 0) {
            // Try the encoded version, decrypting it to a temporary file
            // in the lib folder.
            String tempName = FileUtil.removeExtension(fileName, "mid");
            // The name's mid extension is swapped for pmd, and the same two directories are
            // searched for that name.
            tempName = FileUtil.replaceExtension(tempName, "pmd");

            String sourceDir = findMidiFile(tempName);
            if (sourceDir.length() != 0) {
                // A decrypted song is always written to lib/temp.mid. Decryption errors are
                // swallowed, so a failed decrypt shows up as the load error logged below.
                fileName = "temp.mid";
                path = "lib/";
                try {
                    FileCipher.decrypt(sourceDir + tempName, path + fileName);
                }
                catch (Exception ignore) {
                }
            }
        }

        try {
            // If no directory was found, path is empty and fileName is tried as given, relative to
            // the working directory.
            sequencer = getFlow().getMidiPlayer().loadSong(path + fileName, layoutMode);
        }
        catch (Exception exc) {
            getSession().logMessage("Error loading " + path + fileName + "\nReason: " + exc.getMessage());
        }
        benchmark = dir.getString("Benchmark", "");
        if (sequencer != null) {
            int match;
            try {
                // A numeric Benchmark is used directly as the track index. Anything else,
                // including the empty default, is looked up as a track name.
                match = new Integer(benchmark);
            }
            catch (Exception exc) {
                match = sequencer.findTrackIndex(benchmark);
            }
            sequencer.setSelectedTrack(match);
        }
    }

    private String findMidiFile(String filePath) {
        String path = getSession().getPath();
        File source = new File(path);
        // For a session file "/x/lessons/a.txt", this checks "/x/lessons/" first and then
        // "/x/shared files/midi/".
        String dirPath = source.getParent() + '/';
        if (!FileUtil.fileExists(dirPath + filePath)) {
            dirPath = new File(dirPath).getParent() + "/shared files/midi/";
            if (!FileUtil.fileExists(dirPath + filePath)) {
                dirPath = "";
            }
        }

        return dirPath;
    }

    /**
     * If the current student profile includes a selected instrument
     * and this instrument matches an instrument available for this file,
     * go ahead and automatically select it.
     */

    private boolean selectInstrument() {
        StudentProfile student = getSongNavigator().getSelectedSong();
        if (student == null) {
            return false;
        }
        ConfigOverride instrument = student.getSchool();
        if (instrument == null) {
            return false;
        }

        // When the instrument name matches no track, the selected track stays null and the caller
        // falls back to the picker.
        sequencer.setSelectedTrack(sequencer.findTrackIndex(
                instrument.getInstrumentName()));

        if (sequencer.getSelectedTrack() == null) {
            getSession().logMessage("The instrument [" +
                    instrument + "] can not be used with this lesson.");
            return false;
        }
        // The profile's instrument is selected in the song library, and the step advances only on
        // this success path.
        getSongLibrary().selectSong(instrument);
        advance();
        return true;
    }

    /**
     * Displays a list from which the user should select a track/instrument
     * to start the exercise.
     */

    private void showInstrumentPicker() {
        pickerListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The picker's zero-based index is shifted up by one to get the track index.
                sequencer.setSelectedTrack(picker.getSelectedIndex() + 1);
                getSongLibrary().selectByName(picker.getSelectedGroup());
                advance();
                picker = null;
            }
        };

        ConfigOverride instrument = getLayout().getSelectedSong();
        String instrumentName = null;
        if (instrument != null) {
            instrumentName = instrument.getInstrumentName();
        }
        picker = new GroupChooserPanel(getFlow(),
                "Pick an Instrument", sequencer.getTrackNames(),
                instrumentName);
        picker.addNextListener(pickerListener);
        getView().addContent(picker);
        picker.focusList();
    }

    @Override
    public synchronized void start() {
        if (isActive()) {
            return;
        }
        super.start();
        // A track already chosen through Benchmark skips both the profile match and the picker.
        if (sequencer.getSelectedTrack() == null) {
            boolean choose = selectInstrument();
            if (!choose) {
                showInstrumentPicker();
            }
        }
        else {
            advance();
        }
    }

    /**
     * Removes the instrument picker panel, if shown, before passing the
     * request on to the superclass.
     */

    @Override
    public void advance() {
        // Clearing the listener and panel here covers both advance paths: the profile match and
        // the picker's Next button.
        if (picker != null) {
            getView().removeContent(picker);
            picker = null;
            pickerListener = null;
        }
        super.advance();
    }

    public MidiSong getSequence() {
        return sequencer;
    }

}
