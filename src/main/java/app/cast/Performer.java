/*
 * Performer is one marker on a field grid: it holds a model position in field units, a screen
 * point cached from a GridView, identity and shape numbers, byte-encoded heading and orientation
 * angles, and display flags. setPosition, move and moveAlongAngle all end in updateScreenPoint, so
 * the cached point, the radius offsets and the arrow tail offsets are recomputed together.
 * Assigning the public position field directly leaves that cache stale until clearCachedPoint or
 * another update. Records round-trip through a 20-byte big-endian layout, read by the byte-array
 * constructor and written by writeTo. The public draw methods paint at the cached point, or at
 * per-step override points, and return early when the performer is invisible or hidden.
 */
package app.cast;

import app.grid.GridView;
import app.sports.cast.Turn;
import app.sports.model.Point2D2;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.io.BufferedWriter;
import java.io.IOException;

public class Performer {
 public static final byte TYPE_ONE = 1;
 public static final byte TYPE_TWO = 2;
 public static final byte TYPE_THREE = 3;
 
 /**
  * Compared only by isKindOne, isKindTwo and isKindThree; a performer built without data defaults
  * to the third kind.
  */
 private byte kind = TYPE_THREE;
 private short performerId = 0;
 private short shape = 0; // number of shape definition
 private short rank = 0;
 private byte heading = 0; // (-128 to 127 = -180 dg to +180 dg)
 /**
  * Radius in grid cells; updateOffsets scales half of it by the cell width in pixels.
  */
 private byte radius = 4;
 public byte offsetX = 0;
 public byte offsetY = 0;
 /**
  * Uses the same byte angle scale as heading, but it drives the arrow tail offsets rather than the
  * radius offsets.
  */
 private byte orientation = 0; // (-128 to 127 = -180 dg to +180 dg)
 public byte tailX = 0; // for arrow...
 public byte tailY = 0; // for arrow... 
 public char symbol = 'X';
 public byte colorIndex = 0;
 public Point2D2 position = null;
 private Point cachedScreenPoint = null;
 /**
  * visible is not serialized, while hidden is stored in bit 0 of byte 17; isActive and every draw
  * method need visible true and hidden false.
  */
 private boolean visible = true;
 private boolean selected = false;
 private boolean highlighted = false;
 private boolean hidden = false;
 public static final byte VALUE_0 = 0;
 public static final byte VALUE_2 = 2;
 public static final byte VALUE_4 = 4;
 /**
  * The value 6 equals the mask the byte constructor uses to pull bits 1 and 2 of byte 17 into
  * extraFlags.
  */
 public static final byte FLAG_BITS_6 = 6;
 public static final byte FLAG_ALIAS_6 = 6;
 private byte extraFlags = Performer.VALUE_0;
 private static final byte FLAG_MASK_8 = 8;

 private boolean marked = false;
 /**
  * Per-step overrides used when drawStep is 0 (primary) or 1 (secondary); when they are null the
  * cached screen point or the live position is used instead.
  */
 public Point primaryPoint = null, secondaryPoint = null;
 public Point2D2 primaryPosition = null, secondaryPosition = null;
 public boolean primaryHighlight = false, secondaryHighlight = false;

 public Performer() {
  // Stores a copy of a default Point, so getScreenPoint returns it without consulting a grid until
  // the cache is cleared or refreshed.
  setPositionAndPoint(new Point2D2(), new Point());
 }

 public Performer(Point2D2 p, GridView grid) {
  setPosition(p, grid);
 }

 /**
  * Copies the persistent fields and the cached point, but not visible, highlighted or the per-step
  * override fields, which keep their defaults.
  */
 public Performer(Performer p) {
  kind = p.kind;
  performerId = p.performerId;
  shape = p.shape;
  rank = p.rank;
  heading = p.heading;
  radius = p.radius;
  offsetX = p.offsetX;
  offsetY = p.offsetY;
  orientation = p.orientation;
  tailX = p.tailX;
  tailY = p.tailY;
  symbol = p.symbol;
  colorIndex = p.colorIndex;
  position = new Point2D2(p.position);
  if (p.cachedScreenPoint != null) {
   cachedScreenPoint = new Point(p.cachedScreenPoint);
  }
  selected = p.selected;
  hidden = p.hidden;
  extraFlags = p.extraFlags;
  marked = p.marked;
 }
 
