package app.cast;

import app.grid.GridView;
import app.sports.model.Point2D2;

import java.awt.Graphics;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Box on a grid to indicate position of something.
 */
public class Element2
{
int flags = 0;
short type = 0;

private boolean enabled = true;

public Element2() {
}

/**
 * Construct from packed drill file.
 */
public Element2(DrillFile drill) {
    // A null drill leaves type at 0, which readFrom later treats as not yet set.
    if (drill != null)
        type = drill.nextBeatNumber();
}

/**
 * Write this element out in 1-byte/2-byte typeid format.
 */
public void write(DataOutputStream os) throws IOException {
    // One zero byte, then the two-byte type id: three bytes, which getRecordSize must keep
    // matching.
    os.writeByte((byte)0);
    os.writeShort(type);
}

/**
 * Return the size of this element's record.
 *
 * @return the size of this element's contribution to a zipped drill file..
 */
public int getRecordSize() {
    // The leading zero byte plus the short type id written by write.
    return 1 + 2;
}

/**
 * Return the byte size of this simple element.
 */
public int getSize() {
    return getRecordSize();
}

/**
 * Return the number of bytes occupied by this element's contribution.
 */
public int getDataSize() {
    return getRecordSize();
}

/**
 * Take the type id from the drill file if not yet set.
 */
public void readFrom(DrillFile drill) {
    // Only an unset (zero) type draws a beat number, so repeated calls consume at most one.
    if (type == 0)
        type = drill.nextBeatNumber();
}

/**
 * Return the type id.
 */
public short getTypeId() {
    return type;
}

/**
 * Return our separate or-functional bitmask.
 */
public int getFlags() {
    return flags;
}

/**
 */
public void setEnabled(boolean enable) {
    enabled = enable;
}

/**
 */
public boolean isEnabled() {
    return enabled;
}

/**
 * Return true if the flag is ANDed matches in our flags.
 */
public boolean hasFlag(int iff) {
    // True when flags and iff share any bit, e.g. flags 0x6 with iff 0x2.
    if ((flags & iff) > 0)
        return true;
    return false;
}

/**
 * Reset selectorial stuff that applies to just the screen.
 */
public void reset() {
}

/**
 * Draw at forward position
 */
public void draw(Graphics g, GridView view) {
}

/**
 * Draw at current position for the given page tick.
 */
public void drawOn(GridView view) {
}

/**
 * Draw on a page at optionally remapped position.
 */
public void drawOnPage(Graphics g, Floorplan f, GridView view) {
}

/**
 * Return true if this element matches the given point.
 */
public boolean matches(Point2D2 hp) {
    // A plain element never matches, so findMatching skips it.
    return false;
}

/**
 * Provide a clone of this drawing element.
 */
@Override
public Object clone() {
    return null;
}

} // class Element2
