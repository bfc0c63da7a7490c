/*
 * Draws one page of a drill model, optionally with a second page, onto the Graphics passed to the
 * overridden print method. print first refits the shared GridView to the parts named by the
 * selection filter and lets the plot layer draw. It then layers paths, labels and performer
 * symbols, ghost dots, points from other pages, text and other objects, a temporary polyline, an
 * edit cursor and, when flagged, a "SAMPLE" stamp. Every paint step shares the viewport taken from
 * setHandler and the fonts built by setZoom, so both must be set before printing. Most steps set
 * the viewport's flip from invertOrigin before they turn model points into screen positions.
 */
package ipas.e.certificate;

import app.cast.CastList;
import app.cast.DrillFile;
import app.cast.Element2;
import app.cast.Floorplan;
import app.cast.Furniture;
import app.cast.ObjectList;
import app.cast.Performer;
import app.cast.RouteStep;
import app.cast.TextBox;
import app.grid.GridView;
import app.grid.PlotLayer;
import app.sports.model.Point2D2;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JPanel;

/**
*This panel renders a pyware scene (floorplan) for printing.
*/
public class ScenePanel extends JPanel
{
	//controlling model
	private DrillFile model;

	//parameters
	private int selectedIndex;
	/**
	 * Index of the second page; -1 means none, which skips the S filter and the all-paths range.
	 */
	private int otherIndex;
	/**
	 * Compared with RouteStep.modeAllPaths and RouteStep.modeMidpoint in print.
	 */
	private int displayMode;
	private boolean showPoints;
	/**
	 * When true, print always adds the SAMPLE stamp.
	 */
	private boolean editable;

	//some default settings
	private PlotLayer handler = null;
	/**
	 * Assigned only by setHandler; fitView and the paint methods all use it.
	 */
	private GridView viewport = null;
	/**
	 * Scales the symbol and label fonts in setZoom, and the text box font sizes in paintSegments.
	 */
	private float zoom = 1;
	private boolean showGhosts = false;
	private boolean invertOrigin = false;
	private boolean showLabels = true;
	private boolean monochrome = true;
	private boolean scaleCurves = true;
	/**
	 * When false, paintSegments draws nothing.
	 */
	private boolean showControls = true;
	private int pointSize = 2;
	/**
	 * Half of pointSize, used to centre each point's oval; setPointStyle keeps the two in step.
	 */
	private int pointRadius = 1;
	private Color pointColor = Color.black;
	private Font labelFont;
	private Font indexFont;
	/**
	 * The letters in this string pick what fitView frames: L the plot layer's top edge, P the
	 * selected page's performers, S the other page's performers, T text box corners. An empty
	 * string turns refitting off.
	 */
	private String selectionFilter = "";
	//temporary stuff
	private Point2D2[] points = null;

