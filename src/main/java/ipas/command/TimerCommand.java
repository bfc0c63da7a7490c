package ipas.command;

/**
 * A timer command. It dispatches itself as an event and then advances.
 * 
 * <pre>
 * +---------+
 * |  TIMER  |
 * +---------+
 *   | START | --&gt; start action
 *   |  STOP | --&gt; stop action
 *   | 10000 | --&gt; delay action with the given number as delay
 * </pre>
 */
public class TimerCommand extends CommandBase
{
  public static String TIMER_TYPE = "TIMER";

  public static int ACTION_START = 1;
  public static int ACTION_STOP = 2;
  public static int ACTION_DELAY = 3;

  private int action = 0;
  private int delay = 0;


  public TimerCommand(TrackParams s)
  {
    super(s, TIMER_TYPE);

    // START and STOP match as prefixes, ignoring case. Any other non-numeric value leaves action
    // and delay at 0.
    if (s.getSub().toUpperCase().startsWith("START"))
    {
      action = ACTION_START;
    }
    else if (s.getSub().toUpperCase().startsWith("STOP"))
    {
      action = ACTION_STOP;
    }
    else
    {
      try
      {
        delay = new Integer(s.getSub());
        action = ACTION_DELAY;
      }
      catch (Exception ex)
      {
      }
    }
  }


  /**
   * Dispatch own event, then immediately advance.
   */
  @Override
  public synchronized void start()
  {
    if (isActive())
    {
      return;
    }
    super.start();

    // The event is fired while the command is still active, then the command stops and the script
    // moves on.
    getDispatcher().fireCommandEvent(this);
    stop();
    advance();
  }


  public int getAction()
  {
    return action;
  }


  public int getDelay()
  {
    return delay;
  }

}
