package app.gauge;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.beans.Beans;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

/**
A JToggleButton that paints itself with gradient fills, as a rectangle or, with
extra width, as an ellipse.  Beware, this component is non-opaque.
**/
public class GradientToggleButton extends JToggleButton implements Paintable {

  /**
   * Every paint call goes to this painter. The standard Swing painting is reached only through
   * paintTo.
   */
  final private BackgroundPainter painter;

  public void ignoreText(String str) {
    // Intentionally empty.
  }


  public String getVendorLabel() { return "AcmeWidgets..."; }

  /**
  Outlines the shape at the perimeter of the component in the darkGray color.
  **/
  public void setOutlined(boolean outline) {
         outlined = outline;
         repaint();
  }

  public boolean isOutlined() {
         return outlined;
  }
  private boolean outlined = false;

  /**
  Fills the inner shape with the background color instead of the gradient.
  **/
  public void setSolidFill(boolean solidFill) {
         this.solidFill = solidFill;
         this.repaint();
  }

  public boolean isSolidFill() {
         return solidFill;
  }
  private boolean solidFill = false;

  /**
  Set to swap the colors of the gradient of the unselected button.
  **/
  public void setInverted(boolean inveted) {
         this.inverted = inveted;
         repaint();
  }

  public boolean isInverted() {
         return inverted;
  }
  private boolean inverted = false;

  /**
  Set fixed preferred size.  This is usually not needed.  A null size restores
  the computed preferred size.
  */
  public void setPreferredSize(Dimension size) {
    // The stored object is returned as is by getPreferredSize, not copied.
    fixedSize = size;
  }

  /**
  Returns the fixed size if one is set; otherwise the default preferred size
  enlarged by the border width and extra width, at least 30 by 30.
  */
  public Dimension getPreferredSize() {
    if (fixedSize != null) {
      return fixedSize;
    }
    Dimension size = super.getPreferredSize();
    if (size == null) {
      size = new Dimension();
    }
    // Example: a 60x20 default size with border width 6 becomes 84x44. With extra width it becomes
    // 106x44.
    size.height += getBorderWidth() * 4;
    size.width += getBorderWidth() * 4;
    if (isExtraWidth()) {
      // The ellipse gains half its height in width, so its ends stay rounded.
      size.width += size.height / 2;
    }
    // Sizes are clamped up only. A fixed size set above skips this minimum.
    if (size.width < 30) {
      size.width = 30;
    }
    if (size.height < 30) {
      size.height = 30;
    }
    return size;
  }

  private Dimension fixedSize = null;


  /**
  Set the emphasized property to true to exaggerate the contrast of the gradients.
  The default is false.
  **/
  public void setEmphasized(boolean emphasize) {
         emphasized = emphasize;
         repaint();
  }

  public boolean isEmphasized() {
         return emphasized;
  }
  private boolean emphasized = false;

  /**
  Set to enlarge the preferred width of the button and draw it as an ellipse.
  The default is false.
  **/
  public void setExtraWidth(boolean isExtraWidth) {
         extraWidth = isExtraWidth;
         repaint();
  }

  public boolean isExtraWidth() {
         return extraWidth;
  }
  private boolean extraWidth = false;


  /**
  Sets the depth of the border around the inner shape.
  **/
  public void setBorderWidth(int borderWidth) {
         this.borderWidth = borderWidth;
         repaint();
  }

  public int getBorderWidth() {
         return borderWidth;
  }

  private int borderWidth = 0;


  public Color getBackground() {
    return super.getBackground();
  }

  /**
  Sets the background color and refreshes the base color, which follows the
  background unless set explicitly.
  */
  public void setBackground(Color color) {
    super.setBackground(color);
    // Re-applies the current base color so that a ColorUIResource base follows the new background.
    // An explicitly set base color is kept.
    setBaseColor(baseColor);
  }

  /**
  Returns base color
  */
  public Color getBaseColor() {
    return baseColor;
  }

