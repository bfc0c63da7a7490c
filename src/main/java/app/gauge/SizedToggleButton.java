package app.gauge;

import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.Icon;

/**
A toggle button whose default constructor sizes it to 80 by 50 pixels.
**/
public class SizedToggleButton extends GradientToggleButton {

  /**
  Make a button, set the text label to none and no icon
  **/
  public SizedToggleButton() {
    this("", null);
    // Only this constructor sets a size. The other constructors leave sizing to the layout.
    setSize(new Dimension(80,50));
  }

  /**
  Creates an initialized instance.
  */
  public SizedToggleButton(String text, Icon icon) {
    super(text, icon);
    // Every instance is drawn as an ellipse with a 6-pixel ring, which adds 24 pixels to each
    // preferred dimension.
    setExtraWidth(true);
    setBorderWidth(6);
  }

  /**
  Makes a button with an icon.
  */
  public SizedToggleButton(Icon icon) {
    this("", icon);
  }

  /**
  Makes a button with text.
  */
  public SizedToggleButton(String text) {
    this(text, null);
  }

  /**
  Makes a button configured from its action.
  */
  public SizedToggleButton(Action action) {
    this();
    setAction(action);
  }
}
