/*
 * Maps MIDI keys to vertical staff positions and describes key signatures per clef. configure
 * precomputes two lookup tables. One holds the staff-step offset of every key from 0 to 127 for
 * each clef and accidental spelling. The other holds the staff positions of up to seven signature
 * accidentals for each clef and key. Queries then combine these with the clef and pitch chosen in
 * applySettings: offsetOf scales a step count into a coordinate, direction and isAllowed test a
 * pitch class against a key's sharp or flat group, and rangeOfIndex copies a signature's positions
 * into a Slots.
 */
package app.midi;

import app.audio.ConfigOverride;
import app.audio.KeySignatures;

public class ScaleMapper {
  public static int NONE = 0;
  public static int UP = 1;
  public static int DOWN = 2;
  public static int LEVEL = 3;

  private static int MIN_KEY = 0;
  private static int MAX_KEY = 127;
  private static int KEY_COUNT = MAX_KEY - MIN_KEY + 1;
  private static int OCTAVE_SIZE = 12;

  // Staff-step offset of every MIDI key, per clef and spelling
  private int[][][] offsetTable = new int[KeySignatures.CLEF_COUNT][KeySignatures.ACCIDENTAL_TYPE_COUNT][KEY_COUNT];
  // Staff positions of the key-signature accidentals per clef and key; -255 marks unused slots
  private int[][][] rangeTable = new int[KeySignatures.CLEF_COUNT][KeySignatures.SIGNATURE_COUNT][7];

  /**
   * baseLevel and step turn a staff-step count into a coordinate in offsetOf; variant is the clef
   * index used there, and pitch is the key rangeFor positions; both are set by applySettings.
   */
  private int baseLevel = 0;
  private int step = 1;
  private int variant = KeySignatures.TREBLE_CLEF;
  private int pitch = ConfigOverride.DEFAULT_PITCH;

  public ScaleMapper() {
    this(0, 1);
  }

  public ScaleMapper(int level, int step) {
    configure(level, step);
  }

  /**
   * Stores the level and step used by offsetOf and rebuilds both tables. The table contents depend
   * only on the clef and spelling constants, so level and step change results only through
   * offsetOf.
   */
  public void configure(int level, int step) {
    this.baseLevel = level;
    this.step = step;
    buildOffsets();
    buildRanges();
  }

