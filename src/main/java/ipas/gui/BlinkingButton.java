package ipas.gui;

import ipas.licensing.AnalyzerSession;
import ipas.licensing.Command;
import ipas.core.StateListener;
import ipas.licensing.SkinDecorator;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.Timer;

/**
 * A button that supports text blinking.
 */
public class BlinkingButton
    extends JButton
{

  /** Button text shown below */
  private String label = null;
  /** Animates blinking */
  private Timer blinkTimer = null;
  /** true while on */
  private boolean blinkOn = false;

  /** Style support */
  private Color highlightColor;
  private Font labelFont;
  private boolean shadowText;
  private Color shadowColor;
  private int baselineOffset = 0;

  /**
   * Creates a blank button.
   */
  public BlinkingButton()
  {
  }
  
  /**
   * Creates a new BlinkingButton object.
   */
  public BlinkingButton(String label, AnalyzerSession session)
  {
    // The label is drawn by paint itself; the button's own text is never set here, so super.paint
    // draws only the icons.
    this.label = label;

    // Adjust visuals for transparent background
    setOpaque(false);
    // With no border, focus ring or content fill, only the skin icons and the painted label show.
    setBorderPainted(false);
    setFocusPainted(false);
    setContentAreaFilled(false);

    // Set colors
    applyTheme(session.getSkinDecorator());

    // Support style changes
    StateListener adapter = new StateListener()
    {
      // Refresh commands for the "NavButton" key carry the new skin as their context.
      @Override
      public void handleRefresh(Command command)
      {
        // Style has changed
        applyTheme(command.getContext());
      }
    };

    session.addListener(adapter, "NavButton");
  }

  /**
   * Set the button art from the skin.
   */
  public void applyTheme(SkinDecorator skin)
  {
    // Colors
    highlightColor = skin.colorScheme;

    // Update the button look
    this.setSelectedIcon(new ImageIcon(
        skin.getImage("Button.Selected.png")));
    this.setPressedIcon(new ImageIcon(
        skin.getImage("Button.Selected.png")));
    this.setRolloverSelectedIcon(new ImageIcon(
        skin.getImage("Button.MouseOver.png")));
    this.setRolloverIcon(new ImageIcon(
        skin.getImage("Button.MouseOver.png")));
    this.setIcon(new ImageIcon(skin.getImage("Button.Deselected.png")));

    // Text look
    labelFont = skin.buttonFont;
    // Without 3D text this is the only text color; with 3D text it is the offset layer.
    shadowColor = skin.buttonFontColor;
    shadowText = skin.buttonFont3D;
    baselineOffset = skin.buttonFontYOffset;
  }

  /**
   * Turn button blinking on and off.
   */
  public void setBlinking(boolean turnOn)
  {
    if (turnOn)
    {
      // Start a timer for reverse video
      if (blinkTimer == null)
      {
        // Toggles the phase every 500 ms, so one full on/off cycle takes a second. The timer is
        // created once and reused by later calls.
        blinkTimer = new Timer(500, new ActionListener()
        {
          public void actionPerformed(ActionEvent ae)
          {
            // Flash the button contents
            blinkOn = !blinkOn;
            repaint();
          }
        });
      }
      blinkTimer.start();
    }
    else
    {
      // Stop blinking?
      if (blinkTimer != null)
      {
        // blinkOn is not reset, so a later restart resumes in whatever phase it stopped.
        blinkTimer.stop();
      }
    }
  }

  /**
   * Tells if blinking.
   */
  public boolean isBlinking()
  {
    if (blinkTimer == null)
    {
      return false;
    }

    // Blinking means the timer is running, not that the current phase is on.
    return blinkTimer.isRunning();
  }

  @Override
  public void setText(String text)
  {
    // Stored only for paint; the JButton text is left unchanged.
    label = text;
  }

  public String getTrimmedLabel()
  {
    return label.trim();
  }
  
  @Override
  public void paint(Graphics g)
  {
    super.paint(g);

    // Look for a label
    if (label != null)
    {
      // Paint in dynamic location just over the picture
      g.setFont(labelFont);
      FontMetrics fm = g.getFontMetrics();
      int width = fm.stringWidth(label);
      // Centers the text, with the skin offset added to y. For a 100x40 button, 60 px of text,
      // ascent 14 and descent 4: x = 50 - 30 = 20, y = 20 + 7 - 4 = 23.
      int x = getWidth() / 2 - width / 2;
      int y = (getHeight() / 2) + (fm.getAscent() / 2) -
          fm.getDescent() + baselineOffset;

      // Access glowing state
      boolean glow = isBlinking();

      // Different draw order depending on which state the button
      // is in
      if (!glow)
      {
        // Two ways to go
        if (shadowText)
        {
          // Highlight at the base position, then the shadow color one pixel down-right on top of
          // it, giving raised text.
          g.setColor(highlightColor);
          g.drawString(label, x, y);
          g.setColor(shadowColor);
          g.drawString(label, x + 1, y + 1);
        }
        else
        {
          g.setColor(shadowColor);
          g.drawString(label, x + 1, y + 1);
        }
      }
      else
      {
        // Alternate colors through shadow
        if (shadowText)
        {
          // The phases swap which layer is white, so the text appears to flash.
          if (blinkOn)
          {
            g.setColor(highlightColor);
            g.drawString(label, x, y);
            g.setColor(Color.white);
            g.drawString(label, x + 1, y + 1);
          }
          else
          {
            g.setColor(Color.white);
            g.drawString(label, x, y);
            g.setColor(highlightColor);
            g.drawString(label, x + 1, y + 1);
          }
        }
        else
        {
          // Use solid colors instead
          if (blinkOn)
          {
            // Without 3D text the single offset layer alternates between the shadow and highlight
            // colors.
            g.setColor(shadowColor);
            g.drawString(label, x + 1, y + 1);
          }
          else
          {
            g.setColor(highlightColor);
            g.drawString(label, x + 1, y + 1);
          }
        }
      }
    }
  }
}
