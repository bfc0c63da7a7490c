package app.midi;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import org.junit.jupiter.api.Test;

class MidiRecorderTest {

    private static MidiEvent note(int command, int key, long tick) throws Exception {
        return new MidiEvent(new ShortMessage(command, 0, key, command == ShortMessage.NOTE_ON ? 100 : 0), tick);
    }

    private static List<Long> noteTicks(Track t) {
        List<Long> ticks = new ArrayList<>();
        for (int i = 0; i < t.size(); i++)
            if (t.get(i).getMessage() instanceof ShortMessage) ticks.add(t.get(i).getTick());
        return ticks;
    }

    @Test
    void quantizedNotesKeepTheirLengthAndCloseAOneUnitGap() throws Exception {
        Sequence seq = new Sequence(Sequence.PPQ, 480);
        Track played = seq.createTrack();
        Track quantized = seq.createTrack();
        MidiRecorder recorder = new MidiRecorder();
        List<MidiEvent> heard = new ArrayList<>();
        recorder.addListener(new PlaybackAdapter() {
            public void onFinished(Datum d) {
                heard.add(d.asEvent());
            }
        });
        recorder.setQuantization(120, quantized);
        recorder.reset();
        recorder.setTrack(played);
        recorder.startRecording();
        assertTrue(recorder.isRecording());
        recorder.record(note(ShortMessage.NOTE_ON, 60, 5));
        recorder.record(note(ShortMessage.NOTE_OFF, 60, 230));
        recorder.record(note(ShortMessage.NOTE_ON, 62, 370));
        recorder.record(note(ShortMessage.NOTE_OFF, 62, 590));
        recorder.stopRecording();

        assertEquals(List.of(0L, 360L, 360L, 600L), noteTicks(quantized));
        assertEquals(List.of(0L, 360L, 360L, 600L), noteTicks(played));
        assertEquals(8, heard.size());
        assertFalse(heard.contains(null));

        // a second take puts only its own notes on the quantized track
        recorder.startRecording();
        recorder.record(note(ShortMessage.NOTE_ON, 64, 1000));
        recorder.record(note(ShortMessage.NOTE_OFF, 64, 1190));
        recorder.stopRecording();
        assertEquals(List.of(0L, 360L, 360L, 600L, 960L, 1200L), noteTicks(quantized));
    }
}
