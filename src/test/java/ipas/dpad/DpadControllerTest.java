package ipas.dpad;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DpadControllerTest {

    private final DpadController judge = new DpadController();

    @Test
    void acceptsTheStepsOfTheMoveDirectionAndRefusesOthers() {
        judge.setAngle(90); // a move to the left: left and its two neighbours count
        assertTrue(judge.isUpdated());
        assertFalse(judge.shouldReport(DpadController.KEY_RIGHT, 0, true));
        assertTrue(judge.hasAnswered());
        assertFalse(judge.isHit(DpadController.ALL_PARTS));
        assertTrue(judge.shouldReport(DpadController.KEY_UP_LEFT, 0, true));
        assertTrue(judge.isHit(DpadController.ALL_PARTS));

        judge.setAngle(270); // the next count moves right
        assertFalse(judge.hasAnswered());
        assertFalse(judge.shouldReport(DpadController.KEY_LEFT, 0, true));
        assertTrue(judge.shouldReport(DpadController.KEY_RIGHT, 0, true));

        judge.reset();
        assertFalse(judge.isUpdated());
    }

    @Test
    void haltNeedsBothFeetAndMarkTimeAlternatesThem() {
        judge.setAngle(-1000);
        judge.setAngle(-1000); // no move on this count either
        assertFalse(judge.shouldReport(DpadController.KEY_MID_LEFT, 0, false));
        assertTrue(judge.shouldReport(DpadController.BUTTON_MASK, 0, false));

        judge.setAngle(-1000); // mark time: each new foot counts once
        assertTrue(judge.shouldReport(DpadController.KEY_MID_LEFT, 2, false));
        assertFalse(judge.shouldReport(DpadController.KEY_MID_LEFT, 2, false));
        assertTrue(judge.shouldReport(DpadController.KEY_MID_RIGHT, 2, false));
        assertFalse(judge.shouldReport(DpadController.KEY_UP, 2, false));
    }

    @Test
    void keypadModeTakesTheDirectionKeys() {
        judge.setEnabled(false);
        judge.setAngle(-1000);
        judge.setAngle(-1000);
        assertTrue(judge.shouldReport(0, 0, false)); // standing still: no key
        judge.setAngle(180); // up: 7 or 9 on the keypad
        assertTrue(judge.shouldReport(DpadController.KEY_UP_RIGHT, 0, true));
        assertFalse(judge.shouldReport(DpadController.KEY_DOWN, 0, true));
    }
}
