package ipas.command;

/**
Save the current position and jump to a label.
*/
public class GosubStep extends CommandBase {

	public static String KEYWORD = "GOSUB";

	private String target = "";


    /**
    Constructor.
    */
    public GosubStep (TrackParams params) {
        super(params, KEYWORD);
		target = params.getSub();
	}


	/**
	Save the current position and go to the target label.
	*/
	@Override
	public synchronized void start () {
		// Start and stop run back to back, so the step never stays active. The position is saved
		// before the jump so RETURN can restore it.
		super.start();
		super.stop();
		getContext().saveCurrent();
		getContext().gotoLabel(target);
	}


}