 public Performer(byte[] data, int index) throws IOException {
  // A two-byte value of 32768 or more becomes negative after shortValue, which is why rank is
  // checked at the end.
  performerId = new Integer(readUnsigned(data, 0 + index, 2)).shortValue();
  kind = data[2 + index];
  shape = new Integer(readUnsigned(data, 3 + index, 2)).shortValue();
  rank = new Integer(readUnsigned(data, 5 + index, 2)).shortValue();
  colorIndex = data[9 + index];
  heading = data[10 + index];
  radius = data[11 + index];
  symbol = (char)data[12 + index];
  final int x = readUnsigned(data, 13 + index, 2);
  final int y = readUnsigned(data, 15 + index, 2);
  // Coordinates are unsigned fixed point: stored = value * 192 + 32768. For example, 34784 gives
  // (34784 - 32768) / 192 = 10.5, so the range is about -170.7 to +170.7 field units.
  position = new Point2D2(((float)(x - 32768) / (float)192.0), 
    ((float)(y - 32768) / (float)192.0));
  // Byte 17 packs flags: bit 0 is hidden, bits 1 and 2 are extraFlags, and bit 3 is marked.
  hidden = (data[17 + index] & 1) > 0;
  extraFlags = (byte) (data[17 + index] & 6);
  marked = (byte) (data[17 + index] & 8) == 8;
  orientation = data[18 + index];
  // For example, bytes 0x80 0x01 read as 32769, which shortValue turns into -32767, so rank falls
  // back to 1.
  if (rank < 0) {
   System.out.println("Bad shape rank for performer: " + this);
   rank = 1;
  }
 }
 
 /**
  * Writes bytes 0 to 19, so data needs 20 bytes starting at index. The symbol goes into bytes 7
  * and 8 as two bytes and again into byte 12 as one byte; the constructor reads only byte 12.
  */
 public void writeTo(byte[] data, int index) {
  writeUnsigned(data, performerId, 0 + index, 2);
  data[2 + index] = kind;
  writeUnsigned(data, shape, 3 + index, 2);

  writeUnsigned(data, rank, 5 + index, 2);
  writeUnsigned(data, symbol, 7 + index, 2);
  data[9 + index] = colorIndex;
  data[10 + index] = heading;
  data[11 + index] = radius;
  data[12 + index] = new Integer(symbol).byteValue();
  // Inverse of the constructor's scaling: 10.5 * 192 + 32768 = 34784, and intValue truncates any
  // fraction toward zero.
  final int x = new Float(position.x * 192 + 32768).intValue();
  final int y = new Float(position.y * 192 + 32768).intValue();
  writeUnsigned(data, x, 13 + index, 2);
  writeUnsigned(data, y, 15 + index, 2);
  if (hidden) {
   data[17 + index] = 0x01;
  } else {
   data[17 + index] = 0x00;
  }
  // extraFlags is ORed in unmasked, so it must hold only bits 1 and 2 to keep it from setting the
  // hidden and marked bits.
  data[17 + index] |= extraFlags;
  if (marked) {
   data[17 + index] |= 8;
  }
  data[18 + index] = orientation;
  data[19 + index] = 0;
 }

 // Reads count bytes as a big-endian unsigned value.
 static int readUnsigned(byte[] data, int index, int count) {
  int result = 0;
  int byteValue = 0;
  for (int i = 0; i < count; i++) {
     byteValue = data[index + i];
     if (byteValue < 0)
      byteValue = 255 & byteValue;
     result = (result << 8) | byteValue;
  }
  return result;
 }

 // Writes the low count bytes of value in big-endian order.
 void writeUnsigned(byte[] data, int value, int index, int count) {
  if (count >= 4) {
   data[index + 3] = (byte) ((byte) value & 255);
   value = value >> 8;
  }
  if (count >= 3) {
   data[index + 2] = (byte) ((byte) value & 255);
   value = value >> 8;
  }
  if (count >= 2) {
   data[index + 1] = (byte) ((byte) value & 255);
   value = value >> 8;
  }
  data[index] = (byte) ((byte) value & 255);
 }

