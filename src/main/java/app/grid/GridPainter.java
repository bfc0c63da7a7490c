package app.grid;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.Vector;

/**
 * GridPainter:
 *
 * Paints the grid (as lines or sampled blocks) over an optional
 * background image.
 *
 * Painters notify intrested listeners of changes.
 */

public class GridPainter
{
  // Types of gray scale "GRAPH PAPER"
  public static int MODE_SAMPLED = 0, MODE_LINES = 1;

  // Reference to the GridView class:
  private GridView view;

  /**
   * MODE_SAMPLED draws dots at grid intersections. MODE_LINES draws full lines.
   */
  private int mode = MODE_LINES;

  private Color gridColor = Color.lightGray, backgroundColor = Color.white;

  // Listeners notified of painter changes:
  private Vector listeners = new Vector ();

  /**
   * Each copy i redraws the grid shifted by i pixels, so 2 gives two-pixel lines and 0 draws no
   * grid.
   */
  private int copies = 1; // Number of lines per grid interval

  // Image:
  private Image sourceImage = null; // Original image
  /**
   * This is what paint draws. sourceImage is kept so the image can be rescaled to a new size.
   */
  private Image scaledImage = null; // Scaled to match gridded image

  // Image:
  private Point imageOrigin = new Point ();
  /**
   * Size of the last scale. A call with the same size only moves the image.
   */
  private Point scaledSize = new Point ();

  /**
   * Set by loadImage. sourceImage is non-null only after loadImage, so setImageTransform never
   * reaches a null tracker.
   */
  private MediaTracker tracker = null;

  // ********************************************** //
  // *********************************** CREATORS *** //
  // ********************************************** //

  public GridPainter (Toolkit tk, GridView view)
  {
    this.view = view;
  }

  public void loadModel (GridModel gm)
  {
    view.applyModel (gm);
  }

  public void setCopies (int copies)
  {
    this.copies = copies;
  }

  // ********************************************** //
  // *************** IMAGE LOADER/PAINTER **********
  // ********************************************** //

  public void clearImages ()
  {
    if (scaledImage != null)
      scaledImage.flush ();

    scaledImage = null;

    if (sourceImage != null)
      sourceImage.flush ();

    sourceImage = null;
    
    notifyListeners ();
  }

  // Returns true if loaded and false if failed

  public boolean loadImage (Image _image, MediaTracker _mt,
                            int x, int y, int width, int height)
  {
    // Store the media tracker:
    tracker = _mt;

    // Old images are flushed before being replaced, so their pixel data is released.
    if (scaledImage != null)
      scaledImage.flush ();

    if (sourceImage != null)
      sourceImage.flush ();

    sourceImage = _image;
    scaledImage = null;

    // Wait for the image to load through the media tracker.
    tracker.addImage (sourceImage, 0);

    boolean fail = false;

    // waitForID blocks the calling thread until the load finishes. An interrupt counts as a
    // failure.
    try
      {
        tracker.waitForID (0);
        fail = tracker.isErrorID (0);
      } catch (Exception e)
      {
        fail = true;
      }

    // Remove the image from this media loader
    tracker.removeImage (sourceImage);

    // On failure the image is dropped and false is returned. On success the image is scaled and
    // placed right away.
    if (fail)
      {
        sourceImage.flush ();
        sourceImage = null;
      }
    else
      {
        setImageTransform (x, y, width, height);
      }

    if (sourceImage != null)
      return true;
    else
      return false;
  }

  // This call must be made to draw the image and /also/ after the
  // image origin is moved about with a drag.
  // Sets the location of the top, left corner of the image.

  public void setImageTransform (int x, int y, int width, int height)
  {
    // Does nothing until a source image has loaded.
    if (sourceImage == null)
      return;

    // Both the image width and height much not be zero. Otherwize
    // we get a simple rendering error (image lock, image not
    // drawn) and we can't scale the image to a 0-sized area.
    if (width == 0 | height == 0)
      return;

    // Rescales only when the size changed or no scaled image exists. A drag at the same size just
    // moves the origin.
    if (width != scaledSize.x | height != scaledSize.y | scaledImage == null)
      {
        if (scaledImage != null)
          scaledImage.flush ();

        // Create a scaled version of the image
        scaledImage = sourceImage.getScaledInstance (width, height, Image.SCALE_FAST);

        // Wait for the scaled image through the media tracker.
        tracker.addImage (scaledImage, 1);

        boolean fail = false;

        try
          {
            tracker.waitForID (1);
            fail = tracker.isErrorID (1);
          } catch (Exception e)
          {
            fail = true;
          }

        // Remove the image from this media loader
        tracker.removeImage (scaledImage);

        if (fail)
          {
            scaledImage.flush ();
            scaledImage = null;

          }

        // Recorded even when scaling failed. scaledImage is then null, so the next call retries
        // the scale.
        scaledSize.x = width;
        scaledSize.y = height;
      }

    // !! Must set position: ie -- Drag costs a lot allow re-calcuation of new
    // image etc...
    imageOrigin.x = x;
    // Always updated, even when no rescale happened.
    imageOrigin.y = y;
  }