  /**
  Sets the base color of this component. This is the basic color used to build
  the gradients shown in the component.
  */
  public void setBaseColor(Color color) {
    baseColor = color;

    // A null or ColorUIResource value means the base tracks the background. Any other Color is
    // kept unchanged.
    if (baseColor == null || baseColor instanceof ColorUIResource) {
      baseColor = new ColorUIResource(getBackground());
    }
  }

  /**
  Returns rollover color
  */
  public Color getRolloverColor() {
    return rolloverColor;
  }

  /**
  Sets the rollover color of this component, used to build the gradients
  while the mouse is over the button.
  */
  public void setRolloverColor(Color color) {
    rolloverColor = color;

    if (rolloverColor == null || rolloverColor instanceof ColorUIResource) {
      // A null or ColorUIResource value falls back to defaultColor.
      rolloverColor = new ColorUIResource(defaultColor);
    }
  }
  // Utility method to get our center point.
  private Point getCenter() {
    Point center = new Point();
    Insets insets = getInsets();
    // Find the size of my paint area.
    int x = insets.left;
    int y = insets.top;
    int w = this.getWidth() - insets.right - insets.left;
    int h = this.getHeight() - insets.bottom - insets.top;
    // Find my center.
    center.x = x + w / 2;
    center.y = y + h / 2;
    return center;
  }
  // Utility method to get the radius in the smallest direction.  Adjust for
  // my border insets.  Draw only inside.
  private int getRadius() {
    int radius;
    Insets insets = getInsets();
    int x = insets.left;
    int y = insets.top;
    int w = this.getWidth() - 1 - insets.right - insets.left;
    int h = this.getHeight() - 1 - insets.bottom - insets.top;
    if (w < h)
      radius = w / 2;
    else
      radius = h / 2;
    return radius;
  }
  // Utility method to get half of our width.
  private int getHalfWidth() {
    Insets insets = getInsets();
    int x = insets.left;
    int w = this.getWidth() - insets.right - insets.left;
    return w / 2;
  }
  // Utility method to get half of our height.
  private int getHalfHeight() {
    Insets insets = getInsets();
    int y = insets.top;
    int h = this.getHeight() - insets.bottom - insets.top;
    return h / 2;
  }
  // Get the upper left hand corner of my ellipse at possible offset.
  private Point getOriginAt(int offset) {
    Point origin;
    Point center = getCenter();
    int hw = getHalfWidth();
    int hh = getHalfHeight();
    // Top-left of the paint area, moved inward by offset on both axes.
    origin = new Point(center.x - hw + offset, center.y - hh + offset);
    return origin;
  }
  // Create a shape at some desired offset.
  private Shape buildShape(int offset) {
    Shape shape;
    if (!isExtraWidth()) {
      int xx = offset+1;
      // Example: on a 100x40 button, offset 0 gives (1,1,97,37) and offset 6 gives (7,7,85,25).
      shape = new Rectangle(xx, xx, getWidth() - (2*xx) - 1, getHeight() - (2*xx) - 1);
    }
    else
      shape = buildArc(offset, 0.0f, 360f, Arc2D.CHORD);
    return shape;
  }
  private Shape buildArc(int offset, float start, float extent, int type) {
    Shape arc;
    // Find my center.
    Point center = getCenter();
    // Find half width & height
    int hw = getHalfWidth();
    int hh = getHalfHeight();
    Point origin = getOriginAt(offset);
    // Example: 100 wide with no insets and offset 6 gives x 6 and width 88. The shape shrinks by
    // offset on each side.
    arc = new Arc2D.Float(origin.x, origin.y, 2 * hw - offset*2, 2 * hh - offset*2, start, extent, type);
    return arc;
  }
  /**
  * Limits hits to the painted shape, unless at design time or while the
  * border is painted.  A disabled button contains no point.
  **/
  public boolean contains(int x, int y) {
          // In these cases the whole rectangular bounds take hits.
          if (Beans.isDesignTime() || isBorderPainted()) {
                 return super.contains(x, y);
          }
          if (isEnabled() == false) {
                 return false;
          }
          // Points in the ellipse's corners miss, so clicks there fall through to whatever lies
          // beneath.
          Shape cur = buildShape(0);
          return cur.contains(x, y);
  }


