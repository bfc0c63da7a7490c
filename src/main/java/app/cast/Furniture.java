/*
 * Models a rectangular floor item defined by two opposite corners in floor coordinates, with a
 * height, a rotation angle, an optional image from the drill file's prop list and an optional link
 * to a performer key. Corners are converted to a cached pair of screen points through a GridView.
 * draw and drawOnPage rotate the Graphics2D about the rectangle's middle, paint an image or
 * outline, then rotate back. The item serializes in a legacy layout without the angle and a full
 * layout with it; the size methods report those byte counts.
 */
package app.cast;

import app.grid.GridView;
import app.sports.model.Point2D2;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Furniture extends Element2
{
  /**
   * Key of the performer the item is attached to, or -1 when it stands alone; getCenter,
   * resolveAnchor and drawOnPage place an attached item relative to that performer.
   */
  public short layer;
  /**
   * corners[1] stays null until the second corner is set, and that null marks the item as
   * incomplete.
   */
  public Point2D2[] corners;
  /**
   * Screen-space copies of corners, filled lazily from a GridView; setting it to null forces
   * recomputation.
   */
  public Point[] screenPoints;
  public float height;
  public float angle; // radians
  public static final int KIND_FURNITURE = 4;
  /**
   * Index into imageBank, or -1 for no image, in which case only an outline is drawn.
   */
  short imageIndex = -1;
  PropList imageBank = null;
  /**
   * Rotation pivot saved before drawing so undoRotation turns the Graphics back about the same
   * point.
   */
  private Point center;

  @Override
public Object clone()
  {
    // Uses the no-argument constructor, so Element2 gets no DrillFile; imageBank is copied by
    // reference and corners[0] must already be set.
    Furniture localFurniture = new Furniture();
    localFurniture.type = type;
    localFurniture.imageIndex = imageIndex;
    localFurniture.layer = layer;
    localFurniture.corners[0] = new Point2D2(this.corners[0]);
    if (this.corners[1] != null)
      localFurniture.corners[1] = new Point2D2(this.corners[1]);

    if (this.screenPoints != null) {
      localFurniture.screenPoints = new Point[2];
      localFurniture.screenPoints[0] = new Point(this.screenPoints[0]);
      if (this.screenPoints[1] != null)
        localFurniture.screenPoints[1] = new Point(this.screenPoints[1]);
    }

    localFurniture.height = this.height;
    localFurniture.angle = this.angle;
    localFurniture.imageBank = this.imageBank;
    return localFurniture;
  }

  public void setAngle(float paramFloat)
  {
    this.angle = paramFloat;
  }

  public void setCorner(int paramInt, Point2D2 paramPoint2D2, GridView paramGridView)
  {
    // Stores a copy, or null to clear the corner, then refreshes screenPoints so the cache matches
    // the model.
    if (paramPoint2D2 == null)
      this.corners[paramInt] = null;
    else {
      this.corners[paramInt] = new Point2D2(paramPoint2D2);
    }
    computeScreenPoints(paramGridView);
  }

  public Point2D2 getCenter(Floorplan paramFloorplan)
  {
    if ((this.layer == -1) | (paramFloorplan == null)) {
      // A standalone item returns the midpoint, e.g. corners (0,0) and (4,2) give (2,1); it
      // returns null while the second corner is missing.
      if (this.corners[1] == null)
        return null;
      return new Point2D2((this.corners[0].x + this.corners[1].x) / 2.0F, (this.corners[0].y + this.corners[1].y) / 2.0F);
    }

    Performer localPerformer = paramFloorplan.findByKeyFast(this.layer);
    // When the key matches no performer, corners[0] itself is returned rather than a center.
    if (localPerformer == null)
      return new Point2D2(this.corners[0]);
    if (localPerformer.position == null)
      return null;
    // For an attached item, half the size is added to the performer position, so position (10,10)
    // with corners (0,0) and (4,2) gives (12,11).
    float f1 = Math.abs(this.corners[1].x - this.corners[0].x) / 2.0F;
    float f2 = Math.abs(this.corners[1].y - this.corners[0].y) / 2.0F;
    return new Point2D2(localPerformer.position.x + f1, localPerformer.position.y + f2);
  }

  public Point2D2 getSize2()
  {
    if (this.corners == null)
      return null;
    if (this.corners[1] == null)
      return null;
    // Absolute differences, so corner order does not matter.
    return new Point2D2(Math.abs(this.corners[0].x - this.corners[1].x), Math.abs(this.corners[0].y - this.corners[1].y));
  }

  public Furniture()
  {
    // -1 leaves the item unattached.
    this.layer = -1;

    this.corners = new Point2D2[2];
    this.screenPoints = null;
    this.height = 0.0F;
    this.angle = 0.0F;

    this.flags = KIND_FURNITURE;
  }

  public Furniture(DrillFile paramDrillFile) {
    super(paramDrillFile);
    this.layer = -1;

    this.corners = new Point2D2[2];
    this.screenPoints = null;
    this.height = 0.0F;
    this.angle = 0.0F;

    this.flags = KIND_FURNITURE;
    // Images are looked up in the drill file's playlist, which getImage and loadImage both use.
    this.imageBank = paramDrillFile.getPlaylist();
  }

  public Furniture(DrillFile paramDrillFile, Point2D2 paramPoint2D2, GridView paramGridView)
  {
    this(paramDrillFile);
    // Only the first corner is placed, so the item is not drawn until the second one is set.
    setCorner(0, paramPoint2D2, paramGridView);
  }

  public Furniture(Furniture paramFurniture) {
    // screenPoints are not copied; draw recomputes them on first use.
    this();
    this.type = paramFurniture.type;
    this.imageIndex = paramFurniture.imageIndex;
    this.layer = paramFurniture.layer;
    this.corners[0] = new Point2D2(paramFurniture.corners[0]);
    if (paramFurniture.corners[1] != null)
      this.corners[1] = new Point2D2(paramFurniture.corners[1]);
    this.height = paramFurniture.height;
    this.angle = paramFurniture.angle;
    this.imageBank = paramFurniture.imageBank;
  }

  /**
   * Reads the writeLegacy layout without its leading flags byte, so the stream must already be
   * past that byte; angle stays 0.
   */
  public static Furniture readLegacy(DrillFile paramDrillFile, DataInputStream paramDataInputStream) throws IOException {
    Furniture localFurniture = new Furniture(paramDrillFile);
    localFurniture.type = paramDataInputStream.readShort();
    localFurniture.imageIndex = paramDataInputStream.readShort();
    localFurniture.layer = paramDataInputStream.readShort();

    localFurniture.corners[0] = new Point2D2(paramDataInputStream.readFloat(), paramDataInputStream.readFloat());
    localFurniture.corners[1] = new Point2D2(paramDataInputStream.readFloat(), paramDataInputStream.readFloat());
    localFurniture.height = paramDataInputStream.readFloat();
    return localFurniture;
  }

  /**
   * Same as readLegacy plus a trailing angle, matching writeFull after its flags byte.
   */
  public static Furniture read(DrillFile paramDrillFile, DataInputStream paramDataInputStream) throws IOException {
    Furniture localFurniture = new Furniture(paramDrillFile);

    localFurniture.type = paramDataInputStream.readShort();
    localFurniture.imageIndex = paramDataInputStream.readShort();
    localFurniture.layer = paramDataInputStream.readShort();

    localFurniture.corners[0] = new Point2D2(paramDataInputStream.readFloat(), paramDataInputStream.readFloat());
    localFurniture.corners[1] = new Point2D2(paramDataInputStream.readFloat(), paramDataInputStream.readFloat());
    localFurniture.height = paramDataInputStream.readFloat();
    localFurniture.angle = paramDataInputStream.readFloat();
    return localFurniture;
  }

public void writeFull(DataOutputStream paramDataOutputStream) throws IOException {
    // Flags byte, three shorts, then four corner floats, height and angle: 1 + 6 + 24 = 31 bytes.
    // Both corners must be set.
    paramDataOutputStream.writeByte(this.flags);
    paramDataOutputStream.writeShort(this.type);
    paramDataOutputStream.writeShort(this.imageIndex);
    paramDataOutputStream.writeShort(this.layer);

    paramDataOutputStream.writeFloat(this.corners[0].x);
    paramDataOutputStream.writeFloat(this.corners[0].y);
    paramDataOutputStream.writeFloat(this.corners[1].x);
    paramDataOutputStream.writeFloat(this.corners[1].y);
    paramDataOutputStream.writeFloat(this.height);
    paramDataOutputStream.writeFloat(this.angle);
  }

public void write2(DataOutputStream paramDataOutputStream) throws IOException {
    // Delegates to the 27-byte layout without the angle.
    writeLegacy(paramDataOutputStream);
  }

  public void writeLegacy(DataOutputStream paramDataOutputStream) throws IOException {
    // Same as writeFull minus the angle: 1 + 6 + 20 = 27 bytes.
    paramDataOutputStream.writeByte(this.flags);
    paramDataOutputStream.writeShort(this.type);
    paramDataOutputStream.writeShort(this.imageIndex);
    paramDataOutputStream.writeShort(this.layer);
    paramDataOutputStream.writeFloat(this.corners[0].x);
    paramDataOutputStream.writeFloat(this.corners[0].y);
    paramDataOutputStream.writeFloat(this.corners[1].x);
    paramDataOutputStream.writeFloat(this.corners[1].y);
    paramDataOutputStream.writeFloat(this.height);
  }

  @Override
public int getRecordSize() {
    // Byte count of writeFull.
    return 31;
  }

  @Override
public int getSize() {
    return getDataSize();
  }

  @Override
public int getDataSize() {
    // Byte count of writeLegacy, also returned by getSize.
    return 27;
  }

  private int getScreenWidth() {
    // Signed difference, negative when the second corner lies left of the first; both screen
    // points must be set.
    return this.screenPoints[1].x - this.screenPoints[0].x;
  }

  private int getScreenHeight() {
    return this.screenPoints[1].y - this.screenPoints[0].y;
  }

  public void computeScreenPoints(GridView paramGridView)
  {
    // Only non-null corners are converted, so screenPoints[1] stays null until the second corner
    // exists.
    if (this.screenPoints == null)
      this.screenPoints = new Point[2];
    if (this.corners[0] != null)
      this.screenPoints[0] = paramGridView.toScreen(this.corners[0]);
    if (this.corners[1] != null)
      this.screenPoints[1] = paramGridView.toScreen(this.corners[1]);
  }

  /**
   * Returns the top-left screen position for printing. A standalone item uses its own first
   * corner, or null while incomplete. An attached item uses its performer's screen point, or its
   * own first corner when the key is not found.
   */
  private Point resolveAnchor(Floorplan paramFloorplan, GridView paramGridView)
  {
    if ((this.layer == -1) | (paramFloorplan == null)) {
      if (this.screenPoints == null)
        computeScreenPoints(paramGridView);
      if (this.screenPoints[1] == null)
        return null;
      return new Point(this.screenPoints[0]);
    }

    Performer localPerformer = paramFloorplan.findByKeyFast(this.layer);
    if (this.screenPoints == null)
      computeScreenPoints(paramGridView);
    return localPerformer == null ? new Point(this.screenPoints[0]) : new Point(localPerformer.getScreenPoint(paramGridView));
  }

  private void applyRotation(Graphics paramGraphics)
  {
    // The pivot is the middle of the on-screen rectangle; points (100,50) and (140,70) give
    // (120,60). undoRotation must follow on the same Graphics.
    this.center = new Point(this.screenPoints[0]);
    this.center.translate(getScreenWidth() / 2, getScreenHeight() / 2);
    Graphics2D localGraphics2D = (Graphics2D)paramGraphics;
    localGraphics2D.rotate(this.angle, this.center.x, this.center.y);
  }

  private void undoRotation(Graphics paramGraphics) {
    Graphics2D localGraphics2D = (Graphics2D)paramGraphics;
    // Rotating by the negated angle about the saved pivot cancels the earlier rotation.
    localGraphics2D.rotate(-this.angle, this.center.x, this.center.y);
  }

  @Override
public void drawOn(GridView paramGridView)
  {
    // Only refreshes the screen-point cache; painting happens in draw.
    computeScreenPoints(paramGridView);
  }

  @Override
public void reset()
  {
    // The next draw or resolveAnchor recomputes screen points from the current GridView.
    this.screenPoints = null;
  }

  public Image getImage() {
    if (this.imageIndex == -1)
      return null;
    return this.imageBank.getImage(this.imageIndex);
  }

  @Override
public void draw(Graphics paramGraphics, GridView paramGridView)
  {
    if (!isEnabled())
      return;

    if (this.screenPoints == null)
      computeScreenPoints(paramGridView);
    // An incomplete item draws nothing.
    if (this.screenPoints[1] == null) {
      return;
    }

    Image localImage = getImage();
    applyRotation(paramGraphics);
    // The image sits one pixel inside the rectangle's edge and is one pixel smaller in each
    // direction; without an image the full outline is drawn.
    if (localImage != null)
      paramGraphics.drawImage(localImage, this.screenPoints[0].x + 1, this.screenPoints[0].y + 1, getScreenWidth() - 1, getScreenHeight() - 1, null);
    else {
      paramGraphics.drawRect(this.screenPoints[0].x, this.screenPoints[0].y, getScreenWidth(), getScreenHeight());
    }
    undoRotation(paramGraphics);
  }

  @Override
public void drawOnPage(Graphics paramGraphics, Floorplan paramFloorplan, GridView paramGridView)
  {
    if (!isEnabled())
      return;

    Point localPoint = resolveAnchor(paramFloorplan, paramGridView);
    if (localPoint == null) {
      // A null anchor only occurs for a standalone, incomplete item, which draw then skips.
      draw(paramGraphics, paramGridView);
      return;
    }

    Image localImage = getImage();
    // Size comes from the cached screen points while position comes from the anchor, so an
    // attached item keeps its size and moves with its performer.
    this.center = new Point(localPoint);
    this.center.translate(getScreenWidth() / 2, getScreenHeight() / 2);
    ((Graphics2D)paramGraphics).rotate(this.angle, this.center.x, this.center.y);
    if (localImage == null)
      paramGraphics.drawRect(localPoint.x, localPoint.y, getScreenWidth(), getScreenHeight());
    else
      paramGraphics.drawImage(localImage, localPoint.x + 1, localPoint.y + 1, getScreenWidth() - 1, getScreenHeight() - 1, null);
    undoRotation(paramGraphics);
  }

  public void loadImage(String paramString, Frame paramFrame) {
    // Registers the image with the shared prop list and keeps the index it returns.
    this.imageIndex = this.imageBank.addProp(paramString, paramFrame);
  }
}
