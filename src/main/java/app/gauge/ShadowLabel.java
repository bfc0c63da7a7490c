package app.gauge;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;

public class ShadowLabel extends JComponent implements Paintable, SwingConstants {

  public void ignoreLabel(String str) {
    // Intentionally empty.
  }


  public String getVendorLabel() { return "AcmeWidgets..."; }

  final private BackgroundPainter painter;
  /**
   * Three stacked copies of the text. Every method guards on shadowLabel, which is created last,
   * so a non-null value means all three layers exist.
   */
  Layer frontLabel;
  Layer middleLabel;
  Layer shadowLabel;
  /**
   * Chooses which of the front and shadow layers is white.
   */
  boolean raised = true;
  int offsetX = 1;
  int offsetY = 1;
  RenderingHints renderingHints = null;
  /**
  This is the tip text that will appear when the mouse pauses on the label.
  */
  public void setToolTipText(String tip) {
         // Stored on this component and copied to each layer, so the tip shows over the layers
         // too.
         super.setToolTipText(tip);
     // Roll change to children if they exist...
     if (shadowLabel != null) {
       frontLabel.setToolTipText(tip);
           middleLabel.setToolTipText(tip);
       shadowLabel.setToolTipText(tip);
     }
  }
  /**
  Set the raised attribute.  When this is true, the front layer is white and the
  shadow layer dark.  When this attribute is not set, the colors are swapped so
  the text looks depressed.
  */
  public void setRaised(boolean newValue) {
    raised = newValue;
    // Re-applies the current foreground so the layer colors are rebuilt for the new depth.
    setForeground(getForeground());
  }

  public boolean isRaised() { return raised; }

  /**
  This is the amount shifted on the x axis to establish the drop shadow effect.
  */
  public void setOffsetX(int offset) {
    offsetX = offset;
    // Reset using the current size.
    setSize(getSize());
  }

  public int getOffsetX() { return offsetX; }

  /**
  This is the amount shifted on the y axis to establish the drop shadow effect.
  */
  public void setOffsetY(int offset) {
    offsetY = offset;
    // Reset using the current size.
    setSize(getSize());
  }

  public int getOffsetY() { return offsetY; }


  // Update the layers and reapply colors and font.
  public void updateUI() {
    super.updateUI();
    // Keep my components updated.
    if (shadowLabel != null) {
      frontLabel.updateUI();
          middleLabel.updateUI();
      shadowLabel.updateUI();
    }

    setBackground(getBackground());
    setForeground(getForeground());

    // The layers' own updateUI can replace a UIResource font, so the font is pushed down again.
    setFont(font);
  }

  /**
  Get the background color.
  * @return The background value.
  */
  public Color getBackground() {
    return super.getBackground();
  }

  /**
  Set the background color.
  * @param The new background value.
  */
  public void setBackground(Color backgroundColor) {
    Color myColor = backgroundColor;
    if (myColor == null || myColor instanceof ColorUIResource) {
         // A null or UIResource background becomes the look and feel's "control" color.
         myColor = UIManager.getColor("control");
    }
         super.setBackground(myColor);
  }

  /**
  Get the foreground color.
  * @return The foreground color value.
  */
  public Color getForeground() {
    // The foreground lives in this field. The inherited foreground property is never set.
    return foregroundColor;
  }

  /**
  Set the foreground color.
  * @param The new foreground color value.
  */
  public void setForeground(Color newColor) {
    foregroundColor = newColor;
    // A null or ColorUIResource value falls back to defaultForeground. A UIResource never reaches
    // the layers.
    if (foregroundColor == null || foregroundColor instanceof ColorUIResource) {
      foregroundColor = new ColorUIResource(defaultForeground);
      newColor = defaultForeground;
    }
    // Rebuild the front and drop shadow depending on the depth.
    if (shadowLabel != null) {
          // The middle layer carries the real color. The front and shadow layers get white and a
          // triple-darkened color, swapped when not raised.
          middleLabel.setForeground(newColor);
      if (raised) {
        frontLabel.setForeground(Color.white);
        shadowLabel.setForeground(newColor.darker().darker().darker());
      }
      else {
        frontLabel.setForeground(newColor.darker().darker().darker());
        shadowLabel.setForeground(Color.white);
      }
    }
  }
  Color foregroundColor = null;
  Color defaultForeground = new Color(132,132,204);

