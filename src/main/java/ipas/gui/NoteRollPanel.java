/*
 * Draws a MIDI track as a note roll on a staff, overlays the notes played live and per-note state
 * marks, and lets a click pick a note to show. setTrack and setTicksPerPixel supply the data.
 * paint calls ensureRendered, which rebuilds the note rectangles, hit boxes, and measure label and
 * value points after each markDirty; unless simplePaint is set, it also draws the grid and boxes
 * into a back buffer. Each paint then draws the live boxes from recordEvent, the state marks from
 * the NoteStateSource and the selection outline on top. exportImage reuses the same drawing steps
 * to write a PNG, and setTrack must run before the first paint because the computations read the
 * track and its MidiSong.
 */
package ipas.gui;

import app.audio.MidiUtil;
import app.midi.MidiSong;
import app.util.FileUtil;
import app.util.SwingUtils;
import ipas.fingering.Note;
import ipas.licensing.AnalyzerSession;
import ipas.notation.Staff;
import ipas.notation.SymbolTable;
import ipas.script.ScriptRunner;
import ipas.session.StudentProfile;
import ipas.ui.NoteEvent;
import ipas.ui.NoteStateSource;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.Track;

/**
 * Note roll on which the notes of the current <tt>MidiSong</tt> track are drawn.
 */
public class NoteRollPanel extends Staff {

	/**
	 * Supplies the event dispatcher used to clear the selection and the path config used by
	 * exportImage.
	 */
	private AnalyzerSession host	= null;
	

	/**
	 * Off-screen image holding the grid and note boxes when simplePaint is false; it is recreated
	 * at the panel's current size on each re-render.
	 */
	private Image backBuffer = null;
	private Graphics bufferGraphics = null;
	/**
	 * False means the derived arrays (and the buffer) must be recomputed on the next
	 * ensureRendered; renderToBuffer and prepareData set it true when done, and markDirty sets it
	 * back to false.
	 */
	private boolean dirty = false;
	private Track track = null;
	private Track highlightTrack = null;
	/**
	 * Maps a note-on tick (Long) to a fingering index (Integer); ticks with no entry get
	 * pitch-based bounds instead of line bounds.
	 */
	private Hashtable tickToIndex = null;
	/**
	 * Boolean per note-on tick; a true value drops that note from noteRects and noteIndices.
	 */
	private Hashtable tickFlags = null;
	private MidiSong trackModel = null;
	private NoteStateSource stateSource = null;
	
	/**
	 * Horizontal scale: x = tick / ticksPerPixel.
	 */
	private long ticksPerPixel = 0;
	private RollLayout layout = null;
	
	/**
	 * Latest note-on given to recordEvent, paired with the next note-off.
	 */
	private MidiEvent noteOnEvent = null;
	
	
	private ScriptRunner context = null;
	/**
	 * NoteBox per track note with positive width, used for click hit-testing; selectedIndex
	 * indexes this vector.
	 */
	private Vector boxes = new Vector();
	private int selectedIndex = -1;
	/**
	 * noteRects and noteIndices are parallel arrays in track order; noteIndices holds -1 where a
	 * note has no fingering.
	 */
	private Rectangle[] noteRects = null;
	private int[] noteIndices = null;
	private Vector recordedBoxes = new Vector();
	/**
	 * labelPoints and valuePoints hold one entry per measure except the last, with index i
	 * matching measure i; a null label entry is skipped when drawing.
	 */
	private Point[] labelPoints = null;
	private Point[] valuePoints = null;
	private long lastTick = 0;
	private int channel = 0;

	private Font labelFont = null;
	private SymbolTable resources;

	/**
	 * When true, each paint draws the staff, grid and boxes directly instead of copying the back
	 * buffer.
	 */
	private boolean simplePaint = SwingUtils.isMacOs();
	
