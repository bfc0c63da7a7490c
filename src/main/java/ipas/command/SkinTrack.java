package ipas.command;

import app.util.FileUtil;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * This class handles the SKIN track in GoScript.
 */
public class SkinTrack extends CommandBase
{
  /** The replacement text for the track type */
  public static String TYPE_NAME = "SKIN";

  private String skinName;

  private String skinPath;

  private Timer timer = new Timer(1000, new ActionListener()
  {
    public void actionPerformed(ActionEvent ae)
    {
      onDelayElapsed();
    }
  });

  /**
   * Creates and initializes a SKIN track.
   * 
   * @param dir The directive defining this track.
   */
  public SkinTrack(TrackParams dir)
  {
    super(dir, TYPE_NAME);
    skinName = dir.getSub();
    // A skin found in the shared location takes precedence over the skin directory.
    String sharedPath = resolveSharedPath(skinName);
    if (FileUtil.exists(sharedPath))
    {
      skinPath = sharedPath;
    } else
    {
      skinPath = getFlow().getPathConfig().getSkinDir(skinName);
    }
    // One-shot: the track stays active one second after the skin is applied, then advances.
    timer.setRepeats(false);
  }

  private void onDelayElapsed()
  {
    stop();
    advance();
  }

  /**
   * Applies the color scheme to the theme being used.
   */
  @Override
  public synchronized void start()
  {
    if (isActive())
      return;
    super.start();
    getFlow().getSkinDecorator().setSkin(skinPath);
    timer.start();
  }

  /**
   * Gets the skin name as specified in the directive.
   * 
   * @return the skin name.
   */
  public String getSkinName()
  {
    return skinName;
  }

}