 /**
  * Copies kind, performerId, shape and rank only when positive, symbol unless it is a space, and
  * colorIndex when non-negative. Every other field is overwritten unconditionally, and the method
  * returns this for chaining.
  */
 public Performer mergeFrom(Performer p) {
  if (p.kind > 0)
   kind = p.kind;
  if (p.performerId > 0)
   performerId = p.performerId;
  if (p.shape > 0) {
   shape = p.shape;
  }
  if (p.rank > 0) {
   rank = p.rank;
  }
  radius = p.radius;
  heading = p.heading;
  offsetX = p.offsetX;
  offsetY = p.offsetY;
  orientation = p.orientation;
  tailX = p.tailX;
  tailY = p.tailY;
  if (p.symbol != ' ') {
   symbol = p.symbol;
  }
  if (p.colorIndex >= 0) {
   colorIndex = p.colorIndex;
  }
  position = new Point2D2(p.position);
  if (p.cachedScreenPoint != null) {
   cachedScreenPoint = new Point(p.cachedScreenPoint);
  }
  selected = p.selected;
  hidden = p.hidden;
  extraFlags = p.extraFlags;
  marked = p.marked;
  return this;
 }
 
 public int getShapeKey() {
  // Packs shape above rank: shape 3 and rank 5 give 3 * 65536 + 5 = 196613. Distinct pairs stay
  // distinct while rank fits in 16 bits and is non-negative.
  return (shape << 16) + rank;
 }

 public short getPerformerId() {
  return performerId;
 }

 public short getShape() {
  return shape;
 }

 public short getRank() {
  return rank;
 }
 
 public Color resolveColor(DrillFile file) {
	 return file.getColor(colorIndex);
 }
 
 /**
  * Yellow replaces the palette color only for the step whose highlight flag is set; any other
  * drawStep uses the file color.
  */
 public Color resolveHighlightColor(DrillFile file, int drawStep) {
   if (drawStep == 0 && primaryHighlight) {
     return Color.yellow;
   }

   if (drawStep == 1 && secondaryHighlight) {
     return Color.yellow;
   }

   return resolveColor(file);
 }

 public char getSymbol() {
  return symbol;
 }

 public byte getRadius() {
  return radius;
 }

 public byte getHeading() {
  return heading;
 }
 
 /**
  * Before changing the id, a Turn that reports isResolved is reset, so its state is dropped
  * whenever a performer id changes.
  */
 public void setPerformerId(Turn items, short value) {
  if (items != null && items.isResolved()) {
   items.resetState();
  }
  this.performerId = new Integer(value).shortValue();
 }

 /**
  * Resets a solved Turn before changing the shape; setRank applies the same rule for the rank.
  */
 public void setShape(Turn shapes, short value) {
  if (shapes != null && shapes.isSolved()) {
   shapes.resetState();
  }
  this.shape = value;
 }

 public void setRank(Turn shapes, short value) {
  if (shapes != null && shapes.isSolved()) {
   shapes.resetState();
  }
  this.rank = value;
 }

 public void setShapeAndRank(Turn shapes, short shapeId, short rankId) {
	 setShape(shapes, shapeId);
	 setRank(shapes, rankId);
 }
 
 public void setExtraFlags(int value) {
  extraFlags = (byte) value;
 }

 public int getExtraFlags() {
  return extraFlags;
 }

 public int getOrientation() {
  return orientation;
 }

 public void setOrientationRadians(double angle, GridView grid) {
   // Radians map to byte units of pi/128: pi/2 gives 64. An angle of pi gives 128, which the byte
   // cast wraps to -128, the same direction.
   orientation = (byte) Math.round(angle / Math.PI * 128.0);
   if (grid != null) {
     updateTailOffsets(grid);
   }
 }

