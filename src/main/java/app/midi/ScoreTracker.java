package app.midi;

import app.audio.MidiUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.sound.midi.Instrument;
import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Synthesizer;
import javax.swing.AbstractButton;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Plays a lesson song on the sequencer and synthesizer. The tracks are switched on and off by their
 * role in the song: solo (the selected part), accompaniment (the other parts) and click.
 */
public class ScoreTracker implements MetaEventListener {

    public static int KIND_PLAY = 1;
    public static int KIND_PAUSE = 2;
    public static int KIND_STOP = 3;

    private Sequencer sequencer;
    private Synthesizer synthesizer;
    private MidiSong song = null;
    private boolean[] roleEnabled = {true, true, true, true, true};
    private Vector listeners = new Vector();

    /** Opens the player with the given MIDI file as its start-up sequence. */
    public ScoreTracker(String file) throws Exception {
        sequencer = MidiSystem.getSequencer(false);
        sequencer.open();
        sequencer.addMetaEventListener(this);
        synthesizer = MidiSystem.getSynthesizer();
        try {
            synthesizer.open();
            sequencer.getTransmitter().setReceiver(synthesizer.getReceiver());
        } catch (MidiUnavailableException ex) {
            // without a sound output the sequencer still keeps the time
            System.out.println("ScoreTracker: no synthesizer output: " + ex.getMessage());
        }
        File f = new File(file);
        if (f.exists()) sequencer.setSequence(MidiSystem.getSequence(f));
    }

    /** Adds the instruments of a soundbank file; without the file the synthesizer keeps its own. */
    public void loadSoundbank(String path) {
        if (!new File(path).exists()) return;
        try {
            synthesizer.loadAllInstruments(MidiSystem.getSoundbank(new File(path)));
        } catch (Exception ex) {
            fire(Command.ofString(this, "Unable to load the soundbank " + path + ": " + ex.getMessage()));
        }
    }

    /** Name of a General MIDI program, numbered from 1. */
    public String programName(int program) {
        Instrument[] instruments = synthesizer.getAvailableInstruments();
        for (int i = 0; i < instruments.length; i++) {
            if (instruments[i].getPatch().getBank() == 0 && instruments[i].getPatch().getProgram() == program - 1)
                return instruments[i].getName().trim();
        }
        return "Program " + program;
    }

    public MidiSong loadSong(String path, int mode) throws Exception {
        MidiSong loaded = new MidiSong(this, path, mode);
        setSong(loaded);
        return loaded;
    }

    public MidiSong newSong(Sequence sequence) {
        return new MidiSong(this, sequence);
    }

    public void setSong(MidiSong song) {
        stop();
        this.song = song;
        try {
            sequencer.setSequence(song.getSequence());
        } catch (Exception ex) {
            fire(Command.ofString(this, "Unable to play the song: " + ex.getMessage()));
            return;
        }
        sequencer.setTempoFactor(song.getSpeed());
        applyRoles();
        fire(Command.ofSequencer(this, sequencer));
    }

    public MidiSong getSong() {
        return song;
    }

    public boolean isReady() {
        return song != null;
    }

    public Sequencer getSequencer() {
        return sequencer;
    }

    public void setRole(int role, boolean enabled) {
        roleEnabled[role] = enabled;
        applyRoles();
    }

    public boolean isRoleEnabled(int role) {
        return roleEnabled[role];
    }

    // parts before the click track are accompaniment too
    private void applyRoles() {
        if (song == null) return;
        for (int i = 0; i < song.getTrackCount(); i++) {
            int role = song.getTrackRole(i);
            if (role == MidiSong.rolePreClick) role = MidiSong.roleOther;
            sequencer.setTrackMute(i, !roleEnabled[role]);
        }
    }

    public void setPlaybackSpeed(float speed) {
        sequencer.setTempoFactor(speed);
    }

    public void start() {
        if (song == null || sequencer.isRunning()) return;
        applyRoles();
        sequencer.start();
        fire(Command.ofInt(this, KIND_PLAY));
    }

    /** Pauses; start() goes on from the same tick. */
    public void stop() {
        if (!sequencer.isRunning()) return;
        sequencer.stop();
        fire(Command.ofInt(this, KIND_PAUSE));
    }

    public void reset() {
        sequencer.stop();
        sequencer.setTickPosition(0);
        fire(Command.ofInt(this, KIND_STOP));
    }

    public boolean isPlaying() {
        return sequencer.isRunning();
    }

    public boolean isStopped() {
        return !sequencer.isRunning();
    }

    public long getTick() {
        return sequencer.getTickPosition();
    }

    /** Ticks per millisecond at the current tempo and speed. */
    public double getRate() {
        return MidiUtil.msToTicks(sequencer, 1000) / 1000.0;
    }

    public void meta(MetaMessage message) {
        if (message.getType() == 47) {
            reset();
            fire(Command.ofEmpty(this));
        }
    }

    /** Switches the roles from check boxes whose action commands are Benchmark, Accompaniment and Clicks. */
    public ActionListener getActionHandler() {
        return new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean on = ((AbstractButton) e.getSource()).isSelected();
                if (e.getActionCommand().equals("Benchmark")) setRole(MidiSong.roleSelected, on);
                if (e.getActionCommand().equals("Accompaniment")) setRole(MidiSong.roleOther, on);
                if (e.getActionCommand().equals("Clicks")) setRole(MidiSong.roleClick, on);
            }
        };
    }

    /** Sets the channel volume from a slider of 0..127. */
    public ChangeListener getChangeHandler() {
        return new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                MidiChannel[] channels = synthesizer.getChannels();
                for (int i = 0; i < channels.length; i++) {
                    if (channels[i] != null) channels[i].controlChange(7, ((JSlider) e.getSource()).getValue());
                }
            }
        };
    }

    private void fire(final Command command) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    CommandListener l = (CommandListener) listeners.elementAt(i);
                    if (command.isKind(Command.KIND_INT)) l.onInt(command);
                    if (command.isKind(Command.KIND_STRING)) l.onString(command);
                    if (command.isKind(Command.KIND_SEQUENCER)) l.onSequencer(command);
                    if (command.isKind(Command.KIND_EMPTY)) l.onEmpty(command);
                }
            }
        });
    }

    public void addCommandListener(CommandListener l) {
        listeners.addElement(l);
    }
}
