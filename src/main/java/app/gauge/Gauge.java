/*
 * Draws a half-circle dial on a Swing component, with the minimum at the left end of the baseline
 * and the maximum at the right. paint hands the Graphics to a BackgroundPainter built around this
 * component. paintTo fills an opaque background and then runs the normal Swing paint chain, which
 * reaches paintComponent. All geometry is recomputed on each paint from the current size, insets
 * and font, through getCenterPoint and getRadius. valueToAngle maps stored integers to angles, and
 * computeAnglePoint and createArcShape turn those angles into points and shapes. Setters store a
 * property and usually repaint, while the colour setters swap null or look-and-feel colours for
 * fixed defaults.
 */
package app.gauge;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

/**
 * This class is a component that draws a Speedometer.
 */
public class Gauge extends JComponent implements Paintable {
    /**
     * Created once in the constructor, and every call to paint is handed to it.
     */
    private final BackgroundPainter painter;
    /**
     * Values, limits and tick marks are stored as integers scaled by ten to this power, and only
     * the displayed text is divided. With 2 decimals, a stored 1234 shows as 12.34.
     */
    int decimals = 0;
    int thickness = 6;
    /**
     * Added to every angle in computeAnglePoint, so angle 0 points left, 90 points straight up
     * (screen y grows downward) and 180 points right.
     */
    int angleOffset = 180;
    Color textColor = UIManager.getColor("controlText");
    /**
     * Each default colour is what the matching setter falls back to on null or a ColorUIResource,
     * and the working colour fields start out sharing these same objects.
     */
    Color defaultForeground = new Color(217, 255, 236);
    Color defaultBand = new Color(166, 255, 210);
    Color secondaryNeedleColor = defaultBand;
    Color defaultNeedle = Color.black;
    Color needleColor = defaultNeedle;
    Color defaultPointerFill = new Color(255, 255, 179);
    Color pointerFillColor = defaultPointerFill;
    Color defaultBandColor = new Color(255, 230, 204);
    Color lowBandColor = defaultBandColor;
    Color highBandColor = defaultBandColor;
    Color defaultDanger = new Color(204, 64, 102);
    Color lowDangerColor = defaultDanger;
    Color highDangerColor = defaultDanger;
    Color defaultZoneTick = new Color(255, 80, 128);
    Color lowZoneTickColor = defaultZoneTick;
    Color highZoneTickColor = defaultZoneTick;
    /**
     * Tick steps are in stored value units, not degrees, and a step below 1 makes paintTicks draw
     * nothing for that set.
     */
    int minorTickStep = 5;
    int majorTickStep = 10;
    boolean gradientNeedle = true;
    boolean showTicks = true;
    boolean showValue = true;
    boolean polygonNeedle = false;
    boolean showNeedle = true;
    /**
     * Starts false, so the secondary band is drawn only after it is switched on.
     */
    boolean showSecondaryBand;
    /**
     * Kept within minimum..maximum by setValue, setMinimum and setMaximum, while secondaryValue is
     * never clamped.
     */
    int value = 0;
    int secondaryValue = 0;
    int maximum = 50;
    int minimum = -50;
    /**
     * With the defaults on a -50..50 scale, low danger covers -50..-30, the low band -30..-25, the
     * high band 25..30 and high danger 30..50, and the foreground arc fills the rest.
     */
    int lowBandLimit = -25;
    int highBandLimit = 25;
    boolean showLowBand = true;
    boolean showHighBand = true;
    int lowDangerThreshold = -30;
    int highDangerThreshold = 30;
    boolean showLowDanger = true;
    boolean showHighDanger = true;
    /**
     * tickSize is the side of a major tick square and also sets the radius at which every tick is
     * placed; minorTickSize only sizes the minor squares.
     */
    int tickSize = 3;
    int minorTickSize = 2;


    /**
     * Passing null to the three colour setters makes them install their fallback colours. The
     * 256x128 size fits the semicircle, because getRadius uses the smaller of the height and half
     * the width.
     */
    public Gauge() {
        this.painter = new BackgroundPainter(this);

        this.setBackground(null);
        this.setForeground(null);
        this.setTextColor(null);
        this.setSize(256, 128);
        this.setPreferredSize(this.getSize());
        this.setOpaque(false);
    }

    public void setLabel(String text) {
        // no-op
    }

    public String getBrandText() {
        return "JbcBeans...";
    }

    /**
     * The dial's centre sits at the middle of the bottom edge of the area inside the insets. For
     * 256x128 with no insets it is (128,128), or (128,126) when ticks are shown, leaving a 2-pixel
     * strip below the baseline.
     */
    private Point getCenterPoint() {
        Point point = new Point();
        Insets insets = this.getInsets();
        int left = insets.left;
        int top = insets.top;
        int width = this.getWidth() - insets.right - insets.left;
        int height = this.getHeight() - insets.bottom - insets.top;
        point.x = left + width / 2;
        point.y = top + height;
        if (this.getShowTicks()) point.y -= 2;
        return point;
    }