  // ********************************************** //
  // ********************* DRAWING **************** //
  // ********************************************** //

  /**
   * Drawing methods...
   */

  private boolean drawBoundedLine (Graphics gh, int x1, int y1, int x2, int y2)
  {
    // Endpoints exactly on the width or height count as inside. Any endpoint outside rejects the
    // whole line. false tells the calling loop this side has left the view.
    if ((x1 < 0) | (x2 < 0) | (y1 < 0) | (y2 < 0))
      return false;

    if ((x1 > view.getSize ().width) | (x2 > view.getSize ().width))
      return false;

    if ((y1 > view.getSize ().height) | (y2 > view.getSize ().height))
      return false;

    gh.drawLine (x1, y1, x2, y2);
    return true;
  }

  /**
   * Positions from 0 to the view height inclusive are kept. false tells computeSamplePositions
   * this side has left the view.
   */
  private boolean addInBounds (int y, Vector v)
  {
    if ((y < 0) | (y > view.getSize ().height))
      return false;

    // x is an added element to the end of the vector...
    v.add (new Integer (y));
    return true;
  }

  // Returns a vector of the y components of the block positions:
  private int[] computeSamplePositions ()
  {
    // Draw a single line of blocks:
    Vector v = new Vector (); // Vector of integers
    // Keeps stepping until some position lands in view, then stops at the first step where both
    // sides are out. This needs a positive lineSpacingY to end when the origin is off view. At t =
    // 0 originY is added twice.
    int t = 0;
    boolean runLoop = true, outOfBounds = true;

    while (outOfBounds | runLoop)
      {
        // Rounding each multiple, rather than summing, keeps errors from building up. Spacing 12.5
        // at t = 3 gives 38.
        int block = Math.round ((float) t++ * view.lineSpacingY);

        // Placing into the vector will allow us to search later for
        // something without being forced to understand which poalrity
        // we used.
        boolean r1 = addInBounds (view.originY + block, v);
        boolean r2 = addInBounds (view.originY - block, v);

        // One of these values MUST be in bounds in order
        // for us to continue drawing in this plane:
        outOfBounds = r1 | r2;

        // If we have drawn out of bounds even once, then no
        // longer keep
        if (outOfBounds != false)
          runLoop = false;
      }

    int[] intV = new int[v.size ()];

    for (int i = 0; i < intV.length; i++)
      intV[i] = ((Integer) v.elementAt (i)).intValue ();

    // Return the completed vector list
    return intV;
  }

  // Draws a single line of blocks on this graphics context, using the
  // integer vector provided as the block positions and the x position
  // of the vertical lines.

  private boolean drawVerticalLines (Graphics gh, int[] v, int x)
  {
    if ((x < 0) | (x > view.getSize ().width))
      return false;

    for (int i = 0; i < v.length; i++)
      {
        // Equal endpoints draw one pixel, so sampled mode shows dots where the lines would cross.
        gh.drawLine (x, v[i], x, v[i]);
      }

    return true;
  }

  /**
   * Main Rendering routine...
   */

  // render (Graphics)
  // renders the grid, and the coverage image recall that only
  // the coverage image is shown.

