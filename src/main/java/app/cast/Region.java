package app.cast;

import app.grid.GridView;
import app.sports.model.Point2D2;
import java.awt.AlphaComposite;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Rectangle defining a cast region
 *
 */
public class Region extends Element2 {
	// Region identifiers
	public static final int TYPE_ID = 8;

	// Corners in field coordinates and their computed screen positions
	public Point2D2 corners[] = new Point2D2[2];
	/**
	 * Null until computed. reset clears it so the next draw recomputes from the corners.
	 */
	public Point[] screenPoints = null;

    /** Visible opacity (1=opaque, 0=transparent). */
	public float opacity = 0.5f;

	/** Index in the PropList of the region's picture. Use -1 to draw a
	 * plain rectangle instead. */
	public short imageIndex = -1;

	/** Performer this region follows. Use -1 if none is
	specified. */
	public short levelIndex = -1;

    /** Static pictures. */
    PropList imageBank = null;

	/**
	 * Creates and initializes a blank region.
	 */
	public Region() {
		super();
		flags = 0x08;
	}

	/**
	 * Creates a blank region and registers a PropList for it to use
	 */
	public Region(DrillFile home) {
		super(home);
		flags = 0x08;
        // Regions built without a home have no imageBank. getImage with an index other than -1,
        // and loadImage, need one.
        imageBank = home.getPlaylist();
	}

	/**
	 * Copies an existing region
	 */
	public Region(Region other) {
		// Screen points are not copied and are recomputed on first use.
		this();
		type = other.type;
		imageIndex = other.imageIndex;
		levelIndex = other.levelIndex;
		corners[0] = new Point2D2(other.corners[0]);
		if (other.corners[1] != null)
			corners[1] = new Point2D2(other.corners[1]);
		opacity = other.opacity;
        imageBank = other.imageBank;
	}

    /**
     * Creates a region for the specified home with its start point set to
     * the specified value.
     */
    public Region(DrillFile home, Point2D2 startPoint, GridView grid) {
        this(home);
        setCorner(0, startPoint, grid);
    }

    /**
	 * Reads a region from a binary stream.
	 */
	public Region(DrillFile home, DataInputStream s) throws IOException {
		this(home);
		// Field order matches write without the leading flags byte, so the stream must already be
		// past it.
		type = s.readShort();
		imageIndex = s.readShort();
		levelIndex = s.readShort();
		// Java evaluates arguments left to right, so x is read before y.
		corners[0] = new Point2D2(s.readFloat(), s.readFloat());
		// Both corners are always present in the stream, so write needs corners[1] set.
		corners[1] = new Point2D2(s.readFloat(), s.readFloat());
		opacity = s.readFloat();
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		out.writeByte(flags);
		out.writeShort(type);
		out.writeShort(imageIndex);
		out.writeShort(levelIndex);
		out.writeFloat(corners[0].x);
		out.writeFloat(corners[0].y);
		out.writeFloat(corners[1].x);
		out.writeFloat(corners[1].y);
		out.writeFloat(opacity);
	}

	@Override
	public int getSize() {
		// 1 flags byte + 3 shorts + 5 floats = 1 + 6 + 20 = 27, matching write.
		return (1) + (2 * 3) + (4 * 5);
	}

	@Override
	public Object clone() {
		Region newRegion = new Region();
		newRegion.type = type;
		newRegion.imageIndex = imageIndex;
		newRegion.levelIndex = levelIndex;
		newRegion.corners[0] = new Point2D2(corners[0]);
		if (corners[1] != null)
			newRegion.corners[1] = new Point2D2(corners[1]);
		if (screenPoints != null) {
			newRegion.screenPoints = new Point[2];
			newRegion.screenPoints[0] = new Point(screenPoints[0]);
			if (screenPoints[1] != null)
				newRegion.screenPoints[1] = new Point(screenPoints[1]);
		}
		newRegion.opacity = opacity;
        newRegion.imageBank = imageBank;
		return newRegion;
	}

	/**
	 * Sets corner of this region.
	 * 
	 * @param cornerIndex
	 *            Corner to set. Use 0 for upper-left corner, 1 for
	 *            lower-right.
	 * @param referencePoint
	 *            Point to use (null to clear).
	 * @param grid
	 *            Grid used to recompute the screen coordinates.
	 */
    public void setCorner(int cornerIndex, Point2D2 referencePoint, GridView grid) {
        if (referencePoint == null) {
            corners[cornerIndex] = null;
        } else {
            corners[cornerIndex] = new Point2D2(referencePoint);
        }
		// A cleared corner leaves its old screen point in place, because updateScreenPoints skips
		// null corners.
		updateScreenPoints(grid);
	}

	/**
	 * Gets screen coordinates of the region's starting point.
	 * 
	 * @param floorplan
	 *            Floorplan against which to compute (null to not look for a
	 *            performer ID).
	 * @return The point. Returns null if this region has no static starting
	 *         coordinates!
	 */
	public Point getScreenStart(Floorplan floorplan, GridView grid) {
		// Shortcut to static coordinates if not centered on a performer
		if (levelIndex == -1 | floorplan == null) {
			// Static path. Returns null until the second corner has a screen point.
			if (screenPoints == null)
				updateScreenPoints(grid);
			if (screenPoints[1] == null)
				return null;
			return new Point(screenPoints[0]);
		}

		// Get float position
		if (screenPoints == null)
			updateScreenPoints(grid);
		// Follows the performer's screen point when it is found, otherwise uses the first corner.
		Performer performer = floorplan.findByKeyFast(levelIndex);
		if (performer == null)
			return new Point(screenPoints[0]);
		return new Point(performer.getScreenPoint(grid));
	}