  /**
   * For each clef and spelling, walks up from the clef's middle-line key to 127 and then down to
   * 0, adding or subtracting one step table entry per semitone, so every key ends up with a signed
   * staff-step distance from that line.
   */
  private void buildOffsets() {
    // Staff steps between neighbouring semitones for each spelling
    int[][] ascending = new int[KeySignatures.ACCIDENTAL_TYPE_COUNT][OCTAVE_SIZE];

    for (int mode = 0; mode < KeySignatures.CLEF_COUNT; mode++) {
      for (int slot = 0; slot < KeySignatures.ACCIDENTAL_TYPE_COUNT; slot++) {
        // Key on the middle staff line of the clef and its position in the octave
        int startKey, phase;
        if (mode == KeySignatures.TREBLE_CLEF) {
          startKey = 71;
          phase = 11;
        }
        else if (mode == KeySignatures.ALTO_CLEF) {
          startKey = 60;
          phase = 0;
        }
        else if (mode == KeySignatures.TENOR_CLEF) {
          startKey = 57;
          phase = 9;
        }
        else {
          startKey = 50;
          phase = 2;
        }

        // Upward table: entry p is the number of staff steps from pitch class p to p+1 under each
        // spelling. It is refilled on every pass because the downward pass below overwrites the
        // same array.
        ascending[KeySignatures.NATURAL][0] = 0;
        ascending[KeySignatures.NATURAL][1] = 1;
        ascending[KeySignatures.NATURAL][2] = 1;
        ascending[KeySignatures.NATURAL][3] = 0;
        ascending[KeySignatures.NATURAL][4] = 1;
        ascending[KeySignatures.NATURAL][5] = 0;
        ascending[KeySignatures.NATURAL][6] = 1;
        ascending[KeySignatures.NATURAL][7] = 1;
        ascending[KeySignatures.NATURAL][8] = 0;
        ascending[KeySignatures.NATURAL][9] = 1;
        ascending[KeySignatures.NATURAL][10] = 0;
        ascending[KeySignatures.NATURAL][11] = 1;
        ascending[KeySignatures.SHARP][0] = 0;
        ascending[KeySignatures.SHARP][1] = 1;
        ascending[KeySignatures.SHARP][2] = 0;
        ascending[KeySignatures.SHARP][3] = 1;
        ascending[KeySignatures.SHARP][4] = 1;
        ascending[KeySignatures.SHARP][5] = 0;
        ascending[KeySignatures.SHARP][6] = 1;
        ascending[KeySignatures.SHARP][7] = 0;
        ascending[KeySignatures.SHARP][8] = 1;
        ascending[KeySignatures.SHARP][9] = 0;
        ascending[KeySignatures.SHARP][10] = 1;
        ascending[KeySignatures.SHARP][11] = 1;
        ascending[KeySignatures.FLAT][0] = 1;
        ascending[KeySignatures.FLAT][1] = 0;
        ascending[KeySignatures.FLAT][2] = 1;
        ascending[KeySignatures.FLAT][3] = 0;
        ascending[KeySignatures.FLAT][4] = 1;
        ascending[KeySignatures.FLAT][5] = 1;
        ascending[KeySignatures.FLAT][6] = 0;
        ascending[KeySignatures.FLAT][7] = 1;
        ascending[KeySignatures.FLAT][8] = 0;
        ascending[KeySignatures.FLAT][9] = 1;
        ascending[KeySignatures.FLAT][10] = 0;
        ascending[KeySignatures.FLAT][11] = 1;

        // Treble, natural: key 71 gets 0; NATURAL[11] is 1, so 72 gets 1; NATURAL[0] is 0, so 73
        // also gets 1; NATURAL[1] is 1, so 74 gets 2.
        int offset = 0;
        int phasePos = phase;
        for (int key = startKey; key <= MAX_KEY; key++) {
          offsetTable[mode][slot][key] = offset;
          offset += ascending[slot][phasePos];
          phasePos++;
          if (phasePos >= OCTAVE_SIZE) phasePos = 0;
        }

        // Downward table: entry p is the number of staff steps from pitch class p down to p-1.
        ascending[KeySignatures.NATURAL][0] = 1;
        ascending[KeySignatures.NATURAL][1] = 0;
        ascending[KeySignatures.NATURAL][2] = 1;
        ascending[KeySignatures.NATURAL][3] = 1;
        ascending[KeySignatures.NATURAL][4] = 0;
        ascending[KeySignatures.NATURAL][5] = 1;
        ascending[KeySignatures.NATURAL][6] = 0;
        ascending[KeySignatures.NATURAL][7] = 1;
        ascending[KeySignatures.NATURAL][8] = 1;
        ascending[KeySignatures.NATURAL][9] = 0;
        ascending[KeySignatures.NATURAL][10] = 1;
        ascending[KeySignatures.NATURAL][11] = 0;
        ascending[KeySignatures.SHARP][0] = 1;
        ascending[KeySignatures.SHARP][1] = 0;
        ascending[KeySignatures.SHARP][2] = 1;
        ascending[KeySignatures.SHARP][3] = 0;
        ascending[KeySignatures.SHARP][4] = 1;
        ascending[KeySignatures.SHARP][5] = 1;
        ascending[KeySignatures.SHARP][6] = 0;
        ascending[KeySignatures.SHARP][7] = 1;
        ascending[KeySignatures.SHARP][8] = 0;
        ascending[KeySignatures.SHARP][9] = 1;
        ascending[KeySignatures.SHARP][10] = 0;
        ascending[KeySignatures.SHARP][11] = 1;
        ascending[KeySignatures.FLAT][0] = 1;
        ascending[KeySignatures.FLAT][1] = 1;
        ascending[KeySignatures.FLAT][2] = 0;
        ascending[KeySignatures.FLAT][3] = 1;
        ascending[KeySignatures.FLAT][4] = 0;
        ascending[KeySignatures.FLAT][5] = 1;
        ascending[KeySignatures.FLAT][6] = 1;
        ascending[KeySignatures.FLAT][7] = 0;
        ascending[KeySignatures.FLAT][8] = 1;
        ascending[KeySignatures.FLAT][9] = 0;
        ascending[KeySignatures.FLAT][10] = 1;
        ascending[KeySignatures.FLAT][11] = 0;

        // Treble, natural, going down: 71 gets 0; entry 11 is 0, so 70 also gets 0; entry 10 is 1,
        // so 69 gets -1. startKey is written by both walks, each time with 0.
        offset = 0;
        phasePos = phase;
        for (int key = startKey; key >= MIN_KEY; key--) {
          offsetTable[mode][slot][key] = offset;
          offset -= ascending[slot][phasePos];
          phasePos--;
          if (phasePos < 0) phasePos = OCTAVE_SIZE - 1;
        }
      }
    }
  }