  private GradientPaint makeGradient(Color c1, Color c2) {
    // Draw a nice gradient paint button.
    GradientPaint gp;
    Point origin = getOriginAt(0);
    int halfw = this.getHalfWidth();
    int halfh = this.getHalfHeight();
    int x1 = origin.x;
    int y1 = origin.y;
    int x2 = origin.x + 2 * halfw;
    int y2 = origin.y + 2 * halfh;
    // The gradient runs diagonally from the top-left to the bottom-right of the paint area.
    gp = new GradientPaint(x1, y1, c1, x2, y2, c2);
    return gp;
  }

  private GradientPaint makeDirectionalGradient(Color c1, Color c2) {
    // Only the unselected gradients go through here. Selected and pressed states call makeGradient
    // directly and ignore inversion.
    if (!isInverted())
      return makeGradient(c1,c2);
    else
      return makeGradient(c2,c1);
  }
  // Paints the gradient shapes, then the icon and the text.
  protected synchronized void paintComponent(Graphics graphics) {
         if(graphics instanceof Graphics2D) {
                Graphics2D g2d = (Graphics2D) graphics;

                // Preserve my paint so I can restore at end.
                Paint oldPaint = g2d.getPaint();

                g2d.setRenderingHint(
                       RenderingHints.KEY_ANTIALIASING,
                       RenderingHints.VALUE_ANTIALIAS_ON
                );

                Color bcol = getBackground();

                // Populate with default component colors.
                Color c1 = bcol.brighter();
                Color c2 = bcol.darker();
                Color c3 = baseColor.brighter();
                Color c4 = baseColor.darker();

                // Exaggerate the contrast when emphasized.
                if (emphasized) {
                       c1 = c1.brighter();
                       c2 = c2.darker();
                       c3 = c3.brighter();
                       c4 = c4.darker();
                }

                Point origin = getOriginAt(0);

                int hw = getHalfWidth();
                int hh = getHalfWidth();

                // State based color adjustments for mapping operation.
                GradientPaint gp;
                // Unselected, the outer fill runs (c2, c1) and the inner fill (c1, c2). The
                // opposite directions make the border ring stand out.
                if (!getModel().isPressed()) {
                       if (isSelected()) {
                              gp = makeGradient(c4, c3);
                       }
                       else {
                              gp = makeDirectionalGradient(c2, c1);
                       }
                       g2d.setPaint(gp);
                       g2d.fill(buildShape(0));
                       // Rollover recolors only the inner shape, and only while the button is
                       // unselected.
                       if (getModel().isRollover() && !isSelected()) {
                              // Build bright colors.
                              c1 = rolloverColor.brighter();
                              c2 = rolloverColor.darker();
                              if (emphasized) {
                                     c1 = c1.brighter();
                                     c2 = c2.darker();
                              }
                       }
                       if (isSelected()) {
                              gp = makeGradient(c4, c3);
                       }
                       else {
                              gp = makeDirectionalGradient(c1, c2);
                       }

                       // A negative border width repaints the whole shape on rollover.
                       if (borderWidth < 0) {
                              if (getModel().isRollover()) {
                                     g2d.setPaint(gp);
                                     g2d.fill(buildShape(0));
                              }
                       }
                }
                else {
                       // Pressed, the outer and inner shapes share one gradient, so no ring shows
                       // unless solid fill is on.
                       gp = makeGradient(c4, c3);
                       g2d.setPaint(gp);
                       g2d.fill(buildShape(0));
                }

                // Fill the inner shape, inset by the border width.
                if (isSolidFill()) {
                       // setColor also replaces the current paint, so the inner shape ignores
                       // every state gradient.
                       g2d.setColor(bcol);
                }
                else {
                       g2d.setPaint(gp);
                }
                // With border width 0 this covers the outer shape exactly.
                g2d.fill(buildShape(borderWidth));

                // Outline the button if requested.
                if (isOutlined()) {
                       g2d.setColor(Color.darkGray);
                       g2d.draw(buildShape(0));
                }

                // Restore the old paint upon exit.
                g2d.setPaint(oldPaint);
         }

         /**
         * Draw the button's icon and text if there are any.
         **/
         String text = getText();

         // The state-specific icon replaces the default one and may be null.
         Icon icon = getIcon();

         // Select the proper icon.
         if (!isEnabled()) {
                icon = getDisabledIcon();
         }
         else if (getModel().isPressed()) {
                icon = getPressedIcon();
         }
         else if (isSelected()) {
                icon = getSelectedIcon();
         }

         // No text, no icon.
         if (icon == null && text == null) {
                return;
         }

         FontMetrics fm = graphics.getFontMetrics();
         // These rectangles are static and shared by all instances. Every field is reset here
         // before layoutCompoundLabel fills them.
         Rectangle paintViewR = viewRect;
         Insets paintViewInsets = getInsets(scratchInsets);

         paintViewR.x = paintViewInsets.left;
         paintViewR.y = paintViewInsets.top;
         paintViewR.width = getWidth() - (paintViewInsets.left + paintViewInsets.right);
         paintViewR.height = getHeight() - (paintViewInsets.top + paintViewInsets.bottom);

         Rectangle paintIconR = iconRect;
         Rectangle paintTextR = textRect;
         paintIconR.x = paintIconR.y = paintIconR.width = paintIconR.height = 0;
         paintTextR.x = paintTextR.y = paintTextR.width = paintTextR.height = 0;

         int icontextgap = 4;
         // This is a lexicographic string comparison. Versions sorting at or after "1.4" use the
         // configured icon-text gap; others use 4 pixels.
         if (System.getProperty("java.version").compareTo("1.4") >= 0) {
                icontextgap = this.getIconTextGap();
         }

         // build the geometry for laying out the text & icon
         String clippedText = SwingUtilities.layoutCompoundLabel(
             this,
             fm,
             text,
             icon,
             this.getVerticalAlignment(),
             this.getHorizontalAlignment(),
             this.getVerticalTextPosition(),
             this.getHorizontalTextPosition(),
             paintViewR,
             paintIconR,
             paintTextR,
            icontextgap
         );

         // Draw label stuff.
         if (icon != null) {
           icon.paintIcon(this, graphics, paintIconR.x, paintIconR.y);
         }
         if (text != null) {
                // For HTML text the installed View paints into the text rectangle, and clippedText
                // is not used.
                View v = (View) getClientProperty(BasicHTML.propertyKey);
                if (v != null) {
                       v.paint(graphics, paintTextR);
                } else {

                       // drawString expects a baseline, so the ascent is added to the text
                       // rectangle's top.
                       int textOffset = fm.getAscent();
           int textX = paintTextR.x;
           int textY = paintTextR.y + textOffset;

           if (isEnabled()) {
              // paint the label text, not disabled
              drawLabel(graphics, clippedText, textX, textY);
           } else {
              // paint the label text disabled
              drawDisabledLabel(graphics, clippedText, textX, textY);
           }
         }
       }
  }
  // Draw an enabled label with old or new method depending on JVM version.
  private void drawLabel(Graphics graphics, String text, int textX, int textY) {
    if (System.getProperty("java.version").compareTo("1.4") >= 0) {
      // The displayed mnemonic index underlines a specific position in the text.
      int mnemonicIndex = this.getDisplayedMnemonicIndex();
      graphics.setColor(this.getForeground());
      BasicGraphicsUtils.drawStringUnderlineCharAt(
        graphics,
        text,
        mnemonicIndex,
        textX,
        textY
      );
    }
    else {
      // The older call takes the mnemonic key code and underlines its first occurrence in the
      // text.
      int mnemonicIndex = this.getMnemonic();
      graphics.setColor(this.getForeground());
      BasicGraphicsUtils.drawString(graphics,
        text,
        mnemonicIndex,
        textX,
        textY
      );
    }
  }
  // Draw a disabled label with old or new method depending on JVM version.
  private void drawDisabledLabel(Graphics graphics, String text, int textX, int textY) {
    if (System.getProperty("java.version").compareTo("1.4") >= 0) {
      int mnemonicIndex = this.getDisplayedMnemonicIndex();
      Color bg = this.getBackground();

      // A brighter copy one pixel down and right, overdrawn by a darker copy, gives the engraved
      // disabled look.
      graphics.setColor(bg.brighter());
      BasicGraphicsUtils.drawStringUnderlineCharAt(
        graphics,
        text,
        mnemonicIndex,
        textX+1,
        textY+1
      );

      graphics.setColor(bg.darker());
      BasicGraphicsUtils.drawStringUnderlineCharAt(
        graphics,
        text,
        mnemonicIndex,
        textX,
        textY
      );
    }
    else {
      // Old style.
      int mnemonicIndex = this.getMnemonic();
      Color bg = getBackground();

      graphics.setColor(bg.brighter());
      // Note 1 + to X and 1+ to Y.
      BasicGraphicsUtils.drawString(graphics,
        text,
        mnemonicIndex,
        textX+1,
        textY+1
      );

      graphics.setColor(bg.darker());
      BasicGraphicsUtils.drawString(graphics,
        text,
        mnemonicIndex,
        textX,
        textY
      );
    }

  }

