package ipas.command;

import java.awt.event.WindowEvent;

/**
Ends the script and launches the lesson held by a SCRIPT step; with no SCRIPT
label it closes the program.
*/
public class ExitStep extends CommandBase {

	public static String KEYWORD = "EXIT"; // =<SCRIPT label>

	private String target;


	public ExitStep (TrackParams params) {
		super(params, KEYWORD);
		target = params.getSub();
	}


	/**
	Return the SCRIPT step holding the lesson to launch.
	@return  ScriptStep, or null
	*/
	public ScriptStep getLaunchTrack () {
		return (ScriptStep) getContext().findStep(target);
	}


	@Override
	public synchronized void start () {
		super.start();
		super.stop();
		if (getLaunchTrack() == null && getSession().getFrame() != null)
			getSession().getFrame().dispatchEvent(
				new WindowEvent(getSession().getFrame(), WindowEvent.WINDOW_CLOSING));
		else
			getSession().endScript(this);
	}


}