  public void paint (Graphics gHandle)
  {
    // Starting line index:
    int t = 0;

    // Create a block matrix vector...
    int[] blockVector = null;

    // Computed once per paint and reused for every column.
    if (mode == MODE_SAMPLED)
      blockVector = computeSamplePositions ();

    // Go set paint color to background color:
    gHandle.setColor (backgroundColor);

    Dimension d = view.getSize ();
    // Clears the whole view, so nothing from the previous paint remains.
    gHandle.fillRect (0, 0, d.width, d.height);

    if (scaledImage != null)
      {
        // Draw "pavement", if there is some demanded image.
        boolean draw;

        // drawImage returns false while pixels are still arriving. The loop relies on
        // setImageTransform having already waited for the scaled image.
        do
          {
            draw = gHandle.drawImage (scaledImage, imageOrigin.x, imageOrigin.y, null);
          }
        while (!draw);

      }

    gHandle.setColor (gridColor);

    // Renders main grid:
    // Render two or more copies of the grid depending on size:
    for (int i = 0; i < copies; i++)
      {
        // Plus and minus directions, X:
        int t2 = t;
        boolean runLoop = true, outOfBounds = true;

        while (outOfBounds | runLoop)
          {
            // offsetX shifts the vertical lines, and i shifts each extra copy by one pixel.
            int offset = Math.round ((float) t2++ * view.lineSpacingX) + i + view.offsetX;

            boolean r1, r2;

            if (mode == MODE_LINES)
              {
                r1 = drawBoundedLine (gHandle, view.originX + offset, 0, view.originX + offset, d.height);
                r2 = drawBoundedLine (gHandle, view.originX - offset, 0, view.originX - offset, d.height);
              }
            else
              {
                r1 = drawVerticalLines (gHandle, blockVector, view.originX + offset);
                r2 = drawVerticalLines (gHandle, blockVector, view.originX - offset);
              }

            // One of these values MUST be in bounds in order
            // for us to continue drawing in this plane:
            outOfBounds = r1 | r2;

            // If we have drawn out of bounds even once, then no
            // longer keep
            if (outOfBounds != false)
              runLoop = false;
          }

        // If we are doing entire grid of lines rather than block sampled shock
        // we will have to draw our grid twice as many times:
        if (mode == MODE_LINES)
          {
            // Horizontal lines are drawn only in lines mode, because sampled dots already cover
            // both axes. offsetY is half a spacing at tick level 4.
            t2 = t;
            runLoop = true;
            outOfBounds = true;

            while (outOfBounds | runLoop)
              {
                int offset = Math.round ((float) t2++ * view.lineSpacingY) + i + view.offsetY;

                boolean r1 = drawBoundedLine (gHandle, 0, view.originY + offset, d.width, view.originY + offset);
                boolean r2 = drawBoundedLine (gHandle, 0, view.originY - offset, d.width, view.originY - offset);

                // One of these values MUST be in bounds in order
                // for us to continue drawing in this plane:
                outOfBounds = r1 | r2;

                // If we have drawn out of bounds even once, then no
                // longer keep
                if (outOfBounds != false)
                  runLoop = false;
              }
          }
      }
  } // end - render

  // A mode Change (respecified since we will change modes in a variety
  // of factors...

  public int getMode ()
  {
    return mode;
  }

  public void setMode (int i)
  {
    mode = i;
    notifyListeners ();
  }

  // Center on the middle of thbounding box. defined by these pixel
  // coordinates...

  public void centerOn (float ox1, float oy1, float ox2, float oy2)
  {
    // Pan is the negative midpoint: (10,20)-(30,40) gives pan (-20,-30). toScreen then maps the
    // midpoint to the view center when the view is not flipped.
    view.setPan (-Math.round ((ox1 + ox2) / 2.0f), -Math.round ((oy1 + oy2) / 2.0f));
    notifyListeners ();
  }


  // ********************************************** //
  // ****************** CONFIGURATION ************* //
  // ********************************************** //

  // Apply colors;

  // Set Background:
  public void setBackgroundColor (Color c)
  {
    backgroundColor = c;
    notifyListeners ();
  }

  public void setGridColor (Color c)
  {
    gridColor = c;
    notifyListeners ();
  }

  // ********************************************** //
  // ************ Interaction - EVENTS *********** //
  // ********************************************** //

  /**
   * notifyListeners:
   *
   * send change events to listeners.
   */
  public void notifyListeners ()
  {
    GridPainterEvent v = new GridPainterEvent (this);

    // Loop through the listeners and notify them:
    for (int i = 0; i < listeners.size (); i++)
      {
        // Every listener must be a TerminalListener. Notification runs on the caller's thread.
        TerminalListener l = (TerminalListener) listeners.elementAt (i);
        l.onEvent (v);
      }
  }

  // Connection methods:
  synchronized public void addListener (TerminalListener s)
  {
    listeners.addElement (s);
  }

  synchronized public void removeListener (TerminalListener s)
  {
    listeners.removeElement (s);
  }
}
