/*
 * Base listener with empty callbacks; subclasses override only the ones they need.
 */
package ipas.calibration;

public class TestListener {
    public void onStart(TestEvent evt) {
    }

    public void onFinish(TestEvent evt) {
    }

}
