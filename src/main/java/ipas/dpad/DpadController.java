/*
 * Turns a pointer angle into a set of pad keys and decides which key presses to report against it.
 * setAngle maps the angle through angleTable to sector bits, expands those bits through
 * buttonTable into directionMask, and classifies how the new sectors relate to the previous ones.
 * shouldReport then judges each incoming key state against that mask and change type, recording
 * what was pressed and reported until the next setAngle. The enabled flag picks one of two button
 * tables and one of two judging rules, and setAngle and shouldReport are synchronized on the
 * instance because they share this state.
 */
package ipas.dpad;

import ipas.pad.PadController;
import ipas.pad.StepCodes;

public class DpadController {

    /**
     * BIT_1 to BIT_8 are the eight angle sectors used by both tables, while BIT_0 marks the centre
     * state set by setAngle(-1000).
     */
    private static int BIT_0 = 0x01;
    private static int BIT_1 = 0x02;
    private static int BIT_2 = 0x04;
    private static int BIT_3 = 0x08;
    private static int BIT_4 = 0x10;
    private static int BIT_5 = 0x20;
    private static int BIT_6 = 0x40;
    private static int BIT_7 = 0x80;
    private static int BIT_8 = 0x100;

    /**
     * In disabled mode a fresh, unforced press is reported only when its state equals PRIMARY_KEY
     * exactly.
     */
    public static int PRIMARY_KEY = PadController.NONE;
    public static int SECONDARY_KEY = StepCodes.ONE;

    // actual keys
    public static int KEY_DOWN = PadController.DOWN;
    public static int KEY_DOWN_LEFT = PadController.DOWN_LEFT;
    public static int KEY_LEFT = PadController.LEFT;
    public static int KEY_UP_LEFT = PadController.UP_LEFT;
    public static int KEY_UP = PadController.UP;
    public static int KEY_UP_RIGHT = PadController.UP_RIGHT;
    public static int KEY_RIGHT = PadController.RIGHT;
    public static int KEY_DOWN_RIGHT = PadController.DOWN_RIGHT;
    public static int KEY_MID_LEFT = PadController.MID_LEFT;
    public static int KEY_MID_RIGHT = PadController.MID_RIGHT;

    public static int BUTTON_MASK = KEY_MID_LEFT + KEY_MID_RIGHT;
    public static int ALL_PARTS = BUTTON_MASK + SECONDARY_KEY + KEY_DOWN + KEY_DOWN_LEFT + KEY_LEFT + KEY_UP_LEFT
            + KEY_UP + KEY_UP_RIGHT + KEY_RIGHT + KEY_DOWN_RIGHT;

    // table for converting angle to keypad controller codes
    private int[][] angleTable = new int[13][2];

    // table for converting state to button directions.
    private int[][] buttonTable = new int[9][2];

    /**
     * directionMask is the key set built by buttonsFor from currentState; lastReported holds the
     * key bits of the last repeated report, with -1 meaning none since the sectors changed.
     */
    private int directionMask;
    private int currentState;
    private int previousState;
    private int lastReported;
    private int answered; // keys pressed since the angle was set
    private int hits;     // keys of the answers reported since then

    private boolean enabled = true;

    public static int MODE_NONE = 0;
    public static int MODE_FULL = 1;
    public static int MODE_PARTIAL = 2;


    private int changeType;
    private boolean updated = false;


    /**
     * The field initialiser leaves enabled true at this point, so the enabled button table is
     * built first.
     */
    public DpadController() {
        initAngleTable();
        initButtonTable();
        reset();
    }

    public void reset() {
        directionMask = 0;
        currentState = 0;
        previousState = 0;
        lastReported = -1;
        changeType = MODE_NONE;
        updated = false;
        answered = hits = 0;
    }

