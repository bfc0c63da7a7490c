package ipas.command;

/**
 * This class handles the SETVAR track in GoScript.
 */
public class SetVarTrack extends CommandBase
{
  /** The replacement text for the track type */
  public static String TYPE_NAME = "SETVAR";

  private static int MODE_TEXT = 0;

  private static int MODE_INTEGER = 1;

  private static int MODE_COMMAND = 2;

  private static int MODE_FORGET = -1;

  private String varName;

  private int mode = MODE_TEXT;

  private String textValue;

  private int intValue;

  private CommandBase commandValue = null;

  /**
   * Creates and initializes a SETVAR track.
   * 
   * @param dir The directive defining this track.
   */
  public SetVarTrack(TrackParams dir)
  {
    super(dir, TYPE_NAME);
    varName = dir.getSub();
    // The options are checked in order, so the last one present wins: Command over Integer over
    // Text over Forget. With none, text mode stores a null textValue.
    if (dir.hasOption("Forget"))
    {
      mode = MODE_FORGET;
    }
    if (dir.hasOption("Text"))
    {
      mode = MODE_TEXT;
      textValue = dir.getString("Text", "");
    }
    if (dir.hasOption("Integer"))
    {
      mode = MODE_INTEGER;
      intValue = dir.getInt("Integer", 0);
    }
    if (dir.hasOption("Command"))
    {
      mode = MODE_COMMAND;
      String trackLabel = dir.getString("Command", "");
      commandValue = getContext().findStep(trackLabel);
    }
  }

  /**
   * Saves the specified value, and moves the view to the next step.
   */
  @Override
  public synchronized void start()
  {
    // Stores the value, stops and advances in one call, so the track never stays active.
    super.start();
    if (mode == MODE_FORGET)
    {    
      getFlow().getSessionStats().remove(varName);
    }
    if (mode == MODE_TEXT)
    {
      getFlow().getSessionStats().putString(varName, textValue);
    }
    if (mode == MODE_INTEGER)
    {
      getFlow().getSessionStats().putInt(varName, intValue);
    }
    if (mode == MODE_COMMAND)
    {
      getFlow().getSessionStats().put(varName, commandValue);
    }
    stop();
    advance();
  }

}