 /**
  * The deltas are performer minus point, and angle 0 points toward +y, matching the sine and
  * cosine use in updateTailOffsets. When y dominates, a point below (deltaY > 0) needs an angle
  * near ±128 and a point above needs an angle within 64 of zero. Independently, a point to the
  * right needs an angle in (0, 128) and one to the left needs (-128, 0). Equal positions return
  * false.
  */
 private boolean withinFacingArc(int deltaX, int deltaY, int angle) {
   boolean isNorthSouth = Math.abs(deltaY) > Math.abs(deltaX);

   if (isNorthSouth && deltaY > 0) {
     if (angle > 64 && angle <= 128) {
       return true;
     }

     if (angle >= -128 && angle < -64) {
       return true;
     }
   }

   if (isNorthSouth && deltaY < 0 && angle > -64 && angle < 64) {
     return true;
   }

   if (deltaX < 0 && angle > 0 && angle < 128) {
     return true;
   }

   if (deltaX > 0 && angle > -128 && angle < 0) {
     return true;
   }

   return false;
 }

 public boolean isFacingPoint(Point2D2 point) {
   // Scaling by 10 before rounding keeps differences down to a tenth of a field unit. For example,
   // a performer at (0,0) and a point at (0,5) give deltaY = -50, and orientation 0 counts as
   // facing.
   int deltaX = Math.round((position.x - point.x) * 10);
   int deltaY = Math.round((position.y - point.y) * 10);

   return withinFacingArc(deltaX, deltaY, orientation);
 }

 public void setOrientation(byte angle) {
  orientation = angle;
 }

 public void setPositionAndPoint(Point2D2 p, Point screenPoint) {
  position = new Point2D2(p);
  cachedScreenPoint = new Point(screenPoint);
 }
 
 public void setPosition(Point2D2 p, GridView grid) {
  position = new Point2D2(p);
  updateScreenPoint(grid);
 }

 public void setHeading(byte angleIndex, GridView grid) {
  heading = angleIndex;
  updateOffsets(grid);
 }

 /**
  * A non-positive radiusValue leaves radius unchanged, but the offsets are still recomputed for
  * the new heading.
  */
 public void setHeadingAndRadius(byte angleIndex, int radiusValue, GridView grid) {
   heading = angleIndex;
   if (radiusValue > 0) {
     radius = new Integer(radiusValue).byteValue();
   }
   updateOffsets(grid);
 }

 public void setRadius(int radiusValue, GridView grid) {
   if (radiusValue > 0) {
     radius = new Integer(radiusValue).byteValue();
     updateOffsets(grid);
   }
 }

 public void setMarked(boolean value) {
  marked = value;
 }

 public boolean isMarked() {
  return marked;
 }

 public void setVisible(boolean value) {
  visible = value;
 }
 
 public void setHidden(boolean value) {
  hidden = value;
 }

 public boolean isHidden() {
  return hidden;
 }
 
 public void move(Point2D2 delta, GridView grid) {
  position = new Point2D2(position.x + delta.x, 
    position.y + delta.y);
  updateScreenPoint(grid);
 }

 /**
  * Keeps the current distance from origin and adds angle to the current bearing, then places the
  * point using x = sin and y = cos of that bearing. setPosition then refreshes the cached screen
  * point.
  */
 public void moveAlongAngle(Point2D2 origin, double angle, GridView grid) {
   float diffTorigin = origin.distance(position);
   double diffAngle = origin.angleTo(position);
   setPosition(new Point2D2(
     (new Double(origin.x + Math.sin((angle + diffAngle)) * diffTorigin)).floatValue(),
     (new Double(origin.y + Math.cos((angle + diffAngle)) * diffTorigin)).floatValue()), 
     grid);
 }

 public void updateScreenPoint(GridView grid) {
  // The offsets depend on grid.cellWidthPx and flip state, so they are recomputed whenever the
  // screen point is.
  cachedScreenPoint = grid.toScreen(position);
  updateOffsets(grid);
  updateTailOffsets(grid);
 }
 