    /**
     * Each row holds an exclusive upper bound and the sectors for angles below it, and rows must
     * stay in rising order because angleToState takes the first match. Angles 90, 180, 270 and 360
     * fall in the one-degree rows that join three sectors, so 90 maps to BIT_3+BIT_2+BIT_4.
     */
    private void initAngleTable() {
//      fill the angle table with angle ranges and button codes for that range.
        angleTable[0][0] = 1;
        angleTable[0][1] = BIT_1 + BIT_2 + BIT_8;

        angleTable[1][0] = 45;
        angleTable[1][1] = BIT_2 + BIT_1;

        angleTable[2][0] = 90;
        angleTable[2][1] = BIT_2 + BIT_3;

        angleTable[3][0] = 91;
        angleTable[3][1] = BIT_3 + BIT_2 + BIT_4;

        angleTable[4][0] = 135;
        angleTable[4][1] = BIT_4 + BIT_3;

        angleTable[5][0] = 180;
        angleTable[5][1] = BIT_4 + BIT_5;

        angleTable[6][0] = 181;
        angleTable[6][1] = BIT_5 + BIT_4 + BIT_6;

        angleTable[7][0] = 225;
        angleTable[7][1] = BIT_6 + BIT_5;

        angleTable[8][0] = 270;
        angleTable[8][1] = BIT_6 + BIT_7;

        angleTable[9][0] = 271;
        angleTable[9][1] = BIT_7 + BIT_6 + BIT_8;

        angleTable[10][0] = 315;
        angleTable[10][1] = BIT_8 + BIT_7;

        angleTable[11][0] = 360;
        angleTable[11][1] = BIT_8 + BIT_1;

        angleTable[12][0] = 361;
        angleTable[12][1] = BIT_1 + BIT_8 + BIT_2;
    }

    /**
     * Returns the sectors of the first row whose bound exceeds angle: 30 gives BIT_2+BIT_1 and 45
     * gives BIT_2+BIT_3. Negative angles land in the first row, and angles of 361 or more match no
     * row and give 0, which leaves directionMask empty.
     */
    private int angleToState(int angle) {
        for (int i = 0; i < 13; i++) {
            if (angle < angleTable[i][0]) {
                return angleTable[i][1];
            }
        }

        return 0;
    }

    /**
     * Each row links one sector bit to the keys it stands for; the enabled table gives one key per
     * sector and both mid keys for the centre, while the other table gives a pair of keys per
     * sector.
     */
    private void initButtonTable() {
        if (enabled) {
            buttonTable[0][0] = BIT_1;
            buttonTable[0][1] = KEY_DOWN;

            buttonTable[1][0] = BIT_2;
            buttonTable[1][1] = KEY_DOWN_LEFT;

            buttonTable[2][0] = BIT_3;
            buttonTable[2][1] = KEY_LEFT;

            buttonTable[3][0] = BIT_4;
            buttonTable[3][1] = KEY_UP_LEFT;

            buttonTable[4][0] = BIT_5;
            buttonTable[4][1] = KEY_UP;

            buttonTable[5][0] = BIT_6;
            buttonTable[5][1] = KEY_UP_RIGHT;

            buttonTable[6][0] = BIT_7;
            buttonTable[6][1] = KEY_RIGHT;

            buttonTable[7][0] = BIT_8;
            buttonTable[7][1] = KEY_DOWN_RIGHT;

            buttonTable[8][0] = BIT_0;
            buttonTable[8][1] = KEY_MID_LEFT | KEY_MID_RIGHT;
        } else {
            buttonTable[0][0] = BIT_1;
            buttonTable[0][1] = KEY_DOWN_LEFT | KEY_DOWN_RIGHT;

            buttonTable[1][0] = BIT_2;
            buttonTable[1][1] = KEY_DOWN_LEFT | KEY_DOWN;

            buttonTable[2][0] = BIT_3;
            buttonTable[2][1] = KEY_LEFT | SECONDARY_KEY;

            buttonTable[3][0] = BIT_4;
            buttonTable[3][1] = KEY_UP_LEFT | KEY_UP;

            buttonTable[4][0] = BIT_5;
            buttonTable[4][1] = KEY_UP_LEFT | KEY_UP_RIGHT;

            buttonTable[5][0] = BIT_6;
            buttonTable[5][1] = KEY_UP | KEY_UP_RIGHT;

            buttonTable[6][0] = BIT_7;
            buttonTable[6][1] = SECONDARY_KEY | KEY_RIGHT;

            buttonTable[7][0] = BIT_8;
            buttonTable[7][1] = KEY_DOWN | KEY_DOWN_RIGHT;

            buttonTable[8][0] = BIT_0;
            buttonTable[8][1] = KEY_LEFT | KEY_RIGHT;
        }
    }