    /**
     * Picks whichever of the maximum and minimum has more characters, then measures it as it would
     * be displayed. The result is twice the tick size plus the text width, raised to at least the
     * font height, plus 10 pixels of margin.
     */
    private int getLabelWidth() {
        int labelWidth = this.tickSize * 2;
        FontMetrics fm = this.getFontMetrics(this.getFont());
        String maxLabel = "" + this.getMaximum();
        String minLabel = "" + this.getMinimum();
        String longestLabel = maxLabel;
        int maximumCount = this.getMaximum();
        if (maxLabel.length() < minLabel.length()) {
            maximumCount = this.getMinimum();
            longestLabel = minLabel;
        }
        // The label is rebuilt at display scale. With decimals 1 and a -50..50 range, the pattern
        // is "0.0" and -50 becomes "-5.0".
        if (this.decimals > 0) {
            String fmt = "0.";
            float f = maximumCount;
            int pow10 = 1;
            for (int i = 0; i < this.decimals; i++) {
                pow10 *= 10;
                fmt += "0";
            }
            longestLabel = new DecimalFormat(fmt).format(f / pow10);
        }
        labelWidth += fm.stringWidth(longestLabel);
        if (labelWidth < fm.getHeight()) {
            labelWidth = fm.getHeight();
        }
        labelWidth += 10;
        return labelWidth;
    }

    private int getTextHeight() {
        return this.getFontMetrics(this.getFont()).getHeight();
    }

    /**
     * Returns a radius even though the local is named diameter: the smaller of the inner height
     * and half the inner width. When ticks are shown, two text heights and two label widths are
     * first removed to make room for labels, so a small component can yield zero or a negative
     * value.
     */
    private int getRadius() {
        Insets insets = this.getInsets();
        int left = insets.left;
        int top = insets.top;
        int width = this.getWidth() - 1 - insets.right - insets.left;
        int height = this.getHeight() - 1 - insets.bottom - insets.top;
        if (this.getShowTicks()) {
            height -= this.getTextHeight() * 2;
            width -= this.getLabelWidth() * 2;
        }
        int diameter;
        // For 256x128 with no insets and no ticks, width is 255 and height is 127, so both
        // branches give 127.
        if (height < width / 2) {
            diameter = height;
        } else {
            diameter = width / 2;
        }
        return diameter;
    }

    /**
     * Top-left corner of the square that bounds the dial circle shrunk by inset pixels on every
     * side.
     */
    private Point getArcOrigin(int inset) {
        Point centerPoint = this.getCenterPoint();
        int radius = getRadius();
        return new Point(centerPoint.x - radius + inset, centerPoint.y - radius + inset);
    }

    /**
     * A chord over the top half (0 to 180 degrees counterclockwise from three o'clock), so it
     * fills an upper half-disc whose radius is getRadius minus inset.
     */
    private Shape createTrackArc(int inset) {
        return this.createArcShape(inset, 0, 180, Arc2D.CHORD);
    }

    /**
     * Builds an Arc2D inside a square of side 2*radius - 2*inset centred on the dial centre. In
     * this angle system, value angle θ lies at Arc2D angle 180-θ, so callers pass -180-θ as the
     * start and negative extents to sweep clockwise from the left.
     */
    private Shape createArcShape(int inset, float startAngle, float arcAngle, int d) {
        Point point = this.getCenterPoint();
        int radius = this.getRadius();
        Point arcOrigin = this.getArcOrigin(inset);
        int width = radius * 2 - inset * 2;
        int height = radius * 2 - inset * 2;
        Arc2D.Float arcShape = new Arc2D.Float(arcOrigin.x, arcOrigin.y, width, height, startAngle, arcAngle, d);
        return arcShape;
    }

    /**
     * A diagonal gradient from the outer arc origin over 1.5 radii in both x and y, used for the
     * outer ring.
     */
    private GradientPaint createGradient(Color from, Color to) {
        int radius = this.getRadius();
        int c2 = (int) (radius * 1.5);
        return this.createGradientAt(0, c2, from, to);
    }

    /**
     * The gradient runs from the arc origin at the given inset to a point c2 pixels further right
     * and down.
     */
    private GradientPaint createGradientAt(int inset, int c2, Color from, Color to) {
        Point arcOrigin = this.getArcOrigin(inset);
        int x1 = arcOrigin.x;
        int y1 = arcOrigin.y;
        int x2 = arcOrigin.x + c2;
        int y2 = arcOrigin.y + c2;
        GradientPaint gradientPaint = new GradientPaint(x1, y1, from, x2, y2, to);
        return gradientPaint;
    }