 public Point getScreenPointAt(GridView grid, int drawStep) {
   // Step 1 prefers secondaryPoint and then primaryPoint; any other step, or no override, uses the
   // cached screen point.
   if (drawStep == 0 && primaryPoint != null) {
     return primaryPoint;
   }
   if (drawStep == 1 && secondaryPoint != null) {
     return secondaryPoint;
   }

   if (drawStep == 1 && primaryPoint != null) {
     return primaryPoint;
   }

   return getScreenPoint(grid);
 }

 public Point2D2 getPositionAt(int drawStep) {
   if (drawStep == 0 && primaryPosition != null) {
     return primaryPosition;
   }
   if (drawStep == 1 && secondaryPoint != null) {
     return secondaryPosition;
   }

   if (drawStep == 1 && primaryPosition != null) {
     return primaryPosition;
   }

   // Any drawStep other than 0 or 1, or one with no stored override, falls back to the live
   // position.
   return position;
 }
 
 private void updateOffsets(GridView grid) {
  // For example, a cell width of 6 and radius 4 give dp = 12. Heading 64 is pi/2, so offsetX = 12
  // and offsetY = 0. The results are narrowed to bytes, so values above 127 do not survive.
  float dp = grid.cellWidthPx * (radius/2f);
  // This branch gives the same result as the general formula, since sin 0 = 0 and cos 0 = 1, or -1
  // after the flip.
  if (heading == 0) {
   offsetX = 0;
   if (grid.isFlipped()) {
    offsetY = new Float(-dp).byteValue();
   } else {
    offsetY = new Float(dp).byteValue();
   }
  } else {
   double dg = (Math.PI * heading) / 128.0;
   if (grid.isFlipped()) {
    // On a flipped grid, subtracting pi turns the offset through 180 degrees.
    dg = dg - Math.PI;
   }
   offsetX = new Double(Math.sin(dg) * dp).byteValue();
   offsetY = new Double(Math.cos(dg) * dp).byteValue();
  }
 } 

 private void updateTailOffsets(GridView grid) {
  float minValue = 12.0f;
  // The tail is at least 12 pixels long, even on small cells.
  float dp = Math.max(grid.cellWidthPx, minValue);
  if (orientation == 0) {
   tailX = 0;
   if (grid.isFlipped()) {
    tailY = new Float(-dp).byteValue();
   } else {
    tailY = new Float(dp).byteValue();
   }
  } else {
   double dg = (Math.PI * orientation) / (double)128;
   if (grid.isFlipped()) {
    dg = dg - Math.PI;
   }
   tailX = new Double(Math.sin(dg) * dp).byteValue();
   tailY = new Double(Math.cos(dg) * dp).byteValue();
  }
 } 
 
 public Point getScreenPoint(GridView grid) {
  // Lazily filled; after clearCachedPoint, the next call recomputes the point and both offset sets
  // from grid.
  if (cachedScreenPoint == null) {
   updateScreenPoint(grid);
  }
  return cachedScreenPoint;
 }
 
 public void clearCachedPoint() {
  cachedScreenPoint = null;
 }

 public void initPerformerId(DrillFile drill) {
  if (performerId == 0) {
   performerId = drill.nextBeat();
  }
 }

 /**
  * The test is an open square, not a circle, with strict bounds. At (10,10) with the default 0.4,
  * the point (10.3, 9.7) is near, but (10.4, 10) is not.
  */
 public boolean isNear(Point2D2 p, float accuracy) {
  if ((p.x > position.x - accuracy) && 
          (p.x < position.x + accuracy) &&
          (p.y > position.y - accuracy) &&
          (p.y < position.y + accuracy)    
    ) {
   return true;
  }
  return false;
 }

 public boolean isNearDefault(Point2D2 p) {
  return isNear(p, 0.4f);
 }

 public boolean isInside(Polygon selection, GridView grid) {
  // Tests the screen point, so selection must be in screen pixels.
  return selection.contains(getScreenPoint(grid));
 }

 public boolean hasSameId(Performer performer) {
  if (performer == null) {
   return false;
  }
  if (performerId == performer.performerId) {
   return true;
  }
  return false;
 }
 
 public boolean hasSameShape(Performer performer) {
  if (performer == null) {
   return false;
  }
  if (shape == performer.shape) {
   return true;
  }
  return false;
 }
 
