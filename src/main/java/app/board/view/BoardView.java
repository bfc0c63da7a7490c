/*
 * Draws board pages onto a panel with its own back buffer, layered over the base image that
 * GraphPanel renders. paint lets the superclass redraw that base when it is missing or dirty, then
 * renderBoard copies it into bufferImage and paints symbols, figures, arrows, labels, highlights
 * and cursor marks on top before the buffer is blitted. Two dirty flags cooperate: isDirty from
 * the superclass and dirty2 here, which markDirty2 sets from the model listener and most setters.
 * Mode 0 shows the selected page range; any other mode draws page count at a given frame and
 * writes count, frame and each performer's record to the optional writer.
 */
package app.board.view;

import app.cast.Element2;
import app.cast.CastList;
import app.cast.DrillFile;
import app.cast.DrillListener;
import app.cast.Floorplan;
import app.cast.Furniture;
import app.cast.ObjectList;
import app.cast.Performer;
import app.cast.Region;
import app.cast.SceneEvent;
import app.cast.SplineCurve;
import app.grid.GraphPanel;
import app.grid.GridView;
import app.sports.model.Attributes;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.io.BufferedWriter;
import java.io.IOException;

public class BoardView extends GraphPanel 
{
	/**
	 * Selection range in page indices; drawCursorMarks walks from selectionFrom up to but
	 * excluding selectionTo, so the initial -1 gives no marks.
	 */
	private int selectionFrom = 0;
	private int selectionTo = -1;
	/**
	 * Page index drawn when mode is not 0; also written as the Count line of the state record.
	 */
	private int count = 0;
	/**
	 * Only 0 is tested, so every other value takes the playback path in renderBoard.
	 */
	private int mode = 0; 	/*0 = selection, 1 = play back .. */
	private int selectionFlags = 0; /*move selection flags*/

	private DrillFile model;
	/**
	 * Back buffer built lazily by createBuffer2; dirty2 starts true so the first paint renders.
	 */
	private Graphics bufferGraphics2 = null;
	private Image bufferImage = null;
	private boolean dirty2 = true;

	/*settings*/

	private boolean showLabels = true;
	private boolean showArrows = true;
	private boolean showFigures = true;
	private boolean showHints = true;
	private boolean showThreats = false;
	private boolean useAltColors = true;

	/*overlay symbol*/

	private int symbolSize = 2; 	/*size of secondary symbol*/
	/**
	 * Kept as symbolSize/2 so the oval centres on the point, e.g. size 5 gives half 2 and the oval
	 * starts at p.x-2.
	 */
	private int symbolHalf = 1; 	/*half of symbol size*/
	private Color secondaryColor = Color.blue;

	{
		frame = 0;
		frameStep = 0;
	}

	private int frame;
	private int frameStep;

	/**
	 * Optional record sink; writeState skips a null writer.
	 */
	private BufferedWriter writer = null;

	/**
	 * Sets only the free layout; model stays null and no listener is attached.
	 */
	public BoardView()
	{
		try { initLayout();  }
		catch (Exception ex) { ex.printStackTrace(); }
	}
	
	/**set record writer, closing the previous one*/
	public void setWriter(BufferedWriter writer)
	throws IOException
	{
		// If close throws, the method exits and the old writer stays assigned.
		if (this.writer != null) this.writer.close();
		this.writer = writer;
	}