    private Point getAnglePoint(float angle, double radius) {
        return computeAnglePoint(angle, radius, radius, this.getCenterPoint());
    }

    /**
     * Converts a value angle into a screen point on an ellipse with separate x and y radii around
     * center. For angle 90, radius 100 and center (128,126): a is 270, cos is about 0 and sin is
     * -1, giving (128,26).
     */
    private Point computeAnglePoint(float angle, double radiusX, double radiusY, Point center) {
        int radius = getRadius();
        Point point = new Point();
        double a = angle + this.angleOffset;
        point.x = (int) (Math.cos(a * Math.PI / 180) * radiusX) + center.x;
        point.y = (int) (Math.sin(a * Math.PI / 180) * radiusY) + center.y;
        // Negative coordinates are clamped to 0, so points past the top or left edge are pinned to
        // the edge instead of falling off it.
        if (point.x < 0) point.x = 0;
        if (point.y < 0) point.y = 0;
        return point;
    }

    /**
     * Fills the background when opaque, then paints the component.
     */
    public final void paintTo(Graphics g) {
        // Uses the look-and-feel "control" colour, not getBackground, for the opaque fill.
        if (this.isOpaque()) {
            g.setColor(UIManager.getColor("control"));
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
        }
        super.paint(g);
    }

    /**
     * Delegates painting to the painter.
     */
    public void paint(Graphics g) {
        this.painter.paintTo(g);
    }

    /**
     * Linear map from minimum..maximum onto 0..180 degrees. On -50..50, value 25 gives per =
     * 100*75/100 = 75 and an angle of 135. If maximum equals minimum, td is zero and the float
     * division yields an infinite or NaN angle rather than an exception.
     */
    private float valueToAngle(int value) {
        int td = this.getMaximum() - this.getMinimum();
        float per = 100 * (value - this.getMinimum()) / (float) td;
        float angle = 180f * per / 100f;
        return angle;
    }

    /**
     * paint true draws major ticks: zone-coloured raised squares with labels. paint false draws
     * minor ticks as unlabelled sunken squares in the background colour. Both sets sit at radius +
     * tickSize + 2, just outside the ring.
     */
    private void paintTicks(Graphics2D g, int tickStep, boolean paint) {
        if (tickStep < 1) return;
        Color color;
        Color background = this.getBackground();
        int radius = this.getRadius();
        boolean fillLabel;
        // Marks start at the minimum and step up to the maximum inclusive. A maximum not reached
        // exactly by the step gets no mark.
        for (int mark = this.getMinimum(); mark <= this.getMaximum(); mark += tickStep) {
            int size;
            fillLabel = paint;
            float angle = this.valueToAngle(mark);
            if (paint) {
                size = this.tickSize;
                // Danger zones take priority over bands, so a mark inside both gets the zone tick
                // colour.
                if (showLowDanger && mark <= this.getLowDangerThreshold()) {
                    color = this.lowZoneTickColor;
                } else if (showHighDanger && mark >= this.getHighDangerThreshold()) {
                    color = this.highZoneTickColor;
                } else if (showLowBand && mark <= this.getLowBandLimit()) {
                    color = this.lowBandColor;
                } else if (showHighBand && mark >= this.getHighBandLimit()) {
                    color = this.highBandColor;
                } else {
                    color = this.getForeground();
                }
            } else {
                size = this.minorTickSize;
                color = background;
            }
            // Uses tickSize for both sets, so minor and major squares share one placement radius.
            int r2 = radius + tickSize + 2;
            Point point = this.getAnglePoint(angle, r2);
            // c is the distance from the minimum in value units, not degrees. Only major squares
            // are nudged right and down by quarter or half their size, depending on whether c is
            // below, at or above 90.
            int c = Math.abs(this.getMinimum() - mark);
            if (c <= 180 && size == this.tickSize) {
                if (c == 90) {
                    point.y += size / 4;
                    point.x += size / 4;
                } else if (c < 90) {
                    point.y += size / 4;
                    point.x += size / 2;
                } else {
                    point.x += size / 4;
                    point.y += size / 2;
                }
            }
            g.setColor(color);
            if (fillLabel) {
                int x = point.x - size;
                int y = point.y - size;
                g.fillRect(x, y, size, size);
                g.setColor(this.getTextColor());
                g.setFont(this.getFont());
                FontMetrics metrics = g.getFontMetrics();
                String label = "" + mark;
                // Divides the mark by 10^decimals and builds a pattern of "0.0" plus decimals-1
                // extra digits. Each digit is optional "#" while the step divides evenly by that
                // power of ten, and becomes a forced "0" once a step fails that test. With
                // decimals 2: a step of 10 gives "0.0#", so 150 shows "1.5"; a step of 5 gives
                // "0.00", so 155 shows "1.55".
                if (this.decimals > 0) {
                    String decimalsFmt = "";
                    float f = mark;
                    String spot = "#";
                    int pow10 = 10;
                    for (int i = 1; i < decimals; i++) {
                        if (paint && tickStep % pow10 != 0) {
                            spot = "0";
                        }
                        decimalsFmt = spot + decimalsFmt;
                        pow10 *= 10;
                    }
                    f = f / pow10;
                    String fmt = "0.0" + decimalsFmt;
                    DecimalFormat df = new DecimalFormat(fmt);
                    DecimalFormatSymbols dfs = new DecimalFormatSymbols(this.getLocale());
                    df.setDecimalFormatSymbols(dfs);
                    label = df.format(f).trim();
                }
                // Half the label width, so the text is centred horizontally on its anchor point.
                int width = metrics.stringWidth(label) / 2;
                Point center = this.getCenterPoint();
                int d1 = radius;
                d1 += 6;
                d1 += size;
                d1 += metrics.getHeight();
                int d2 = radius;
                d2 += 6;
                d2 += size;
                d2 += metrics.getHeight() / 2;
                // The x radius adds a full text height but the y radius only half, so labels sit
                // farther out at the ends than at the top.
                Point flip = this.computeAnglePoint(angle, d1, d2, center);
                x = flip.x;
                y = flip.y;
                g.drawString(label, x - width, y);
                // The label pass leaves dark gray set, so the major square's 3D border is drawn in
                // it; minor squares keep the background colour.
                g.setColor(Color.darkGray);
            }
            // Raised for major ticks and sunken for minor ones, since fillLabel mirrors paint.
            g.draw3DRect(point.x - size, point.y - size, size, size, fillLabel);
        }
    }

