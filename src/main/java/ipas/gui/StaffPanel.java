package ipas.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.sound.midi.Track;

import app.audio.KeySignatures;
import app.midi.MidiSong;
import app.midi.NoteRange;
import app.midi.ScaleMapper;
import app.midi.TrackNotes;
import ipas.script.ScriptRunner;
import ipas.notation.Staff;
import ipas.notation.SymbolTable;

/**
 * Staff that shows the clef, time signature and note range of the selected track. applyStyle must
 * run before showMeasure or getLineBounds, because symbolFactory and positionMap stay null until
 * it does.
 */
public class StaffPanel extends Staff implements RollLayout {
	private int minLine = 0;
	private int maxLine = 0;
	private SymbolTable symbolFactory;
	private ScaleMapper positionMap;
	// When set, the time signature denominator is drawn as a quarter note symbol.
	private boolean cutTime = false;

	public StaffPanel() {
		try {
			initLook();
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	private void initLook() throws Exception {
		setBackground(Color.lightGray);
		setForeground(Color.black);
		setOpaque(false);
		setPreferredSize(new Dimension(63, 10)); // height is arbitrary, set in code
	}

	// compute the range of notes to display on the staff, with a margin on top
	// and bottom.
	private void computeRange(Track track) {
		// Widens the track's note range by 2 to leave a margin above and below the outermost
		// notes.
		NoteRange range = TrackNotes.rangeOf(track).widen(2);
		// Enforce a minimum span.
		int minimumSpan = 16;
		int span = range.high - range.low;
		if (span < minimumSpan) {
			// Integer division: a span of 11 gives (16 - 11) / 2 = 2, so an odd shortfall loses
			// its remainder.
			int increment = (minimumSpan - span) / 2; // divide the increase on both sides.
			range = range.widen(increment);
		}
		minLine = range.low;
		maxLine = range.high;
	}

	// Draw and position the clef symbol.
	private void drawClef(String name) {
		int line = 5;
		// This removes every symbol, so calling drawClef after showMeasure also drops the time
		// signature.
		clearSymbols();
		addSymbol(symbolFactory.createSymbol(this, new StringBuilder(String
				.valueOf(name.toLowerCase())).append(" clef").toString(), line,
				0));
	}

	// Draw the time signature.
	private void drawTimeSignature(int numerator, int denominator) {
		// 2/2 is always drawn as the single cut time symbol, whatever the cutTime flag says.
		if (numerator == 2 && denominator == 2)
			addSymbol(symbolFactory.createSymbol(this, "cut time", 34, 0));
		else {
			addSymbol(symbolFactory.createSymbol(this,
					Integer.toString(numerator), 34, -8));
			if (cutTime)
				addSymbol(symbolFactory.createSymbol(this, "quarter tsig", 34,
						8));
			else
				addSymbol(symbolFactory.createSymbol(this,
						Integer.toString(denominator), 34, 8));
		}
	}

	private void drawNotes(int keySignature) {
	}

	// Set the staff dimensions and position, the time signature and the notes.
	public void showMeasure(MidiSong song, boolean cutTime) {
		Track track = song.getSelectedTrack();
		// Must be stored before drawTimeSignature, which reads it.
		this.cutTime = cutTime;
		computeRange(track);

		int height = getStaffHeight(); // 100

		// With the fixed staff height of 100, the center is at 50.
		positionMap.configure(height / 2, 4); // center line at half height

		setSpacing(50, 8);
		setPreferredSize(new Dimension(getPreferredSize().width,
				getStaffHeight()));

		// Populate the layers on the staff.
		drawTimeSignature(song.getMeasureTicks(0), song.getMeasureType(0));
		drawNotes(song.getKeySignature());
	}

	// Load the symbols, the position mapping and the clef from the runner.
	public void applyStyle(ScriptRunner runner) {
		symbolFactory = runner.getDisplayHost().getSongLibrary().getScoreBoard();
		setFont(symbolFactory.getFont());
		positionMap = runner.getContext().getInstrumentSelector();
		drawClef(runner.getDisplayHost().getSongLibrary().getSelectedSong().getClef());
	}

	public int getStaffHeight() {
		return 100;
	}

	// return the vertical position of a concert pitch in the default key.
	public Rectangle getPitchBounds(int MIDIpitch) {
		return getLineBounds(MIDIpitch, KeySignatures.DEFAULT);
	}

	// return the vertical position of the note line, relative to the staff's top left x,y
	public Rectangle getLineBounds(int MIDIpitch, int keySignature) {
		// Pitch 127 gets an empty rectangle at the origin without consulting positionMap.
		if (MIDIpitch == 127)
			return new Rectangle(); // empty rectangle for pitch 127.
		int y = positionMap.rangeFor(keySignature, MIDIpitch);
		return new Rectangle(0, y, 0, 4);
	}

	// return an integer indicating the relative position of the played note vs. the staff
	// 1  -- greater than max line
	// 0  -- within the range of the staff
	// -1 -- lower than min line
	public int compareToRange(int playedNote) {
		// Both bounds count as inside the staff.
		if (playedNote < minLine)
			return -1;
		if (playedNote > maxLine)
			return 1;
		return 0;
	}

	public int getMinLine() {
		return minLine;
	}

	public int getMaxLine() {
		return maxLine;
	}

	public void setCutTime(boolean value) {
		cutTime = value;
	}
}
