/*
 * Sets the playback speed of a MIDI sequence found by label, either silently from the Percent
 * option or the stored RecentTempo session value, or through a visible tempo slider whose drags
 * and releases change the flow's playback rate. The speed is stored in the session as RecentTempo
 * so that a later track with the Recall option can restore it. Every path through start ends by
 * advancing the flow. Stop saves the slider's value and detaches the slider's listeners.
 */
package ipas.command;

import app.midi.MidiSong;
import ipas.ui.TempoSlider;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * This class handles the TEMPO track in GoScript.
 */
public class TempoTrack extends CommandBase
{
  /** The replacement text for the track type */
  public static String TYPE_NAME = "TEMPO";

  private String trackLabel;

  private int percent = 100;

  private TempoSlider metronome = null;

  private boolean visible = false;

  private MouseAdapter releaseListener = null;

  private MouseMotionAdapter dragListener = null;

  private ComponentListener resizeListener = null;

  private MidiSong tempo;

  private boolean recall = false;

  /**
   * Creates and initializes the track.
   * 
   * @param dir The directive defining this track.
   */
  public TempoTrack(TrackParams dir)
  {
    super(dir, TYPE_NAME);
    trackLabel = dir.getSub();
    // A Percent of 0, which is also the default when the option is absent, means no explicit speed
    // was given; start then falls back to Recall or to normal speed.
    percent = dir.getInt("Percent", 0);
    recall = dir.hasOption("Recall");
    visible = dir.hasOption("VISIBLE");
    // If the label names no step, tempo stays null and start only advances.
    MidiFile seq = (MidiFile) getContext().findStep(trackLabel);
    if (seq == null)
    {
      getSession().logMessage("Unknown track label:" + dir.getSource());
      return;
    }
    tempo = seq.getSequence();
  }

  /**
   * Re-adds the tempo control to the view to adjust the layout.
   */
  @Override
  public void refresh()
  {
    if (!isActive())
      return;
    if (visible && metronome != null)
    {
      getView().removeContent(metronome);
      getView().addContent(metronome);
      metronome.refreshView();
    }
  }

  /**
   * Displays the control to change the tempo (if visible).
   */
  @Override
  public synchronized void start()
  {
    // Starting an already active track just moves the flow on without rebuilding the slider.
    if (isActive())
    {
      advance();
      return;
    }
    super.start();
    if (tempo == null)
    {
      advance();
      return;
    }
    if (!visible) // this track just changes tempo without affecting the view
    {
      if (percent != 0)
      {
        // Percent 150 gives a speed factor of 1.5, which is stored so that a later Recall track
        // can reuse it.
        tempo.setSpeed(percent / 100.0f);
        getFlow().getSessionStats().putFloat("RecentTempo", tempo.getSpeed());
      } else
      {
        if (recall)
        {
          // Recall with nothing stored yet falls back to the normal speed of 1.0.
          tempo.setSpeed(getFlow().getSessionStats().getFloat("RecentTempo", 1.0f));
        } else
        {
          tempo.setSpeed(1.0f);
          getFlow().getSessionStats().putFloat("RecentTempo", tempo.getSpeed());
        }
      }
    } else // visible is true
    {
      if (recall)
      {
        tempo.setSpeed(getFlow().getSessionStats().getFloat("RecentTempo", 1.0f));
      } else
      {
        // With neither Recall nor Percent, the visible slider keeps whatever speed the sequence
        // already has.
        if (percent != 0)
          tempo.setSpeed(percent / 100.0f);
      }
      metronome = new TempoSlider();
      releaseListener = new MouseAdapter()
      {
        @Override
        public void mouseReleased(MouseEvent me)
        {
          // The rate is the slider's beats per minute over the sequence's base BPM; 180 on a 120
          // BPM sequence gives 1.5.
          getFlow().setPlaybackRate(metronome.getValue() / (float) tempo.getBpm());
        }
      };
      dragListener = new MouseMotionAdapter()
      {
        @Override
        public void mouseDragged(MouseEvent me)
        {
          getFlow().setPlaybackRate(metronome.getValue() / (float) tempo.getBpm());
        }
      };
      resizeListener = new ComponentAdapter()
      {
        @Override
        public void componentResized(ComponentEvent ce)
        {
          refresh();
        }
      };
      float speed = tempo.getSpeed();
      int base = tempo.getBpm();
      // The slider starts at base times speed, truncated; 120 BPM at speed 1.5 gives 180.
      int value = (new Float(base * speed)).intValue();
      // The gauge is three quarters of the base, rounded by adding 0.5 and truncating; 120 gives
      // 90.
      int gauge = (new Double(base * 0.75 + 0.5)).intValue();
      metronome.setBeatRange(tempo.getMeasureTicks(0), tempo.getMeasureType(0));
      metronome.setGauge(gauge, base);
      metronome.setValue(value);
      metronome.addSliderMouseListener(releaseListener);
      metronome.addSliderMotionListener(dragListener);
      metronome.addComponentListener(resizeListener);
      metronome.applyTheme(getFlow().getSkinDecorator());
      if (metronome.getWidth() == 0)
      {
        getView().addContent(metronome);
      } else
      {
        getView().addContent(metronome);
      }
    }
    advance();
  }

  /**
   * Performs housekeeping.
   */
  @Override
  public synchronized void stop()
  {
    if (!isActive())
      return;
    super.stop();
    // This saves the same ratio the slider listeners apply, so a later Recall reproduces the last
    // slider setting.
    if (metronome != null)
      getFlow().getSessionStats().putFloat("RecentTempo", metronome.getValue() / (float) tempo.getBpm());
    if (visible && metronome != null)
    {
      metronome.removeComponentListener(resizeListener);
      metronome.removeSliderMouseListener(releaseListener);
      metronome.removeSliderMotionListener(dragListener);
      getView().removeContent(metronome);
      metronome = null;
      resizeListener = null;
      releaseListener = null;
      dragListener = null;
    }
  }

};
