package ipas.gui;

import app.midi.NoteRange;
import app.midi.TrackNotes;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.sound.midi.Track;
import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Draws a vertical piano keyboard for the visible note range.
 */
public class PianoKeys extends JPanel {
	public static int whiteKeyHeight = 10;
	private static int blackKeyHeight = 8;
	private static int noteCount = 128;
	/**
	 * Indexed by MIDI note number 0 to 127; only lowestNote to highestNote are laid out.
	 */
	private Key[] keys = new Key[noteCount];
	
	private int lowestNote = 21;
	private int highestNote = 108;
	
	/**
	 * Creates the panel.
	 */
	public PianoKeys() {
		try {
			initUi();
			layoutKeys();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Initializes the layout.
	 */
	private void initUi() throws Exception {
		this.setBorder(BorderFactory.createEtchedBorder());
		
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) { layoutKeys(); }
		});
	}
	
	/**
	 * Calculates key locations.
	 */
	private void layoutKeys() {
		int y = 0;
		// Keys run top to bottom from the highest note; each white key takes whiteKeyHeight, and
		// black keys start 4 pixels above the boundary so they overlap it.
		for (int i = highestNote; i >= lowestNote; i--) {
			int m = i % 12;
			boolean t = false;
			t |= m == 0;
			t |= m == 2;
			t |= m == 4;
			t |= m == 5;
			t |= m == 7;
			t |= m == 9;
			t |= m == 11;
			t |= m == 12;
			
			if (t) {
				// Width is read when the key is built, which is why layoutKeys runs again on
				// resize.
				this.keys[i] = new Key(y);
				y += whiteKeyHeight;
			}
			else this.keys[i] = new Key(y - blackKeyHeight / 2, false);
		}
	}
	
	/**
	 * Figure out what the range of notes is
	 */
	private void computeRange(Track track) {
		NoteRange range = TrackNotes.rangeOf(track).widen(2);
		
		int minRange = 16;
		int delta = range.high - range.low;
		
		// Ranges narrower than 16 grow by half the shortfall on each side: a span of 10 becomes
		// 16, and a span of 11 becomes 15 by integer division.
		if (delta < minRange) range = range.widen((minRange - delta) / 2);
		
		this.lowestNote = range.low;
		this.highestNote = range.high;
	}
	
	public void setTrack(Track track) {
		computeRange(track);
		layoutKeys();
		setPreferredSize(new Dimension(getPreferredSize().width, getContentHeight()));
	}
	
	/**
	 * How much vertical space do we need? 
	 */
	public int getContentHeight() {
		if (this.keys == null) return 0;
		// The lowest note's key sits at the bottom, so its lower edge gives the height.
		Key k = this.keys[this.lowestNote];
		return k.bounds.y + k.bounds.height + 1;
	}
	
	/**
	 * Returns true when the key for the given note is not a white key.
	 */
	public boolean isWhiteKey(int index) {
		return !keys[index].white;
	}
	
	/**
	 * Gets the bounding rectangle for the given note key.
	 */
	public Rectangle getKeyBounds(int note) {
		// Out-of-range notes get an empty rectangle; in-range ones get a copy.
		if ((note < this.lowestNote) | (note > this.highestNote)) return new Rectangle();
		return new Rectangle(keys[note].bounds);
	}
	
	/**
	 * Compares the range of (pitch) note to our visible range.  <0 if pitch lower-than.
	 * >0 if pitch higher than.
	 */
	public int compareToVisible(int pitch) {
		if (pitch < this.lowestNote) return -1;
		else if (pitch > this.highestNote) return 1;
		 return 0;
	}
	
	public int getLowestVisible() { return this.lowestNote; }
	public int getHighestVisible() { return this.highestNote; }
	
	/**
	 * Paints the keys and marks middle C.
	 */
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		
		g.setColor(Color.white);
		for (int i = this.lowestNote; i <= this.highestNote; i++) {
			if (keys[i].white) {
				Rectangle r = keys[i].bounds;
				g.fillRect(r.x, r.y, r.width, r.height);
				
				// Note 60, middle C, gets a blue dot.
				if (i == 60) {
					g.setColor(Color.blue);
					g.fillOval(r.width - 10, r.y + 1, 8, r.height - 1);
					g.setColor(Color.white);
				}
			}
		}
		
		// Black keys are filled last so they cover the white keys; that loop stops before
		// highestNote.
		g.setColor(Color.black);
		for (int i = this.lowestNote; i <= this.highestNote; i++) {
			if (keys[i].white) {
				Rectangle r = keys[i].bounds;
				g.drawRect(r.x, r.y, r.width, r.height);
			}
		}

		for (int i = this.lowestNote; i < this.highestNote; i++) {
			if (!keys[i].white) {
				Rectangle r = keys[i].bounds;
				g.fillRect(r.x, r.y, r.width, r.height);
			}
		}
	}
	
	
	class Key {
		boolean white = true;
		Rectangle bounds;
		
		public Key(int y) { this(y, true); }
		
		public Key(int y, boolean white) {
			if (white) {
				this.bounds = new Rectangle(
					0, y, 
					PianoKeys.this.getWidth(),
					whiteKeyHeight
				);
			}
			else {
				// Black keys use 3/5 of the width.
				int w = PianoKeys.this.getWidth() * 3 / 5;
				this.bounds = new Rectangle(0, y, w, blackKeyHeight);
				this.white = false;
			}
		}
	}
}
