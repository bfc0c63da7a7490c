package ipas.command;

import ipas.ui.ScriptTimer;

/**
 * Gathers quiz lines into one ScriptTimer that is registered with the context at construction.
 * Each configure call adds one event.
 */
public class QuesStep extends CommandBase {

	public static String KEYWORD = "QUES";

	private ScriptTimer quiz = null;
    

    /**
    Constructor.
	@param params  TrackParams
    */
    public QuesStep (TrackParams params) {
        super(params, KEYWORD);
		quiz = new ScriptTimer(params);
		getContext().addParam(quiz);
    }


	/**
	Add parameters describing quiz questions
	@param params  TrackParams
	*/
	@Override
	public void configure (TrackParams params) {
		quiz.addEvent(params);
    }


}
