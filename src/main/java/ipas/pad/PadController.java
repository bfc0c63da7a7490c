package ipas.pad;

import net.java.games.input.Component;
import net.java.games.input.Controller;
import net.java.games.input.ControllerEnvironment;

/**
 * Accepts events from a game pad.
 *
 */
public class PadController {

  // 'static' step codes, OR'd to create complex directions

  public static int NONE        = StepCodes.NONE;
  public static int DOWN        = StepCodes.DOWN;
  public static int DOWN_LEFT   = StepCodes.DOWN_LEFT;
  public static int LEFT        = StepCodes.LEFT;
  public static int UP_LEFT     = StepCodes.UP_LEFT;
  public static int UP          = StepCodes.UP;
  public static int UP_RIGHT    = StepCodes.UP_RIGHT;
  public static int RIGHT       = StepCodes.RIGHT;
  public static int DOWN_RIGHT  = StepCodes.DOWN_RIGHT;
  /**
   * 512 and 1024 lie above every StepCodes bit (the highest is 256), so they OR in without
   * overlap.
   */
  public static int MID_LEFT	= 512;
  public static int MID_RIGHT	= 1024;
  
  // the device (controller -= pad) to read from
  private Controller controller = null;
  private Component[] components = null;

  /**
   * Maps a component's position in the pad's component array to its step code.
   */
  private int[] stepCodes = new int[10];

  private boolean notFound = false;

  public PadController() {
    fillStepCodes();
  }
  private void fillStepCodes() {
    stepCodes[ 0 ] = LEFT;
    stepCodes[ 1 ] = DOWN;
    stepCodes[ 2 ] = UP;
    stepCodes[ 3 ] = RIGHT;
    stepCodes[ 4 ] = DOWN_LEFT;
    stepCodes[ 5 ] = DOWN_RIGHT;
    stepCodes[ 6 ] = UP_LEFT;
    stepCodes[ 7 ] = UP_RIGHT;
    stepCodes[ 8 ] = MID_RIGHT;
    stepCodes[ 9 ] = MID_LEFT;
  }

  public boolean isConnected() {
    // After one failed search this stays false, without enumerating controllers again, until
    // reconnect clears notFound.
    if (notFound) return false;
    return (findPad() != null);
  }

  /**
   * Returns the step code that corresponds to a button/axis index.
   * Unknown buttons are 'NONE'.
   *
   */
  private int codeFor(int index) {
    if (index<0 | index>=stepCodes.length) return NONE;
    return stepCodes[ index ];
  }

  private Controller findPad() {
    if (controller != null) return controller; // already found
    Controller[] cons = ControllerEnvironment.getDefaultEnvironment().getControllers();
    for (int i=0;i<cons.length;i++) {
      // match the known dance pad names
      String name = cons[i].getName().toLowerCase();
      // Case-insensitive substring match on the device name; the first matching controller in
      // enumeration order wins.
      if (name.indexOf("usb deluxe dance mat")!=-1) {
        controller = cons[i];
      } else if (name.indexOf("pyware ddr")!=-1) {
        controller = cons[i];
      }
      if (controller!=null) {
        // recalculate the list of components
        components = controller.getComponents();
        return controller;
      }
    }
    notFound = true;
    return null;
  }

  /**
   * Gets a text summary of all Controller devices detected, and identifies
   * those that are supported dance pads.
   */
  public String describeControllers() {
    StringBuffer buf = new StringBuffer();
    Controller[] cons = ControllerEnvironment.getDefaultEnvironment().getControllers();
    for (int i=0;i<cons.length;i++) {
      buf.append(cons[i].getName());
      String description = cons[i].getName().toLowerCase();
      if (description.indexOf("usb deluxe dance mat")!=-1) {
        buf.append(" (Pyware Pad)");
      } else if (description.indexOf("pyware ddr")!=-1) {
        buf.append(" (Pyware Pad)");
      } else {
        buf.append(" (Not Pyware Pad)");
      }
      buf.append("\n");
    }
    return buf.toString();
  }

  /**
   * Gets an integer representing the direction pressed -- most of the time
   * this will be a single code, but sometimes, two may be pressed at once.
   * The return value is a bitwise-OR'd combination of step codes.
   *
   */
  public int readDirections() {

    if (!isConnected()) return 0;
    // read data from the controller
    controller.poll();

    int result = 0;
    int max = components.length;
    Component cur;
    for(int i=0; i < max; i++) {
      cur = components[i];
      // Counts a component only when its value truncates to 1 or -1: 1.0, -1.0 and 1.5 count, 0.99
      // does not.
      if (Math.abs(new Float(cur.getPollData()).intValue()) == 1) {
        // Components past index 9 map to NONE and add nothing.
        result |= codeFor(i);
      }
    }
    return result;
  }

  public boolean reconnect() {
    notFound = false;
    // Clears the cache and the failure flag so the next search enumerates devices again.
    controller = null;
    return isConnected();
  }

  // -----------------
  // ## static
  // -----------------

  /**
   * Gets a text summary of a bitwise combination of step codes.
   *
   */
  public static String directionsToString(int directions) {
    StringBuffer result = new StringBuffer();
    // The > 0 test works because every code is a positive power of two below the sign bit.
    if ((directions & DOWN)>0) result.append("DN ");
    if ((directions & DOWN_LEFT)>0) result.append("DN_LFT ");
    if ((directions & LEFT)>0) result.append("LFT ");
    if ((directions & UP_LEFT)>0) result.append("UP_LFT ");
    if ((directions & UP)>0) result.append("UP ");
    if ((directions & UP_RIGHT)>0) result.append("UP_RHT ");
    if ((directions & RIGHT)>0) result.append("RHT ");
    if ((directions & DOWN_RIGHT)>0) result.append("DN_RHT ");
    if ((directions & MID_LEFT)>0) result.append("MT_LFT ");
    if ((directions & MID_RIGHT)>0) result.append("MT_RHT ");
    return result.toString();
  }
}