  /**
  Get the font.
  * @return The font value.
  */
  public Font getFont() {
    // Only a font that is not a UIResource is kept. Otherwise a new 28-point plain Dialog font is
    // returned, so a FontUIResource passed to setFont is never shown.
    if (font == null || font instanceof FontUIResource) {
      font = new FontUIResource(Font.decode("Dialog-Plain-28"));
    }
    return font;
  }

  /**
  Set the font.
  * @param The new font value.
  */
  public void setFont(Font font) {
    this.font = font;
    if (shadowLabel != null) {
      frontLabel.setFont(this.font);
      middleLabel.setFont(this.font);
      shadowLabel.setFont(this.font);
    }
  }
  Font font = new FontUIResource(Font.decode("Dialog-Plain-28"));


  /**
  Enable or disable this component.\n
  * @param enabled Enable this component?
  */
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);

    if (shadowLabel != null) {
      frontLabel.setEnabled(enabled);
          middleLabel.setEnabled(enabled);
      shadowLabel.setEnabled(enabled);
    }
  }


  /**
  Make this control opaque (true) or translucent(false); the layers always stay
  translucent.
  * @param opaque True for opaque, false for transparent
  */
  public void setOpaque(boolean opaque) {
    super.setOpaque(opaque);
    if (shadowLabel != null) {
      frontLabel.setOpaque(false);
      middleLabel.setOpaque(false);
      shadowLabel.setOpaque(false);
    }
    // Update my display.
    updateUI();
  }


  /**
  Set the visible flag for this label.  True to set it visible, false
  to hide it.
  * @param True to make visible, false to hide
  */
  public void setVisible(boolean visible) {
    super.setVisible(visible);

    if (shadowLabel != null) {
      frontLabel.setVisible(visible);
          middleLabel.setVisible(visible);
      shadowLabel.setVisible(visible);
    }
  }


  /**
  Set the label text to a null string for no text or a String object
  for a one line text.
  * @param text The new Label text
  */
  public void setText(String text) {
    this.text = text;
    if (shadowLabel != null) {
      frontLabel.setText(text);
          middleLabel.setText(text);
      shadowLabel.setText(text);
    }
  }

  /**
  Get the label's text.
  * @return The label's text
  */
  public String getText() {
    return text;
  }

  /**
  Gets the preferred size of this label.
  * @return The preferred size.
  */
  public Dimension getPreferredSize() {
    // A throwaway label with the same font and border is used only for measuring.
    JLabel potential = new JLabel();
    potential.setFont(getFont());
        potential.setBorder(getBorder());

    // Rendering hints exist only after the constructor's end. Until then the plain label
    // measurement is used.
    if (renderingHints == null) {
      // Pad the text by one extra character.
      potential.setText(getText() + "m");
      Dimension d = potential.getPreferredSize();
          // Twice the offset, since the shadow layer sits two offsets from the front layer.
          d.width += (offsetX*2);
          d.height += (offsetY*2);
          return d;
    }

    // Here the label has no text, so it contributes only the border insets. The text is measured
    // below.
    Dimension d = potential.getPreferredSize();
    d.width += (offsetX*2);
    d.height += (offsetY*2);

    // An identity transform with antialiasing and fractional metrics, matching the hints the
    // layers paint with.
    FontRenderContext frc = new FontRenderContext(null, true, true);
    d.width += getFont().getStringBounds(getText() + "m", frc).getWidth();

    Rectangle2D variables = getFont().getMaxCharBounds(frc);
    // The height comes from the tallest glyph in the font rather than the text, so it does not
    // change with the string.
    d.height += variables.getHeight();

    return d;
  }

  public Dimension getMinimumSize() {
    // Never reports less than the preferred size.
    return getPreferredSize();
  }

  /**
  Sets the border for this control and lays out the layers inside it again.
  **/
  public void setBorder(Border border) {
    super.setBorder(border);
    // Map to the border
    setSize(getSize());
  }

  public ShadowLabel() {
    painter = new BackgroundPainter(this);
    // The layers are positioned manually.
    setLayout(null);

    frontLabel = new Layer(this);
    middleLabel = new Layer(this);
    shadowLabel = new Layer(this);

    // Shadow label goes below front label.
    add(middleLabel);
    add(frontLabel);
    add(shadowLabel);

    layoutLayers();

    // Push the initial properties down to the layers.
    setToolTipText(getToolTipText());
    setFont(font);
    setBackground(getBackground());
    setForeground(getForeground());
    setText(getText());
    // Set a correct size internally
    setSize(getPreferredSize());
    // Ensure that the component is in the correct enabled state.
    setEnabled(isEnabled());
    // setOpaque also runs updateUI, which re-applies colors and the font.
    setOpaque(isOpaque());

    setHorizontalAlignment(CENTER);

    // Lexicographic comparison of the version string. Only when it sorts at or after "1.3" are the
    // text hints set.
    if (System.getProperty("java.version").compareTo("1.3") >= 0) {
      Object longAnswer = RenderingHints.VALUE_TEXT_ANTIALIAS_ON;
      Object shortAnswer = RenderingHints.VALUE_FRACTIONALMETRICS_ON;
      renderingHints = new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING,longAnswer);
          renderingHints.put(RenderingHints.KEY_FRACTIONALMETRICS, shortAnswer);
    }
  }

  /**
  * This constructor creates the label set with an initial text.
  * * @param text The new label text
  */
  public ShadowLabel(String text) {
    this();
    setText(text);
    // Sizes again to the new text, now measured with the rendering hints.
    setSize(getPreferredSize());
  }

  String text = "ACME";

  // Position the layers inside the border, each shifted by the offset.
  private void layoutLayers() {
    Insets insets = new Insets(0, 0, 0, 0);
    Border border = getBorder();
    if (border != null)
      insets = border.getBorderInsets(this);
    if (shadowLabel != null) {
      frontLabel.setLocation(insets.left, insets.top);
          middleLabel.setLocation(insets.left+offsetX, insets.top+offsetY);
      // Example: with a border inset of 2 and offset 1, the layers sit at (2,2), (3,3) and (4,4).
      shadowLabel.setLocation(insets.left+(offsetX*2), insets.top+(offsetY*2));
    }
  }

  /**
  * Formally causes a component's bounds to be set to the specified values.
  * @param x The x location
  * @param y The y location
  * @param width The horizontal size in pixels
  * @param height The vertical size in pixels
  */
  public void setBounds(int x, int y, int width, int height) {
    super.setBounds(x, y, width, height);

    // Reconstruct the child layers.
    layoutLayers();
    Insets insets = new Insets(0, 0, 0, 0);
    Border border = getBorder();
    if (border != null)
      insets = border.getBorderInsets(this);

    // Each layer is the inner width minus twice the offset, so the most-shifted layer ends at the
    // inner edge. Example: 120x40 with insets 2 and offset 1 gives 114x34.
    if (shadowLabel != null) {
      frontLabel.setSize( width - (offsetX*2) - insets.left - insets.right,
                          height - (offsetY*2) - insets.top - insets.bottom
      );
      middleLabel.setSize( width - (offsetX*2) - insets.left - insets.right,
                          height - (offsetY*2) - insets.top - insets.bottom
      );
      shadowLabel.setSize( width - (offsetX*2) - insets.left - insets.right,
                          height - (offsetY*2) - insets.top - insets.bottom
      );
    }
  }
  /**
  * Formally sets the bounds of this component in its
  * parent's coordinate system.
  * @param r This component's new bounds.
  */
  public void setBounds(Rectangle r) {
    setBounds(r.x, r.y, r.width, r.height);
  }

  /**
  Set the dimensions of this control.
  * @param width This control's horizontal size in pixels.
  * @param height This control's vertical size in pixels.
  */
  public void setSize(int width, int height) {
    super.setSize(width, height);

    // Reconstruct the child layers.
    layoutLayers();
    Insets insets = new Insets(0, 0, 0, 0);
    Border border = getBorder();
    if (border != null)
      insets = border.getBorderInsets(this);

    if (shadowLabel != null) {
      frontLabel.setSize( width - (offsetX*2) - insets.left - insets.right,
                          height - (offsetY*2) - insets.top - insets.bottom
      );
      middleLabel.setSize( width - (offsetX*2) - insets.left - insets.right,
                          height - (offsetY*2) - insets.top - insets.bottom
      );
      shadowLabel.setSize( width - (offsetX*2) - insets.left - insets.right,
                          height - (offsetY*2) - insets.top - insets.bottom
      );
    }
  }

  /**
  Set the dimensions of this control.
  * @param d This control's size in pixels.
  */
  public void setSize(Dimension d) {
    setSize(d.width, d.height);
  }

  /**
  * Fills the background when opaque, then paints this component through
  * the default Swing painting.
  * @param graphics The graphic object on which to draw the component.
  */
  final public void paintTo(Graphics graphics) {
    if (isOpaque()) {
      graphics.setColor(getBackground());
      graphics.fillRect(0, 0, getWidth(), getHeight());
    }
    // Map to the super.
    super.paint(graphics);
  }

  /**
  * Delegates painting to the background painter.
  */
  public void paint(Graphics graphics) {
    painter.paintTo(graphics);
  }
  public void setHorizontalAlignment(int newAlignment) {
    if (shadowLabel != null) {
      frontLabel.setHorizontalAlignment(newAlignment);
          middleLabel.setHorizontalAlignment(newAlignment);
      shadowLabel.setHorizontalAlignment(newAlignment);
    }
  }

  /**
  The horizontal alignment of the icon and text.
  * @return The horizontal alignment value
  */
  public int getHorizontalAlignment() {
    // All layers share one alignment, so the front layer answers for them.
    return frontLabel.getHorizontalAlignment();
  }

  /**
  Sets the vertical alignment of the icon and text.
  Value choices are SwingContants.TOP, CENTER, BOTTOM
  * @param newAlignment:The new vertical alignment value.
  */
  public void setVerticalAlignment(int newAlignment) {
    if (shadowLabel != null) {
      frontLabel.setVerticalAlignment(newAlignment);
          middleLabel.setVerticalAlignment(newAlignment);
      shadowLabel.setVerticalAlignment(newAlignment);
    }
  }

  /**
  The vertical alignment of the icon and text.
  * @return The vertical alignment value
  */
  public int getVerticalAlignment() {
    return frontLabel.getVerticalAlignment();
  }


  /**
  * Sets the horizontal position of the text on all layers.
  */
  private void setHorizontalTextPosition(int newPos) {
    if (shadowLabel != null) {
      frontLabel.setHorizontalTextPosition(newPos);
          middleLabel.setHorizontalTextPosition(newPos);
      shadowLabel.setHorizontalTextPosition(newPos);
    }
  }

  private int getHorizontalTextPosition() {
    return frontLabel.getHorizontalTextPosition();
  }

  /**
  * Sets the vertical position of the text relative to the
  * icon.  Value choices are: SwingContants.TOP, CENTER, BOTTOM
  * * @param newPos:The new value for the vertical text position.
  */
  private void setVerticalTextPosition(int newPos) {
    if (shadowLabel != null) {
      frontLabel.setVerticalTextPosition(newPos);
          middleLabel.setVerticalTextPosition(newPos);
      shadowLabel.setVerticalTextPosition(newPos);
    }
  }

  /**
  The vertical position of the text relative to the icon.
  * @return The vertical text position value.
  */
  private int getVerticalTextPosition() {
    return frontLabel.getVerticalTextPosition();
  }

  static class Layer extends JLabel {
    private final ShadowLabel item;
    Layer(ShadowLabel parent) {
      this.item = parent;
    }
    public void paint(Graphics graphics) {
      // setRenderingHints replaces all existing hints on this Graphics before the label paints.
      if (item.renderingHints != null) {
        if (graphics instanceof Graphics2D) {
          ((Graphics2D) graphics).setRenderingHints(item.renderingHints);
        }
      }
      super.paint(graphics);
    }
  }
}
