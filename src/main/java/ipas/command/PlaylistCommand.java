/*
 * Shows a RecordingPicker for the playlist named by the sub value, with up to three option buttons
 * taken from btn1 to btn3. Choosing an option stops the command, which halts playback and removes
 * the panel, then jumps to the label carried by that button's action command.
 */
package ipas.command;

import ipas.gui.RecordingPicker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Shows a playlist panel with up to three option buttons. */
public class PlaylistCommand extends CommandBase
{
  public static String PLAYLIST_TYPE = "PLAYLIST";

  private String playlistKey;
  private RecordingPicker playlist = null;
  private String button1Label;
  private String button2Label;
  private String button3Label;


  public PlaylistCommand(TrackParams s)
  {
    super(s, PlaylistCommand.PLAYLIST_TYPE);
    playlistKey = s.getSub();
    button1Label = s.getString("btn1", (String) null);
    button2Label = s.getString("btn2", (String) null);
    button3Label = s.getString("btn3", (String) null);
  }


  @Override
  public synchronized void start()
  {
    if (isActive())
    {
      return;
    }

    // the playlist key may contain tags
    getView().revealStage();
    // The panel is built and shown before super.start, so the command counts as inactive until the
    // picker is on screen. The key is expanded with expandTags, so tags such as <@user> can select
    // a per-user list.
    playlist = new RecordingPicker(expandTags(playlistKey), getSession());
    playlist.setOptionButtons(actionListener, button1Label, button2Label, button3Label);
    playlist.applyTheme(getFlow().getSkinDecorator());
    getView().addContent(playlist);
    playlist.restoreSelection();

    super.start();
  }


  @Override
  public synchronized void stop()
  {
    if (!isActive())
    {
      return;
    }
    if (playlist != null)
    {
      playlist.stopPlayback();
    }
    getView().removeContent(playlist);
    playlist = null;
    super.stop();
  }


  /**
   * The option button's action command is used directly as the label to jump to.
   */
  private ActionListener actionListener = new ActionListener()
  {
    public void actionPerformed(ActionEvent e)
    {
      stop();
      getContext().gotoLabel(e.getActionCommand());
    }
  };
}
