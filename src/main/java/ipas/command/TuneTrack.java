package ipas.command;

import app.midi.MidiSong;
import ipas.gui.TunerMetronomePanel;

/**
 * This class handles the TUNE track in GoScript.
 */
public class TuneTrack extends CommandBase
{
  /** The replacement text for the track type */
  public static String TYPE_NAME = "TUNE";

  private TunerMetronomePanel tuner;

  private MidiSong tempo = null;

  private boolean showMetronome = true;

  /**
   * Creates and initializes the track.
   * 
   * @param dir The directive defining this track.
   */
  public TuneTrack(TrackParams dir)
  {
    super(dir, TYPE_NAME);
    // SetTempo is optional. Without it, tuner.setTempo is never called.
    String trackLabel = dir.getString("SetTempo", (String) null);
    if (dir.hasOption("hideMetronome"))
      showMetronome = false;

    if (trackLabel != null)
    {
      MidiFile seq = (MidiFile) getContext().findStep(trackLabel);
      if (seq == null)
      {
        getSession().logMessage("Unknown track label:" + dir.getSource());
        // An unknown label leaves tempo null, so start sets no tempo on the tuner.
        return;
      }
      tempo = seq.getSequence();
    }
  }

  /**
   * Replaces the view's content with the tuner and starts it.
   */
  @Override
  public synchronized void start()
  {
    if (isActive())
      return;
    // The tuner replaces everything currently in the view.
    getView().clearPanels();
    tuner = new TunerMetronomePanel(getSession().getFrame(), getFlow(),
        getSongLibrary());
    if (tempo != null)
      tuner.setTempo(tempo.getBpm());
    tuner.setVolumeVisible(showMetronome);
    getView().addContent(tuner);
    tuner.start();
    // Start does not advance, so the flow waits here until the track is stopped.
    super.start();
  }

  /**
   * Removes the user interface and performs housekeeping.
   */
  @Override
  public synchronized void stop()
  {
    if (!isActive())
      return;
    if (tuner != null)
      tuner.stop();
    getView().removeContent(tuner);
    tuner = null;
    super.stop();
  }

}