 public boolean isActive() {
  if (visible && !hidden) {
   return true;
  }
  return false;
 }

 public boolean isKindOne() {
  if (kind == Performer.TYPE_ONE) {
   return true;
  }
  return false;
 }

 public boolean isKindTwo() {
  if (kind == Performer.TYPE_TWO) {
   return true;
  }
  return false;
 }

 public boolean isKindThree() {
  if (kind == Performer.TYPE_THREE) {
   return true;
  }
  return false;
 }
 
 public void setKind(byte value) {
  kind = value;
 }
 
 public void setSelected(boolean value) {
  selected = value;
 }

 public boolean isSelected() {
  return selected;
 }

 public void setHighlighted(boolean value) {
	 highlighted = value;
	}

 private void drawCross(Graphics g, GridView grid) {
  final Color gColor = g.getColor();
  g.setColor(Color.red);
  Point point = new Point(getScreenPoint(grid));
  byte arrowSize = 8;
  g.drawLine(point.x - arrowSize, point.y - arrowSize, point.x + arrowSize, point.y + arrowSize);
  g.drawLine(point.x - arrowSize, point.y + arrowSize, point.x + arrowSize, point.y - arrowSize);
  // The X is drawn three times, shifted one pixel left and then one pixel up, to thicken its
  // strokes; the caller's color is restored afterwards.
  point.x--;
  g.drawLine(point.x - arrowSize, point.y - arrowSize, point.x + arrowSize, point.y + arrowSize);
  g.drawLine(point.x - arrowSize, point.y + arrowSize, point.x + arrowSize, point.y - arrowSize);
  point.x++;
  point.y--;
  g.drawLine(point.x - arrowSize, point.y - arrowSize, point.x + arrowSize, point.y + arrowSize);
  g.drawLine(point.x - arrowSize, point.y + arrowSize, point.x + arrowSize, point.y - arrowSize);
  g.setColor(gColor);
 }
 
 private void drawMarker(Graphics g, GridView grid) {
	  if (!visible | hidden) {
	   return;
	  }
	  final Color gColor = g.getColor();
	  Point point = new Point(getScreenPoint(grid));
	  // This local radius hides the field. For example, step4 = 10 gives max(10, 15) + 2 = 17,
	  // half-width 8, and the triangle is lifted by 4 pixels with its apex on top.
	  int radius = Math.round(Math.max(grid.step4, 15.0f) + 2);
	  int space = radius / 2;
	  point.y -= radius / 4;
	  int[] xs = new int[3];
	  xs[0] = point.x;
	  xs[1] = point.x + space - 1;
	  xs[2] = point.x - space - 1;
	  int[] ys = new int[3];
	  ys[0] = point.y - space;
	  ys[1] = point.y + space;
	  ys[2] = point.y + space;
	  g.setColor(Color.ORANGE);
	  g.fillPolygon(xs, ys, 3);
	  g.setColor(Color.RED);
	  g.drawPolygon(xs, ys, 3);
	  g.setColor(gColor);
}
 
 public void drawDiamond(Graphics g, GridView grid) {
	  if (!marked) {
		  return;
	  }
	  if (!visible | hidden) {
	   return;
	  }
	  final Color gColor = g.getColor();
	  g.setColor(Color.MAGENTA);
	  Point point = new Point(getScreenPoint(grid));
	  // The outline is at least 8 pixels from center to tip, and a second outline one pixel
	  // smaller thickens it.
	  int size = Math.round(Math.max(grid.cellWidthPx, 8.0f));
	  g.drawLine(point.x, point.y - size, point.x + size, point.y);
	  g.drawLine(point.x + size, point.y, point.x, point.y + size);
	  g.drawLine(point.x, point.y + size, point.x - size, point.y);
	  g.drawLine(point.x - size, point.y, point.x, point.y - size);
	  size--;
	  g.drawLine(point.x, point.y - size, point.x + size, point.y);
	  g.drawLine(point.x + size, point.y, point.x, point.y + size);
	  g.drawLine(point.x, point.y + size, point.x - size, point.y);
	  g.drawLine(point.x - size, point.y, point.x, point.y - size);
	  g.setColor(gColor);
}
 
