package app.grid;

import app.sports.model.FloatVector;
import app.sports.model.Point2D2;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;

/**
 * GridView:
 *
 * A class which maintains translations and scaling of a grid
 * in the context of the rectilinear field view and convex
 * field maps.  This accounts for pan, zoom, and size.
 *
 * Several translation routines are used to assist with the
 * inverse translation, time tick scaling, and borders scaling
 * taking place in the convex field viewing methods here.
 */

public class GridView
{
  // Static:
  public static final int LEVEL_1 = 1, LEVEL_2 = 2, LEVEL_4 = 4, LEVEL_8 = 8, LEVEL_16 = 16;

  // Snap in the virtual view area...
  private int snapLevel = LEVEL_1;

  /**
   * Virtual view
   * A class to express relationships between the actual pixel area and
   * the size of the grid and storage area.  The size of the cells on
   * the grid depends on the pixel resolution of the grid, the size of
   * the grid and the subdivision of the grid, along with any other
   * extraneous factors which may vary the level of detain expressed in
   * the grid.
   */
  // Browser View Size [Pixels]:
  private int width = 100, height = 100;

  // The width of the grid [Centimeters / Units]:
  public int gridSpan = 150;
  /**
   * Only a starting value: 150 * .525 = 78.75. The constructor's recalculate replaces it with
   * gridSpan * height / width.
   */
  public float worldHeight = gridSpan * .525f;

  // The size each gradation on the grid:
  public float lineSpacingX, lineSpacingY;

  // Scale factors [pixel/meters]: (ratio of size to units)
  public float xScale, yScale;
  /**
   * Pixels per world unit divided by unitFactorX. Derived by recalculate, so don't set it
   * directly.
   */
  public float cellWidthPx, cellHeightPx;
  public float unitFactorX, unitFactorY;

  // Offsetting the lines to keep from Crowding during modal
  // changes, at higher granularity.
  public int offsetX = 0, offsetY = 0;

  // Grid format:
  public int cellsX = 8, subdivX = 5, cellsY = 8, subdivY = 5;

  // Grid origin: [Pixels]
  public int originX, originY;

  // Grid Pan:
  private int panX = 0, panY = 0;

  // Grid gradations:
  private int tickEvery = 2;

  // Smallest size
  private float baseStep = 1.0f;
  /**
   * Each step is half the previous one, starting from baseStep.
   */
  private float step2 = 1.0f;
  public float step4 = 1.0f;
  private float step8 = 1.0f;
  private float step16 = 1.0f;

  // Flipped flag:
  private boolean flipped = false;

  // Maintained borders
  private float borderX1 = 0.0f, borderX2 = 0.0f, borderY1 = 0.0f, borderY2 = 0.0f;
  /**
   * Largest border value, taken by maxBorder when a BORD line is applied.
   */
  public float borderScale = 1.0f;

  // Sent over to the grid view for labeling fonts:
  private String fontPath = "lib/fonts/Arial.f3d";

  // Callback:
  private Vector listeners = new Vector ();

  // Grid mode:
  // 0 = sampled block
  // 1 = actual lines
  public int mode = 0;


  // ***************************************************************** //
  // *********************************************** CONSTRUCTORS **** //
  // ***************************************************************** //

  public GridView ()
  {
    // Fills all derived fields so the view is usable straight after construction.
    recalculate ();
  }

  public GridView (String fontPath)
  {
    if (fontPath != null)
      this.fontPath = fontPath;

    recalculate ();
  }

  public GridView (GridView grid)
  {
    // Listeners and mode are not copied, so the copy starts with no listeners and mode 0.
    copyFrom (grid);
    recalculate ();
  }


  /**
   * Virtual View - Translations
   */

