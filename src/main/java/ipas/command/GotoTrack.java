package ipas.command;

/**
 * This class handles the GOTO track in GoScript.
 */
public class GotoTrack extends CommandBase
{
  /** The replacement text for the track type */
  public static String TYPE_NAME = "GOTO";

  private String targetLabel = "";

  /**
   * Creates and initializes the track.
   * 
   * @param dir The directive defining this track.
   */
  public GotoTrack(TrackParams dir)
  {
    super(dir, TYPE_NAME);
    targetLabel = dir.getSub();
  }

  /**
   * Instructs the flow to jump to the specified step immediately after the
   * current step is stopped.
   */
  @Override
  public synchronized void start()
  {
    // The track starts and stops at once, so it never stays active. It only sends the flow to the
    // label after it is stopped.
    super.start();
    super.stop();
    getContext().gotoLabel(targetLabel);
  }

}