	public ScenePanel()
	{
		super();
		try
		{
			init();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public ScenePanel(DrillFile model, int selectedIndex, int otherIndex, int displayMode, boolean showPoints, boolean editable)
	{
		super();
		this.model = model;
		this.selectedIndex = selectedIndex;
		this.otherIndex = otherIndex;
		this.displayMode = displayMode;
		this.editable = editable;
		this.showPoints = showPoints;
		this.setDoubleBuffered(false);
		this.setOpaque(false);
		this.setLayout(null);
		// Builds the scaled fonts at the default zoom of 1, which needs model to be set already.
		setZoom(zoom);
	}

	private void init()throws Exception
	{
	}

	//change zoom, pan to fit bounding box of position points in model
	private void fitView()
	{
		// The bounds start inverted so that the first included coordinate sets both ends of each
		// range.
		float minX = Float.MAX_VALUE;
		float maxX = -Float.MAX_VALUE;
		float minY = Float.MAX_VALUE;
		float maxY = -Float.MAX_VALUE;

		if (selectionFilter.indexOf('L') != -1)
		{
			// Checked first, so performers or text boxes above this limit can still raise maxY.
			float eb = handler.getMaxY();
			//include extra space above the top boundary
			maxY = eb + 1.5f;
		}

		if (selectionFilter.indexOf('P') != -1)
		{
			Floorplan fp = model.getPage(selectedIndex);
			Performer p;
			int fpCount = fp.size();

			for (int pc = 0; pc < fpCount; pc++)
			{
				p = fp.getItem(pc);

				// Hidden performers do not widen the bounds.
				if (!p.isHidden())
				{
					if (minX > p.position.x)
					{
						minX = p.position.x;
					}

					if (maxX < p.position.x)
					{
						maxX = p.position.x;
					}

					if (minY > p.position.y)
					{
						minY = p.position.y;
					}

					if (maxY < p.position.y)
					{
						maxY = p.position.y;
					}
				}
			}
		}

		if ((selectionFilter.indexOf('S') != -1) && (otherIndex != -1))
		{
			Floorplan fp = model.getPage(otherIndex);
			Performer p;
			int fpCount = fp.size();

			for (int pc = 0; pc < fpCount; pc++)
			{
				p = fp.getItem(pc);

				if (!p.isHidden())
				{
					if (minX > p.position.x)
					{
						minX = p.position.x;
					}

					if (maxX < p.position.x)
					{
						maxX = p.position.x;
					}

					if (minY > p.position.y)
					{
						minY = p.position.y;
					}

					if (maxY < p.position.y)
					{
						maxY = p.position.y;
					}
				}
			}
		}

		if (selectionFilter.indexOf('T') != -1)
		{
			ObjectList ol = (model.getPage(selectedIndex)).getObjects();

			if (ol != null)
			{
				int olCount = ol.size();
				Element2 element;

				for (int oc = 0; oc < olCount; oc++)
				{
					element = (ol.getItem(oc));
					// drawOn is called on every object, not only text boxes, before any corners
					// are read.
					element.drawOn(viewport);

					//include the corners of textbox objects
					if (element.hasFlag(2))
					{
						Point2D2[] tbpoints = ((TextBox) element).corners;
						Point2D2 pnt;

						for (int p = 0; p < tbpoints.length; p++)
						{
							pnt = tbpoints[p];

							if (minX > pnt.x)
							{
								minX = pnt.x;
							}

							if (maxX < pnt.x)
							{
								maxX = pnt.x;
							}

							if (minY > pnt.y)
							{
								minY = pnt.y;
							}

							if (maxY < pnt.y)
							{
								maxY = pnt.y;
							}
						}
					}
				}
			}
		}

		//move view so that all of the figure is on (nearly) full view
		viewport.fitToBounds(minX, minY, maxX, maxY, 2.5f);

		// The sum is truncated to int before the integer halving, so minX -10.5 and maxX 30 give
		// 19 / 2 = 9.
		int transX = new Float(minX + maxX).intValue() / 2;
		int transY = new Float(minY + maxY).intValue() / 2;

		if (invertOrigin)
		{
			// With an inverted origin the centre is used without negation.
			viewport.setPan(transX, transY);
		}
		else
		{
			//pan by the negated center
			viewport.setPan(-transX, -transY);
		}

		// Pixel positions are recomputed after the new zoom and pan.
		handler.recalcPixels();
	}

	//paint path objects of a page
	private void paintPaths(Graphics g, Floorplan page)
	{
		ObjectList ol = page.getObjects();
		Furniture _current;

		if (ol == null)
		{
			return;
		}

		//path color
		g.setColor(Color.black);

		int olCount = ol.size();
		Element2 element;

		for (int oc = 0; oc < olCount; oc++)
		{
			element = ol.getItem(oc);

			if (element == null)
			{
				continue;
			}

			int eleType = element.getFlags();
			GridView gv = viewport;

			// Tests the whole flag value for an exact match, so only elements whose flags equal 4
			// are drawn here, unlike the hasFlag test in paintSegments.
			if (eleType == 4)
			{
				_current = ((Furniture) element);
				_current.drawOn(gv);
				_current.drawOnPage(g, page, gv);
			}
		}
	}

	//paint performers of a page on paper
	private void paintLayer(Graphics g, int currentIndex)
	{
		Floorplan fp = model.getPage(currentIndex);

		if (fp == null)
		{
			return;
		}

		GridView gv = viewport;
		gv.setFlipped(this.invertOrigin);
		// Paths go first so that labels and symbols are drawn over them.
		paintPaths(g, fp);

		int size = fp.size();

		//paint labels first
		if (showLabels)
		{
			// Labels are drawn before the diamonds, so the diamonds sit on top.
			Performer p;
			CastList cl = model.getCastList();
			g.setFont(labelFont);
			g.setColor(Color.black);

			for (int pi = 0; pi < size; pi++)
			{
				p = fp.getItem(pi);
				p.updateScreenPoint(gv);
				cl.drawNames(g, gv, p, model.labelBold);
			}
		}

		Performer p;
		//now draw diamonds for boxes
		g.setFont(indexFont);
		FontMetrics fm = g.getFontMetrics();
		int fmw;
		int xo;
		int fsa;
		fsa = fm.getAscent();
		// Half the ascent minus one, the vertical offset passed to drawSymbol; an ascent of 12
		// gives 5.
		fsa = (fsa / 2) - 1;
		g.setColor(Color.black);

		for (int pi = 0; pi < size; pi++)
		{
			p = fp.getItem(pi);
			p.updateScreenPoint(gv);
			p.drawDiamond(g, gv);

			//color rendering uses the page colors
			if (!monochrome)
			{
				// Set after the diamond and before the symbol, and left in place for the next
				// performer.
				g.setColor(p.resolveColor(model));
			}

			//center index
			fmw = fm.stringWidth(p.symbol + "");
			// Half the symbol's pixel width; a 15-pixel symbol gives 7.
			xo = (fmw / 2);
			p.drawSymbol(g, gv, xo, fsa);
		}
	}

	private void paintSample(Graphics g)
	{
		//for printing only
		GridView gv = viewport;
		// Always unflipped, whatever invertOrigin says.
		gv.setFlipped(false);
		// Side of one cell: the view's x scale times 10, truncated, so an xScale of 3.5 gives 35.
		int w = (new Float(gv.xScale * 10f)).intValue();
		int h = w;
		Point pen = gv.toScreen(new Point2D2(-25f, -10f));
		//erase rect first
		g.setColor(Color.white);
		// Whites out a 5-by-2 cell area whose corner is the screen point of (-25, -10), inset one
		// pixel at top and left and one short at right and bottom; with w 35 it fills 174 by 69
		// pixels.
		g.fillRect(pen.x + 1, pen.y + 1, (w * 5) - 1, (h * 2) - 1);
		//text stamp
		g.setColor(Color.black);
		g.setFont(new Font("Dialog", Font.BOLD, 72));
		FontMetrics fm = g.getFontMetrics();
		Point pnt = gv.toScreen(new Point2D2(0f, 0f));
		// Centred horizontally on the model origin and shifted down by half of the ascent minus
		// the leading.
		g.drawString("SAMPLE", pnt.x - (fm.stringWidth("SAMPLE") / 2), pnt.y + (fm.getAscent() - fm.getLeading()) / 2);
	}

	/**paint page objects on paper*/
	private void paintSegments(Graphics g, int currentIndex)
	{
		GridView gv;

		if (!showControls)
		{
			return;
		}

		Floorplan fp = model.getPage(currentIndex);

		if (fp == null)
		{
			return;
		}

		ObjectList ol = fp.getObjects();

		if (ol == null)
		{
			return;
		}

		Element2 element;
		int savedFontSize = 0;
		gv = viewport;
		gv.setFlipped(invertOrigin);
		g.setColor(Color.black);

		int olCount = ol.size();

		for (int oc = 0; oc < olCount; oc++)
		{
			element = (ol.getItem(oc));
			element.drawOn(gv);

			// Text boxes are drawn with their font size multiplied by zoom, so 12 at zoom 1.5
			// becomes 18, and the stored size is restored right after drawing.
			if (scaleCurves && element.hasFlag(2))
			{
				TextBox tb = (TextBox) element;
				//scale font
				savedFontSize = tb.fontSize;
				tb.fontSize = Math.round(tb.fontSize * zoom);
				element.draw(g, gv);
				//change back
				tb.fontSize = savedFontSize;
			}
			else
			{
				// Objects with flag 4 are drawn with the page passed in.
				if (element.hasFlag(4))
				{
					element.drawOnPage(g, fp, gv);
				}
				else
				{
					element.draw(g, gv);
				}
			}
		}
	}

	//paint finished points on grid, not labels
	private void paintPoints(Graphics g, int currentIndex)
	{
		GridView gv;
		Point p;
		Performer _selected;
		Floorplan fp = model.getPage(currentIndex);

		if (fp == null)
		{
			return;
		}

		gv = viewport;

		if (!monochrome)
		{
			g.setColor(pointColor);
		}
		else
		{
			g.setColor(Color.black);
		}

		gv.setFlipped(invertOrigin);

		int size = fp.size();

		for (int pi = 0; pi < size; pi++)
		{
			_selected = fp.getItem(pi);
			_selected.updateScreenPoint(gv);
			p = _selected.getScreenPoint(gv);
			// Offset by the radius to centre the oval; size 5 gives radius 2, so the oval spans
			// five pixels starting at x-2.
			g.fillOval(p.x - pointRadius, p.y - pointRadius, pointSize, pointSize);
		}
	}

	/**draw temporary polylines*/
	private void paintPolyline(Graphics g, int currentIndex)
	{
		Point p;
		Point p2;
		int w = 20;
		int w2 = w / 2;
		Point current;

		if (points == null)
		{
			return;
		}

		if (points.length == 0)
		{
			return;
		}

		// current stays at (0,0) when no performer is found.
		Performer selected = model.findItem(model.getSelectedPage(), currentIndex);
		current = new Point(0, 0);

		if (selected != null)
		{
			current = selected.getScreenPoint(viewport);
		}

		g.setColor(Color.red);
		GridView ss = viewport;

		// Starts at 1 so that each segment joins a point to the one before it; a single point
		// draws no lines, only the markers.
		for (int x = 1; x < points.length; x++)
		{
			p2 = ss.toScreen(points[x]);
			p = ss.toScreen(points[x - 1]);
			g.drawLine(p2.x, p2.y, p.x, p.y);
		}

		//start point marker
		p = ss.toScreen(points[0]);

		// The start and end markers are skipped where they land on the performer's screen point.
		if (!(current.equals(p)))
		{
			g.drawRect(p.x - w2, p.y - w2, w, w);
		}

		//end point circle
		p = ss.toScreen(points[points.length - 1]);

		if (!(current.equals(p)))
		{
			g.fillOval(p.x - w2, p.y - w2, w, w);
		}
	}

	private void paintVertices(Graphics g, int currentIndex)
	{
		Point p;
		Performer _selected;
		Floorplan fp = model.getPage(currentIndex);

		if (fp == null)
		{
			return;
		}

		if (!monochrome)
		{
			g.setColor(pointColor);
		}
		else
		{
			g.setColor(Color.black);
		}

		GridView gv = viewport;
		gv.setFlipped(invertOrigin);

		int size = fp.size();

		for (int pi = 0; pi < size; pi++)
		{
			_selected = fp.getItem(pi);
			_selected.updateScreenPoint(gv);
			p = _selected.getScreenPoint(gv);
			// A 2-by-1 dot at the exact screen point, not centred and not sized by setPointStyle.
			g.fillOval(p.x, p.y, 2, 1);
		}
	}

	//paint edit cursor
	private void paintCursor(Graphics g, int currentIndex)
	{
		if (model.getSelectedPage() == -1)
		{
			return;
		}

		int size = 30;
		int halfSize = size / 2;
		Point pen;
		// The loop draws four concentric ovals, each 2 pixels smaller and shifted by 1, which
		// gives a ring 4 pixels thick with an outer size of 30.
		pen = model.findItem(model.getSelectedPage(), currentIndex).getScreenPoint(viewport);
		g.setColor(Color.red);

		for (int cx = 0; cx < 4; cx++)
		{
			g.drawOval(pen.x - halfSize + cx, pen.y - halfSize + cx, size - (cx * 2), size - (cx * 2));
		}
	}

	@Override
	public void print(Graphics g)
	{
		//change view so that all of the figure is on full view
		if (selectionFilter.length() > 0)
		{
			// Refits the viewport before anything is drawn, so every later step uses the new zoom
			// and pan.
			fitView();
		}

		if (handler != null)
		{
			handler.updateBounds();
			handler.draw(g);
		}

		paintLayer(g, selectedIndex);

		if (showGhosts)
		{
			paintVertices(g, selectedIndex);
		}

		if (displayMode == RouteStep.modeAllPaths && otherIndex != -1)
		{
			// Covers the pages strictly between the two indexes: with 2 and 6, pages 3, 4 and 5
			// get vertex dots.
			int st = Math.min(selectedIndex, otherIndex) + 1;
			int en = Math.max(selectedIndex, otherIndex);

			for (int x = st; x < en; x++)
			{
				paintVertices(g, x);
			}
		}

		if (showPoints)
		{
			paintPoints(g, otherIndex);
		}

		if (displayMode == RouteStep.modeMidpoint)
		{
			// The integer division happens before rounding, so pages 3 and 8 give page 5.
			paintPoints(g, Math.round((selectedIndex + otherIndex) / 2));
		}

		// Objects, the polyline and the cursor come last, so they sit above the performers and
		// points.
		paintSegments(g, selectedIndex);
		paintPolyline(g, selectedIndex);
		paintCursor(g, selectedIndex);

		// The non-short-circuit or evaluates both operands; either printCount or editable being
		// true adds the stamp.
		if (model.printCount | editable)
		{
			paintSample(g);
		}
	}

	public void setHandler(PlotLayer pl)
	{
		this.handler = pl;
		// The viewport is the plot layer's config, so changing the handler also changes the view
		// that every paint step uses.
		this.viewport = pl.getConfig();
	}

	public PlotLayer getHandler()
	{
		return this.handler;
	}

	public void setShowGhosts(boolean b)
	{
		this.showGhosts = b;
	}

	public void setShowLabels(boolean b)
	{
		this.showLabels = b;
	}

	public void setMonochrome(boolean b)
	{
		this.monochrome = b;
	}

	public void setInvertOrigin(boolean b)
	{
		this.invertOrigin = b;
	}

	public void setScaleCurves(boolean b)
	{
		this.scaleCurves = b;
	}

	public void setShowControls(boolean b)
	{
		this.showControls = b;
	}

	public void setSelectionFilter(boolean b, String s)
	{
		if (!b)
		{
			// Turning the filter off clears it, which makes print skip fitView.
			this.selectionFilter = "";
		}
		else
		{
			this.selectionFilter = s;
		}
	}

	public void setPointStyle(Color c, int size)
	{
		this.pointColor = c;
		this.pointSize = size;
		// Integer half of the size, so 5 gives 2.
		this.pointRadius = size / 2;
	}

	public void setZoom(float f)
	{
		this.zoom = f;
		// Both fonts are rebuilt from the model at the new zoom; paintLayer draws with them.
		indexFont = model.getScaledSymbolFont(this.zoom);
		labelFont = model.getScaledLabelFont(this.zoom);
	}

	public void setPoints(Point2D2[] p)
	{
		// Stored as given and drawn by paintPolyline; a null or empty array draws nothing.
		this.points = p;
	}
}
