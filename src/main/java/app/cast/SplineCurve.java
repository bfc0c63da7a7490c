/*
 * Models a drawn line or curve given by a start point, an optional middle point and an end point
 * in model coordinates, held in controlPoints slots 0, 1 and 2. computeSpline turns them into
 * SAMPLE_COUNT screen points through a GridView and records the path length in pixels. Without a
 * middle point it samples evenly along the straight segment; with one it follows a natural cubic
 * spline through all three. draw renders that cached polyline with optional arrow heads, a length
 * label and, for the arrow kind, a cross at the start. write stores the middle point only for the
 * spline kind, and the stream constructor reads it back under the same condition.
 */
package app.cast;

import app.sports.model.Point2D2;
import app.grid.GridView;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SplineCurve extends Element2
{	private int				arrowSize = 8;
	/**
	 * Length of the sampled path in pixels, set by computeSpline or computeLinear and shown by the
	 * label.
	 */
	private float			curveLength = 0.0F;
	
	/**
	 * Sizes the sample arrays and sets the arrow-head indexes; the label reads sample 8, so this
	 * must stay above 8.
	 */
	public static int		SAMPLE_COUNT = 16;
	public static int 		DEFAULT_KIND = 1;
	
	public static int 		KIND_FREE 	= 0;	// straight line
	public static int 		KIND_SPLINE = 1;	// curve through three control points
	public static int		KIND_ARROW 	= 2;	// straight line with a cross at the start
	
	private int			kind = KIND_FREE;
	public Point2D2[]		controlPoints = new Point2D2[3];
	/**
	 * Cached screen samples: null until computed, and reset() clears them so that draw recomputes.
	 */
	public Point[]			curvePoints = null;
	public boolean			showEndArrow = true;
	public boolean			showStartArrow = false;
	public boolean			showLabel = false;


	public SplineCurve ()
	{	flags = DEFAULT_KIND;
	}
	
	
	public SplineCurve (DrillFile d)
	{	super (d);
		flags = DEFAULT_KIND;
	}


	public SplineCurve (SplineCurve ae)
	{	this ();
		type = ae.type;
		kind = ae.kind;
		controlPoints [0] = new Point2D2 (ae.controlPoints [0]);
		if (ae.controlPoints [1] != null)
			controlPoints [1] = new Point2D2 (ae.controlPoints [1]);
		controlPoints [2] = new Point2D2 (ae.controlPoints [2]);
		showEndArrow = ae.showEndArrow;
		showStartArrow = ae.showStartArrow;
		showLabel = ae.showLabel;
	}


	public SplineCurve (DrillFile df, Point2D2 p, GridView v)
	{	this (df);
		setControlPoint (0, p, v);
	}


	public SplineCurve (DrillFile d, DataInputStream dis) throws IOException
	{	this (d);
		// Reading starts at the type field; the flags byte that write puts first is not read here.
		type = dis.readShort ();
		kind = dis.readByte ();
		
		controlPoints [0] = new Point2D2 (dis.readFloat (), dis.readFloat ());
		                      
		if (kind == KIND_SPLINE)
			controlPoints [1] = new Point2D2 (dis.readFloat (), dis.readFloat ());

		controlPoints [2] = new Point2D2 (dis.readFloat (), dis.readFloat ());
		                      
		showEndArrow = dis.readBoolean ();
		showStartArrow = dis.readBoolean ();
		showLabel = dis.readBoolean ();
	}


	@Override
	public void write (DataOutputStream dos) throws IOException
	{	dos.writeByte (flags);
		dos.writeShort (type);
		dos.writeByte (kind);
		
		dos.writeFloat (controlPoints [0].x);
		dos.writeFloat (controlPoints [0].y);
		
		// The middle point is written only for the spline kind; if it is missing, the midpoint of
		// start and end is written in its place, so a reader still finds two floats.
		if (kind == KIND_SPLINE)
		{	Point2D2	mid = controlPoints [1] != null ? controlPoints [1] : new Point2D2 (
				controlPoints [0].x + (controlPoints [2].x - controlPoints [0].x) / 2,
				controlPoints [0].y + (controlPoints [2].y - controlPoints [0].y) / 2);
			dos.writeFloat (mid.x);
		    dos.writeFloat (mid.y);
			                      
		}
		dos.writeFloat (controlPoints [2].x);
		dos.writeFloat (controlPoints [2].y);
		                      
		dos.writeBoolean (showEndArrow);
		dos.writeBoolean (showStartArrow);
		dos.writeBoolean (showLabel);
	}


	/**
	 * Matches write: flags byte, type short, kind byte, two points of two floats each and three
	 * booleans make 1 + 2 + 1 + 16 + 3 = 23 bytes, and the spline's middle point adds 8, giving
	 * 31.
	 */
	@Override
	public int getSize () 
	{	return kind == KIND_SPLINE ? 31 : 23;
	}


	@Override
	public Object clone()
	{	SplineCurve			ae = new SplineCurve ();
		// Deep-copies the control points and any cached samples, so the clone can be edited
		// without changing this curve.
		for (int i = 0; i < 3; i ++)
		{	if (controlPoints [i] == null)
		    	ae.controlPoints [i] = null;
		    else
				ae.controlPoints [i] = new Point2D2 (controlPoints [i]);
		}

		if (curvePoints != null)
		{	ae.curvePoints = new Point [SAMPLE_COUNT];
			for (int i = 0; i < SAMPLE_COUNT; i ++)
			{	if (curvePoints [i] == null)
		    		ae.curvePoints [i] = null;
		    	else
					ae.curvePoints [i] = new Point (curvePoints [i]);
			}
		}
		
		ae.kind = kind;
		ae.type = type;
		ae.showEndArrow = showEndArrow;
		ae.showStartArrow = showStartArrow;
		ae.showLabel = showLabel;
		ae.curveLength = curveLength;
	    return ae;
	}


	public void setControlPoint (int idx, Point2D2 p, GridView v)
	{	if (p == null)
			controlPoints [idx] = null;
		else
			controlPoints [idx] = new Point2D2 (p);
			
		// Only the start point resets arrowSize, from the view's x scale truncated: xScale 10
		// gives 14 pixels.
		if (idx == 0)
			arrowSize = new Float (v.xScale * 1.4F).intValue ();
		// Resampling at once keeps curvePoints in step with the changed point.
		computeSpline (v);
	}


	public void setKind (int newKind, GridView v)
	{	kind = newKind;
		// The straight kinds drop the middle point, which sends computeSpline down the linear
		// path.
		if (kind == KIND_FREE | kind == KIND_ARROW)
			setControlPoint (1, null, v);
			
		if (kind == KIND_SPLINE)
		{	if (controlPoints [2] != null)
			{	float		mx = controlPoints [0].x + (controlPoints [2].x - controlPoints [0].x) / 2;
				float		my = controlPoints [0].y + (controlPoints [2].y - controlPoints [0].y) / 2;
				setControlPoint (1, new Point2D2 (mx, my), v);
			}
		}
	}


	public int getKind ()
	{	return kind;
	}

	
	@Override
	public void drawOn (GridView v)
	{	if (curvePoints == null)
			curvePoints = new Point [SAMPLE_COUNT];

		computeSpline (v);
	}


	@Override
	public void reset()
	{	curvePoints = null;
	}


	/**
	 * The tip is sample index1, and dx, dy point toward index2, back along the curve; atan2 takes
	 * them as (dx, dy) so that sin and cos give the x and y offsets. Turning by plus and minus
	 * PI/14 gives two barbs arrowSize long, and a third line joins their ends into a triangle.
	 */
	private void drawArrowHead (Graphics g, int index1, int index2)
	{	if (curvePoints == null)
	    	return;
	    	
		if (curvePoints [index2] == null | curvePoints [index1] == null)
		    return;
		
		float	dx = curvePoints [index2].x - curvePoints [index1].x;
		float	dy = curvePoints [index2].y - curvePoints [index1].y;
		
		double 	angle = Math.atan2 (dx, dy) + (Math.PI / 14);
		double  ox = curvePoints [index1].x + Math.sin (angle) * arrowSize;
		double  oy = curvePoints [index1].y + Math.cos (angle) * arrowSize;
		
		int		x2 = new Double (ox).intValue ();
		int     y2 = new Double (oy).intValue ();

		g.drawLine (curvePoints [index1].x, curvePoints [index1].y, x2, y2);

		angle = Math.atan2 ((double) dx, (double) dy) - (Math.PI / 14);
		ox = curvePoints [index1].x + Math.sin (angle) * arrowSize;
		oy = curvePoints [index1].y + Math.cos (angle) * arrowSize;
		
		int	    x3 = new Double (ox).intValue ();
		int     y3 = new Double (oy).intValue ();

		g.drawLine (curvePoints [index1].x, curvePoints [index1].y, x3, y3);

		g.drawLine (x2, y2, x3, y3);
	}


	/**
	 * Forward elimination and then back substitution on a three-row system, with a as both
	 * off-diagonals and b as the diagonal; b and dArray are overwritten and the solution is left
	 * in dArray.
	 */
	private void solveTridiagonal (int a[], double b[], double dArray[])
	{	for (int i = 1; i <= 2; i ++)
		{	double t = a[i - 1] / b[i - 1];
			b[i] = b[i] - (t * a[i - 1]);
			dArray[i] = dArray[i] - (t * dArray[i - 1]);
		}

		dArray[2] = dArray[2] / b[2];
		for (int i = 0; i <= 1; i++)
		{	int		ind = 2 - i;
			dArray[ind] = (dArray[ind] - a[ind] * dArray[ind + 1]) / b[ind];
		}
	}


	/**
	 * Builds the natural-spline system for unit spacing: rows 0 and 2 hold the end second
	 * derivatives at zero and row 1 has diagonal 4. With a[1] set back to zero before solving, the
	 * middle value comes out as 6 * (p2 - 2 * p1 + p0) / 4, so x values 0, 5, 6 give -24 / 4 = -6.
	 */
	private void computeSecondDerivs (char axis, double dArray[])
	{	double			b[] = new double [SAMPLE_COUNT];
		int				a[] = new int [SAMPLE_COUNT];

		b [0] = 1.0;
		a [0] = 0;
		dArray [0] = 0.0;

		b [1] = 4.0;
		a [1] = 1;

		Point2D2		ps = controlPoints [1];
		Point2D2		pe = controlPoints [2];
		Point2D2		ps2 = controlPoints [0];
		
		if (axis == 'x')
			dArray [1] = 6.0 * ((double) (pe.x - ps.x) - (double) (ps.x - ps2.x));
		else
			dArray [1] = 6.0 * ((double) (pe.y - ps.y) - (double) (ps.y - ps2.y));
			
		b [2] = 1.0;
		a [1] = 0;
		dArray [2] = 0.0;

		solveTridiagonal (a, b, dArray);
	}


	/**
	 * tVal runs from 0 to 2: below 1 it picks the segment from point 0 to point 1, otherwise the
	 * segment from point 1 to point 2 with t shifted down by 1. q1 and q2 expand the cubic p1 +
	 * t(p2 - p1 - (2M1 + M2)/6) + t²M1/2 + t³(M2 - M1)/6, where M are the second derivatives.
	 */
	private float evaluateSpline (int axis, double sDerivs[], double tVal)
	{	double			x3 = 0.0, x2 = 0.0;
		int				index = 1;
		Point2D2		pnt1, pnt2;

		double			t = tVal - 1.0;
		if (t < 0.0)
		{	index = 0;
		    t = tVal - index;
		}
		pnt1 = controlPoints [index];
		pnt2 = controlPoints [index + 1];
		
		double	q1 = (t * (sDerivs [(index + 1)] - sDerivs [index])) / 6.0 + sDerivs[index] / 2;
		double	q2 = (2.0 * sDerivs [index] + sDerivs [(index + 1)]) / 6.0;

		double			dArray;
		if (axis == 'x')
			dArray = t * (t * q1 + (pnt2.x - pnt1.x) - q2) + pnt1.x;
		else
			dArray = t * (t * q1 + (pnt2.y - pnt1.y) - q2) + pnt1.y;
			
		return new Float (dArray);
	}


	private void computeLinear (GridView v)
	{	curvePoints = new Point [SAMPLE_COUNT];
		// Dividing by one less than the sample count makes the first sample the start and the last
		// the end; from (0,0) to (15,30) each step is (1,2).
		float			div = (float) (SAMPLE_COUNT - 1);

		for (int i = 0; i < SAMPLE_COUNT; i ++)
		{	float		x = controlPoints [0].x + (controlPoints [2].x - controlPoints [0].x) / div * i;
			float		y = controlPoints [0].y + (controlPoints [2].y - controlPoints [0].y) / div * i;
			
			curvePoints [i] = v.toScreen (new Point2D2 (x, y));
		}
		
		curveLength = v.toPixels (controlPoints [0].distance (controlPoints [2]));
	}


	public void computeSpline (GridView v)
	{	if (controlPoints [2] == null)
	    	return;
	    	
		if (controlPoints [1] == null)
		{	computeLinear (v);
		    return;
	    }

		curvePoints = new Point [SAMPLE_COUNT];
		double			t1 = 0.0;
		double			n = (double) (controlPoints.length - 1);
		// The parameter step is 2/15, so the 16 samples run from t = 0 at the start point to t = 2
		// at the end, covering both segments.
		double			t2 = n / (SAMPLE_COUNT - 1);

		double			sDerivsX[] = new double[SAMPLE_COUNT];
		double			sDerivsY[] = new double[SAMPLE_COUNT];

		computeSecondDerivs ('x', sDerivsX);
		computeSecondDerivs ('y', sDerivsY);
		// Length is summed in model units over the chords between consecutive samples and
		// converted to pixels once, after the loop.
		curveLength = 0.0F;
		Point2D2		 p1 = null;

		for (int i = 1; i <= SAMPLE_COUNT; i++)
		{	Point2D2	p2 = new Point2D2 (0.0F, 0.0F);
			Point		scr;

			p2.x = evaluateSpline ('x', sDerivsX, t1);
			p2.y = evaluateSpline ('y', sDerivsY, t1);
			if (p1 != null)
				curveLength += p1.distance (p2);
			p1 = p2;
			
			scr = v.toScreen (p2);
			
			curvePoints [i - 1] = scr;
			t1 += t2;
		}

		curveLength = v.toPixels (curveLength);
	}

	
	/**
	 * Page drawing ignores the floorplan and renders exactly as in the view.
	 */
	@Override
	public void drawOnPage (Graphics g, Floorplan fp, GridView v)
	{	draw (g, v);
	}
	

	@Override
	public void draw (Graphics g, GridView v)
	{	if (!isEnabled ())
	        return;
		// Samples are computed on first draw after construction or reset(); with still no end
		// point the curve is not drawn.
		if (curvePoints == null)
			computeSpline (v);

		if (curvePoints == null || curvePoints [0] == null)
	    	return;

		for (int i = 0; i < SAMPLE_COUNT - 1; i++)
			g.drawLine (curvePoints [i].x, curvePoints [i].y, curvePoints [i + 1].x, curvePoints [i + 1].y);

		// The end arrow's tip is the last sample, its barbs pointing back toward the sample before
		// it.
		if (showEndArrow)
			drawArrowHead (g, SAMPLE_COUNT - 1, SAMPLE_COUNT - 2);

		if (showStartArrow)
			drawArrowHead (g, 0, 1);

		if (showLabel)
		{	g.setFont (new Font ("Tahoma", Font.PLAIN, 11));
			// The label is the pixel length cut to five characters, so 123.456 shows as 123.4,
			// centred horizontally on sample 8.
			String		s = new Float (curveLength).toString ();

			if (s.length () > 5)
				s = s.substring (0, 5);
			int			halfWide = g.getFontMetrics ().stringWidth (s) / 2;
			g.setColor (Color.black);
			g.drawString (s, curvePoints [8].x - halfWide, curvePoints [8].y);
		}
			
		if (kind == KIND_ARROW)
		{	int			d = arrowSize / 2;
			g.drawLine (curvePoints [0].x - d, curvePoints [0].y, curvePoints [0].x + d, curvePoints [0].y);
			g.drawLine (curvePoints [0].x, curvePoints [0].y - d, curvePoints [0].x, curvePoints [0].y + d);
		}
	}


}