  /**
  Keeps the button transparent and unfilled after a look and feel change.
  */
  public void updateUI() {
    // A look and feel install may switch opacity or content filling back on. Both are forced off
    // again afterwards.
    super.updateUI();
    super.setOpaque(false);
    super.setContentAreaFilled(false);
    repaint();
  }

  /**
  Override to avoid any UIManager forced opacity.
  */
  public void setOpaque(boolean opaque) {
    // The argument is ignored, so the button is always non-opaque.
    super.setOpaque(false);
  }

  /**
  Override to avoid any UIManager forced content.
  */
  public void setContentAreaFilled(boolean filled) {
    // The argument is ignored, so the content area is never filled.
    super.setContentAreaFilled(false);
  }

  /**
  Paints this component through the default Swing painting.
  @param graphics The graphic object on which to draw the component.
  */
  final public void paintTo(Graphics graphics) {
    // Calls the inherited paint, not the override below, so it does not loop back into the
    // painter.
    super.paint(graphics);
  }

  /**
  Delegates painting to the background painter.
  */
  public void paint(Graphics graphics) {
    painter.paintTo(graphics);
  }

  private Color rolloverColor = null;

  /**
   * Explicit initializers run after the super constructor. They reset any value set during
   * super(), so the constructor must apply the colors again.
   */
  private Color baseColor = null;

