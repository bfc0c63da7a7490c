package ipas.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JComponent;
import javax.swing.JRootPane;

/**
 * A graphic element painted on the glass pane over a component.
 */
public class PlayheadOverlay
{

  /** Component containing the target area */
  private JComponent component = null;
  
  /** Component position relative to the root pane */
  private Point origin = new Point(0, 0);
  
  /** Lets us override position */
  private Point offset = new Point(0, 0);
  
  /** Box height */
  private int height = 200;
  
  /** Width to pull box back */
  private int leftMargin = 10;
  
  /** Box width */
  private int width = 20;

  /** Scale that positions are multiplied by */
  private int current = 0;
  
  /** Position value that positions are divided by */
  private long total = 0;

  /** Hides/shows overlay */
  private boolean visible = false;
  
  /** Location calculated from current and total */
  private int x;
  /** Top of the overlay */
  private int y;

  /**
   * Creates a new PlayheadOverlay object.
   */
  public PlayheadOverlay(JComponent panel)
  {
    // Must be non-null, since repaintOverlay and repaintRegion use it without a check.
    this.component = panel;
    
    // Follow visibility and position changes of the component
    panel.addComponentListener(new ComponentListener()
    {
      // Hiding or showing the component hides or shows the overlay with it.
      @Override public void componentHidden(ComponentEvent e)
      {
        setVisible(false);
      }
    
      // Moves and resizes change where the component sits within the root pane.
      @Override public void componentMoved(ComponentEvent e)
      {
        // Position has changed
        updateOrigin();
      }
      
      @Override public void componentResized(ComponentEvent e)
      {
        // Position has changed
        updateOrigin();
      }
      
      @Override public void componentShown(ComponentEvent e)
      {
        setVisible(true);
      }
    });
  }
  
  /**
   * Re-calculate the origin from the current position.
   */
  private void updateOrigin()
  {
    // Don't bother if nothing to look at
    if (component == null) return;
    
    // Maybe a pane setup in progress
    JRootPane root = component.getRootPane();
    // getLocationOnScreen needs a showing component, so nothing is done until a root pane exists.
    if (root == null) return;
    
    // Get the location of the full top layer of the frame
    Point pos = root.getLocationOnScreen();

    // Now figure out the location of this component relative
    // to it
    Point point = component.getLocationOnScreen();
    // Screen positions become root pane coordinates. A root at (100, 50) and a component at (130,
    // 90) give an origin of (30, 40).
    point.translate(-pos.x, -pos.y);
    
    // Adjust for current position
    origin = point;
  }
  
  /**
   * Do a paint, but only if visible.
   */
  public void paintPlayhead(Graphics g)
  {
    // A hidden overlay draws nothing, though x and y keep updating.
    if (!visible) return;
    
    // Red line at the current position
    g.setColor(Color.red);
    g.drawLine(x, y, x, y + height);
    
    // Shaded frame for the box
    g.setColor(Color.darkGray);
    // Five nested rectangles, from 2 px inside to 2 px outside the box, give a beveled frame. With
    // the defaults, leftMargin is half the width, so the red line at x sits centered in it.
    g.drawRect(x - leftMargin + 2, y + 2, width - 4, height - 4);
    g.setColor(Color.gray);
    g.drawRect(x - leftMargin + 1, y + 1, width - 2, height - 2);
    g.setColor(Color.lightGray);
    g.drawRect(x - leftMargin, y, width, height);    g.setColor(Color.gray);
    g.drawRect(x - leftMargin - 1, y - 1, width + 2,
        height + 2);
    g.setColor(Color.darkGray);
    g.drawRect(x - leftMargin - 2, y - 2, width + 4,
        height + 4);
  }

  /**
   * Set the graphics offset.
   */
  public void setOffset(Point offset)
  {
    // Make sure the old position is wiped clean
    repaintRegion(x, y);

    // This is our new offset
    this.offset = offset;
    // Only the origin changes here; x and y move on the next position update.
    updateOrigin();

    // Now re-draw
    repaintRegion(x, y);
  }
  
  /**
   * Alternate way to set offset.
   */
  public void setOffsetAt(int x, int y)
  {
    setOffset(new Point(x, y));
  }

  /**
   * Adjust the height.
   */
  public void setHeight(int height)
  {
    // Make sure the old position is wiped clean
    repaintRegion(x, y);

    // Set the overlay height
    this.height = height;

    // Now re-draw
    repaintRegion(x, y);
  }
  
  /**
   * Set the scale for positions.
   */
  public void setCurrent(int current)
  {
    // Make sure the old position is wiped clean
    repaintRegion(x, y);
    
    this.current = current;
    
    // Now re-draw
    repaintRegion(x, y);
  }
  
  /**
   * Set the total that positions are divided by.
   */
  public void setTotal(long total)
  {
    // Make sure the old position is wiped clean
    repaintRegion(x, y);
    
    this.total = total;
    
    // Now re-draw
    repaintRegion(x, y);
  }
  
  /**
   * Set current play counter.
   */
  public void setPosition(long position)
  {
    // No inset, so the playhead is clamped only at the left edge.
    updatePosition(0, position);
  }
  
  /**
   * Set current play counter.
   */
  public void updatePosition(int inset, long position)
  {
    // Make sure the old position is wiped clean
    repaintRegion(x, y);
    
    // Scale the position by current over total
    if (total != 0)
    {
      // Long arithmetic keeps position times current from overflowing an int. With origin.x 50,
      // position 3000, current 600 and total 6000, x = 50 + 300 = 350.
      x = offset.x + origin.x +
        new Long(position * current / total).intValue();
    }
    else
    {
      // With no total, the playhead stays at the left edge.
      x = offset.x + origin.x;
    }
    
    // Adjust for inset
    x -= inset;
    
    // Limit to left side
    x = Math.max(x, offset.x + origin.x);
    
    // Vertical position
    y = offset.y + origin.y;
    
    // Now re-draw in new location
    repaintRegion(x, y);
  }

  /**
   * Shows or hides the overlay.
   */
  public void setVisible(boolean flag)
  {
    // Keep this for updating later
    visible = flag;
    
    // Just force an overall repaint to make it appear 
    // or vanish.
    repaintOverlay();
  }

  /**
   * Tells if the overlay is active or not.
   */
  public boolean isVisible()
  {
    return visible;
  }
  
  /**
   * Just repaint the whole glass pane area.
   */
  public void repaintOverlay()
  {
    // Allow a few calls here before set up complete
    JRootPane root = component.getRootPane();
    if (root == null) return;
    
    // Overlay is normally entire glass pane
    JComponent overlay = (JComponent)root.getGlassPane();
    // The glass pane must be a JComponent, or the cast fails.
    if (overlay != null)
    {
      overlay.repaint();
    }
  }
  
  /**
   * Invalidate the overlay graphics.
   */
  public void repaintRegion(int x, int y)
  {
    // Allow a few calls here before set up complete
    JRootPane root = component.getRootPane();
    if (root == null) return;
    
    // Overlay is normally entire glass pane
    JComponent overlay = (JComponent)root.getGlassPane();
    if (overlay != null)
    {
      // Covers the outer rectangle and the red line. With width 20 the outer frame spans 25 px and
      // 26 are repainted; height gets the same one-pixel margin.
      overlay.repaint(x - leftMargin - 2, y - 2, width + 6,
          height + 6);
    }
  }
}