  private void recalculate ()
  {
    // Keeps the aspect ratio: span 150 in a 200x100 view gives a world height of 75.
    worldHeight = gridSpan * (float) height / (float) width;

    // 8 cells over 5 subdivisions gives 1.6. A zero subdivision gives Infinity.
    unitFactorX = (float) cellsX / subdivX;
    unitFactorY = (float) cellsY / subdivY;

    // cellWidthPx: Cell width for a single big block (ie subdivided
    // by unitFactorX and unitFactorY)

    float cellWidthUnits = gridSpan * unitFactorX;
    float cellHeightUnits = worldHeight * unitFactorY;

    // A 100-pixel width, span 150 and factor 1.6 give 100 / 240, about 0.417.
    cellWidthPx = width / cellWidthUnits;
    cellHeightPx = height / cellHeightUnits;

    // Scale factors:
    xScale = (float) width / gridSpan;
    yScale = (float) height / worldHeight;

    // Set new origin, offset by the scaled pan:
    originX = width / 2 + (int) (panX * xScale);
    // The view center plus the pan scaled to pixels, truncated toward zero. Width 100, span 150
    // and panX -30 give 50 - 20 = 30.
    originY = height / 2 + (int) (panY * yScale);

    lineSpacingX = cellWidthPx * tickEvery;
    lineSpacingY = cellHeightPx * tickEvery;

    // Half-spacing shift of the horizontal lines at tick level 4. offsetX is never changed here.
    if (tickEvery == LEVEL_4)
      offsetY = Math.round (lineSpacingY / 2.0f);
    else
      offsetY = 0;

    // Equals subdivX / cellsX: 5/8 = 0.625, so step2 is 0.3125 and step16 about 0.039.
    baseStep = 1.0f / unitFactorX;
    step2 = baseStep / 2.0f;
    step4 = baseStep / 4.0f;
    step8 = baseStep / 8.0f;
    step16 = baseStep / 16.0f;

    // Fires on every recalculation, including the one in the constructor, when no listeners exist
    // yet.
    fireChanged ();
  }

  // Search for max border value
  private float maxBorder ()
  {
    float maxVal = Math.abs (borderX1);

    // borderX1 and borderY1 are compared by magnitude, the others by signed value. Borders (-3,
    // -1, 2, 4) give 4.
    if (maxVal < borderX2)
      maxVal = borderX2;

    if (maxVal < Math.abs (borderY1))
      maxVal = Math.abs (borderY1);

    if (maxVal < borderY2)
      maxVal = borderY2;

    return maxVal;
  }

  private void copyFrom (GridView grid)
  {
    width = grid.width;
    height = grid.height;

    gridSpan = grid.gridSpan;
    worldHeight = grid.worldHeight;

    lineSpacingX = grid.lineSpacingX;
    lineSpacingY = grid.lineSpacingY;

    xScale = grid.xScale;
    yScale = grid.yScale;

    cellWidthPx = grid.cellWidthPx;
    cellHeightPx = grid.cellHeightPx;

    unitFactorX = grid.unitFactorX;
    unitFactorY = grid.unitFactorY;

    cellsX = grid.cellsX;
    subdivX = grid.subdivX;
    cellsY = grid.cellsY;
    subdivY = grid.subdivY;

    originX = grid.originX;
    originY = grid.originY;

    panX = grid.panX;
    panY = grid.panY;

    tickEvery = grid.tickEvery;

    snapLevel = grid.snapLevel;

    baseStep = grid.baseStep;
    step2 = grid.step2;
    step4 = grid.step4;
    step8 = grid.step8;
    step16 = grid.step16;

    fontPath = grid.fontPath;

    flipped = grid.flipped;

    borderX1 = grid.borderX1;
    borderX2 = grid.borderX2;
    borderY1 = grid.borderY1;
    borderY2 = grid.borderY2;
    borderScale = grid.borderScale;

    offsetX = grid.offsetX;
    offsetY = grid.offsetY;
  }


  /**
   * Virtual View - Accessors
   */

  // Flip point? This will change the orientation of the everything
  // in the view.

  public void setFlipped (boolean flipped)
  {
    // flipped is not used by recalculate itself. The call is there so listeners are told of the
    // change.
    this.flipped = flipped;
    recalculate ();
  }

  public boolean isFlipped ()
  {
    return flipped;
  }

  // Getters:

  public int getHeight ()
  {
    return height;
  }

  public int getWidth ()
  {
    return width;
  }

  public int getGridSpan ()
  {
    return gridSpan;
  }

  // Grid span adjust...
  public void addToGridSpan (int v)
  {
    setGridSpan (gridSpan + v);
  }

  public void setGridSpan (int gridSpan)
  {
    this.gridSpan = gridSpan;
    recalculate ();
  }

  public void setGridSpec (int cellsX, int subdivX, int cellsY, int subdivY)
  {
    this.cellsX = cellsX;
    this.subdivX = subdivX;
    this.cellsY = cellsY;
    this.subdivY = subdivY;

    recalculate ();
  }

  /**
   * Unchanged values return early, so no recalculation and no event happen.
   */
  public void setCellsX (int cellsX)
  {
    // Prevent repeat operations:
    if (this.cellsX == cellsX)
      return;

    this.cellsX = cellsX;
    recalculate ();
  }

  public void setSubdivX (int subdivX)
  {
    if (this.subdivX == subdivX)
      return;

    this.subdivX = subdivX;
    recalculate ();
  }

  public void setCellsY (int cellsY)
  {
    if (this.cellsY == cellsY)
      return;
    this.cellsY = cellsY;
    recalculate ();
  }