 public void drawDot(Graphics g, GridView grid) {
  if (!visible | hidden) {
   return;
  }
  final Point point = getScreenPoint(grid);
  // Centers a 7-pixel disc on the point, from -3 to +3 in each direction.
  g.fillOval(point.x - 3, point.y - 3, 7, 7);
  if (selected) {
   drawCross(g, grid);
  }
 }

 public void drawCircle(Graphics g, GridView grid, int size) {
  if (!visible | hidden) {
   return;
  }
  final int space = size / 2;
  final Point point = getScreenPoint(grid);
  g.fillOval(point.x - space, point.y - space, size, size);
  if (selected) {
   drawCross(g, grid);
  }
 }

 public void drawCircleAt(Graphics g, GridView grid, int size, int drawStep) {
   if (!visible | hidden) {
     return;
   }
   final int space = size / 2;
   final Point point = getScreenPointAt(grid, drawStep);
   g.fillOval(point.x - space, point.y - space, size, size);
   if (selected) {
     drawCross(g, grid);
   }
 }

 public void drawArrow(Graphics g, GridView grid, int drawStep) {
	  if (!visible | hidden) {
	   return;
	  }

	  final Point point = getScreenPointAt(grid, drawStep);
	  // The tail offsets come from updateTailOffsets; the small X marks the tail end, not the
	  // performer.
	  int targetX = point.x + tailX;
	  int targetY = point.y + tailY;
	  g.drawLine(point.x, point.y, targetX, targetY);
	  int headSize = 2;
	  g.drawLine(targetX - headSize, targetY - headSize, targetX + headSize, targetY + headSize);
	  g.drawLine(targetX - headSize, targetY + headSize, targetX + headSize, targetY - headSize);
	 }

  public void drawSymbol(Graphics g, GridView grid, int baseX, int baseY) {
  if (!visible | hidden) {
   return;
  } 
  final char[] temp = new char[]{symbol};
  final Point point = getScreenPoint(grid);
  g.drawChars(temp, 0, 1, point.x - baseX, point.y + baseY);
 }

 /**
  * temp is a caller-supplied buffer of at least one char; its first slot is overwritten with the
  * symbol on each call.
  */
 public void drawLabel(Graphics g, GridView grid, int baseX, int baseY, char[] temp) {
  if (!visible | hidden) {
   return;
  }
  if (highlighted) {
	  drawMarker(g, grid);
  }
  temp[0] = symbol;
  final Point point = getScreenPoint(grid);
  g.drawChars(temp, 0, 1, point.x - baseX, point.y + baseY);
 }

 public void drawLabelAt(Graphics g, GridView grid, int baseX, int baseY, char[] temp, int drawStep) {
  if (!visible | hidden) {
   return;
  }
  if (highlighted) {
	  drawMarker(g, grid);
  }
  temp[0] = symbol;
  final Point point = getScreenPointAt(grid, drawStep);
  g.drawChars(temp, 0, 1, point.x - baseX, point.y + baseY);
 }

 public void writeRecord(BufferedWriter writer) {
  if (writer == null) {
	   return;
	  }
  int angleValue = 0;
  if (orientation < 0) {
	  // Converts byte units to whole degrees: -64 gives 90, 64 gives (128 - 64) * 180 / 128 + 180
	  // = 270, and 0 stays 0.
	  angleValue = Math.abs(orientation) * 180 / 128;
  } else 	if (orientation > 0) {
	  angleValue = (128 - orientation) * 180 / 128 + 180;
  }
  // Writes x and y scaled by 192 like the binary layout, but without the 32768 offset, then the
  // degrees and the symbol.
  final String record = ""
                        + Math.round(position.x * 192) + ","
                        + Math.round(position.y * 192) + ","
                        + angleValue + ","
                        + symbol;
  try {
	writer.write(record);
	writer.newLine();
   } catch (IOException ex) {
    ex.printStackTrace();
   }   
 }
 
 @Override
 public String toString() {
  return "ID:" + performerId + " shp:" + shape + " rnk:" + rank + " sym:" + symbol + " " + position;
 }
 
}
