package ipas.command;

import java.util.Vector;

/**
 * This class handles the SLOPE track in GoScript.
 */
public class SlopeTrack extends CommandBase
{
  /** The replacement text for the track type */
  public static String TYPE_NAME = "SLOPE";

  private int[] values = new int[] { 100 };

  private int[] keys = new int[1];

  /**
   * Creates and initializes a SLOPE track, which parses the slope
   * configuration.
   * 
   * @param dir The directive defining this track.
   */
  public SlopeTrack(TrackParams dir)
  {
    super(dir, TYPE_NAME);
    parseSlopes(dir.getSub());

  }

  /**
   * Parses "key:value;key:value", e.g. "0:80;50:100" gives keys {0, 50} and values {80, 100}. The
   * appended ';' lets the loop take the last pair. A part without ':' or with a non-integer side
   * throws, including an empty string.
   */
  private void parseSlopes(String slopeParams)
  {
    String lbl = slopeParams + ";";
    Vector parts = new Vector();
    Vector speeds = new Vector();
    int start = 0;
    int end;
    while  ( (end=lbl.indexOf(';', start)) != -1  )
    {
      String part = lbl.substring(start, end);
      start=end + 1;
      int colon = part.indexOf(':');
      parts.add(part.substring(0,colon));
      speeds.add(part.substring(colon+1));
    }
    this.keys = new int[parts.size()] ;
    for (int i= 0; i < keys.length; i++)
    {
      keys[i] = Integer.parseInt((String) parts.elementAt(i));
    }
    values = new int[speeds.size()];
    for (int i = 0; i < values.length; i++)
    {
      values[i] = Integer.parseInt((String) speeds.elementAt(i));
    }
  }

  /**
   * Initializes the slopes, and causes the view to move to the next step.
   */
  @Override
  public synchronized void start()
  {
    if (isActive())
      return;
    super.start();
    getFlow().getAnalysisRunner().setCurves(keys, values);
    stop();
    advance();
  }

}