	/**
	 * Initializes the view with a <b>RollLayout</b>.
	 */
	public NoteRollPanel(AnalyzerSession host, RollLayout layout) {
		this.layout = layout;
		this.host = host;
		
		try {
			setup();
		} catch (java.lang.Exception exc) {
			exc.printStackTrace();
		}
	}

	private void setup() throws Exception {
		this.setBackground(Color.lightGray);
		this.setForeground(Color.black);
		// The panel keeps its own back buffer rather than Swing's.
		this.setDoubleBuffered(false);
		this.setOpaque(false);
		
		// Every click is routed to handleClick.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				handleClick(e);
			}
		});
	}
	
	/**
	 * Returns the index of the note box whose hit area contains (x,y), or -1.
	 */
	private int	findBoxAt(int x, int y) {
	    // Linear scan where the first match wins; hit areas extend 10 px above and below a note,
	    // so neighbouring ones can overlap.
	    int n = this.boxes.size();
	    
		for (int i = 0; i < n; i++) {
			NoteBox nb = (NoteBox) this.boxes.elementAt(i);
			if (nb.hitArea.contains(x, y)) {
				return i; 
			}
		}
		
		return -1;
	}

	/** 
	 * Compute the note bounding boxes for the current track.
	 */
	private void buildBoxes() {
	    // Uses only pitch bounds, ignoring tickToIndex and tickFlags, so these hit boxes may not
	    // coincide with noteRects.
	    int n = this.track.size();
	    this.boxes.removeAllElements();
		for (int i = 0; i < n; i++) {
			MidiEvent me = this.track.get(i);
			if (!MidiUtil.isNoteOn(me)) continue;
			
			int note = MidiUtil.getNoteNumber(me);
			Rectangle rect = layout.getPitchBounds(note);
			rect.x = tickToX(me.getTick());
			// The box ends at the tick of the event findNextEvent returns; zero or negative widths
			// produce no box.
			me = MidiUtil.findNextEvent(this.track, me);
			rect.width = tickToX(me.getTick()) - rect.x;
			if (rect.width > 0) {
			    NoteBox nb = new NoteBox(rect, note);
			    this.boxes.addElement(nb);
			}
		}
	}

	/** 
	 * Converts the current tick value to a pixel offset.
	 */
	private int tickToX(long tick) {
		// Divides as doubles and truncates toward zero: tick 1000 at 30 ticks per pixel gives
		// 33.33, so x = 33.
		return new Double((double) tick / this.ticksPerPixel).intValue();
	}
	
	/**
	 * Draws a red X at the given offsets.
	 */
	private void drawCross(Graphics g, int x, int y) {
		g.setColor(Color.red);

		// Each diagonal spans 7 px; repeating the pair at x, x+1 and x-1 makes a 3-pixel-thick
		// cross.
		int o = 3;
		g.drawLine(x - o, y - o, x + o, y + o);
		g.drawLine(x - o, y + o, x + o, y - o);
		x++;
		g.drawLine(x - o, y - o, x + o, y + o);
		g.drawLine(x - o, y + o, x + o, y - o);
		x -= 2;
		g.drawLine(x - o, y - o, x + o, y + o);
		g.drawLine(x - o, y + o, x + o, y - o);
	}
	
	/**
	 * Draws a thick horizontal bar from firstX to lastX with a wedge at firstX
	 * opening towards lastX.
	 */
	private void drawSustain(Graphics g, int firstX, int lastX, int y) {
		final int width = 4;

		g.setColor(Color.magenta);
		
		g.drawLine(firstX, y - 1, lastX, y - 1);
		g.drawLine(firstX, y, lastX, y);
		g.drawLine(firstX, y + 1, lastX, y + 1);
		
		// delta is +1 when the bar runs right, else -1; the loop draws 4 vertical strokes 1..4 px
		// beyond firstX with half-heights 1..4, forming a wedge that opens towards lastX.
		int delta = -1;
		if (firstX < lastX) delta = 1;
		int by = delta;
		
		for (int i = 0; i < width; i++) {
			g.drawLine(firstX + by, y - by, firstX + by, y + by);
			by += delta;
		}
	}
	
	/**
	 * Computes the note rectangles and their fingering indices for the current track.
	 */
	private void computeBoxes() {
	    int n = this.track.size();
	    Vector bxs = new Vector();
	    Vector nxs = new Vector();
		for (int i = 0; i < n; i++) {
			MidiEvent me = this.track.get(i);
			if (!MidiUtil.isNoteOn(me)) continue;
			
			int note = MidiUtil.getNoteNumber(me);
			// Both lookups key on the note-on tick boxed as a Long.
			Integer nt = (Integer) this.tickToIndex.get(new Long(me.getTick()));
			Boolean flag = (Boolean) this.tickFlags.get(new Long(me.getTick()));
			Rectangle r;
			// No fingering for this tick: pitch bounds are used and -1 is recorded as the index.
			if (nt == null) { r = this.layout.getPitchBounds(note); nxs.addElement(new Integer(-1)); }
			else { r = this.layout.getLineBounds(note, nt.intValue()); nxs.addElement(nt); }
			r.x = tickToX(me.getTick());
			me = MidiUtil.findNextEvent(this.track, me);
			// Overwritten for every note, so after the loop it holds the end tick of the last
			// note-on in the track.
			this.lastTick = me.getTick();
			r.width = tickToX(me.getTick()) - r.x;
			
			// A null or false flag keeps the rectangle; a true flag drops it and removes the index
			// just added, keeping the two vectors the same length.
			if (flag == null) bxs.addElement(r);
			else if (!flag.booleanValue()) bxs.addElement(r);
			else nxs.removeElementAt(nxs.size() - 1);
		}
		
		this.noteRects = new Rectangle[bxs.size()];
		for (int i = 0; i < this.noteRects.length; i++) this.noteRects[i] =
		    (Rectangle) bxs.elementAt(i);

		this.noteIndices = new int[nxs.size()];
		for (int i = 0; i < this.noteIndices.length; i++) this.noteIndices[i] =
		    ((Integer) nxs.elementAt(i)).intValue();
	}
	
	/**
	 * Computes label points for each measure
	 */
	private void computeLabelPoints() {
		// Get the vertical note offset
		int y = this.layout.getLineY(5) - 5;
		
		int measures = this.trackModel.getMeasureCount();
        int lastX = 0;

		Vector labels = new Vector();

		// Runs measures - 1 times, so the last measure gets no label point.
		for (int i = 0; i < measures - 1; i++) { // Roll off the last measure
			long tick = this.trackModel.getMeasureStart(i);
			int x = this.tickToX(tick);
			Point point = new Point(x, y);

			boolean overlapped = false;
			// Each note is padded 4 px left, right and above and 16 px below; e.g. (100,40,20,8)
			// becomes (96,36,28,28), covering y 36 to 63.
			for (int j = 0; j < noteRects.length; j++) {
				Rectangle rect = new Rectangle(this.noteRects[j]);
				rect.x -= 4;
				rect.width += 8;
				rect.y -= 4;
				rect.height += 20;
				if (rect.contains(point)) overlapped = true;
			}
			// Move the label up when it would cover a note
			if (overlapped) point.y -= 16;
			labels.addElement(point);
		}

		this.labelPoints = new Point[labels.size()];
		for (int i = 0; i < this.labelPoints.length; i++)
			this.labelPoints[i] = (Point) labels.elementAt(i);
	}
	
	
	/**
	 * Computes points at which to draw the measure value and repeat symbol.
	 */
	private void computeValuePoints() {
		// Get the vertical note offset/pre-compute the spacing for the value text
		int measure = this.layout.getLineY(5) - 20;
		int repeats = this.layout.getLineY(1) + 15;
		
		int measures = this.trackModel.getMeasureCount();
        int lastX = 0;

		Vector values = new Vector();

		for (int i = 0; i < measures - 1; i++) { // Roll off the last measure
			long tick = this.trackModel.getMeasureStart(i);
			int x = this.tickToX(tick) - 4;
			Point point = new Point(x, repeats);

			boolean overlapped = false;
			for (int j = 0; j < noteRects.length; j++) {
				Rectangle rect = new Rectangle(this.noteRects[j]);
				// For (100,40,20,8), grow gives (92,32,36,24) and the shift gives (96,32,36,24).
				rect.grow(8, 8);							// Leave clearance for drawing the value.
				rect.translate(4, 0);
				if (rect.contains(point)) overlapped = true;
			}
			if (overlapped) {
				point.y = measure;
				// A repeat measure whose value point had to move loses its number label; this
				// needs computeLabelPoints to have run first.
				if (this.trackModel.isMeasureRepeat(i)) this.labelPoints[i] = null;
			}
			
			values.addElement(point);
		}

		this.valuePoints = new Point[values.size()];
		// labelPoints.length equals values.size() here, since both loops run measures - 1 times.
		for (int i = 0; i < this.labelPoints.length; i++)
			this.valuePoints[i] = (Point) values.elementAt(i);
	}

	/**
	 * Draws boxes corresponding to notes in the current track.<p>
	 * Called by paint()
	 */
	private synchronized void drawBoxes(Graphics g) {
	    // Ledger lines for every note are drawn before any box, so the boxes paint over them.
	    int n = this.noteRects.length;
		final Color BoxColor = new Color(216, 216, 255);

		g.setColor(Color.black);
		for (int i = 0; i < n; i++) {
			Rectangle r = new Rectangle(this.noteRects[i]);
			r.translate(0, -1);
			this.drawLedgerLines(g, r.x, r.y - this.getMiddleY(), r.width);
		}
		
		for (int i = 0; i < n; i++) {
			Rectangle r = new Rectangle(this.noteRects[i]);
			// For r = (100,40,20,8), the base moves to y 39; black is drawn at (101,40), white at
			// (99,38), blue at (100,39), and the fill at (101,40) is 19 by 7.
			r.translate(0, -1);

			g.setColor(Color.black);
			r.translate(1, 1);
			g.drawRect(r.x, r.y, r.width, r.height);
			g.setColor(Color.white);
			r.translate(-2, -2);
			g.drawRect(r.x, r.y, r.width, r.height);
			r.translate(1, 1);
			g.setColor(Color.blue);
			g.drawRect(r.x, r.y, r.width, r.height);
			r.translate(1, 1);
			// Without a highlight track the boxes are lavender; with one they are white so the
			// live coloured boxes stand out.
			if (this.highlightTrack == null) g.setColor(BoxColor);
			else g.setColor(Color.white);
			g.fillRect(r.x, r.y, r.width - 1, r.height - 1);
		}
	}
	
	/**
	 * Draws the outline around the selected note.<p>
	 * Called by paint()
	 */
	private void drawSelection(Graphics g) {
		// selectedIndex may be stale after boxes are rebuilt, hence the upper bound check.
		if (this.selectedIndex == -1 || this.selectedIndex >= this.boxes.size()) return;

		Rectangle r = ((NoteBox) this.boxes.elementAt(this.selectedIndex)).bounds;
		
		g.setColor(Color.black);
		g.drawRect(r.x - 2, r.y - 3, r.width + 4, r.height + 4);
		g.setColor(Color.green);
		g.drawRect(r.x - 1, r.y - 2, r.width + 2, r.height + 2);
		g.drawRect(r.x, r.y - 1, r.width, r.height);
	}

	/**
	 * Given a horizontal offset which represents a time in the note roll, gets the
	 * fingering index of the note played at that time, or -1.
	 */
	private int noteIndexAt(int x) {
	    // Relies on noteRects being ordered by x. For rects starting at 0 and 30, each 30 wide, x
	    // = 45 passes the first, then the second covers 45, so noteIndices[1] is returned.
	    int n = this.noteRects.length;
		for (int i = 0; i < n; i++) {
			Rectangle r = this.noteRects[i];
			if (r.x >= x) return -1;
			if (r.x + r.width > x) return this.noteIndices[i];
		}
		
		return -1;
	}
	
	/**
	 * Computes the bounding rectangle for a note from its onset and offset ticks.
	 * @param on the note-on event
	 * @param off the note-off event
	 */
	private Rectangle computeBounds(MidiEvent on, MidiEvent off) {
		int note = MidiUtil.getNoteNumber(on);
		int onset = this.tickToX(on.getTick());
		int release = this.tickToX(off.getTick());
		
		// The midpoint of the played note picks the fingering, so a live note lands on the line of
		// the expected note sounding there.
		int index = this.noteIndexAt((onset + release) / 2);
		Rectangle rect;
		if (index == -1) rect = this.layout.getPitchBounds(note);
		else rect = this.layout.getLineBounds(note, index);
		
		rect.x = onset;
		// Width is at least 3 px, and y is clamped to between 0 and height - 10.
		rect.width = Math.max(release - onset, 3);
		rect.y = Math.max(rect.y, 0);
		rect.y = Math.min(rect.y, this.getHeight() - 10);
		
		return rect;
	}
	
	
	/**
	 * Adds the specified MIDI event to the roll.
	 */
	public synchronized void recordEvent(MidiEvent evt) {
		// Only the latest note-on is kept; non-note events and note-offs with no prior note-on are
		// ignored, and noteOnEvent is not cleared, so a later note-off pairs with the same
		// note-on.
		if (MidiUtil.isNoteOn(evt)) { this.noteOnEvent = evt; return; }
		if (!MidiUtil.isNoteOff(evt) || this.noteOnEvent == null) return;
		
		Rectangle bounds = computeBounds(this.noteOnEvent, evt);
		this.recordedBoxes.add(new NoteBox(bounds, this.noteOnEvent, evt));
		// Repaints only the new box's area.
		this.repaint(bounds);
	}
	
	/**
	 * Refreshes the placement of the recorded note rectangles.
	 */
	private void refreshBounds() {
	    // Recomputed after each re-render because computeBounds reads ticksPerPixel and noteRects,
	    // which may have changed.
	    int n = this.recordedBoxes.size();
		for (int i = 0; i < n; i++) {
			NoteBox nb = (NoteBox) this.recordedBoxes.elementAt(i);
			nb.bounds = computeBounds(nb.onEvent, nb.offEvent);
		}
	}
	
	/**
	 * Draws shaded rectangles corresponding to user played notes.
	 */
	private void drawLiveBoxes(Graphics g) {
		if (this.highlightTrack == null) return;	// No note boxes - there is nowhere to
													// put them.
		
		int n = this.recordedBoxes.size();
		Color c = Color.green;
		
		for (int i = 0; i < n; i++) {
			NoteBox nb = (NoteBox) this.recordedBoxes.elementAt(i);
			
			// Green when there is no state source or the matching note starts on time, pink when
			// no note exists at that tick, red otherwise.
			if (this.stateSource == null) { c = Color.green; }
			else {
				NoteEvent ne = this.stateSource.noteAtTick(nb.onEvent.getTick());
				if (ne == null) c = Color.pink;
				else if (!ne.isOnStart()) c = Color.red;
				else c = Color.green;
			}
			
			g.setColor(c);
			Rectangle r = nb.bounds;
			g.fillRect(r.x + 1, r.y, r.width - 1, r.height - 1);
		}
	}
	
	/**
	 * Draws measure transition lines, measure numbers and time signatures.
	 */
	private void drawGrid(Graphics g) {
		int y1 = this.layout.getLineY(5) + 1;
		int y2 = this.layout.getLineY(1);
		int measures = this.trackModel.getMeasureCount();
		
		int x = 0;
		
		Font old = g.getFont();
		g.setFont(new Font("Dialog", Font.PLAIN, 9));
		
		// Bar lines start at measure 2; measures 0 and 1 get none.
		for (int i = 2; i < measures; i++) {
			x = tickToX(trackModel.getMeasureStart(i));
			g.drawLine(x, y1, x, y2);
		}
		
		// After the loop x is the last measure's start, so the triple closing line sits 3 to 5 px
		// past it; with two or fewer measures x stays 0 and it is drawn at 3 to 5.
		x += 3;
		
		g.drawLine(x, y1, x, y2);
		x++;
		g.drawLine(x, y1, x, y2);
		x++;
		g.drawLine(x, y1, x, y2);

		if (this.labelPoints != null) {
			for (int i = 2; i < this.labelPoints.length; i++) {
				Point p = this.labelPoints[i];
				if (p == null) continue;
				// Numbers are offset so measure 2 is labelled "1".
				g.drawString(Integer.toString(i - 1), p.x, p.y);
			}
		}
		
		g.setFont(this.labelFont);
		
		if (this.valuePoints != null) {
			for (int i = 2; i < measures - 1; i++) {
				
				if (this.trackModel.isMeasureRepeat(i)) {
					Point p = this.valuePoints[i];
					// A 2/2 measure is drawn as a single glyph whose index comes from the symbol
					// table; any other signature is drawn as two numbers 12 px apart.
					if ((this.trackModel.getMeasureTicks(i) == 2) &&
					    (this.trackModel.getMeasureType(i) == 2)) {
					    int x1 = this.resources.getIndex("cut time");
						g.drawString(new StringBuilder().append((char)x1).toString(), p.x, p.y);
					}
					else {
					    String s2 = new StringBuilder().append(this.trackModel.getMeasureTicks(i)).toString();
					    g.drawString(s2, p.x, p.y);
					    s2 = new StringBuilder().append(this.trackModel.getMeasureType(i)).toString();
					    g.drawString(s2, p.x, p.y + 12);
					}
				}
			}
		}
		
		g.setFont(old);
	}

	/**
	 * Draws note state symbols.
	 */
	private void drawNoteStates(Graphics g) {
		// Without a state source, no marks are drawn.
		if (this.stateSource == null) return;
		
		g.setColor(Color.red);
		int n = this.stateSource.getNoteCount();
		
		for (int i = 0; i < n; i++) {
			NoteEvent ne = this.stateSource.noteAt(i);
			Rectangle r = this.layout.getPitchBounds(ne.getStartTickInt());
			// With no current event, a cross is drawn at the start tick plus half the start
			// offset, centred on the row.
			if (!ne.hasCurrentEvent()) {
				int y = r.y + r.height / 2 - 1;
				
				drawCross(g, tickToX(ne.getStartTick() + ne.getStartOffset() / 2), y);
			}

			else if (MidiUtil.getNoteNumber(ne.getCurrentEvent()) == 127) {
				int xStart = tickToX(ne.getCurrentTick());
				int xEnd = tickToX(ne.getEndTick());
				
				g.setColor(Color.green);
				g.drawRect(xStart + 1, r.y, xEnd - xStart - 1, r.height - 2);
				g.setColor(Color.white);
				g.drawRect(xStart + 2, r.y + 1, xEnd - xStart - 3, r.height - 4);
			}
			else {
				
				// Muted and skipped marks are independent, so one note can show both bars.
				if (ne.isMuted()) {
					int y = r.y + r.height / 2 - 1;
					
					drawSustain(g, tickToX(ne.getStartTick()),
								tickToX(ne.getStartTick() + ne.getLeadingOffset()), y);
				}
				
				if (ne.isSkipped()) {
					int y = r.y + r.height / 2 - 1;
					
					drawSustain(g, tickToX(ne.getStartTick() + ne.getStartOffset()),
								tickToX(ne.getStartTick() + ne.getStartOffset() +
								ne.getTrailingOffset()), y);
				}
			}
		}
	}
	

	
	/**
	 * Sets the ticks per pixel.
	 */
	public void setTicksPerPixel(long ticksPerPixel) {
		this.ticksPerPixel = ticksPerPixel;
		// Any scale change invalidates every cached position.
		markDirty();
	}
	
	/**
	 * Sets the editor track.
	 */
	public void setTrack(MidiSong ms, Track track) {
		this.trackModel = ms;
		this.track = track;
		// The per-track lookups are refreshed here, but the roll itself is only recomputed after a
		// later markDirty.
		this.tickToIndex = ms.getKeyChanges(this.track);
		this.tickFlags = ms.getHarmonicMarks(this.track);
		this.channel = ms.findShortestInterval(this.track);
		setSpacing(layout.getMiddleY() + 1, layout.getSpacing());
	}
	
	public int getChannel() {
		return this.channel;
	}
	
	/**
	 * Sets the track containing notes that we wish to highlight
	 */
	public void setHighlightTrack(Track track) {
		this.highlightTrack = track;
		// Live boxes belong to the previous highlight track, so they are discarded.
		this.recordedBoxes.removeAllElements();
		markDirty();
	}
	
	/**
	 * Sets the state source.
	 */
	public void setStateSource(NoteStateSource source) {
		this.stateSource = source;
		
		// Registers this panel as a listener on the new source.
		if (source != null) source.attachListener(this);
		markDirty();
	}
	
	/**
	 * Sets the script runner context.
	 */
	public void setContext(ScriptRunner context) {
		this.context = context;
		// The panel font, the symbol table for glyph lookups and the 42-point label font all come
		// from the score board.
		this.setFont(context.getDisplayHost().getSongLibrary().getScoreBoard().getFont());
		this.resources = context.getDisplayHost().getSongLibrary().getScoreBoard();
		this.labelFont = resources.getFont().deriveFont(Font.PLAIN, 42f);
	}
	
	/**
	 * Handles mouse clicks on the note roll.
	 * <p>
	 * Called by an implicit anonymous handler assigned during setup()
	 */
	void handleClick(MouseEvent ev) {
		// Clicks are ignored until setContext has run.
		if (this.context == null) return;
		
		// Repaints even on a miss, so any old selection outline is erased.
		this.selectedIndex = findBoxAt(ev.getX(), ev.getY());
		this.repaint();
		
		if (this.selectedIndex == -1) {
			// Clicked outside all notes: clear the selected note
			this.host.getEventDispatcher().showNote((Note) null);
			return;
		}
		
		NoteBox nb = (NoteBox) this.boxes.elementAt(this.selectedIndex);
		// The box's note number selects the chart that is shown.
		Note n = this.context.getDisplayHost().getSongLibrary().getChart(nb.note); 
		this.context.getContext().getEventDispatcher().showNote(n);
	}
	

	
	/**
	 * Export as a PNG image to the configured directory.
	 */
	public synchronized void exportImage(long timestamp, StudentProfile student) throws Exception {
		// Draws into an off-screen image with the same layers as paint, minus the selection
		// outline.
		BufferedImage image = (BufferedImage) createImage(getWidth(), getHeight());
		Graphics g = image.getGraphics();
		g.setClip(0, 0, getWidth(), getHeight());
		
		if (this.simplePaint) {
			super.paint(g);
			drawGrid(g);
			drawBoxes(g);
		}
		else g.drawImage(this.backBuffer, 0, 0, this);
		
		drawLiveBoxes(g);
		drawNoteStates(g);
		g.setColor(Color.black);
		if (student != null) g.drawString(student.toString(), 5, 15);
		
		// The file name is the timestamp in hex plus the sanitized student ID, or the name when
		// the ID is empty; timestamp 255 gives "ff".
		String name = Long.toHexString(timestamp);
		if (student != null) {
			if (student.getStudentId().length() > 0)
				name += "." +
					FileUtil.sanitizeFileName(student.getStudentId());
			else name += "." +
					FileUtil.sanitizeFileName(student.getName());
		}
		
		
		// No separator is inserted, so the assessments directory string must end with one.
		ImageIO.write(image, "png",
		        new File(this.host.getPathConfig().getAssessmentsDir() + name + ".png"));
	}
	
	//
	// Backing buffer and initializer
	//
	/**
	 * Recreate the backing buffer.
	 */
	private synchronized void createBuffers() {
		// The old graphics and image are released before the replacement is made at the current
		// size.
		if (this.bufferGraphics != null) this.bufferGraphics.dispose();
		if (this.backBuffer != null) this.backBuffer.flush();
		this.backBuffer =  createImage(getWidth(), getHeight());
		this.bufferGraphics = this.backBuffer.getGraphics();
	}
	
	/**
	 * Release the backing buffer.
	 */
	public void releaseBuffers() {
		if (this.bufferGraphics != null) this.bufferGraphics.dispose();
		this.bufferGraphics = null;
		if (this.backBuffer != null) this.backBuffer.flush();
		this.backBuffer = null;
	}
	
	/**
	 * Notify that content must be recomputed.
	 */
	public void markDirty() {
		// Clears the flag so the next paint recomputes, then schedules that paint.
		this.dirty = false;
		this.repaint();
	}
	
	/**
	 * Recreate the buffer.
	 */
	private void renderToBuffer() {
		// Skips the work when the data is already current.
		if (this.dirty) return;
		
		createBuffers();
		super.paint(this.bufferGraphics);
		
		// The order matters: computeBoxes fills noteRects, which the label and value steps and
		// drawBoxes read, and value points may null label entries, so labels must come first.
		computeBoxes();
		buildBoxes();
		computeLabelPoints();
		computeValuePoints();
		
		drawGrid(this.bufferGraphics);
		drawBoxes(this.bufferGraphics);
		
		// Runs after computeBoxes because computeBounds reads the fresh noteRects.
		refreshBounds();
		this.dirty = true;
	}
	
	/**
	 * Calculate data without double buffering.
	 */
	private void prepareData() {
		if (this.dirty) return;
		
		computeBoxes();
		buildBoxes();
		computeLabelPoints();
		computeValuePoints();
		refreshBounds();
		this.dirty = true;
	}
	
	/**
	 * Update the buffer if necessary.
	 */
	public void ensureRendered() {
		// Picks direct data preparation or buffered rendering to match paint's path.
		if (this.simplePaint) prepareData();
		else renderToBuffer();
	}
	
	/** Paints a possibly cached backing buffer. */
	@Override
	public void paint(Graphics g) {
		ensureRendered();
	
		if (this.simplePaint) {
			super.paint(g);
			drawGrid(g);
			drawBoxes(g);
		}
		else g.drawImage(this.backBuffer, 0, 0, this);
		// Live boxes, state marks and the selection outline are drawn on top of the cached layer
		// on every paint.
		drawLiveBoxes(g);
		drawNoteStates(g);
		drawSelection(g);
	}
	
	//
	// Public inner class representing a displayed-note
	//
	public class NoteBox {
        /**
         * bounds is the drawn box and hitArea is the clickable area; onEvent and offEvent are set
         * only for live-recorded boxes.
         */
        Rectangle bounds;
        Rectangle hitArea;
        MidiEvent onEvent;
        MidiEvent offEvent;
        int note;
        
        public NoteBox(Rectangle rect, int note) {
            bounds = rect;
            // The hit area extends 10 px above and below: bounds (100,40,20,8) gives
            // (100,30,20,28).
            hitArea = new Rectangle(rect.x, rect.y - 10, rect.width, rect.height + 20);
            this.note = note;
        }
        
        public NoteBox(Rectangle rect, MidiEvent onE, MidiEvent offE) {
        	this(rect, MidiUtil.getNoteNumber(onE));
        	this.onEvent = onE;
        	this.offEvent = offE;
        }
    }
}
