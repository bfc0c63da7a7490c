package ipas.gui;

import static ipas.gui.Screens.*;
import static org.junit.jupiter.api.Assertions.*;

import app.midi.MidiSong;
import ipas.command.MidiFile;
import ipas.ui.NoteStateSource;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TimelinePanelTest {
	@TempDir
	Path home;

	static void note(Track t, int pitch, long from, long to) throws Exception {
		t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, pitch, 90), from));
		t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, pitch, 0), to));
	}

	@Test
	void showsTheExpectedNotesAndThePlayedOnesAsGraded() throws Exception {
		Sequence song = new Sequence(Sequence.PPQ, 480);
		song.createTrack();
		Track part = song.createTrack();
		part.add(new MidiEvent(new MetaMessage(3, "Flute".getBytes(), 5), 0));
		note(part, 72, 0, 480);
		note(part, 74, 480, 960);
		note(part, 76, 960, 1440);
		part.add(new MidiEvent(new MetaMessage(0x2F, new byte[0], 0), 1920));
		MidiSystem.write(song, 1, home.resolve("tune.mid").toFile());
		Screens s = new Screens(home);
		s.run("SCRIPT=Timeline/ID=9/", "song: MIDIFILE=tune.mid/Benchmark=1/", "SEQUENCER=song", "quiz: QUESTIONSET",
				"ASK=quiz/Question=Done?/Btns=Yes:1/");
		s.await(TimelinePanel.class);
		s.showStage();
		NoteRollPanel roll = s.await(NoteRollPanel.class);
		StaffPanel staff = s.await(StaffPanel.class);

		Track played = new Sequence(Sequence.PPQ, 480).createTrack();
		onEdt(() -> {
			s.session.getMidiEventSource().setTrack(played);
			s.session.getMidiEventSource().startRecording();
			for (int[] n : new int[][] { { 72, 0, 480 }, { 79, 1500, 1800 } }) {
				s.session.getMidiEventSource().record(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, n[0], 90), n[1]));
				s.session.getMidiEventSource().record(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, n[0], 0), n[2]));
			}
			s.session.getMidiEventSource().stopRecording();
			return null;
		});
		int ticksPerPixel = 480 / s.session.getSessionStats().getInt("PixelsPerBeat", 0);
		BufferedImage shown = paint(roll);
		assertEquals(Color.green, at(shown, staff, 72, 240, ticksPerPixel)); // played
		assertEquals(Color.green, at(shown, staff, 79, 1650, ticksPerPixel));
		assertEquals(Color.white, at(shown, staff, 74, 720, ticksPerPixel)); // expected, not played

		MidiSong expected = ((MidiFile) s.runner.getDirector().findStep("song")).getSequence();
		onEdt(() -> { s.session.loadScore(new NoteStateSource(expected.getSelectedTrack(), played)); return null; });
		shown = paint(roll);
		assertEquals(Color.green, at(shown, staff, 72, 240, ticksPerPixel)); // as written
		assertEquals(Color.pink, at(shown, staff, 79, 1650, ticksPerPixel)); // not in the song
		assertEquals(Color.red, at(shown, staff, 74, 720, ticksPerPixel)); // missed: crossed out
	}

	static Color at(BufferedImage image, StaffPanel staff, int pitch, long tick, int ticksPerPixel) {
		Rectangle r = staff.getPitchBounds(pitch);
		return new Color(image.getRGB((int) (tick / ticksPerPixel), r.y + r.height / 2));
	}

	static BufferedImage paint(NoteRollPanel roll) throws Exception {
		return onEdt(() -> {
			BufferedImage img = new BufferedImage(roll.getWidth(), roll.getHeight(), BufferedImage.TYPE_INT_RGB);
			roll.paint(img.getGraphics());
			return img;
		});
	}
}
