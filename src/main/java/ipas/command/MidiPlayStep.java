/*
 * Plays the song of a MidiFile step named by this step's sub text, which is looked up at
 * construction. start sets that song on the flow's player and, when Enable is given, sets the
 * accompaniment, benchmark and click roles. It then registers a listener and starts the sequencer.
 * A playback event of type TYPE_ALT ends the step. TYPE_RESERVED_B while the player is playing
 * hides the buttons and starts a short replay delay. Tick events drive the fingering chart. The
 * Replay button stops the sequencer and starts the same delay, which shows the buttons again and
 * restarts playback.
 */
package ipas.command;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.Track;
import javax.swing.Timer;

import app.audio.MidiUtil;
import app.midi.MidiSong;
import app.midi.ScoreTracker;
import ipas.fingering.Note;
import ipas.gui.BlinkingButton;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.Command;
import ipas.core.StateListener;
import ipas.licensing.ViewEvent;

/**
 * This command plays the selected Midi song.
 */

public class MidiPlayStep extends CommandBase {
    public static String PLAY_TAG = "PLAY";

    private boolean enabled, accompaniment, benchmark, clicks;
    private String trackLabel;
    private MidiSong sequence;
    private StateListener playListener;
    private boolean showFingering = false;
    private int lastNote = -1;
    private BlinkingButton replayButton = null;
    /**
     * A 500 ms delay, made one-shot in the constructor; restart resets any delay still pending.
     */
    private Timer replayTimer = new Timer(500,
       new ActionListener() {
         public void actionPerformed(ActionEvent e) {
             setButtonsVisible(true);
             getFlow().startSequencer();
         }
       });

    public MidiPlayStep(TrackParams dir) {
        super(dir, PLAY_TAG);
        trackLabel = dir.getSub();

        if (dir.hasOption("btnReplay")) {
            String label = dir.getString("btnReplay", (String)null);
            replayButton = createNavButton("Replay", label);
        }

        String enable = dir.getString("Enable", "").toUpperCase();
        // Any non-empty Enable turns role setting on, and keywords are found as substrings. For
        // example, "BENCHMARK,CLICKS" plays the selected track and clicks but mutes the
        // accompaniment.
        enabled = enable.length() > 0;
        benchmark = (enable.indexOf("BENCHMARK") != -1);
        accompaniment = (enable.indexOf("ACCOMPANIMENT") != -1);
        clicks = (enable.indexOf("CLICKS") != -1);

        showFingering = dir.hasOption("ShowFingering");

        MidiFile track =
           (MidiFile)(getContext().findStep(trackLabel));
        if (track == null) {
            getSession().logMessage(
                "Unknown track label:" + dir.getSource());
            return;
        }
        sequence = track.getSequence();
        initListener();
        replayTimer.setRepeats(false);
    }

    private void initListener() {
        playListener = new StateListener() {
            @Override
            public void handlePlayback(Command cmd) {
                int en = cmd.getArgument();
                // lastNote is reset on every playback event so the next tick shows the chart
                // again, even for the same note.
                lastNote = -1;
                if (en == Command.TYPE_ALT) {
                    stop();
                    advance();
                }
                if ((en == Command.TYPE_RESERVED_B) &&
                  getFlow().getMidiPlayer().isPlaying()) {
                    setButtonsVisible(false);
                    replayTimer.restart();
                }
            }

            @Override
            public void handleTick(Command cmd) {
                handleEvent(cmd);
            }
        };
    }

    private void handleEvent(Command cmd) {
        if (!isActive()) {
            return;
        }
        ScoreTracker tracker = cmd.getTrack();
        long position = cmd.getTime();

        // The track comes from the tracker's current song, not from this step's sequence field.
        Track track = tracker.getSong().getSelectedTrack();
        if (track == null) {
            return;
        }

        MidiEvent event = MidiUtil.eventAt(track, position);
        if (event == null) {
            return;
        }
        int noteNumber = MidiUtil.getNoteNumber(event);
        // The chart is redrawn only when the note changes, not on every tick within one held note.
        if (noteNumber != lastNote) {
            if (showFingering) {
                getDispatcher().showNote(getSongLibrary().getChart(noteNumber));
            }
        }
        lastNote = noteNumber;
    }

    @Override
    public void onButtonAction(java.awt.event.ActionEvent ev) {
        if (ev.getSource() == replayButton) {
            getFlow().stopSequencer();
            replayTimer.start();
        }
        else {
            super.onButtonAction(ev);
        }
    }

    @Override
    public synchronized void start() {
        if (isActive()) {
            return;
        }
        getDispatcher().fireComponentIndexEvent(replayButton, ViewEvent.TYPE_BOTTOM);
        AnalyzerSession session = getFlow();
        ScoreTracker tracker = session.getMidiPlayer();
        tracker.setSong(sequence);
        if (enabled) {
            // Without Enable, the roles are left as the player already had them.
            tracker.setRole(MidiSong.roleOther, accompaniment);
            tracker.setRole(MidiSong.roleSelected, benchmark);
            tracker.setRole(MidiSong.roleClick, clicks);
        }
        session.addListener(playListener, "CmdPlaySequence");
        session.startSequencer();
        super.start();
    }

    @Override
    public synchronized void stop() {
        // The listener is removed before the sequencer stops, and a null note clears any fingering
        // chart still shown.
        super.stop();
        getFlow().removeListener(playListener);
        getFlow().stopSequencer();
        if (showFingering) {
            getDispatcher().showNote((Note)null);
        }
        getDispatcher().fireComponentEvent(replayButton);
    }
}