  private void buildRanges() {
    // Staff positions, relative to the treble middle line, of the sharps and of the flats in the
    // order they join a signature. Entry n is used only when the signature has more than n
    // accidentals.
    int[][] relative = new int[KeySignatures.ACCIDENTAL_TYPE_COUNT][7];
    relative[KeySignatures.SHARP][0] = 4;
    relative[KeySignatures.SHARP][1] = 1;
    relative[KeySignatures.SHARP][2] = 5;
    relative[KeySignatures.SHARP][3] = 2;
    relative[KeySignatures.SHARP][4] = -1;
    relative[KeySignatures.SHARP][5] = 3;
    relative[KeySignatures.SHARP][6] = 0;
    relative[KeySignatures.FLAT][0] = 0;
    relative[KeySignatures.FLAT][1] = 3;
    relative[KeySignatures.FLAT][2] = -1;
    relative[KeySignatures.FLAT][3] = 2;
    relative[KeySignatures.FLAT][4] = -2;
    relative[KeySignatures.FLAT][5] = 1;
    relative[KeySignatures.FLAT][6] = -3;

    // The third argument is the accidental count of the signature. For example, KEY_D keeps the
    // first two sharp positions, 4 and 1.
    fillRange(KeySignatures.TREBLE_CLEF, KeySignatures.KEY_C, 0, relative);
    fillRange(KeySignatures.TREBLE_CLEF, KeySignatures.KEY_C_SHARP, 7, relative);
    fillRange(KeySignatures.TREBLE_CLEF, KeySignatures.KEY_D_FLAT, 5, relative);
    fillRange(KeySignatures.TREBLE_CLEF, KeySignatures.KEY_D, 2, relative);
    fillRange(KeySignatures.TREBLE_CLEF, KeySignatures.KEY_E_FLAT, 3, relative);
    fillRange(KeySignatures.TREBLE_CLEF, KeySignatures.KEY_E, 4, relative);
    fillRange(KeySignatures.TREBLE_CLEF, KeySignatures.KEY_F, 1, relative);
    fillRange(KeySignatures.TREBLE_CLEF, KeySignatures.KEY_F_SHARP, 6, relative);
    fillRange(KeySignatures.TREBLE_CLEF, KeySignatures.KEY_G_FLAT, 6, relative);
    fillRange(KeySignatures.TREBLE_CLEF, KeySignatures.KEY_G, 1, relative);
    fillRange(KeySignatures.TREBLE_CLEF, KeySignatures.KEY_A_FLAT, 4, relative);
    fillRange(KeySignatures.TREBLE_CLEF, KeySignatures.KEY_A, 3, relative);
    fillRange(KeySignatures.TREBLE_CLEF, KeySignatures.KEY_B_FLAT, 2, relative);
    fillRange(KeySignatures.TREBLE_CLEF, KeySignatures.KEY_B, 5, relative);
    fillRange(KeySignatures.TREBLE_CLEF, KeySignatures.KEY_C_FLAT, 7, relative);

    // The other clefs are the treble positions shifted by whole staff steps
    for (int i = 0; i < KeySignatures.SIGNATURE_COUNT; i++) {
      for (int n = 0; n < 7; n++) {
        // Treble KEY_D, with 4 and 1 followed by -255, becomes alto 3 and 0, bass 2 and -1, and
        // tenor 5 and 2. The -255 markers are carried over unchanged so unused slots stay
        // recognisable.
        if (rangeTable[KeySignatures.TREBLE_CLEF][i][n] == -255) {
          rangeTable[KeySignatures.ALTO_CLEF][i][n] = -255;
        }
        else {
          rangeTable[KeySignatures.ALTO_CLEF][i][n] = rangeTable[KeySignatures.TREBLE_CLEF][i][n] - 1;
        }
      }

      for (int n = 0; n < 7; n++) {
        if (rangeTable[KeySignatures.TREBLE_CLEF][i][n] == -255) {
          rangeTable[KeySignatures.BASS_CLEF][i][n] = -255;
        }
        else {
          rangeTable[KeySignatures.BASS_CLEF][i][n] = rangeTable[KeySignatures.TREBLE_CLEF][i][n] - 2;
        }
      }

      for (int n = 0; n < 7; n++) {
        if (rangeTable[KeySignatures.TREBLE_CLEF][i][n] == -255) {
          rangeTable[KeySignatures.TENOR_CLEF][i][n] = -255;
        }
        else {
          rangeTable[KeySignatures.TENOR_CLEF][i][n] = rangeTable[KeySignatures.TREBLE_CLEF][i][n] + 1;
        }
      }
    }
  }

