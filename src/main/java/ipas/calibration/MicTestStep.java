package ipas.calibration;

import ipas.command.CommandBase;
import ipas.command.TrackParams;

/**
 * The MICTEST step: runs the microphone check-up (TestSequencePanel) on the stage.
 * The script goes on when it passes or is given up; an aborted test restarts iPAS
 * to look again for the microphone (the script's IF=MICTEST LAUNCH comes back here).
 */
public class MicTestStep extends CommandBase {
	public static String KEYWORD = "MICTEST";

	private TestSequencePanel sequence = null;
	private boolean micOpen = false;

	private TestListener resultListener = new TestListener() {
		@Override
		public void onStart(TestEvent event) {
			if (event.getValue() == TestEvent.ABORTED)
				getFlow().getPanel().runMicTest(getFlow().getPanel().getMicIndex());
			else if (event.getValue() != TestEvent.PASSED) {
				stop();
				advance();
			}
		}

		@Override
		public void onFinish(TestEvent event) {
			stop();
			advance();
		}
	};

	public MicTestStep(TrackParams dir) {
		super(dir, KEYWORD);
	}

	@Override
	public synchronized void start() {
		if (isActive()) return;
		super.start();
		micOpen = getFlow().getPanel().openPreferredMic();
		if (micOpen) getFlow().getDetector().start(); // the tests start and stop the microphone reader themselves
		sequence = new TestSequencePanel(getSession().getFrame(), getFlow(), getSongNavigator());
		sequence.addListener(resultListener);
		getView().addContent(sequence);
		sequence.start();
	}

	@Override
	public synchronized void stop() {
		super.stop();
		if (sequence == null) return;
		sequence.removeListener(resultListener);
		sequence.reset();
		getView().removeContent(sequence);
		if (micOpen) getFlow().getDetector().requestStop();
		sequence = null;
	}
}
