package app.grid;

import java.util.EventObject;

/**
 * GridPainterEvent:
 *
 * Event sent when a grid painter changes.
 */

public class GridPainterEvent extends EventObject
{
  /**
   * Listeners get the changed painter back through getSource.
   */
  public GridPainterEvent (GridPainter source)
  {
    super (source);
  }
}