  private Color defaultColor = new Color(174,174,255);

  static private Rectangle iconRect = new Rectangle();

  static private Rectangle textRect = new Rectangle();

  static private Rectangle viewRect = new Rectangle();

  static private Insets scratchInsets = new Insets(0, 0, 0, 0);

  /**
  Make a button, set the text label to none and no icon
  */
  public GradientToggleButton() {
    this("", null);
  }

  /**
  Creates an initialized instance.
  */
  public GradientToggleButton(String text, Icon icon) {
    super(text, icon);
    painter = new BackgroundPainter(this);

    // Must run after super() so that defaultColor is initialized. Null here selects the defaults.
    setRolloverColor(rolloverColor);
    setBaseColor(baseColor);

    // No margin, no focus ring and a transparent, unfilled content area leave only the gradient
    // shapes and the label visible.
    setMargin(new Insets(0, 0, 0, 0));
    setContentAreaFilled(false);
    setFocusPainted(false);
    setOpaque(false);
    setRolloverEnabled(true);

    // Center the text horizontally, below the icon.
    setHorizontalTextPosition(SwingConstants.CENTER);
    setVerticalTextPosition(SwingConstants.BOTTOM);

    setText(text);

    setIcon(icon);
  }

  /**
  Makes a button with an icon.
  */
  public GradientToggleButton(Icon icon) {
    this("", icon);
  }

  /**
  Makes a button with text.
  */
  public GradientToggleButton(String text) {
    this(text, null);
  }

  /**
  Makes a button configured from its action.
  */
  public GradientToggleButton(Action action) {
    this();
    setAction(action);
  }
}
