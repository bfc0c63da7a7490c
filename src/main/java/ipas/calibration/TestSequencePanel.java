/*
 * Shows four calibration panels one at a time in the centre slot: record level, noise level, tone
 * quality, then the speaker test. A private listener is attached only to the shown step. A PASSED
 * result advances to the next step, and any other value is only stored for getResult. When the
 * last step passes, this panel's listeners get onFinish. Listeners added here are also attached to
 * every step, so they see each step's own results as well.
 */
package ipas.calibration;

import ipas.licensing.AnalyzerSession;

import ipas.session.SongNavigator;
import ipas.session.StudentProfile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.Vector;

import javax.swing.JPanel;

public class TestSequencePanel extends JPanel {
    private BorderLayout layout = new BorderLayout();
    private TestPanel[] steps;
    private TestPanel currentStep = null;
    private int stepPosition = 0;
    private Vector listeners = new Vector();
    /**
     * Holds the latest result value, not a step index. It starts as CANCELLED, so getResult
     * reports that until a step answers.
     */
    private int currentIndex = TestEvent.CANCELLED;
    private SongNavigator runFinished;
    private AnalyzerSession context;
    private TestListener stepListener = new TestListener() {
        @Override
        public void onStart(TestEvent event) {
            onStepDone(event);
        }
    };

    public TestSequencePanel() {
        try {
            initLayout();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only this constructor builds the steps. After the no-argument one, steps stays null, and
     * start, reset and the listener methods would throw.
     */
    public TestSequencePanel(Frame owner, AnalyzerSession context, SongNavigator runFinished) {
        this();

        this.context = context;
        this.runFinished = runFinished;

        buildSteps();
    }

    private void initLayout() throws Exception {
        setLayout(layout);
        setOpaque(false);
        setPreferredSize(new Dimension(600, 500));
    }

    private void buildSteps() {
        RecordLevelTestPanel recordLevel;
        int line;
        int last;

        // What are the steps in the test sequence?

        recordLevel = new RecordLevelTestPanel(context);
        // The mic index is shifted by one for display. For example, index 0 of 2 total lines gives
        // the heading "Testing Input Line #1 of 2".
        line = context.getPanel().getMicIndex() + 1;
        last = context.getPanel().getTotalLines();
        recordLevel.setHeading("Testing Input Line #" + line + " of " + last);

        steps = new TestPanel[4];
        steps[0] = recordLevel;
        steps[1] = new NoiseLevelPanel(context);
        steps[2] = new ToneQualityTestPanel(context);
        steps[3] = new SpeakerTestPanel(context);

        // Pass the school name on to each step.

        StudentProfile student;

        student = runFinished.getSelectedSong();

        if ((student != null) && (student.getSchool() != null))
            for (int i = 0; i < steps.length; i++)
                steps[i].onMessage(student.getSchool().getName());
    }

    private void showStep(int index) {
        // Make sure we are listening to only the current step

        if (currentStep != null) {
            currentStep.removeListener(stepListener);
            currentStep.stop();
            remove(currentStep);
        }

        // Add the new step.

        if ((index >= 0) && (index < steps.length)) {
            stepPosition = index;
            currentStep = steps[stepPosition];

            add(currentStep, BorderLayout.CENTER);
            currentStep.addListener(stepListener);
            currentStep.revalidate();
            currentStep.repaint();
        }
    }

    private void onStepDone(TestEvent event) {
        currentIndex = event.getValue();

        if (currentIndex == TestEvent.PASSED) {
            // After the fourth pass stepPosition becomes 4. Listeners get onFinish, then
            // showStep(4) removes the last step and adds nothing in its place.
            stepPosition++;

            // Have we finished the test?

            if (stepPosition >= steps.length)
                notifyFinished();

            // Or move to the next step!

            showStep(stepPosition);
        }
    }

    public int getResult() {
        return currentIndex;
    }

    public void start() {
        showStep(0);
    }

    /**
     * Stops every step but leaves stepPosition and the shown step unchanged.
     */
    public synchronized void reset() {
        for (int i = 0; i < steps.length; i++)
            steps[i].stop();
    }

    /**
     * The listener is attached to every step as well as kept here, so it gets each step's onStart
     * results and this panel's onFinish.
     */
    public void addListener(TestListener listener) {
        listeners.addElement(listener);

        for (int i = 0; i < steps.length; i++)
            steps[i].addListener(listener);
    }

    public void removeListener(TestListener listener) {
        listeners.removeElement(listener);

        for (int i = 0; i < steps.length; i++)
            steps[i].removeListener(listener);
    }

    private void notifyFinished() {
        TestEvent event = TestEvent.create(this);

        for (int i = 0; i < listeners.size(); i++)
            ((TestListener) listeners.elementAt(i)).onFinish(event);
    }

}
