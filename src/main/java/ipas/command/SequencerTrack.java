package ipas.command;

import app.midi.MidiSong;
import ipas.gui.TimelinePanel;
import ipas.licensing.Command;
import ipas.core.StateListener;

/**
 * This class handles the SEQUENCER track in GoScript.
 */
public class SequencerTrack extends CommandBase
{
  /** The replacement text for the track type */
  public static String TYPE_NAME = "SEQUENCER";

  private TimelinePanel sequencerView = null;

  private String trackLabel;

  private StateListener listener8;

  private MidiSong tempo;

  private boolean quarterTimeSig = false;

  /**
   * Creates and initializes a SEQUENCER track.
   * 
   * @param dir The directive defining this track.
   */
  public SequencerTrack(TrackParams dir)
  {
    super(dir, TYPE_NAME);
    trackLabel = dir.getSub();
    // Any other TSig value, or none, leaves quarterTimeSig false.
    quarterTimeSig = dir.getString("TSig", "").equalsIgnoreCase("Q");
    MidiFile seq = (MidiFile) getContext().findStep(trackLabel);
    // With an unknown label, tempo and the listener both stay null.
    if (seq == null)
    {
      getSession().logMessage("Unknown track label:" + dir.getSource());
      return;
    }
    tempo = seq.getSequence();
    initListener();
  }

  private void initListener()
  {
    listener8 = new StateListener()
    {
      @Override
      public void handlePlayback(Command comm)
      {
        // The playback argument selects the reaction. RESERVED_B resets the playhead, RESERVED_C
        // or STOPPED turn auto-scroll back on, and RESERVED_A does nothing.
        int type = comm.getArgument();
        if (type == Command.TYPE_RESERVED_A)
        {
          // nothing to do for this type
        } else if (type == Command.TYPE_RESERVED_B)
        {
          sequencerView.resetPlayhead();
        } else if (type == Command.TYPE_RESERVED_C | type == Command.TYPE_STOPPED)
        {
          sequencerView.enableAutoScroll();
        }
      }

      @Override
      public void handleRecorderState(Command comm)
      {
        // Only KIND_SET changes the track shown in the timeline.
        if (comm.getArgument() == Command.KIND_SET)
        {
          sequencerView.setTrack(comm.getChannel().getTrack());
        }
      }

      @Override
      public void handleMidiEvent(Command comm)
      {
        sequencerView.handleMidiEvent(comm.getEvent());
      }

      @Override
      public void handleTick(Command comm)
      {
        // only scroll while this track is active
        if (isActive())
          sequencerView.scrollToTick(comm.getTime());
      }

      @Override
      public void handleScore(Command comm)
      {
        sequencerView.setNotes(comm.getSong());
      }
    };
  }

  /**
   * Re-adds the sequencer display to the view to recalculate the layout.
   */
  @Override
  public void refresh()
  {
    // Does nothing before start. Removing and re-adding the panel makes the view lay it out again.
    if (sequencerView == null)
      return;
    getView().removeContent(sequencerView);
    getView().addContent(sequencerView);
    getView().revalidate();
    sequencerView.revalidate();
  }

  /**
   * Gets the sequence used to derive the tempo.
   * 
   * @return The tempo sequence.
   */
  public MidiSong getTempo()
  {
    return tempo;
  }

  /**
   * True if the "TSig" option of the directive is "Q".
   * 
   * @return a flag that indicates how the measure is divided.
   */
  public boolean isQuarterTimeSig()
  {
    return quarterTimeSig;
  }

  /**
   * Initializes the sequencer display, including the appearance, and starts
   * the listener.
   */
  @Override
  public synchronized void start()
  {
    if (isActive())
      return;
    // The panel is created before the listener is registered and cleared only after it is removed.
    // Callbacks therefore find a panel while the listener is registered.
    sequencerView = new TimelinePanel(this);
    getView().addContent(sequencerView);
    getFlow().addListener(listener8, "CmdSequencer");
    sequencerView.applyTheme(getFlow().getSkinDecorator());
    // The track stays active while the flow advances, so the timeline stays visible during later
    // steps.
    super.start();
    advance();
  }

  /**
   * Stops the listener and performs housekeeping.
   */
  @Override
  public synchronized void stop()
  {
    if (!isActive())
      return;
    super.stop();
    getFlow().removeListener(listener8);
    getView().removeContent(sequencerView);
    sequencerView.reset();
    sequencerView = null;
  }

}