	public BoardView(GridView grid, DrillFile model)
	{
		super(grid);
		this.model = model;
		
		// Exceptions are printed, not rethrown, so a failure stops the later steps, e.g. a failing
		// loadData leaves the listener unattached.
		try 
		{	
			initLayout();
			loadData(model.getSettings());
			attachListener(model);	
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}

	private void initLayout()
	throws Exception
	{
		/*init layout manager*/
		
		this.setLayout(null);	 /*change to free form layout*/		
	}

	/*get some visual related settings from model*/

	private void loadData(Attributes config)
	{
		/*get symbol style and size*/
		
			symbolSize = config.getInt("SECONDARY_SYMBOL_SIZE");
			secondaryColor = config.getColor("SECONDARY_SYMBOL_COLOR");
			symbolHalf = symbolSize/2;
	}

	/*model change listener*/

	private void attachListener(DrillFile model)
	{
		model.addListener
		(
			new DrillListener()
			{
				/*receives settings when activated and when settings have been changed*/

				@Override
				public void settingsChanged(SceneEvent ev)
				{
					loadData(ev.getLevel().getSettings());
				}

				/*content*/

				@Override
				public void itemChanged(SceneEvent ev)
				{
					// Redraws only when the changed item is at one end of the selection range; the
					// non-short-circuit | evaluates both tests.
					if ((ev.getIndex() == selectionFrom) 
					  | (ev.getIndex() == selectionTo))			
                          markDirty2(); /*selection changed part of our display*/
				}

				@Override
				public void countChanged(SceneEvent ev)
				{
					markDirty2();
				}

				@Override
				public void pageSettingsChanged(SceneEvent ev)
				{
					// Page setting changes are ignored while figures are hidden.
					if (showFigures) markDirty2(); /*only if visible*/
				}

				@Override
				public void redraw(SceneEvent ev)
				{
					markDirty2();
				}
			}
		);
	}

/*** create back buffer */

private void createBuffer2()
{
	// Does nothing until the grid data exists; the buffer is sized once and not rebuilt while
	// bufferImage is non-null.
	if (data == null) return;
	if (bufferImage != null) return;

	if (bufferGraphics2 != null) bufferGraphics2.dispose();
	bufferImage = createImage(data.getSize().width, data.getSize().height);
	bufferGraphics2 = bufferImage.getGraphics(); 
}

private void drawArrows(Graphics g, Floorplan page)
{
	if (!showArrows) return;
	
	ObjectList objs = page.getObjects();
	if (objs == null) return;
	
	int n = objs.size();
	g.setColor(Color.black);
		
	for (int i=0; i<n; i++)
	{
		Element2 obj = objs.getItem(i);
		if (obj != null) 
		{
			int flags = obj.getFlags();
			// Only elements with flags 2 or SplineCurve.DEFAULT_KIND count as arrows and are drawn
			// in black.
			if ((flags == 2) 
			  | (flags == SplineCurve.DEFAULT_KIND))
				obj.draw(g, data);
		}
	}
}


/**draw everything that is below pieces*/

private void drawUnderlays(Graphics g, Floorplan page)
{
	if (!showFigures) return;
	
	ObjectList objs = page.getObjects();
	if (objs == null) return;

	g.setColor(Color.black);
	int n = objs.size();
		
	for (int i=0; i<n; i++)
	{
		Element2 obj = objs.getItem(i);

		// Flag 4 marks a Furniture and flag 8 a Region; their screen points are computed only when
		// still null.
		if (obj != null)
		if (obj.getFlags() == 4)
		{
			/*elem is of class Furniture!!*/
			
			Furniture furn = (Furniture) obj;
			if (furn.screenPoints == null) 
				furn.computeScreenPoints(data);
				
				/*only plane figures*/
				
				if (furn.height == 0) 
					obj.drawOnPage(g, page, data);
		}

		if (obj != null)
		if (obj.getFlags() == 8)
		{
			Region reg = (Region) obj;

			if (reg.screenPoints == null) 
				reg.updateScreenPoints(data);

			obj.drawOnPage(g, page, data);
		}
	}
}

/**draw everything that is above pieces*/

private void drawOverlays(Graphics g, Floorplan page)
{
	if (!showFigures) return;
	
	ObjectList objs = page.getObjects();
	if (objs == null) return;

	g.setColor(Color.black);
	int n = objs.size();
		
	for (int i=0; i<n; i++)
	{
		Element2 obj = objs.getItem(i);

		if (obj != null)
		if (obj.getFlags() == 4)
		{
			/*elem is of class Furniture!!*/
			
			Furniture furn = (Furniture) obj;
			if (furn.screenPoints == null) 
				furn.computeScreenPoints(data);
				
				/*only 3D figures*/
				
				if (furn.height > 0) 
					obj.drawOnPage(g, page, data);
		}
	}
}

/**selection highlight*/

private void drawHighlight(Graphics g, Performer item, int size)
{
	g.setColor(Color.orange);
	item.drawCircle(g, data, size);
}

private void drawHighlightAt(Graphics g, Performer item, int size, int when)
{
	g.setColor(Color.orange);
	item.drawCircleAt(g, data, size, when);
}

/**threat disc*/

private void drawThreat(Graphics g, Performer item, int when)
{
	g.setColor(Color.red);
	item.drawArrow(g, data, when);
}


private void drawPieces(Graphics g, Floorplan page, CastList cast)
{
	if (page == null) return;
	
	// Layer order: flat figures, arrows, name cards, pieces, then raised figures on top.
	drawUnderlays(g, page); 	/*draw furniture */
	drawArrows(g, page);  /*draw arrows*/
	
	int n = page.size();	
	
	/* draw dialog/name cards*/
	
	if ((showLabels) & (cast != null))
	{
		g.setFont(model.labelFont);
		for (int i=0; i<n; i++)
		{
			cast.drawNames(g, data, page.getItem(i), 0, model.labelBold);
		}
	}

	/*draw symbol*/
	
	g.setFont(model.symbolFont);

	FontMetrics fm = g.getFontMetrics();
	// Offsets centre the single X glyph, e.g. width 8 and ascent 11 give dx 4 and dy 5, then 6 if
	// flipped or 4 otherwise.
	int dx = fm.stringWidth("X")/2;
	int dy = fm.getAscent()/2;
	if (data.isFlipped()) dy++; else dy--;

	char label[] = new char[1];
	label[0] = 'X';

	for (int i=0; i<n; i++)
	{
		Performer item = page.getItem(i);
		// Each performer's record goes to the writer on every render of this page.
		item.writeRecord(writer);
		
		/*highlight selection*/
		
		if (model.isSelected(item))
            drawHighlight(g, item, 16);
		
		/*draw threat disc*/
		
		if (showThreats) drawThreat(g, item, 0);

		/* draw piece*/
		
		item.drawDot(g, data);
		
		// Highlight and threat drawing changed the colour, so it is set again before the label.
		g.setColor(item.resolveColor(model));
		item.drawLabel(g, data, dx, dy, label); 
	}

	drawOverlays(g, page); 
}

private void drawPiecesAt(
		Graphics g, 
		Floorplan page, 
		int when, 
		int step, 
		CastList cast)
{
	if (page == null) return;
	// A step of 0 or 1 falls back to the static drawing, which uses time 0 for name cards and
	// ignores when.
	if (step <= 1) 
	{
		drawPieces(g, page, cast); /*single timeframe*/
		return;
	}

	// Unlike drawPieces, the timed path draws no arrows.
	drawUnderlays(g, page);	/*draw figures*/
	
	/**symbol metrics*/
	
	g.setFont(model.symbolFont);

	FontMetrics fm = g.getFontMetrics();
	int dx = fm.stringWidth("X")/2;
	int dy = fm.getAscent()/2;
	if (data.isFlipped()) dy++; else dy--;

	/* draw dialog/name cards*/
	
	int n = page.size();

	if ((showLabels) & (cast != null))
	{
		g.setFont(model.labelFont);
		for (int i=0; i<n; i++) 
			cast.drawNames(g, 
				data,
				page.getItem(i), 
				when,
				model.labelBold);
	}
	
	/* draw symbol*/
	
	g.setFont(model.symbolFont);

	char label[] = new char[1];
	label[0] = 'X';
	
	for (int i=0; i<n; i++)
	{
		Performer item = page.getItem(i);
		item.writeRecord(writer);
		
		if (model.isSelected(item)) 
			drawHighlightAt(g, item, 20, when);
		if (showThreats) drawThreat(g, item, when);
		item.drawDot(g, data);
		
		// Alternate colours are resolved for the given time; otherwise the plain colour is used.
		if (useAltColors) 
		    g.setColor(item.resolveHighlightColor(model, when));
		else
			g.setColor(item.resolveColor(model));

		item.drawLabelAt(g, data, dx, dy, label, when); 
	}

	drawOverlays(g, page); 
}

/*********************************** 
 / Secondary symbols
***********************************/

private void drawSecondarySymbols(Graphics g, Floorplan page)
{
	if (page == null) return;

	g.setColor(secondaryColor);

	int n = page.size();		
	for (int i=0; i<n; i++)
	{
		Performer item = page.getItem(i);
		// Only active performers get a secondary dot.
		if (item.isActive())
		{
			if (model.isSelected(item))
			{
                drawHighlight(g, item, 12);
			    // drawHighlight switched to orange, so the symbol colour is restored.
			    g.setColor(secondaryColor);	 /*restore secondary color*/
			}
			
			Point p = item.getScreenPoint(data);
			g.fillOval(p.x - symbolHalf, 
					   p.y - symbolHalf, 
					   symbolSize, 
					   symbolSize);
		}
	}
}

private void drawCursorMarks(Graphics g, int from, int to)
{
	// Marks need both hints enabled and a selection in the model.
	if ((!showHints) | (!model.hasSelection())) return;

	short page = model.getSelectedPage();
	for (int i=from; i<to; i++)
	{
		// Looks up the selected key on each page in the range and skips pages that lack it.
		Performer item = model.getPage(i).findByKeyFast(page);
		if (item != null)
		{
			/*draw a mark*/
			
			Point p = item.getScreenPoint(data);
			
			g.setColor(Color.orange);
			g.fillOval(p.x - 2, p.y - 2, 4, 4);
			g.setColor(Color.black);
			g.fillOval(p.x - 1, p.y - 1, 2, 2);			
		}
	}
}

private void writeState(BufferedWriter writer)
{
	if (writer == null) return;
	
	try 
	{
		writer.write("Count=" + count);
		writer.newLine();
		writer.write("Frame=" + frame);
		writer.newLine();
	}
	catch (IOException ex)
	{
		ex.printStackTrace();
	}
}

/**render complete screen*/

private void renderBoard()
{
	if (bufferGraphics2 == null) createBuffer2();
	// The base image is re-rendered only when dirty, then copied in fresh so earlier overlays are
	// erased.
	if (isDirty()) render();
	if (getImage2() != null) bufferGraphics2.drawImage(getImage2(), 0,0, this);

    Graphics2D g2 = (Graphics2D) bufferGraphics2;
	
	g2.setRenderingHint(
                    RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
	g2.setRenderingHint(
                    RenderingHints.KEY_FRACTIONALMETRICS,
                    RenderingHints.VALUE_FRACTIONALMETRICS_ON);

    g2.setRenderingHint(
                    RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

	g2.setRenderingHint(
                RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
 
	if (mode == 0) 
	{
		// The target page's dots go down first, then the start page's pieces over them, then marks
		// for the pages between.
		drawSecondarySymbols(bufferGraphics2, model.getPage(selectionTo)); 
		drawPieces(bufferGraphics2, model.getPage(selectionFrom), 
							model.getCastList());
		drawCursorMarks(bufferGraphics2, selectionFrom, selectionTo); 
	}
	else 
	{
		// Count and Frame lines are written before the performer records that drawPiecesAt adds.
		writeState(writer);
		drawPiecesAt(bufferGraphics2, model.getPage(count), frame, frameStep, 
						model.getCastList());
	}
	
	dirty2 = false;
}

/*** marks screen dirty*/

public void markDirty2()
{
	dirty2 = true;
	repaint();
}

/**repaint view and manage double buffering*/

@Override
public void paint(Graphics g)
{
	// The base is repainted when no image exists yet or it is dirty; both tests are always
	// evaluated.
	if (getImage2() == null | isDirty()) super.paint(g);
	if (dirty2 | isDirty()) renderBoard();
	// The back buffer is blitted on every paint, even when nothing was re-rendered.
	g.drawImage(bufferImage, 0,0, this);
}

/*** handle display settings */

public void setMode(int mode) 
{ 
	this.mode = mode; 
	markDirty2();
}

public int getMode()
{
	return mode;
}

public void setShowFigures(boolean show) 
{ 
	showFigures = show; 
	markDirty2();
}


public void setShowThreats(boolean visible)
{
	showThreats = visible;
	markDirty2();
}

public void setShowLabels(boolean show) 
{ 
	showLabels = show; 
	markDirty2();
}

public void setShowArrows(boolean show) 
{ 
	showArrows = show; 
	markDirty2();
}

public void setShowHints(boolean show) 
{ 
	showHints = show; 
	markDirty2();
}

public void setUseAltColors(boolean flag)
{
	// Does not repaint; the new choice appears on the next render.
	useAltColors = flag;
}

public boolean getUseAltColors()
{
	return useAltColors;
}

/**
 * Marking the base dirty also marks the overlay dirty, so both layers are redrawn.
 */
@Override
public void markDirty() 
{
	super.markDirty();
	markDirty2();
}

/*** secondary symbol settings */

public void setSymbolStyle(int size, Color color)
{
	int oldSize = symbolSize;
	Color oldColor = secondaryColor;
	symbolSize = size;
	symbolHalf = symbolSize/2;
	secondaryColor = color;
	
	/*update screen only when changed*/
	
	if ((oldSize != symbolSize) || (!oldColor.equals(secondaryColor)))
		markDirty2();
}

public void setSelection(int from, int to, int flags)
{
	selectionFrom = from; 		
	selectionTo = to;
	selectionFlags = flags; /*move flags*/
	// Resets playback to frame 0 with step 0, so the next playback render is static until
	// setCountAndFrame supplies a step.
	frame = 0;
	frameStep = 0;

	markDirty2();
}

/**
 * Sets the page, time and step used by drawPiecesAt when mode is not 0; a step above 1 selects the
 * timed drawing.
 */
public void setCountAndFrame(int count, int frame, int step)
{
	this.count = count;
	this.frame = frame;
	this.frameStep = step;

	markDirty2();
}

}