  public void setSubdivY (int subdivY)
  {
    if (this.subdivY == subdivY)
      return;

    this.subdivY = subdivY;
    recalculate ();
  }

  public void setTickEvery (int tickEvery)
  {
    if (this.tickEvery == tickEvery)
      return;

    this.tickEvery = tickEvery;
    recalculate ();
  }

  // Pan:

  public void setPanY (int panY)
  {
    if (this.panY == panY)
      return;

    this.panY = panY;
    recalculate ();
  }

  public void setPanX (int panX)
  {
    if (this.panX == panX)
      return;

    this.panX = panX;
    recalculate ();
  }

  public void setPan (int panX, int panY)
  {
    if (this.panX == panX && this.panY == panY)
      return;

    this.panX = panX;
    this.panY = panY;
    recalculate ();
  }

  // Snapping:

  public void setSnapLevel (int snapLevel)
  {
    // No recalculation is needed, because steps depend only on the grid spec. Unknown levels snap
    // with baseStep.
    this.snapLevel = snapLevel;
  }

  public Point2D2 snap (Point2D2 p)
  {
    return snapToLevel (p, snapLevel);
  }

  public Point2D2 snapToLevel (Point2D2 p, int level)
  {
    Point2D2 lp = new Point2D2 (p);
    float step = baseStep; // level 1...

    if (level == GridView.LEVEL_2)
      step = step2;

    if (level == GridView.LEVEL_4)
      step = step4;

    if (level == GridView.LEVEL_8)
      step = step8;

    if (level == GridView.LEVEL_16)
      step = step16;

    // Hack to clean up corner snap...
    if (lp.x < 0)
      lp.x -= step / 2;
    // Adding half a step away from zero and then truncating rounds to the nearest multiple. With
    // step .625, 0.4 snaps to 0.625 and -0.4 to -0.625.
    if (lp.x > 0)
      lp.x += step / 2;

    if (lp.y < 0)
      lp.y -= step / 2;
    if (lp.y > 0)
      lp.y += step / 2;

    lp.x /= step;
    // Truncates toward zero, which is why the half step is added away from zero first.
    lp.x = new Float (lp.x).intValue ();
    lp.x *= step;

    lp.y /= step;
    lp.y = new Float (lp.y).intValue ();
    lp.y *= step;

    return lp;
  }

  // Inverse Translate:
  public void setPanDirect (int panX, int panY)
  {
    if (this.panX == panX && this.panY == panY)
      return;

    this.panX = panX;
    this.panY = panY;
    recalculate ();
  }

  public Point getPan ()
  {
    // A new Point, so changing it does not move the view.
    return new Point (panX, panY);
  }

  // Size:
  public void setSize (int width, int height)
  {
    // Cannot set size to be <= 0...
    if (width <= 0 || height <= 0)
      return;

    // Unchanged size returns early, so no event is fired.
    if (this.width == width && this.height == height)
      return;

    this.width = width;
    this.height = height;
    recalculate ();
  }

  public void setSize (Dimension d)
  {
    setSize (d.width, d.height);
  }

  public Dimension getSize ()
  {
    return new Dimension (width, height);
  }

  // Sets the grid span so that the given bounds fit the view.

  public void fitToBounds (float ox1, float oy1, float ox2, float oy2, float extBorder)
  {
    float gridH, gridW;

    // Add a border to the width:
    gridW = ox2 - ox1 + extBorder; // in points
    gridH = oy2 - oy1 + extBorder; // in points

    // Match aspect ratio:
    Dimension d = getSize ();
    // Widens the span when the bounds are taller than the view's aspect ratio. A 200x100 view with
    // 100x100 bounds gives w = 200. Only gridW feeds the span.
    if (d.height * gridW / d.width < gridH)
      {
        // Grow with to match:
        // i.e., width = gridH * d.width / d.height
        float w = gridH * d.width / d.height;

        if (w < gridW)
          {
            // This is a problem, it means an aspect ratio mismatch
            // (and it might not be possible to get a proper width.
            // We'll instead set the dimension proportional to gridW.

            gridH = gridW * d.height / d.width;
          }
        else
          {
            gridW = w;
          }
      }

    // Snip the gridspan to an integer:
    setGridSpan (Math.round (gridW));

    return;
  }

  /**
   * Main translation routines
   */

  public Point2D2 toWorld (Point p)
  {
    // Flipping negates both axes around the origin. This is the inverse of toScreen up to its
    // rounding.
    if (flipped)
      return new Point2D2 ((float) (originX - p.x) / (float) xScale, (float) (originY - p.y) / (float) yScale);
    return new Point2D2 ((float) (p.x - originX) / (float) xScale, (float) (p.y - originY) / (float) yScale);
  }

