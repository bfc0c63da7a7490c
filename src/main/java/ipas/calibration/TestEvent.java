/*
 * Pairs the object that ran a calibration test with an int result code, normally one of the four
 * constants below.
 */
package ipas.calibration;

public class TestEvent {
    public static int PASSED = 0;
    public static int FAILED = 1;
    public static int CANCELLED = 2;
    public static int ABORTED = 3;
    private int value;
    private Object source;

    /**
     * Leaves value at its default 0, which reads as PASSED.
     */
    public static TestEvent create(Object source) {
        TestEvent evt = new TestEvent();
        evt.source = source;
        return evt;
    }

    public static TestEvent create(Object source, int value) {
        TestEvent evt = new TestEvent();
        evt.value = value;
        evt.source = source;
        return evt;
    }

    public int getValue() {
        return value;
    }

    public Object getSource() {
        return source;
    }
}
