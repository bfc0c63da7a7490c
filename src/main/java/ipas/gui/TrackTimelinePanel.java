package ipas.gui;

import app.audio.MidiUtil;
import app.midi.MidiSong;
import app.util.SwingUtils;
import ipas.ui.NoteEvent;
import ipas.ui.NoteStateSource;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.Track;
import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Timeline strip that draws a shaded background, measure grid and markers, optionally into its own
 * buffer, with pitch bends or note ranges painted over them on every paint.
 */
public class TrackTimelinePanel
    extends JPanel
{

  /** Buffered drawing */
  private Image bufferImage = null;
  /** Buffered drawing */
  private Graphics bufferGraphics = null;
  /** Buffer contains valid contents */
  private boolean bufferValid = false;

  /** Panel drawing height */
  public static int panelHeight = 80;
  /** Center line position */
  public static int centerY = 40;
  /** Markers track */
  private Track markerTrack = null;
  /** Pitch bends */
  private Track pitchBendTrack = null;
  /** Song structure to create grid */
  private MidiSong gridModel = null;
  /** Total ticks in song */
  private long totalTicks = 0;
  
  /** Pitch range data */
  private NoteStateSource rangeData = null;
  
  /** Paint directly instead of through the buffer */
  private boolean directPaint = SwingUtils.isMacOs();

  /**
   * Creates a new TrackTimelinePanel object.
   */
  public TrackTimelinePanel()
  {
    try
    {
      setupPanel();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  private void setupPanel()
    throws Exception
  {
    // Set up the panel visuals
    setBorder(BorderFactory.createEtchedBorder());

    // Swing double buffering is off; this panel keeps its own buffer unless directPaint is set.
    setDoubleBuffered(false);
    
    // Requests a height of panelHeight, 80 px by default.
    setPreferredSize(new java.awt.Dimension(-1, panelHeight));
  }

  private int tickToX(long tick)
  {
    int x =
        new Double(((double)tick) / totalTicks).intValue();
    return x;
  }

  private int eventToY(MidiEvent e)
  {
    int y = valueToY(MidiUtil.getBendValue(e));
    return y;
  }

  /**
   * With centerY 40, a value of +0.5 lands on the top edge and -0.5 on the bottom. For example,
   * 0.25 gives 40 - 20 = 20.
   */
  private int valueToY(double value)
  {
    // Figure out offset scaled to remaining area
    double offset = value * 2 * centerY;
    
    // Flip sign for graph y order and shift to panel offset
    double y = centerY - offset;
    // intValue truncates toward zero.
    return new Double(y).intValue();
  }
  
  /**
   * Paints the shaded background and the center line.
   */
  private void paintBackground(Graphics g)
  {
    // Inset 3 px from the right and 2 px from the left to stay inside the etched border.
    int x1 = getWidth() - 3;
    
    int shift = 2;
    
    // Paint shading
    for (int y = shift; y < centerY; y++)
    {
      // Rows brighten toward the center line. Row 2 gives (133,133,255) and row 39 gives
      // (251,251,255); each row is mirrored below the center.
      int offset = (y * 128) / centerY;
      g.setColor(new Color(127 + offset, 127 + offset, 255));
      g.drawLine(shift, y, x1, y);
      g.drawLine(shift, panelHeight - y, x1, panelHeight - y);
    }
    
    // Paint center
    g.setColor(Color.green);
    g.drawLine(shift, centerY, x1, centerY);
  }

  /**
   * Draw all the markers.
   */
  private void paintMarkers(Graphics g)
  {
    if (markerTrack == null) return;

    // Paint in blue
    g.setColor(Color.blue);

    // Position and screen coordinates
    int markerLen = 8;
    int x = 0;
    int lastX = 0;
    
    // Run through track
    int len = markerTrack.size();
    for (int i = 0; i < len; i++)
    {
      // See if this is a marker
      MidiEvent e = markerTrack.get(i);
      // A note-on event starts a marker and a note-off event closes it.
      if (MidiUtil.isNoteOn(e))
      {
        // Draw short line vertically
        lastX = tickToX(e.getTick());
        g.drawLine(lastX, centerY - markerLen, lastX, centerY + markerLen);
      }
      else if (MidiUtil.isNoteOff(e))
      {
        // Connect to the last marker
        x = tickToX(e.getTick());
        // Joins to the last note-on. Before any note-on, lastX is 0, so the line starts at the
        // left edge.
        g.drawLine(lastX, centerY, x, centerY);
        g.drawLine(x, centerY - markerLen, x, centerY + markerLen);
      }
    }
  }

  /**
   * Show pitch bend data.
   */
  private void paintPitchBends(Graphics g)
  {
    if (pitchBendTrack == null) return;

    // Start out dim green
    g.setColor(Color.green);
    
    // Run through position data
    int len = pitchBendTrack.size();
    for (int i = 0; i < len; i++)
    {
      // Advance to next matching pitch bend
      MidiEvent e = pitchBendTrack.get(i);
      // Only events matching command 224 are plotted; others in the track are ignored.
      if (MidiUtil.isCommand(e, 224))
      {
        int x = tickToX(e.getTick());
        int y = eventToY(e);
            
        // Fill small dot
        g.fillRect(x - 1, y - 1, 3, 3);
      }
    }
  }
  
  /**
   * Paint pitch range info.
   */
  private void paintRanges(Graphics g)
  {
    if (rangeData == null) return;
    
    int markerLen = 5;
    
    // Draw edge lines showing pitch range
    int y0 = valueToY(rangeData.range);
    g.setColor(Color.lightGray);
    g.drawLine(0, y0, getWidth(), y0);
    y0 = valueToY(-rangeData.range);
    g.drawLine(0, y0, getWidth(), y0);
    
    // Go through cached notes
    for (int i = 0; i < rangeData.getNoteCount(); i++)
    {
      NoteEvent n = rangeData.noteAt(i);
      double value = n.getScale();
        
      // Get target start and end positions
      int x0 = tickToX(n.getCurrentTick());
      int x1 = tickToX(n.getEndTick());

      int y1 = valueToY(value);
        
      // See if we are skipping right over.
      int type = n.getType();
      // Notes with no current event, ties, and spans of zero width draw nothing.
      if (!n.hasCurrentEvent() || type == NoteEvent.TYPE_TIE || x0 == x1) continue;  

      // Draw the current value with a 3D-ish effect
      int base_y1 = y1;
      // Rows sit 0 to 4 px above and below the value line. The outermost row is blue; the inner
      // colors depend on the note type.
      for (int j = 0; j < markerLen; j++)
      {
        if (j == markerLen - 1)
        {
          g.setColor(Color.blue);
        }
        else if (type == NoteEvent.TYPE_NOTE)
        {
          g.setColor(Color.green);
        }
        else if (type == NoteEvent.TYPE_NONE)
        {
          // For TYPE_NONE only rows 2 and 3 are green, leaving white bands between them.
          boolean done = j == 2 | j == 3;
          if (done)
          {
            g.setColor(Color.green);
          }
          else
          {
            g.setColor(Color.white);
          }
        }
        else
        {
          g.setColor(Color.red);
        }
        
        int y2 = base_y1 - j;
        g.drawLine(x0 + markerLen, y2, x1 -  markerLen, y2);
        
        y2 = base_y1 + j;
        g.drawLine(x0 + markerLen, y2, x1 -  markerLen, y2);
      }
      // A white top edge and a gray bottom edge at 5 px give the raised look.
      g.setColor(Color.white);
      g.drawLine(x0 + markerLen, base_y1 - markerLen,
          x1 -  markerLen, base_y1 - markerLen);
        
      g.setColor(Color.gray);
      g.drawLine(x0 + markerLen, base_y1 + markerLen,
          x1 -  markerLen, base_y1 + markerLen);
      
      g.setColor(Color.blue);
      // End caps widen from 1 px at the tips to 9 px, filling the 5 px left free at each end of
      // the bars.
      for (int j = 0; j < markerLen; j++)
      {
        g.drawLine(x0 + j, base_y1 - j,
            x0 + j, base_y1 + j);
        g.drawLine(x1 - j, base_y1 - j,
            x1 - j, base_y1 + j);
      }
    }
  }
  
  /**
   * Displays measure boundaries.
   */
  private void paintGrid(Graphics g)
  {
    // Nothing to do?
    if (gridModel == null) return;
    
    // Medium dim color
    g.setColor(Color.gray);
    
    // Draw a line at each measure start from index 2 on
    int shift = 2;
    int measureCount = gridModel.getMeasureCount();
    // shift also serves as the top and bottom inset of each grid line.
    for (int i = shift; i < measureCount; i++)
    {
      int x = tickToX(gridModel.getMeasureStart(i));
      g.drawLine(x, shift, x, getHeight() - shift);   
    }
  }
  
  /**
   * Set the total ticks in this track.
   */
  public void setTotalTicks(long count)
  {
    totalTicks = count;
    
    // Need to redo our buffered image
    markDirty();
  }

  /**
   * Set the track data.
   */
  public void setGridAndMarkers(MidiSong gridModel, Track markerTrack)
  {
    // Save the contents
    this.gridModel = gridModel;
    this.markerTrack = markerTrack;
    
    // Need to redo our buffered image
    markDirty();
  }

  /**
   * Set the pitch bend data.
   */
  public void setPitchBendTrack(Track t)
  {
    // Saved for paint phase
    pitchBendTrack = t;

    // Need to redo our buffered image
    markDirty();
  }

  /**
   * Set the pitch range data.
   */
  public void setRangeData(NoteStateSource source)
  {
    // Saved for paint phase
    rangeData = source;

    // Need to redo our buffered image
    markDirty();
  }

  private void createBuffer()
  {
    // Release the old buffer and create a new one
    if (bufferGraphics != null)
      bufferGraphics.dispose();
    if (bufferImage != null)
      bufferImage.flush();
    // The buffer always matches the current panel size.
    this.bufferImage = this.createImage(getWidth(), getHeight());
    bufferGraphics = bufferImage.getGraphics();
  }

  public void releaseBuffer()
  {
    // Dispose drawing resources
    if (bufferGraphics != null)
      bufferGraphics.dispose();
    // With the image null, the next renderBuffer builds a new one.
    bufferGraphics = null;
    if (bufferImage != null)
      bufferImage.flush();
    bufferImage = null;
  }

  public void markDirty()
  {
    // Only marks the buffer stale; it is rebuilt on the next buffered paint.
    bufferValid = false;
    repaint();
  }

  /**
   * Buffer draw the track contents.
   */
  public void renderBuffer()
  {
    // Nothing to do?
    if (bufferValid && bufferImage != null
        && bufferImage.getWidth(null) == getWidth()
        && bufferImage.getHeight(null) == getHeight()) return;
    // A stale flag or a size change forces a rebuild. The flag is cleared first, so a rebuild that
    // fails midway leaves the buffer marked stale.
    bufferValid = false;

    // Release old buffer and start a new one
    createBuffer();

    // Draws the border and panel background into the buffer before the static layers.
    super.paint(bufferGraphics);
    
    // Add static stuff to display
    paintBackground(bufferGraphics);
    // The grid and markers paint over the shading, so they must come after it.
    paintGrid(bufferGraphics);
    paintMarkers(bufferGraphics);

    // Mark finished
    bufferValid = true;
  }

  /**
   * Overrides JComponent paint.
   */
  @Override
  public void paint(Graphics g)
  {
    // Direct mode redraws the static layers on every paint and never creates the buffer.
    if (directPaint)
    {
      super.paint(g);
      
      // Add static stuff to display
      paintBackground(g);
      paintGrid(g);
      paintMarkers(g);
    }
    else
    {
      // Make sure the buffer is fresh
      renderBuffer();
      
      // Just show the buffered contents
      g.drawImage(bufferImage, 0, 0, this);
    }
    
    // Add in dynamic too
    if (rangeData == null)
    {
      // Pitch bends show only while no range data is set.
      paintPitchBends(g);
    }
    // Ranges are drawn outside the buffer, so any repaint reflects note changes without a rebuild.
    paintRanges(g);
  }
}
