package app.gauge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SpinnerLimitsTest {

    @Test
    void aValueOutsideTheRangeStopsAtTheNearestLimit() {
        NumericSpinner ints = new NumericSpinner();
        ints.setMinimum(0);
        ints.setMaximum(10);
        ints.setValue(-5);
        assertEquals(0, ints.getValue());
        ints.setValue(15);
        assertEquals(10, ints.getValue());

        SpinnerField longs = new SpinnerField();
        longs.setMinimum(40);
        longs.setMaximum(240);
        longs.setValue(20);
        assertEquals(40, longs.getValue());
        longs.setValue(300);
        assertEquals(240, longs.getValue());
    }
}
