package app.grid;

import java.util.EventObject;

/**
 * GridViewEvent:
 *
 * Event sent when a grid view changes.
 */

public class GridViewEvent extends EventObject
{
  public GridViewEvent (GridView source)
  {
    super (source);
  }

  public GridView getView ()
  {
    // The cast holds because the only constructor takes a GridView.
    return (GridView) getSource ();
  }
}