    /**
     * Later fills cover earlier ones, so the order matters: ticks, outer ring, the foreground arc,
     * the secondary band, the bands, the danger zones, the needle, the baseline strip, the hub and
     * then the value text.
     */
    protected synchronized void paintComponent(Graphics paramGraphics) {
        // Any Graphics that is not a Graphics2D gets no custom drawing at all.
        if (paramGraphics instanceof Graphics2D) {
            Graphics2D localGraphics2D = (Graphics2D) paramGraphics;
            // The incoming Paint is saved here and restored at the end, because setColor and
            // setPaint below replace it on the shared Graphics.
            Paint localPaint = localGraphics2D.getPaint();
            localGraphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);


            Color background = this.getBackground();
            Color color1 = background.brighter();
            Color color2 = background.darker();

            int diameter = this.getRadius();

            // Ticks are drawn first because they lie outside the dial radius, and later fills stay
            // within it.
            if (this.getShowTicks()) {
                this.paintTicks(localGraphics2D, minorTickStep, false);
                this.paintTicks(localGraphics2D, majorTickStep, true);
            }

            // Filling the full half-disc with a gradient and then the half-disc inset by thickness
            // with the plain background leaves a gradient ring thickness pixels wide.
            localGraphics2D.setPaint(this.createGradient(color2, color1));
            localGraphics2D.fill(this.createTrackArc(0));

            localGraphics2D.setColor(background);
            localGraphics2D.fill(this.createTrackArc(this.thickness));

            // Foreground pie from the low danger angle clockwise to the high danger angle. A
            // hidden danger zone widens it to 0 or 180 so it reaches that end of the scale.
            localGraphics2D.setColor(this.getForeground());
            float lowDangerAngle = 0;
            if (showLowDanger) lowDangerAngle = this.valueToAngle(this.getLowDangerThreshold());
            float highDangerAngle = 180;
            if (showHighDanger) highDangerAngle = this.valueToAngle(this.getHighDangerThreshold());
            Shape arc = this.createArcShape(this.thickness, -180 - lowDangerAngle, -highDangerAngle + lowDangerAngle, Arc2D.PIE);
            localGraphics2D.fill(arc);

            // Sweeps from the secondaryValue angle to the current value angle; the extent bg - fg
            // is negative, and so clockwise, when the secondary value is smaller.
            if (showSecondaryBand) {
                localGraphics2D.setColor(secondaryNeedleColor);
                float fg = valueToAngle(this.getValue());
                float bg = valueToAngle(this.secondaryValue);
                arc = this.createArcShape(this.thickness, -180 - bg, bg - fg, Arc2D.PIE);
                localGraphics2D.fill(arc);
            }
            // Covers the span from the low danger angle up to the low band limit.
            if (showLowBand) {
                localGraphics2D.setColor(this.lowBandColor);
                float angle = this.valueToAngle(this.getLowBandLimit());
                arc = this.createArcShape(this.thickness, -180 - lowDangerAngle, -angle + lowDangerAngle, Arc2D.PIE);
                localGraphics2D.fill(arc);
            }
            // Covers the span from the high band limit up to the high danger angle.
            if (showHighBand) {
                localGraphics2D.setColor(this.highBandColor);
                float angle = this.valueToAngle(this.getHighBandLimit());
                arc = this.createArcShape(this.thickness, -180 - highDangerAngle, highDangerAngle - angle, Arc2D.PIE);
                localGraphics2D.fill(arc);
            }
            // Drawn only when the threshold lies strictly inside the range. The pie starts at the
            // right end (Arc2D angle 0) and extends back to the threshold's position.
            if (showHighDanger && highDangerThreshold < getMaximum() && highDangerThreshold > getMinimum()) {
                float fg = valueToAngle(this.getValue());
                float bg = valueToAngle(this.getHighDangerThreshold());
                localGraphics2D.setColor(this.highDangerColor);
                localGraphics2D.fill(this.createArcShape(this.thickness, 0, 180 - bg, Arc2D.PIE));
                // When the value passes the threshold, the stretch from the threshold to the value
                // is recoloured with the zone tick colour.
                if (this.getValue() > this.getHighDangerThreshold()) {
                    localGraphics2D.setColor(this.highZoneTickColor);
                    localGraphics2D.fill(this.createArcShape(this.thickness, 180 - bg, -fg + bg, Arc2D.PIE));
                }
            }
            // Mirror of the high zone: a pie from the left end (-180) up to the threshold, with
            // the stretch from the threshold to the value recoloured when the value is below it.
            if (showLowDanger && lowDangerThreshold < getMaximum() && lowDangerThreshold > getMinimum()) {
                float fg = valueToAngle(this.getValue());
                float bg = valueToAngle(this.getLowDangerThreshold());
                localGraphics2D.setColor(this.lowDangerColor);
                localGraphics2D.fill(this.createArcShape(this.thickness, -180, -bg, Arc2D.PIE));
                if (this.getValue() < this.getLowDangerThreshold()) {
                    localGraphics2D.setColor(this.lowZoneTickColor);
                    localGraphics2D.fill(this.createArcShape(this.thickness, -180 - bg, bg - fg, Arc2D.PIE));
                }
            }

            // The needle length stops at the inner edge of the outer ring.
            if (showNeedle) {
                this.paintNeedle(localGraphics2D, this.valueToAngle(this.getValue()), diameter - thickness);
            }

            // Covers the 2-pixel strip below the baseline that getCenterPoint reserves when ticks
            // are shown, across the full dial width.
            if (this.getShowTicks()) {
                localGraphics2D.setColor(background);
                Point point = this.getAnglePoint(0, diameter);
                Rectangle rectangle = new Rectangle(point.x, point.y, diameter * 2, 2);
                localGraphics2D.fill(rectangle);
            }

            // The hub radius is at least 30. When the value is shown, it grows to half the label
            // width plus the ring thickness, so the widest value text fits.
            int valueRadius = 30;
            if (this.getShowValue()) {
                valueRadius = this.getLabelWidth() / 2 + this.thickness;
            }
            valueRadius = valueRadius < 30 ? 30 : valueRadius;
            // Inset diameter - valueRadius leaves a half-disc of radius valueRadius. Its gradient
            // runs in the reverse direction from the outer ring, and the background fill inset by
            // thickness then turns it into a thin ring.
            localGraphics2D.setPaint(this.createGradientAt(diameter - valueRadius, (int) (valueRadius * 2.3d), color1, color2));
            localGraphics2D.fill(this.createTrackArc(diameter - valueRadius));

            localGraphics2D.setColor(background);
            localGraphics2D.fill(this.createTrackArc(diameter - valueRadius + this.thickness));

            // Two lines in the brighter colour along the baseline join the dial's left and right
            // ends to the hub edge.
            localGraphics2D.setColor(color1);
            Point localPoint = this.getAnglePoint(0, diameter);
            Point localPoint2 = this.getAnglePoint(0, valueRadius);
            localGraphics2D.drawLine(localPoint.x, localPoint.y - 1, localPoint2.x, localPoint2.y - 1);
            localPoint = this.getAnglePoint(180, diameter);
            localPoint2 = this.getAnglePoint(180, valueRadius);
            localGraphics2D.drawLine(localPoint.x - 1, localPoint.y - 1, localPoint2.x, localPoint2.y - 1);

            if (this.getShowValue()) {
                localGraphics2D.setColor(this.getTextColor());
                localGraphics2D.setFont(this.getFont());
                FontMetrics localFontMetrics = localGraphics2D.getFontMetrics();
                String valueString = this.getValue() + "";
                // Unlike the tick labels, the value always shows exactly decimals digits. With
                // decimals 1, a value of 25 becomes "2.5".
                if (this.decimals > 0) {
                    String decimalsFmt = "0.";
                    float f = this.getValue();
                    int pow10 = 1;
                    for (int i = 0; i < decimals; i++) {
                        pow10 *= 10;
                        decimalsFmt = decimalsFmt + "0";
                    }
                    f = f / pow10;
                    DecimalFormat df = new DecimalFormat(decimalsFmt);
                    DecimalFormatSymbols dfs = new DecimalFormatSymbols(this.getLocale());
                    df.setDecimalFormatSymbols(dfs);
                    valueString = df.format(f);
                }
                localPoint = this.getCenterPoint();
                // Centred horizontally on the dial centre and raised by half the hub radius from
                // the baseline.
                localGraphics2D.drawString(valueString,
                        localPoint.x - localFontMetrics.stringWidth(valueString) / 2,
                        localPoint.y + localFontMetrics.getMaxAscent() - valueRadius / 2);
            }
            localGraphics2D.setPaint(localPaint);
        }
        super.paintComponent(paramGraphics);
    }

    /**
     * j is the needle length in pixels from the centre. The line mode stops 2 pixels short of j,
     * and the polygon mode reaches j.
     */
    private void paintNeedle(Graphics2D g, float angle, double j) {
        Paint paint = g.getPaint();
        if (!polygonNeedle) {
            g.setColor(this.getNeedleColor());
            Point point = this.getAnglePoint(angle, j - 2);
            Point center = this.getCenterPoint();
            g.drawLine(point.x, point.y, center.x, center.y);
            // Restores the saved Paint before returning, because setColor replaced it.
            g.setPaint(paint);
            return;
        }

        // four-point arrow: tip, side, center, other side
        int[] points = new int[4];
        // points holds the x coordinates and data the y coordinates of the arrow: the tip at
        // length j, two side points 10 pixels out at 45 degrees either side, and the centre.
        int[] data = new int[points.length];

        Point point = this.getAnglePoint(angle, j);
        points[0] = point.x;
        data[0] = point.y;
        point = this.getAnglePoint(angle + 45, 10);
        points[1] = point.x;
        data[1] = point.y;
        point = this.getCenterPoint();
        points[2] = point.x;
        data[2] = point.y;
        point = this.getAnglePoint(angle - 45, 10);
        points[3] = point.x;
        data[3] = point.y;

        int outerRadius = this.getRadius();
        // From paintComponent, j is radius - thickness, so outerRadius - j equals thickness. The
        // gradient then runs from thickness pixels up-left of the centre to the centre itself.
        if (gradientNeedle) {
            Color color1 = this.getPointerFillColor();
            Color color2 = color1.darker();
            g.setPaint(this.createGradientAt((int) j, (int) (outerRadius - j), color1, color2));
        } else {
            g.setColor(this.getPointerFillColor());
        }

        Polygon polygon = new Polygon(points, data, points.length);
        g.fill(polygon);
        g.setColor(Color.darkGray);
        g.draw(polygon);
        g.setPaint(paint);
    }

    public void setThickness(int thickness) {
        this.thickness = thickness;
        this.repaint();
    }

    public int getThickness() {
        return this.thickness;
    }

    /**
     * Runs each colour back through its setter after a look-and-feel change. Values still marked
     * as ColorUIResource, or null, are replaced with fresh defaults, while explicitly set colours
     * are kept.
     */
    public void updateUI() {
        super.updateUI();
        this.setBackground(this.getBackground());
        this.setForeground(this.getForeground());
        this.setTextColor(this.getTextColor());
    }

    public Color getBackground() {
        return super.getBackground();
    }

    /**
     * Null or a look-and-feel colour is replaced with the UIManager "control" colour.
     */
    public void setBackground(Color background) {
        if (background == null || background instanceof ColorUIResource) {
            background = UIManager.getColor("control");
        }
        super.setBackground(background);
    }

    public Color getForeground() {
        return super.getForeground();
    }

    /**
     * The fallback is wrapped in ColorUIResource, so it stays recognisable as a default and is
     * replaced again on the next updateUI.
     */
    public void setForeground(Color foreground) {
        if (foreground == null || foreground instanceof ColorUIResource) {
            foreground = new ColorUIResource(defaultForeground);
        }
        super.setForeground(foreground);
    }

    public Color getTextColor() {
        return textColor;
    }

    /**
     * Falls back to the look-and-feel "controlText" colour, or to black when the look and feel has
     * none. It does not repaint, so the new colour shows on the next paint.
     */
    public void setTextColor(Color textColor) {
        if (textColor == null || textColor instanceof ColorUIResource) {
            textColor = UIManager.getColor("controlText");
            if (textColor == null) {
                textColor = Color.black;
            }
        }
        this.textColor = textColor;
    }

    public Color getNeedleColor() {
        return needleColor;
    }

    /**
     * Like the other colour setters below, a null or look-and-feel colour becomes a
     * ColorUIResource-wrapped default, and nothing is repainted.
     */
    public void setNeedleColor(Color needleColor) {
        if (needleColor == null || needleColor instanceof ColorUIResource) {
            needleColor = new ColorUIResource(this.defaultNeedle);
        }
        this.needleColor = needleColor;
    }

    public Color getPointerFillColor() {
        return this.pointerFillColor;
    }

    public void setPointerFillColor(Color pointerFillColor) {
        if (pointerFillColor == null || pointerFillColor instanceof ColorUIResource) {
            pointerFillColor = new ColorUIResource(defaultPointerFill);
        }
        this.pointerFillColor = pointerFillColor;
    }

    public Color getLowDangerColor() {
        return this.lowDangerColor;
    }

    public void setLowDangerColor(Color lowDangerColor) {
        if (lowDangerColor == null || lowDangerColor instanceof ColorUIResource) {
            lowDangerColor = new ColorUIResource(defaultDanger);
        }
        this.lowDangerColor = lowDangerColor;
    }

    public Color getHighDangerColor() {
        return this.highDangerColor;
    }

    public void setHighDangerColor(Color highDangerColor) {
        if (highDangerColor == null || highDangerColor instanceof ColorUIResource) {
            highDangerColor = new ColorUIResource(defaultDanger);
        }
        this.highDangerColor = highDangerColor;
    }

    public Color getLowZoneTickColor() {
        return lowZoneTickColor;
    }

    public void setLowZoneTickColor(Color lowZoneTickColor) {
        if (lowZoneTickColor == null || lowZoneTickColor instanceof ColorUIResource) {
            lowZoneTickColor = new ColorUIResource(defaultZoneTick);
        }
        this.lowZoneTickColor = lowZoneTickColor;
    }

    public Color getHighZoneTickColor() {
        return highZoneTickColor;
    }

    public void setHighZoneTickColor(Color highZoneTickColor) {
        if (highZoneTickColor == null || highZoneTickColor instanceof ColorUIResource) {
            highZoneTickColor = new ColorUIResource(defaultZoneTick);
        }
        this.highZoneTickColor = highZoneTickColor;
    }

    public Color getSecondaryNeedleColor() {
        return this.secondaryNeedleColor;

    }

    public void setSecondaryNeedleColor(Color secondaryNeedleColor) {
        if (secondaryNeedleColor == null || secondaryNeedleColor instanceof ColorUIResource) {
            secondaryNeedleColor = new ColorUIResource(defaultBand);
        }
        this.secondaryNeedleColor = secondaryNeedleColor;
    }

    public Color getLowBandColor() {
        return lowBandColor;
    }

    public void setLowBandColor(Color lowBandColor) {
        if (lowBandColor == null || lowBandColor instanceof ColorUIResource) {
            lowBandColor = new ColorUIResource(defaultBandColor);
        }
        this.lowBandColor = lowBandColor;
    }

    public Color getHighBandColor() {
        return highBandColor;
    }

    public void setHighBandColor(Color highBandColor) {
        if (highBandColor == null || highBandColor instanceof ColorUIResource) {
            highBandColor = new ColorUIResource(defaultBandColor);
        }
        this.highBandColor = highBandColor;
    }

    public boolean getShowTicks() {
        return this.showTicks;
    }

    public void setShowTicks(boolean showTicks) {
        this.showTicks = showTicks;
        this.repaint();
    }

    public boolean getShowValue() {
        return this.showValue;
    }

    public void setShowValue(boolean showValue) {
        this.showValue = showValue;
        this.repaint();
    }

    /**
     * The equality check runs before clamping, so only an exact match with the stored value is
     * skipped. With maximum 50, setValue(70) stores 50; with minimum -50, setValue(-80) stores
     * -50.
     */
    public void setValue(int value) {
        if (this.value == value) return;
        int clamped = value;
        if (value > maximum) clamped = maximum;
        if (value < minimum) clamped = minimum;
        this.value = clamped;
        this.repaint();
    }

    public int getValue() {
        return this.value;
    }

    public int getMaximum() {
        return this.maximum;
    }

    /**
     * Does not check against the minimum. A value above the new maximum is pulled down through
     * setValue, so lowering the maximum from 50 to 40 with value 45 leaves value 40.
     */
    public void setMaximum(int maximum) {
        this.maximum = maximum;
        if (this.getValue() > this.maximum) {
            this.setValue(this.maximum);
        }
        this.repaint();
    }

    public int getMinimum() {
        return this.minimum;
    }

    /**
     * Does not check against the maximum. A value below the new minimum is pulled up through
     * setValue.
     */
    public void setMinimum(int minimum) {
        this.minimum = minimum;
        if (this.getValue() < this.minimum) {
            this.setValue(this.minimum);
        }
        this.repaint();
    }

    public int getLowDangerThreshold() {
        return lowDangerThreshold;
    }

    /**
     * Not validated against the range. The danger pie is drawn only while the threshold is
     * strictly between minimum and maximum, though tick colouring still uses it.
     */
    public void setLowDangerThreshold(int lowDangerThreshold) {
        this.lowDangerThreshold = lowDangerThreshold;
        this.repaint();
    }

    public int getHighDangerThreshold() {
        return highDangerThreshold;
    }

    public void setHighDangerThreshold(int highDangerThreshold) {
        this.highDangerThreshold = highDangerThreshold;
        this.repaint();
    }

    public int getLowBandLimit() {
        return lowBandLimit;
    }

    public void setLowBandLimit(int lowBandLimit) {
        this.lowBandLimit = lowBandLimit;
        this.repaint();
    }

    public int getHighBandLimit() {
        return highBandLimit;
    }

    public void setHighBandLimit(int highBandLimit) {
        this.highBandLimit = highBandLimit;
        this.repaint();
    }

    public int getSecondaryValue() {
        return this.secondaryValue;
    }

    /**
     * Not clamped. valueToAngle maps an out-of-range value linearly, giving an angle below 0 or
     * above 180.
     */
    public void setSecondaryValue(int secondaryValue) {
        this.secondaryValue = secondaryValue;
        this.repaint();
    }

    public int getDecimals() {
        return this.decimals;
    }

    /**
     * Changes only how values and labels are displayed; stored integers keep their meaning. Note
     * that getLabelWidth, and so the radius, depends on it too.
     */
    public void setDecimals(int decimals) {
        this.decimals = decimals;
        this.repaint();
    }

    /**
     * Repaints because tick labels and the value text take their decimal symbols from getLocale.
     */
    public void setLocale(Locale locale) {
        super.setLocale(locale);
        this.repaint();
    }

    public int getMinorTickStep() {
        return this.minorTickStep;
    }

    /**
     * A step below 1 hides the minor ticks, because paintTicks returns at once.
     */
    public void setMinorTickStep(int minorTickStep) {
        this.minorTickStep = minorTickStep;
        this.repaint();
    }

    public int getMajorTickStep() {
        return this.majorTickStep;
    }

    public void setMajorTickStep(int majorTickStep) {
        this.majorTickStep = majorTickStep;
        this.repaint();
    }

    public boolean getPolygonNeedle() {
        return this.polygonNeedle;
    }

    /**
     * True selects the filled four-point arrow drawn by paintNeedle; false selects a single line
     * from the centre.
     */
    public void setPolygonNeedle(boolean polygonNeedle) {
        this.polygonNeedle = polygonNeedle;
        this.repaint();
    }

    public boolean getShowSecondaryBand() {
        return showSecondaryBand;
    }

    public void setShowSecondaryBand(boolean showSecondaryBand) {
        this.showSecondaryBand = showSecondaryBand;
        this.repaint();
    }

    public boolean getShowNeedle() {
        return showNeedle;
    }

    public void setShowNeedle(boolean showNeedle) {
        this.showNeedle = showNeedle;
        this.repaint();
    }

    public boolean getGradientNeedle() {
        return gradientNeedle;
    }

    public void setGradientNeedle(boolean gradientNeedle) {
        this.gradientNeedle = gradientNeedle;
        this.repaint();
    }

    public boolean getShowLowDanger() {
        return showLowDanger;
    }

    public void setShowLowDanger(boolean showLowDanger) {
        this.showLowDanger = showLowDanger;
        this.repaint();
    }

    public boolean getShowHighDanger() {
        return showHighDanger;
    }

    public void setShowHighDanger(boolean showHighDanger) {
        this.showHighDanger = showHighDanger;
        this.repaint();
    }

    public boolean getShowLowBand() {
        return showLowBand;
    }

    public void setShowLowBand(boolean showLowBand) {
        this.showLowBand = showLowBand;
        this.repaint();
    }

    public boolean getShowHighBand() {
        return showHighBand;
    }

    public void setShowHighBand(boolean showHighBand) {
        this.showHighBand = showHighBand;
        this.repaint();
    }

}
