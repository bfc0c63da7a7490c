/*
 * Shows a note grid above a tick ruler inside a horizontally scrolling pane, with a staff and zoom
 * controls at the left. Zoom is kept as pixels per beat: setZoom fits it to the pane, derives
 * ticks per pixel from the sequence resolution, sizes the content to the song length, stores the
 * value in the settings and updates the glass-pane overlay. scrollToTick converts a tick to a
 * pixel position and either centers the scrollbar on it or hands the position to the overlay when
 * centering is impossible. The SequencerTrack constructor creates the grid before building the
 * layout and applies the saved zoom last.
 */
package ipas.gui;

import ipas.AppConstants;
import ipas.command.SequencerTrack;
import ipas.licensing.PropertyStore;
import ipas.licensing.SkinDecorator;
import ipas.panel.GlassPane;
import ipas.session.StudentProfile;
import ipas.ui.NoteStateSource;

import app.gauge.ShadowLabel;
import app.midi.MidiSong;
import app.ui.ActionButton;
import app.util.SwingUtils;
import ui.layout.AlignedLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.Track;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Scrolling note timeline with a staff panel, a tick ruler
 * and zoom buttons.
 */
public class TimelinePanel extends JPanel {
  /**
   * ticksPerPixel as of the last scrollToTick update; a mismatch tells scrollToTick the zoom
   * changed since. Starting at 0 sends the first call down that branch.
   */
  private double lastTicksPerPixel = 0.0;

  private Track track = null;
  private MidiSong sequencer = null;
  /**
   * Sequence resolution divided by pixels per beat, e.g. 480 / 20 = 24.
   */
  private int ticksPerPixel;       // conversion multiplier
  private int pixelsPerBeat = AppConstants.gridSize;
  private PropertyStore settings;  // remember zoom

  private BorderLayout rootLayout = new BorderLayout();
  private JScrollPane scrollPane = new JScrollPane();
  private StaffPanel keyboard = new StaffPanel();
  private NoteRollPanel noteGrid = null;
  private TrackTimelinePanel ruler = new TrackTimelinePanel();
  private JPanel contentPanel = new JPanel();
  private JPanel keyPanel = new JPanel();
  private JPanel toolbarPanel = new JPanel();
  private ShadowLabel flatButton = new ShadowLabel();
  private ShadowLabel sharpButton = new ShadowLabel();

  private AlignedLayout toolbarLayout = new AlignedLayout();
  private JPanel spacerPanel = new JPanel();

  /**
   * Overlay placed on the root pane's glass pane and kept informed of content width, height,
   * offset and playhead position.
   */
  private PlayheadOverlay paneListener = new PlayheadOverlay(this);
  private ActionButton zoomInButton = new ActionButton();
  private ActionButton zoomOutButton = new ActionButton();
  private JPanel zoomPanel = new JPanel();
  private BorderLayout contentLayout = new BorderLayout();
  private BorderLayout keyLayout = new BorderLayout();
  private JPanel cursorPanel = new JPanel();

  private long playheadTick = 0L; // yes, in ticks not pixels!
  /**
   * Pixel position of the playhead at the last update; -1 marks a reset.
   */
  private double playheadX = 0.0;
  private boolean resizing = false;