  /**
   * Copies the first modalShift positions from the sharp or flat row chosen by groupOf and marks
   * the rest with -255. modalShift 0, as for KEY_C, leaves all seven slots at -255; 7 uses the
   * whole row.
   */
  private void fillRange(int mode, int scaleType, int modalShift, int[][] baseRefs) {
    int baseType = groupOf(scaleType);
    for (int slot = 0; slot < modalShift; slot++) {
      rangeTable[mode][scaleType][slot] = baseRefs[baseType][slot];
    }
    for (int slot = modalShift; slot < 7; slot++) {
      rangeTable[mode][scaleType][slot] = -255;
    }
  }

  /**
   * The seven listed keys form the sharp group; every other value, KEY_C included, falls into the
   * flat group. Both tables and direction rely on this split.
   */
  private int groupOf(int scaleType) {
    boolean majorLike = (scaleType == KeySignatures.KEY_C_SHARP)
      | (scaleType == KeySignatures.KEY_D)
      | (scaleType == KeySignatures.KEY_E)
      | (scaleType == KeySignatures.KEY_F_SHARP)
      | (scaleType == KeySignatures.KEY_G)
      | (scaleType == KeySignatures.KEY_A)
      | (scaleType == KeySignatures.KEY_B);
    return majorLike ? KeySignatures.SHARP : KeySignatures.FLAT;
  }

  private boolean isMarked(int scaleType, int key) {
    boolean eligible = (scaleType == KeySignatures.KEY_F_SHARP) | (scaleType == KeySignatures.KEY_C_SHARP);
    if (!eligible) return false;
    int slot = key % OCTAVE_SIZE;
    if ((scaleType == KeySignatures.KEY_C_SHARP) && (slot == 0)) return true;
    if (slot == 5) return true;
    return false;
  }

  /**
   * Maps the key through ConfigOverride.keyFor, whose result must be 0 to 127 to index the table.
   * It then reads that key's step count for the current clef and the scale's spelling group and
   * scales it. With baseLevel 100, step 5 and 2 steps the result is 90, so keys higher on the
   * staff get smaller values.
   */
  private int offsetOf(int scaleType, int key, int srcScaleType) {
    int transposed = ConfigOverride.keyFor(key, srcScaleType);
    int steps = offsetTable[variant][groupOf(scaleType)][transposed];
    return baseLevel - steps * step;
  }

  /**
   * Position of the configured pitch, which is ConfigOverride.DEFAULT_PITCH until applySettings
   * changes it, under the given key signature.
   */
  public int rangeFor(int scaleType, int srcScaleType) {
    return offsetOf(scaleType, pitch, srcScaleType);
  }

  /**
   * Only the black-key pitch classes 1, 3, 6, 8 and 10 get a direction: DOWN in a sharp-group key,
   * UP otherwise. Key 66 gives 66 % 12 = 6, so in KEY_D the result is DOWN.
   */
  public int direction(int scaleType, int key) {
    int slot = key % OCTAVE_SIZE;
    boolean black = (slot == 1) | (slot == 3) | (slot == 6) | (slot == 8) | (slot == 10);
    if (!black) return NONE;
    return (groupOf(scaleType) == KeySignatures.SHARP) ? DOWN : UP;
  }