  public Point toScreen (Point2D2 p)
  {
    if (flipped)
      return new Point (-Math.round (p.x * xScale) + originX, -Math.round (p.y * yScale) + originY);
    else
      return new Point (Math.round (p.x * xScale) + originX, Math.round (p.y * yScale) + originY);
  }

  // Given a number in pixels, returns that number in units/cm...

  public float toUnits (float val)
  {
    // Both axes use unitFactorX.
    return (float) val / unitFactorX;
  }

  public FloatVector transformPoints (FloatVector v)
  {
    // All units are currently converted to pixels, convert
    // all units in the vector passed to cm.

    for (int i = 0; i < v.size (); i++)
      {
        // Converts in place and returns the same vector.
        v.setValueAt (toUnits (v.valueAt (i)), i);
      }

    return v;
  }

  public float toPixels (float val)
  {
    return (float) val * unitFactorX;
  }

  public void applyModel (GridModel gm)
  {
    boolean reCalc = false;

    for (int i = 0; i < gm.size (); i++)
      {
        String layerLine = (String) gm.elementAt (i);

        // GRID:
        if (layerLine.startsWith ("GRID"))
          {
            // Token layout: cellsX, subdivX, cellsY, subdivY, then token 5 is skipped and token 6
            // is tickEvery. A missing token throws NumberFormatException. A later GRID line
            // overrides an earlier one.
            cellsX = GridModel.getIntToken (layerLine, 1);
            subdivX = GridModel.getIntToken (layerLine, 2);
            cellsY = GridModel.getIntToken (layerLine, 3);
            subdivY = GridModel.getIntToken (layerLine, 4);
            tickEvery = GridModel.getIntToken (layerLine, 6); // tick every
            reCalc = true;
          }

        // Load borders:
        if (layerLine.startsWith ("BORD"))
          {
            // Order is x1 y1 x2 y2. Borders alone don't trigger a recalculation or an event.
            borderX1 = GridModel.getFloatToken (layerLine, 1);
            borderY1 = GridModel.getFloatToken (layerLine, 2);
            borderX2 = GridModel.getFloatToken (layerLine, 3);
            borderY2 = GridModel.getFloatToken (layerLine, 4);

            // Find max border:
            borderScale = maxBorder ();
          }
      }

    // Recalculate, so that line positions and label positions
    // reflect the newly created grid:
    if (reCalc != false)
      recalculate ();
  }

  public float getBorderX ()
  {
    return (borderX1 + borderX2) / 2.0f;
  }

  public float getBorderY ()
  {
    return (borderY1 + borderY2) / 2.0f;
  }

  // Given pixel default... the string should fit according to
  // this default..

  public Font fitFont (Graphics g, Font f, float heightCm)
  {
    if (getHeight () == 0)
      return f;

    // Tries sizes from 8 upward and returns the first whose ascent reaches the target height. If
    // no size up to 107 does, f comes back unchanged.
    int h = Math.round (heightCm * yScale); // Desired height
    int hH = 7; // Starting HEight
    int maxI = 100;

    // Create a font loop looking for the right font size:
    Font returnF, testF;

    while (true)
      {
        // Give up after too many tries:
        if (--maxI < 0)
          {
            return f;
          }

        returnF = new Font (f.getFontName (), f.getStyle (), ++hH);
        testF = returnF;

        if (g.getFontMetrics (testF).getAscent () >= h)
          return testF;
      }
  }

  // Return the size of the font:
  public int fitFontSize (Graphics g, Font f, float heightCm)
  {
    // 12 is returned when there is no Graphics to measure with.
    if (g == null)
      return 12;

    Font newFont;

    if ((newFont = fitFont (g, f, heightCm)) == null)
      return 12;

    return newFont.getSize ();
  }

  // Fonts:

  public String getFontPath ()
  {
    return fontPath;
  }

  public void setFontPath (String fontPath)
  {
    this.fontPath = fontPath;
  }

  // Callbacks intended to inform listener's when a resize or pan
  // event occurs, in order to make recalculations around the grid
  // view.  All listeners must monitor for a fireChanged () event
  // by the grid.  

  synchronized public void addListener (DataListener dl)
  {
    listeners.addElement (dl);
  }

  synchronized public void removeListener (DataListener dl)
  {
    listeners.removeElement (dl);
  }

  /**
   * fireEvents:
   *
   * send events to listeners.
   */
  public void fireChanged ()
  {
    GridViewEvent v = new GridViewEvent (this);

    // Loop through the listeners and notify them:
    for (int i = 0; i < listeners.size (); i++)
      {
        DataListener l = (DataListener) listeners.elementAt (i);
        // Called synchronously on the thread that caused the change.
        l.onChange (v);
      }
  }
}