  public TimelinePanel() {
    try {
      buildUi();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * noteGrid must exist before buildUi, which configures it; the saved zoom comes last, once
   * sequencer and settings are set. Any exception is printed and leaves the panel partly set up.
   */
  public TimelinePanel(SequencerTrack recorder) {
    try {
      noteGrid  = new NoteRollPanel(recorder.getFlow(), keyboard);
      sequencer = recorder.getTempo();
      track = sequencer.getSelectedTrack();
      settings = recorder.getFlow().getSessionStats();

      buildUi();
      noteGrid.setHighlightTrack(recorder.getFlow().getMidiEventSource().getTrack());
      keyboard.applyStyle(recorder.getSession());
      keyboard.showMeasure(sequencer, recorder.isQuarterTimeSig());
      noteGrid.setTrack(sequencer, track);
      ruler.setGridAndMarkers(sequencer, track);
      setZoom(settings.getInt("PixelsPerBeat", AppConstants.gridSize));
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  private void buildUi() throws Exception {
    this.setLayout(rootLayout);
    noteGrid.setBorder(BorderFactory.createEtchedBorder());
    noteGrid.setLayout(null);
    contentPanel.setLayout(contentLayout);
    keyPanel.setLayout(keyLayout);
    toolbarPanel.setLayout(toolbarLayout);
    sharpButton.setRaised(false);
    sharpButton.setText("SHARP");
    sharpButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));

    flatButton.setRaised(false);
    flatButton.setText("FLAT");
    flatButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));

    ruler.setDoubleBuffered(false);
    ruler.setMinimumSize(new Dimension(4, 100));
    ruler.setLayout(null);

    spacerPanel.setPreferredSize(new Dimension(75, 31));

    scrollPane.setHorizontalScrollBarPolicy(
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    scrollPane.setBorder(BorderFactory.createLineBorder(Color.black));
    // Every resize refits the current zoom to the new pane width.
    this.addComponentListener(new java.awt.event.ComponentAdapter() {
      @Override
      public void componentResized(ComponentEvent e) {
        // force our ui to observe new limits
        setZoom(pixelsPerBeat);
      }
    });
    // The glass pane can only be reached once the panel sits in a root pane.
    this.addAncestorListener(new AncestorListener() {
      public void ancestorAdded(AncestorEvent e) {
        onAncestorAdded(e);
      }

      public void ancestorRemoved(AncestorEvent e) {}

      public void ancestorMoved(AncestorEvent e) {}
    });
    zoomInButton.setPreferredSize(new java.awt.Dimension(25, 25));
    zoomInButton.setToolTipText("");
    zoomInButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        zoomIn(e);
      }
    });
    zoomOutButton.setPreferredSize(new java.awt.Dimension(25, 25));
    zoomOutButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        zoomOut(e);
      }
    });
    keyPanel.setBorder(BorderFactory.createRaisedBevelBorder());
    this.setPreferredSize(new java.awt.Dimension(10, 210));
    toolbarPanel.setPreferredSize(new java.awt.Dimension(75, 104));
    toolbarLayout.setHgap(0);
    toolbarLayout.setVgap(0);
    cursorPanel.setBackground(Color.green);
    cursorPanel.setPreferredSize(new java.awt.Dimension(65, 1));
    contentPanel.setDoubleBuffered(false);
    this.add(scrollPane, java.awt.BorderLayout.CENTER);

    this.add(keyPanel, java.awt.BorderLayout.WEST);
    keyPanel.add(keyboard, java.awt.BorderLayout.CENTER);

    keyPanel.add(toolbarPanel, java.awt.BorderLayout.SOUTH);

    // build music context panel
    scrollPane.getViewport().add(contentPanel, null);
    contentPanel.add(noteGrid, java.awt.BorderLayout.CENTER);
    contentPanel.add(ruler, java.awt.BorderLayout.SOUTH);
    toolbarPanel.add(spacerPanel, null);
    toolbarPanel.add(sharpButton, null);
    toolbarPanel.add(cursorPanel, null);
    toolbarPanel.add(flatButton, null);
    toolbarPanel.add(zoomPanel, null);
    zoomPanel.add(zoomInButton, null);
    zoomPanel.add(zoomOutButton, null);
  }
  /**
   * MagUp goes on zoom in and MagDn on zoom out; both note-name labels get the skin's stage font
   * at 12 points.
   */
  public void applyTheme(SkinDecorator d) {
    ImageIcon iconZoomDn = new ImageIcon(
        SwingUtils.loadImage(this,
        d.getSkinFile("MagDn.png")));
    ImageIcon iconZoomUp = new ImageIcon(
        SwingUtils.loadImage(this,
       d.getSkinFile("MagUp.png")));
    zoomInButton.setIcon(iconZoomUp);
    zoomOutButton.setIcon(iconZoomDn);
    d.applyStageFont(sharpButton, 12);
    d.applyStageFont(flatButton, 12);
  }

  public void reset() {
    ruler.releaseBuffer();
    noteGrid.releaseBuffers();
  }

  /**
   * Requires the root pane's glass pane to be a GlassPane; installs the overlay there and
   * reapplies the zoom for the panel's current size.
   */
  void onAncestorAdded(AncestorEvent e) {
    ((GlassPane) getRootPane().getGlassPane()).setOverlay(paneListener);
    setZoom(pixelsPerBeat);
  }

  /**
   * Fits a pixels-per-beat request to the pane. A zero pane width or a set resizing flag returns
   * it unchanged; otherwise the flag is set, the value is reduced so the whole song fits the pane
   * width, then raised in steps of 2 until noteGrid.getChannel() divided by ticks per pixel
   * reaches 5.
   */
  private int computeZoom(int widthDenominator) {
    if (scrollPane.getWidth() == 0)
      return widthDenominator;

    if (resizing)
      return widthDenominator;
    resizing = true;

    // a duration in beats at the specified density
    double durationPx
        = (double) widthDenominator * (sequencer.getTickLength() / sequencer.getSequence().getResolution());
    // minScale compares the song's width in pixels with the pane; the tick/resolution division is
    // integer, so partial beats drop. With 9600 ticks at resolution 480, 20 pixels per beat needs
    // 400 pixels; in a 200-pixel pane minScale is 2.0 and the request shrinks to 10.
    double minScale = durationPx / scrollPane.getWidth();
    if (minScale > 1.0)
      widthDenominator = new Double(widthDenominator / minScale).intValue();

    int minPixel = 5;
    int visiblePixels;

    // Beats must be visible (5px is kind of arbitrary)
    do {
      // A larger widthDenominator means fewer ticks per pixel and so more visible pixels, which
      // ends the loop: at resolution 480, 10 gives 48 ticks per pixel.
      int ticksPerPixel = (sequencer.getSequence().getResolution() / widthDenominator);
      visiblePixels = noteGrid.getChannel() / ticksPerPixel;
      if (visiblePixels < minPixel) {
        widthDenominator += 2;
      }

    }
    while (visiblePixels < minPixel);
    return widthDenominator;
  }

  /**
   * Stores the fitted value, then derives the grid scale and content width from it: at resolution
   * 480 and 20 pixels per beat, 24 ticks per pixel, and 9600 ticks give a 400-pixel roll, laid out
   * as 404 pixels with the scrollbar maximum to match.
   */
  private void setZoom(int widthDenominator) {
    // Adjust for window resize. May convert to fit.
    widthDenominator = computeZoom(widthDenominator);

    settings.putInt("PixelsPerBeat", widthDenominator);

    pixelsPerBeat = widthDenominator;
    ticksPerPixel = sequencer.getSequence().getResolution() / widthDenominator;

    noteGrid.setTicksPerPixel(ticksPerPixel);
    ruler.setTotalTicks(ticksPerPixel);
    int maxWidth = new Long(sequencer.getTickLength() / ticksPerPixel).intValue();

    int panelHeight = getHeight();

    paneListener.setCurrent(maxWidth);
    paneListener.setHeight(getHeight() + 14);
    paneListener.setOffsetAt(keyboard.getWidth(), -7);
    if (sequencer != null)
      paneListener.setTotal(sequencer.getTickLength());
    paneListener.setCurrent(maxWidth);

    // Scroll returns to the start because the old position belongs to the previous scale.
    scrollPane.getHorizontalScrollBar().setValue(0);

    contentPanel.setSize(new Dimension(maxWidth+4, panelHeight - 20));
    contentPanel.setPreferredSize(new Dimension(maxWidth+4, panelHeight - 20));

    scrollPane.getHorizontalScrollBar().setMaximum(maxWidth+4);
  }

  /**
   * Sets the track shown by the note grid and the ruler.
   *
   * @param track Track
   */
  public void setTrack(Track track) {
    noteGrid.setHighlightTrack(track);
    ruler.setPitchBendTrack(track);
    this.repaint();
  }

  public void setNotes(NoteStateSource notes) {
    noteGrid.setStateSource(notes);
    ruler.setRangeData(notes);
    this.repaint();
  }

  /**
   * Scroll view to show the playhead tick
   *
   * @param tick long
   */
  public void scrollToTick(long tick) {
    // Called repeatedly with the current tick. Moving backwards rewinds the bar and sets playheadX
    // to -1 so the threshold check below can't skip the update.
    JScrollBar bar = scrollPane.getHorizontalScrollBar();
    if (tick < this.playheadTick) {
      bar.setValue(0);
      this.playheadX = -1;
    }

    // Convenience variables: song length in ticks, widths in pixels.
    double roll = sequencer.getTickLength();
    // Adds the same 4 pixels setZoom adds; pane is the visible width, capped at the content width.
    double window = contentPanel.getWidth() + 4;
    double pane = Math.min(scrollPane.getWidth(), window);
    double midPane = pane / 2.0;

    // Playhead location
    double z = window * (tick / roll);
    // z is the playhead's pixel offset: tick 4800 of 9600 in a 404-pixel window gives 202. Moves
    // of 4 pixels or less since the last update return early and leave the stored playhead
    // untouched.
    if (z <= this.playheadX + 4.0) {
      return; // no update needed
    }
    // Bar value that centers the playhead, rounded: with a 200-pixel pane, 202 - 100 + 0.5 gives
    // 102.
    int newValue = new Double(z - midPane + 0.5).intValue();
    // After a zoom change the bar jumps straight to the centered value and the overlay is told the
    // resulting bar value.
    if (this.lastTicksPerPixel != ticksPerPixel) {
      // zoom changed recently
      bar.setValue(newValue);
      paneListener.updatePosition(bar.getValue(), tick);
    }
    else if (newValue < 0 || newValue > (window - pane) ) {
      // slave listener to external logic
      paneListener.updatePosition(bar.getValue(), tick);
      // When the centered value falls outside 0 to window minus pane, the bar is left where it is;
      // the overlay, already given the bar value and tick, is made visible if hidden.
      if(paneListener.isVisible() == false)
        paneListener.setVisible(true);
    }
    else {
      // move the play head centered if visible
      bar.setValue(newValue);
    }
    // Kept so the next call can detect a zoom change and measure the 4-pixel threshold.
    lastTicksPerPixel = ticksPerPixel;
    this.playheadTick = tick;
    this.playheadX = z;
  }

  /**
   *  Move to time 0 and therefore disable scrolling
   */
  public void resetPlayhead() {
    // Both set to -1 so the next scrollToTick never takes the backwards branch; the bar is then
    // disabled until enableAutoScroll.
    playheadTick = -1L;
    playheadX = -1;
    scrollToTick(0L);
    scrollPane.getHorizontalScrollBar().setEnabled(false);
  }

  /**
   * Hides the overlay and re-enables the scrollbar that resetPlayhead disabled.
   */
  public void enableAutoScroll() {
    paneListener.setVisible(false);
    scrollPane.getHorizontalScrollBar().setEnabled(true);
  }

  /**
   * Add to our real-time display of recorded notes
   *
   * @param ev MidiEvent
   */
  public void handleMidiEvent(MidiEvent ev) {
    noteGrid.recordEvent(ev);
  }

  /**
   * Step grows with the zoom: 2 up to 10 pixels per beat, 3 up to 20, 4 up to 40, else 6; e.g. 25
   * requests 29, capped at three times the grid size.
   */
  void zoomIn(ActionEvent e) {
    int amount = 2;
    if(pixelsPerBeat > 10) amount = 3;
    if(pixelsPerBeat > 20) amount = 4;
    if(pixelsPerBeat > 40) amount = 6;
    setZoom(Math.min(pixelsPerBeat+amount, AppConstants.gridSize*3));
  }

  /**
   * Same steps downward, floored at a third of the grid size; setZoom may still change the result
   * while fitting it.
   */
  void zoomOut(ActionEvent e) {
    int amount = 2;
    if(pixelsPerBeat > 10) amount = 3;
    if(pixelsPerBeat > 20) amount = 4;
    if(pixelsPerBeat > 40) amount = 6;
    setZoom(Math.max(pixelsPerBeat-amount, AppConstants.gridSize/3));
  }

  /**
   * Passes the start position and profile to the grid's exportImage, synchronized on this panel.
   */
  public synchronized void playFrom(long startPosition, StudentProfile profile) throws Exception {
    noteGrid.exportImage(startPosition, profile);
  }

  /**
   * Passes the flag on to the staff's setCutTime.
   */
  public void setKeysEnabled(boolean enable) {
    keyboard.setCutTime(enable);
  }

}