  /**
   * Parses the key name with KeySignatures.parseKey and defers to isAllowed.
   */
  public boolean accepts(String scaleName, int sourceType) {
    return isAllowed(KeySignatures.parseKey(scaleName), sourceType);
  }

  /**
   * True when the pitch class of sourceType is one of scaleType's signature accidentals; each key
   * in a chain adds one pitch class to the set of the key before it. KEY_A allows 6, 1 and 8, so
   * 68 passes (68 % 12 = 8) and 70 does not. KEY_C, unlisted values and negative sourceType, whose
   * remainder is negative, give false.
   */
  public boolean isAllowed(int scaleType, int sourceType) {
    int slot = sourceType % OCTAVE_SIZE;
    if (groupOf(scaleType) == KeySignatures.SHARP) {
      if (scaleType == KeySignatures.KEY_G) return (slot == 6);
      if (scaleType == KeySignatures.KEY_D) return (slot == 6) | (slot == 1);
      if (scaleType == KeySignatures.KEY_A) return (slot == 6) | (slot == 1) | (slot == 8);
      if (scaleType == KeySignatures.KEY_E) return (slot == 6) | (slot == 1) | (slot == 8) | (slot == 3);
      if (scaleType == KeySignatures.KEY_B) return (slot == 6) | (slot == 1) | (slot == 8) | (slot == 3) | (slot == 10);
      if (scaleType == KeySignatures.KEY_F_SHARP) return (slot == 6) | (slot == 1) | (slot == 8) | (slot == 3) | (slot == 10) | (slot == 5);
      if (scaleType == KeySignatures.KEY_C_SHARP) return (slot == 6) | (slot == 1) | (slot == 8) | (slot == 3) | (slot == 10) | (slot == 5) | (slot == 0);
      return false;
    }
    else {
      if (scaleType == KeySignatures.KEY_F) return (slot == 10);
      if (scaleType == KeySignatures.KEY_B_FLAT) return (slot == 10) | (slot == 3);
      if (scaleType == KeySignatures.KEY_E_FLAT) return (slot == 10) | (slot == 3) | (slot == 8);
      if (scaleType == KeySignatures.KEY_A_FLAT) return (slot == 10) | (slot == 3) | (slot == 8) | (slot == 1);
      if (scaleType == KeySignatures.KEY_D_FLAT) return (slot == 10) | (slot == 3) | (slot == 8) | (slot == 1) | (slot == 6);
      if (scaleType == KeySignatures.KEY_G_FLAT) return (slot == 10) | (slot == 3) | (slot == 8) | (slot == 1) | (slot == 6) | (slot == 11);
      if (scaleType == KeySignatures.KEY_C_FLAT) return (slot == 10) | (slot == 3) | (slot == 8) | (slot == 1) | (slot == 6) | (slot == 11) | (slot == 4);
      return false;
    }
  }

  /**
   * The first name is parsed as a clef and the second as a key, matching rangeTable's
   * clef-then-signature indexing.
   */
  public Slots rangeOf(String scaleName, String sourceSig) {
    int scaleType = KeySignatures.parseClef(scaleName);
    int srcType = KeySignatures.parseKey(sourceSig);
    return rangeOfIndex(scaleType, srcType);
  }

  /**
   * Copies the seven positions for clef scaleType and signature srcScaleType into a new Slots, so
   * callers never hold the table itself.
   */
  public Slots rangeOfIndex(int scaleType, int srcScaleType) {
    Slots degrees = new Slots();
    for (int n = 0; n < 7; n++) {
      degrees.counts[n] = rangeTable[scaleType][srcScaleType][n];
    }
    return degrees;
  }

  /**
   * A null config falls back to ConfigOverride.getDefault(). Updating only pitch and clef is
   * enough, since the tables already hold every clef and variant selects among them in offsetOf.
   */
  public void applySettings(ConfigOverride config) {
    if (config == null) config = ConfigOverride.getDefault();
    pitch = config.getPitch();
    variant = KeySignatures.parseClef(config.getClef());
  }
}
