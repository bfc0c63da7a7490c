package ipas.pad;

/**
 * A translator from external codes (0-9) to internal constants.
 */

public class StepCodes {

  /**
   * Powers of two, so codes combine with bitwise OR.
   */
  public static int NONE        = 0;
  public static int ONE         = 1;
  public static int DOWN        = 2;
  public static int DOWN_LEFT   = 4;
  public static int LEFT        = 8;
  public static int UP_LEFT     = 16;
  public static int UP          = 32;
  public static int UP_RIGHT    = 64;
  public static int RIGHT       = 128;
  public static int DOWN_RIGHT  = 256;

  // a lookup table from direction digit to step code
  private int[] codeByDirection = new int[10];

  public StepCodes() {
    fillTable();
  }

  private void fillTable() {
    // Digits follow a numeric keypad: 8 up, 2 down, 4 left, 6 right, the corners are diagonals,
    // and 5 maps to ONE.
    codeByDirection[ 2 ] = DOWN;
    codeByDirection[ 1 ] = DOWN_LEFT;
    codeByDirection[ 4 ] = LEFT;
    codeByDirection[ 7 ] = UP_LEFT;
    codeByDirection[ 8 ] = UP;
    codeByDirection[ 9 ] = UP_RIGHT;
    codeByDirection[ 6 ] = RIGHT;
    codeByDirection[ 3 ] = DOWN_RIGHT;
    codeByDirection[ 5 ] = ONE;
    codeByDirection[ 0 ] = NONE;
  }

  // a code consists of an integer 0-9
  public int parseCode(String code) {
    int direction;
    try {
      direction = Integer.parseInt( code );
    } catch (NumberFormatException exception) {
      // assume blank entry
      direction = 0;
    }
    // Unparsable text, null, 0 and anything outside 1-9, e.g. 12, all give NONE.
    if (direction < 1 | direction > 9) return NONE;
    return codeByDirection[ direction ];
  }
}
