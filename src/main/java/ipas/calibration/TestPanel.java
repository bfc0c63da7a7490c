/*
 * Base panel for calibration test screens. Every hook is an empty method, so a subclass overrides
 * what it needs, such as onSetup to take a session and start, stop and reset to run a test.
 */
package ipas.calibration;

import ipas.licensing.AnalyzerSession;

import javax.swing.JPanel;

public class TestPanel extends JPanel {
    /**
     * initialize is empty, so construction only sets up the JPanel itself.
     */
    public TestPanel() {
        try {
            initialize();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onStep(int t) {
    }
    public void onMessage(String msg) {
    }
    public void onSetup(AnalyzerSession config) {
    }

    public void onStatus(String text) {
    }

    public void setHeading(String string) {
    }

    public synchronized void start() {
    }

    public synchronized void stop() {
    }

    public void reset() {
    }

    public synchronized void addListener(TestListener tl) {
    }

    public synchronized void removeListener(TestListener tl) {
    }

    private void initialize() throws Exception {

    }
}
