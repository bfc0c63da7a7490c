package ipas.command;

/**
 * This class handles the STOP track in GoScript.
 */
public class StopTrack extends CommandBase
{
  /** The replacement text for the track type */
  public static String TYPE_NAME = "STOP";

  private static int STOP_NONE = 0;
  private static int STOP_ALL_TEXT = 1;
  private static int STOP_ALL_COMMANDS = 2;
  private int mode = STOP_NONE;
  private String label4;

  /**
   * Creates and initializes a STOP track.
   * 
   * This track can stop all text, all commands, or a named command.
   * 
   * @param dir The directive defining this track.
   */
  public StopTrack(TrackParams dir)
  {
    super(dir, TYPE_NAME);
    label4 = dir.getSub();
    // Matching is case-insensitive. Any other sub-label is taken as the label of a single step to
    // stop.
    if (label4.compareToIgnoreCase("AllText") == 0)
      mode = STOP_ALL_TEXT;
    if (label4.compareToIgnoreCase("AllCommands") == 0)
      mode = STOP_ALL_COMMANDS;
  }

  /**
   * Determines which command or commands should be stopped and does so.
   */
  @Override
  public synchronized void start()
  {
    if (isActive())
      return;
    super.start();
    if (mode == STOP_ALL_TEXT)
    {
      getContext().interruptStepsOf(TextStep.class);
    } else if (mode == STOP_ALL_COMMANDS)
    {
      getContext().interruptAll();
    } else
    {
      CommandBase command = getContext().findStep(label4);
      // An unknown label stops nothing, and the flow still advances.
      if (command != null)
        command.stop();
    }
    stop();
    advance();
  }

}