	/**
	 * Gets the center of the region.
	 * 
	 * @param floorplan
	 *            Floorplan to which this region and the return value contribute
	 *            (null for no performer offset).
	 * @return The center point, or null if the second corner is not defined.
	 */
	public Point2D2 getCenter(Floorplan floorplan) {
		// Get center, static
		if (levelIndex == -1 | floorplan == null) {
			if (corners[1] == null)
				return null;
			return new Point2D2((corners[0].x + corners[1].x) / 2f,
					(corners[0].y + corners[1].y) / 2f);
		}

		// Get center, moving with performer
		Performer performer = floorplan.findByKeyFast(levelIndex);
		// Without the performer this returns the first corner, not the center.
		if (performer == null)
			return new Point2D2(corners[0]);
		if (performer.position == null)
			return null;
		// Performer position plus half the size. Corners (0,0) and (4,2) with the performer at
		// (10,10) give (12,11).
		float halfW = Math.abs(corners[1].x - corners[0].x) / 2f;
		float halfH = Math.abs(corners[1].y - corners[0].y) / 2f;
		return new Point2D2(performer.position.x + halfW, performer.position.y
				+ halfH);
	}

	public Point2D2 getSize3() {
		if (corners == null)
			return null;
		if (corners[1] == null)
			return null;
		return new Point2D2(Math.abs(corners[0].x - corners[1].x), Math
				.abs(corners[0].y - corners[1].y));
	}

	/**
	 * Calculates the region's screen coordinates.
	 * 
	 * @param grid
	 *            Grid for which to calculate the screen coordinates.
	 */
	@Override
	public void drawOn(GridView grid) {
		updateScreenPoints(grid);
	}

	/**
	 * Resets this region to uncalculated state
	 */
	@Override
	public void reset() {
		screenPoints = null;
	}

	/**
	 * The array is allocated once. A null corner leaves its slot as it was.
	 */
	public void updateScreenPoints(GridView grid) {
		if (screenPoints == null)
			screenPoints = new Point[2];
		if (corners[0] != null)
			screenPoints[0] = grid.toScreen(corners[0]);
		if (corners[1] != null)
			screenPoints[1] = grid.toScreen(corners[1]);
	}

	/**
	 * Negative when corner 1 lies left of, or above, corner 0.
	 */
	public int getScreenWidth() {
		return screenPoints[1].x - screenPoints[0].x;
	}

	public int getScreenHeight() {
		return screenPoints[1].y - screenPoints[0].y;
	}

	public Image getImage() {
		if (imageIndex == -1)
			return null;
		return imageBank.getImage(imageIndex);
	}

	/**
	 * Draws region as a rectangle or its image.
	 * 
	 * @param graphics
	 *            Graphics context to draw with.
	 * @param grid
	 *            Grid for which to draw this region.
	 */
	@Override
	public void draw(Graphics graphics, GridView grid) {
		// If this region's not active on the current grid, stop.
		if (!isEnabled())
			return;

		// Update if needed
		if (screenPoints == null)
			updateScreenPoints(grid);

		// If we don't have valid bounds, stop.
		if (screenPoints[1] == null)
			return;

		// Draw image or rectangle
		Image img = getImage();

		// Render at the region's opacity
		Graphics2D graphics2d = (Graphics2D) graphics;
		// Opacity is set for this shape only. It is reset to 1 afterwards so later drawing is
		// opaque.
		graphics2d.setComposite(AlphaComposite.getInstance(
				AlphaComposite.SRC_OVER, opacity));

		// Draw the image if there is one, otherwise a plain rectangle
		if (img != null)
			graphics.drawImage(img, screenPoints[0].x + 1, screenPoints[0].y + 1, getScreenWidth() - 1, getScreenHeight() - 1, null);
		else
			graphics.drawRect(screenPoints[0].x, screenPoints[0].y,
					getScreenWidth(), getScreenHeight());

		// Reset opacity
		graphics2d.setComposite(AlphaComposite.getInstance(
				AlphaComposite.SRC_OVER, 1f));
	}

	/**
	 * Draws this region on a page.
	 * 
	 * @param graphics
	 *            Graphics context to use when drawing.
	 * @param floorplan
	 *            Floorplan to which this region contributes.
	 * @param grid
	 *            Grid for which to draw this region.
	 */
	@Override
	public void drawOnPage(Graphics graphics, Floorplan floorplan,
			GridView grid) {
		// If this region's not active on the current grid, stop.
		if (!isEnabled())
			return;

		// Get starting position
		Point start = getScreenStart(floorplan, grid);

		// If no valid position, just draw at original location
		if (start == null) {
			// Only reached on the static path without a second corner, where draw also stops.
			draw(graphics, grid);
			return;
		}

		// Draw image or rectangle
		Image img = getImage();

		// Render at the region's opacity
		Graphics2D graphics2d = (Graphics2D) graphics;
		graphics2d.setComposite(AlphaComposite.getInstance(
				AlphaComposite.SRC_OVER, opacity));

		// Draw a plain rectangle, or the image if there is one
		if (img == null)
			graphics.drawRect(start.x, start.y, getScreenWidth(),
					getScreenHeight());
		else
			graphics.drawImage(img, start.x + 1, start.y + 1, getScreenWidth() - 1, getScreenHeight() - 1, null);

		// Reset opacity
		graphics2d.setComposite(AlphaComposite.getInstance(
				AlphaComposite.SRC_OVER, 1f));
	}

    /**
     * Loads specified image as a prop in this region.
     */
    public void loadImage(String URL, Frame listener) {
        // imageIndex becomes whatever addProp returns.
        imageIndex = imageBank.addProp(URL, listener);
    }
}