    /**
     * Unions the keys of every sector set in state; for BIT_1+BIT_2 the enabled table gives
     * KEY_DOWN|KEY_DOWN_LEFT and the other table gives KEY_DOWN_LEFT|KEY_DOWN_RIGHT|KEY_DOWN.
     */
    private int buttonsFor(int state) {
        int result = 0;

        for (int i = 0; i < 9; i++) {
            if ((buttonTable[i][0] & state) > 0) {
                result |= buttonTable[i][1];
            }
        }

        return result;
    }

    public synchronized void setAngle(int angle) {
        previousState = currentState;

        // -1000 is a sentinel for the centre and is mapped to BIT_0 rather than looked up in
        // angleTable.
        if (angle == -1000) {
            currentState = BIT_0;
        } else {
            currentState = angleToState(angle);
        }

        directionMask = buttonsFor(currentState);

        // Clearing lastReported lets the first repeated press in the new sectors be reported even
        // if it matches the one reported before.
        if (previousState != currentState) {
            lastReported = -1;
        }

        if (previousState == currentState) {
            changeType = MODE_NONE;
        } else {
            // Sectors that overlap the previous ones give MODE_FULL and disjoint ones give
            // MODE_PARTIAL: moving from 30 (BIT_1+BIT_2) to 60 (BIT_2+BIT_3) shares BIT_2, while
            // moving to 200 (BIT_5+BIT_6) shares none.
            if ((previousState & currentState) > 0) {
                changeType = MODE_FULL;
            } else {
                changeType = MODE_PARTIAL;
            }
        }

        updated = true;
        // Each new angle starts a fresh round for hasAnswered and isHit.
        answered = hits = 0;
    }

    public boolean isUpdated() {
        return updated;
    }

    public int getChangeType() {
        return changeType;
    }


    public boolean isChangeType(int type) {
        if (type == getChangeType()) {
            return true;
        }

        return false;
    }

    /**
     * Every offered state goes into answered before judging, but only states that judge accepts go
     * into hits, so hasAnswered and isHit describe presses since the last setAngle or reset.
     */
    public synchronized boolean shouldReport(int state, int repeat, boolean forced) {
        answered |= state;
        boolean report = judge(state, repeat, forced);
        if (report) hits |= state;
        return report;
    }

    public boolean hasAnswered() {
        return answered != 0;
    }

    public boolean isHit(int parts) {
        return (hits & parts) > 0;
    }

    /**
     * A repeat of 0 with forced false is treated as a fresh press; other calls only report a
     * change from lastReported.
     */
    private boolean judge(int state, int repeat, boolean forced) {
        if (enabled) {
            if (changeType == MODE_PARTIAL) {
                // After a jump to unrelated sectors, any key inside directionMask is enough.
                if ((state & directionMask) > 0) {
                    return true;
                } else {
                    return false;
                }
            } else if (changeType == MODE_FULL) {
                // After a move to neighbouring sectors, the state must have no bit outside
                // directionMask + BUTTON_MASK; an empty state also passes.
                if ((state & ~(directionMask + BUTTON_MASK)) == 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                // MODE_NONE
                if (repeat == 0 && !forced) {
                    // A fresh press with no direction change counts only when every BUTTON_MASK
                    // bit is held.
                    if ((state & BUTTON_MASK) == BUTTON_MASK) {
                        return true;
                    } else {
                        return false;
                    }
                }

                if ((state & BUTTON_MASK) > 0) {
                    // key in current position
                    int bits = state & BUTTON_MASK;
                    // Each new combination of mid keys is reported once, so holding the same keys
                    // does not report again until the bits change or setAngle clears lastReported.
                    if (bits != lastReported) {
                        lastReported = bits;
                        return true;
                    }
                }

                return false;
            }
        } else {
            if (repeat == 0 && !forced) {
                // Disabled mode ignores the change type, and a fresh press must equal PRIMARY_KEY.
                if (state == PRIMARY_KEY) {
                    return true;
                } else {
                    return false;
                }
            }

            // key in current position
            int bits = state & directionMask;
            // Only keys inside directionMask count, and the same set is not reported twice in a
            // row.
            if (bits > 0 && bits != lastReported) {
                lastReported = bits;
                return true;
            }

            return false;
        }
    }

    /**
     * Rebuilds buttonTable for the new mode; directionMask keeps keys from the previous table
     * until the next setAngle.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;

        initButtonTable();
    }

    public boolean isEnabled() {
        return enabled;
    }
}
